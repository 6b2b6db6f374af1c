// Stand-in for the minified name of Kotlin's map functions (kotlin.collections.MapsKt), handed on
// to kotlin-stdlib: U is the capacity of a hash map for that many entries, W a map of pairs.
package Q1;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class t {
    public static int U(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    @SafeVarargs
    public static <K, V> Map<K, V> W(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.mapOf(pairs);
    }
}
