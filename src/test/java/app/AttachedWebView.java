/*
 * Shadow used by NativeCallHandlerTest. A view's root is the view itself until it is added to a
 * hierarchy, so a detached WebView still reports no handler.
 */
package app;

import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView has no handler: this one gives the handler of its window, as a device's does. */
@Implements(WebView.class)
public class AttachedWebView extends ShadowWebView {
    @RealObject private WebView webView;

    @Implementation
    protected Handler getHandler() {
        View root = webView.getRootView();
        return root == webView ? null : root.getHandler();
    }
}
