// Stand-in for the minified name of the failure that Kotlin's Result holds: it carries the Throwable.
package P1;

public final class c_2 {
    public final Throwable exception;

    public c_2(Throwable exception) {
        this.exception = exception;
    }
}
