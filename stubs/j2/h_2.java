// Stand-in for the minified name of Kotlin's string functions (kotlin.text.StringsKt), handed on
// to kotlin-stdlib.
package j2;

import kotlin.text.StringsKt;

public final class h_2 {
    /** isBlank */
    public static boolean a0(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    /** removeSuffix */
    public static String e0(String text, CharSequence suffix) {
        return StringsKt.removeSuffix(text, suffix);
    }
}
