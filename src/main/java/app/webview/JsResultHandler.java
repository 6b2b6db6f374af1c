/*
 * Settles a JsResult from an Outcome. In both modes a failure is passed to ErrorHandler.report. On
 * success, mode 0 confirms only when the payload is Boolean.TRUE and cancels otherwise, while any
 * other mode confirms every time.
 */
package app.webview;

import android.webkit.JsResult;

import java.util.Objects;

import app.bridge.ErrorHandler;

public final class JsResultHandler implements b2.l_2 {
    public final int mode;
    public final JsChromeClient owner;
    public final JsResult result;

    public JsResultHandler(JsChromeClient client, JsResult result, int mode) { this.mode = mode; this.owner = client; this.result = result; }

    @Override
    public final Object g(Object obj) { switch (mode) {
        case 0: {
            Outcome outcome = (Outcome) obj;
            JsChromeClient client = owner;
            if (outcome.failed) {
                ErrorHandler handler = client.api.errorHandler;
                Throwable th = outcome.error;
                Objects.requireNonNull(th);
                handler.getClass();
                ErrorHandler.report(th);
            } else if (Boolean.TRUE.equals(outcome.payload)) {
                result.confirm();
            } else {
                result.cancel();
            }
            return null;
        }
        default: {
            Outcome outcome = (Outcome) obj;
            JsChromeClient client = owner;
            if (outcome.failed) {
                ErrorHandler handler = client.api.errorHandler;
                Throwable th = outcome.error;
                // A failure outcome with a null error throws here instead of being reported.
                Objects.requireNonNull(th);
                handler.getClass();
                ErrorHandler.report(th);
            } else {
                // The payload is not read; any success confirms.
                result.confirm();
            }
            return null;
        }
    } }
}
