/*
 * Answers requests to open a new window by creating a child WebView, routing its links through
 * ClientDelegate mode 0, and returning it through the transport message.
 */
package app.webview;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PopupChromeClient extends WebChromeClient {
    public WebViewClient delegateClient;

    @Override
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        WebView webView2 = new WebView(webView.getContext());
        if (delegateClient == null) {
            // Returning false tells the WebView that no window was created.
            return false;
        }

        webView2.setWebViewClient(new ClientDelegate(this, webView, 0));
        ((WebView.WebViewTransport) message.obj).setWebView(webView2);
        // sendToTarget delivers the new WebView to the requesting page, so it must come after
        // setWebView.
        message.sendToTarget();
        return true;
    }
}
