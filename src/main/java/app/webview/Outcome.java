/*
 * Splits a result into a payload or an error. A P1.c_2 instance counts as a failure, leaving
 * payload null and taking the error from P1.d_2.a.
 */
package app.webview;

public final class Outcome {
    public final Object value;
    public final Object payload;
    public final Throwable error;
    public final boolean failed;

    public Outcome(Object obj) {
        value = obj;
        boolean failure = obj instanceof P1.c_2;
        payload = failure ? null : obj;
        error = P1.d_2.a(obj);
        failed = failure;
    }
}
