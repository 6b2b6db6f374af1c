/*
 * Receives the Outcome of a file-chooser request for JsChromeClient. A failure is passed to
 * ErrorHandler.report. A success carries a list of URI strings, which are parsed into a Uri array
 * and handed to the WebView's callback.
 */
package app.webview;

import android.net.Uri;
import android.webkit.ValueCallback;

import java.util.List;
import java.util.Objects;

import app.bridge.ErrorHandler;

public final class FileChooserHandler implements b2.l_2 {
    public final JsChromeClient owner;
    public final boolean multiple;
    public final ValueCallback callback;

    public FileChooserHandler(JsChromeClient client, boolean multiple, ValueCallback cb) { this.owner = client; this.multiple = multiple; this.callback = cb; }

    @Override
    public final Object g(Object obj) {
        Outcome outcome = (Outcome) obj;
        JsChromeClient client = owner;
        if (outcome.failed) {
            ErrorHandler handler = client.api.errorHandler;
            Throwable th = outcome.error;
            // A failure without an error throws NullPointerException here rather than reporting
            // null.
            Objects.requireNonNull(th);
            handler.getClass();
            ErrorHandler.report(th);
        } else {
            List list = (List) outcome.payload;
            Objects.requireNonNull(list);
            if (multiple) {
                // List order is kept, and an empty list yields an empty array, not null.
                Uri[] uriArr = new Uri[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    uriArr[i] = Uri.parse((String) list.get(i));
                }
                callback.onReceiveValue(uriArr);
            }
        }
        return null;
    }
}
