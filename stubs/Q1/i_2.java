// Stand-in for the minified name of Kotlin's array functions (kotlin.collections.ArraysKt): P is
// an array as a list, handed on to kotlin-stdlib.
package Q1;

import java.util.List;

import kotlin.collections.ArraysKt;

public final class i_2 {
    public static <T> List<T> P(T[] array) {
        return ArraysKt.asList(array);
    }
}
