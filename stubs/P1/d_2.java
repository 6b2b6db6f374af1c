// Stand-in for the minified name of Kotlin's Result: a box whose g holds the value, or a c_2 for a
// failure.
package P1;

public final class d_2 {
    public final Object g;

    public d_2(Object value) {
        g = value;
    }

    /** the exception of a failure, else null */
    public static Throwable a(Object value) {
        return value instanceof c_2 ? ((c_2) value).exception : null;
    }
}
