/*
 * Handles WebView navigation events, with the behaviour picked by mode. Mode 0 serves a popup
 * WebView created by PopupChromeClient: each link it tries to open is offered to the popup
 * client's delegate and, if the delegate declines, loaded in the opener WebView. Any other mode
 * treats the owner as a WebDialog and allows only https links that have a host and no user info.
 * In mode 1, page start and finish toggle the retry button, progress bar and status text and arm
 * or clear a 30-second timeout. Main-frame and SSL errors show a failure status, and reaching the
 * launch URL's callback path dismisses the dialog. For the page and error callbacks, modes other
 * than 1 use WebViewClient defaults.
 */
package app.webview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.update.WebDialog;

public final class ClientDelegate extends WebViewClient {
    public final int mode;
    public final Object owner;
    public final WebView webView;

    public ClientDelegate(Object owner, WebView webView, int mode) { this.mode = mode; this.owner = owner; this.webView = webView; }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) { switch (mode) {
        case 0:
            // Always returns true, so the popup WebView never navigates itself; the URL is loaded
            // in the opener only when the delegate declines it.
            if (!((PopupChromeClient) owner).delegateClient.shouldOverrideUrlLoading(webView, request)) {
                webView.loadUrl(request.getUrl().toString());
            }
            return true;
        default:
            c2.g_2.e(view, "view");
            c2.g_2.e(request, "request");
            Uri url = request.getUrl();
            c2.g_2.d(url, "getUrl(...)");
            WebDialog webDialog = ((WebDialog) owner);
            // Only https URLs with a host and without user info may load
            if (c2.g_2.a(url.getScheme(), "https")) {
                String host = url.getHost();
                if (host != null && host.length() != 0 && url.getUserInfo() == null) {
                    // Returning false lets the WebView load the URL. An http link, an https link
                    // without a host, or one with user info falls through and is blocked.
                    return false;
                }
            }
            webDialog.showStatus("blocked");
            return true;
    } }

    @Override
    public void onPageFinished(WebView webView, String str) { switch (mode) {
        case 1:
            c2.g_2.e(webView, "view");
            // Uses the handler of the WebView this delegate was built with, which is the same one
            // onPageStarted posts the timeout on.
            Handler handler = this.webView.getHandler();
            WebDialog webDialog = ((WebDialog) owner);
            // The page finished, so the pending timeout must not fire.
            handler.removeCallbacks(webDialog.timeout);
            webDialog.loading = false;
            View view = webDialog.retryButton;
            if (view == null) {
                c2.g_2.h("retry");
                throw null;
            }
            view.setEnabled(true);
            View view2 = webDialog.progressBar;
            if (view2 == null) {
                c2.g_2.h("progress");
                throw null;
            }
            view2.setVisibility(View.GONE);
            TextView textView = webDialog.statusView;
            if (textView == null) {
                c2.g_2.h("status");
                throw null;
            }
            // Clears the status only while it still shows the loading text, so a failure message
            // set during the load stays visible.
            if (c2.g_2.a(textView.getText(), webDialog.getMessage("loading"))) {
                TextView textView2 = ((WebDialog) owner).statusView;
                if (textView2 == null) {
                    c2.g_2.h("status");
                    throw null;
                }
                textView2.setText("");
            }
            // A null URL becomes empty, so the host shown below is null and the launch-URL match
            // cannot succeed.
            if (str == null) {
                str = "";
            }
            Uri parse = Uri.parse(str);
            TextView textView3 = webDialog.hostView;
            if (textView3 == null) {
                c2.g_2.h("host");
                throw null;
            }
            textView3.setText(parse.getHost());
            String scheme = parse.getScheme();
            Uri uri = webDialog.url;
            // Scheme, host and port must all match the dialog's launch url; getPort is -1 on both
            // sides when neither names a port.
            if (c2.g_2.a(scheme, uri.getScheme()) && c2.g_2.a(parse.getHost(), uri.getHost()) && parse.getPort() == uri.getPort()) {
                String path = parse.getPath();
                String str2 = uri.getPath();
                // The expected path is the launch path passed through j2.h_2.e0, with "/callback"
                // appended.
                if (c2.g_2.a(path, (str2 != null ? j2.h_2.e0(str2, "/launch") : null) + "/callback")) {
                    webDialog.dismiss();
                }
            }
            return;
        default:
            super.onPageFinished(webView, str);
    } }

    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) { switch (mode) {
        case 1:
            c2.g_2.e(webView, "view");
            WebDialog webDialog = ((WebDialog) owner);
            // loading stays true until onPageFinished clears it.
            webDialog.loading = true;
            View view = webDialog.retryButton;
            if (view == null) {
                c2.g_2.h("retry");
                throw null;
            }
            view.setEnabled(false);
            TextView textView = webDialog.statusView;
            if (textView == null) {
                c2.g_2.h("status");
                throw null;
            }
            textView.setText(webDialog.getMessage("loading"));
            TextView textView2 = webDialog.statusView;
            if (textView2 == null) {
                c2.g_2.h("status");
                throw null;
            }
            textView2.setTextColor(webDialog.dark ? Color.LTGRAY : Color.DKGRAY);
            View view2 = webDialog.progressBar;
            if (view2 == null) {
                c2.g_2.h("progress");
                throw null;
            }
            view2.setVisibility(View.VISIBLE);
            WebView webView2 = this.webView;
            // Removing before posting keeps at most one timeout pending when loads start back to
            // back; 30000 ms is 30 seconds.
            webView2.getHandler().removeCallbacks(webDialog.timeout);
            webView2.getHandler().postDelayed(webDialog.timeout, 30000L);
            return;
        default:
            super.onPageStarted(webView, str, bitmap);
    } }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) { switch (mode) {
        case 1:
            c2.g_2.e(webView, "view");
            c2.g_2.e(webResourceRequest, "request");
            c2.g_2.e(webResourceError, "error");
            // Failures of subresources are ignored; only the main document marks the dialog
            // failed.
            if (webResourceRequest.isForMainFrame()) {
                ((WebDialog) owner).showStatus("failed");
            }
            return;
        default:
            super.onReceivedError(webView, webResourceRequest, webResourceError);
    } }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) { switch (mode) {
        case 1:
            c2.g_2.e(webView, "view");
            c2.g_2.e(webResourceRequest, "request");
            c2.g_2.e(webResourceResponse, "response");
            if (webResourceRequest.isForMainFrame()) {
                ((WebDialog) owner).showStatus("failed");
            }
            return;
        default:
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
    } }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) { switch (mode) {
        case 1:
            c2.g_2.e(webView, "view");
            c2.g_2.e(sslErrorHandler, "handler");
            c2.g_2.e(sslError, "error");
            // cancel() refuses to continue past the certificate error, so the page does not load.
            sslErrorHandler.cancel();
            ((WebDialog) owner).showStatus("failed");
            return;
        default:
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
    } }
}
