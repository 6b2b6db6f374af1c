/*
 * Mode 0 settles a JavaScript prompt from an Outcome: a failure goes to ErrorHandler.report, a
 * non-null string confirms the prompt with that text, and null cancels it. Any other mode receives
 * a Throwable, calls e(null) on the owner, and returns P1.g_2.a.
 */
package app.webview;

import android.webkit.JsPromptResult;

import java.util.Objects;

import app.bridge.ErrorHandler;

public final class JsPromptHandler implements b2.l_2 {
    public final int mode;
    public final Object owner;
    public final Object result;

    public JsPromptHandler(int mode, Object owner, Object result) { this.mode = mode; this.owner = owner; this.result = result; }

    @Override
    public final Object g(Object obj) { switch (mode) {
        case 0:
            Outcome outcome = (Outcome) obj;
            JsChromeClient client = ((JsChromeClient) owner);
            if (outcome.failed) {
                ErrorHandler handler = client.api.errorHandler;
                Throwable th = outcome.error;
                Objects.requireNonNull(th);
                handler.getClass();
                ErrorHandler.report(th);
            } else {
                String str = (String) outcome.payload;
                JsPromptResult jsPromptResult = (JsPromptResult) result;
                // An empty string still confirms and returns "" to the page; only null cancels.
                if (str != null) {
                    jsPromptResult.confirm(str);
                } else {
                    jsPromptResult.cancel();
                }
            }
            return null;
        default:
            Throwable cause = (Throwable) obj;
            ((t2.c_2) result).getClass();
            ((t2.d_2) owner).e(null);
            return P1.g_2.a;
    } }
}
