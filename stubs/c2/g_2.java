// Stand-in for the minified name of Kotlin's Intrinsics (kotlin.jvm.internal): the checks that
// compiled Kotlin code calls, handed on to kotlin-stdlib.
package c2;

import kotlin.jvm.internal.Intrinsics;

public final class g_2 {
    /** equals, null-safe */
    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    /** null check of an expression's value */
    public static void d(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    /** null check of a parameter */
    public static void e(Object value, String parameter) {
        Intrinsics.checkNotNullParameter(value, parameter);
    }

    /** throws for a lateinit property that is not yet initialised */
    public static void h(String property) {
        Intrinsics.throwUninitializedPropertyAccessException(property);
    }
}
