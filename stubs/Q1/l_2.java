// Stand-in for the minified name of Kotlin's collection functions (kotlin.collections): f0 is a
// collection's size, else 10.
package Q1;

import java.util.Collection;

public final class l_2 {
    public static int f0(Iterable<?> iterable) {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : 10;
    }
}
