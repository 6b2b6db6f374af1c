/*
 * Checks the WebDialog's page handling by calling its WebViewClient, download listener and retry
 * button as a WebView and a user would, then reading the dialog's status text, retry button and
 * progress bar. Each test starts its own activity and opens the dialog on LAUNCH through
 * NativeCallHandlerTest.open, whose reply stays pending until the dialog ends. The statuses seen
 * are Loading while a page loads and empty after it finishes. Main-frame errors, SSL errors and a
 * 30-second timeout show Failed, while non-https navigations and downloads show Blocked. Tests
 * that check several cases call reload between them, because a status stays until the next load
 * clears it.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.update.WebDialog;

import com.kouyisports.running.MainActivity;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** The web dialog's page rules, driven through its WebViewClient as the WebView calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AttachedWebView.class)
public class WebDialogPageTest {
    private static final String LAUNCH = "https://example.org/consent/launch";

    private final MainActivity activity = DartSide.start();
    /**
     * Filled when the dialog ends; the callback-page test reads true from it once the main looper
     * has idled.
     */
    private final DartSide reply = NativeCallHandlerTest.open(activity, LAUNCH);
    private final WebDialog dialog = activity.webDialog;
    private final WebView web = dialog.webView;
    /**
     * Taken from Robolectric's shadow: the same client the WebView itself would call.
     */
    private final WebViewClient client = shadowOf(web).getWebViewClient();

    /**
     * A fixed GET with no redirect, gesture or headers, where only the URL and the main-frame flag
     * vary; WebClientsTest uses it too.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private String status() {
        return dialog.statusView.getText().toString();
    }

    /** A new load: the status shown before is cleared. */
    private void reload() {
        // Start and then finish, as a completed load does; the assertion makes sure the next case
        // begins from an empty status.
        client.onPageStarted(web, LAUNCH, null);
        client.onPageFinished(web, LAUNCH);
        assertEquals("", status());
    }

    @Test
    public void pageStartAndFinishShowTheLoadingState() {
        client.onPageStarted(web, LAUNCH, null);
        assertEquals("Loading", status());
        assertFalse(dialog.retryButton.isEnabled());
        assertEquals(View.VISIBLE, dialog.progressBar.getVisibility());

        client.onPageFinished(web, LAUNCH);
        assertEquals("", status());
        assertTrue(dialog.retryButton.isEnabled());
        assertEquals(View.GONE, dialog.progressBar.getVisibility());
        // Finishing the launch page keeps the dialog open.
        assertTrue(dialog.isShowing());

        // Finishing on the callback URL ends the dialog; the reply and the cleared
        // activity.webDialog are checked only after the main looper idles, which runs anything the
        // dialog posted.
        client.onPageFinished(web, "https://example.org/consent/callback");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, reply.value);
        assertNull(activity.webDialog);
    }

    @Test
    public void theTimeoutShowsFailedOnlyWhenItFires() {
        client.onPageStarted(web, LAUNCH, null);
        // After 29 seconds on the paused main looper the page is still Loading; one more second
        // brings the total to 30, and the timeout shows Failed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals("Loading", status());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Failed", status());
        assertTrue(dialog.retryButton.isEnabled());
    }

    @Test
    public void errorsOfTheMainFrameFail() {
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "host lookup"; }
        };
        // An error on a subresource (not the main frame) leaves the status unchanged.
        client.onReceivedError(web, request(LAUNCH + "/app.js", false), error);
        assertEquals("", status());
        client.onReceivedError(web, request(LAUNCH, true), error);
        assertEquals("Failed", status());

        // Clears Failed so the HTTP cases start from an empty status; the same holds before the
        // SSL case.
        reload();
        WebResourceResponse notFound = new WebResourceResponse("text/html", "utf-8", 404, "Not Found", Map.of(),
            new ByteArrayInputStream(new byte[0]));
        client.onReceivedHttpError(web, request(LAUNCH + "/logo.png", false), notFound);
        assertEquals("", status());
        client.onReceivedHttpError(web, request(LAUNCH, true), notFound);
        assertEquals("Failed", status());

        reload();
        SslErrorHandler ssl = Shadow.newInstanceOf(SslErrorHandler.class);
        // An SSL error cancels the handler and fails the page; the callback gives no frame to tell
        // apart.
        client.onReceivedSslError(web, ssl, Shadow.newInstanceOf(SslError.class));
        assertTrue(shadowOf(ssl).wasCancelCalled());
        assertEquals("Failed", status());
    }

    @Test
    public void onlyHttpsNavigationIsAllowedAndDownloadsAreBlocked() {
        // false lets the WebView load the https URL itself, with no status change.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://example.org/next", true)));
        assertEquals("", status());
        // Plain http is intercepted (true) and shown as Blocked.
        assertTrue(client.shouldOverrideUrlLoading(web, request("http://example.org/next", true)));
        assertEquals("Blocked", status());

        reload();
        assertTrue(client.shouldOverrideUrlLoading(web, request("intent://scan/#Intent;end", true)));
        assertEquals("Blocked", status());

        reload();
        // A download started by the page is refused, with Blocked shown.
        shadowOf(web).getDownloadListener().onDownloadStart(LAUNCH + "/file.pdf", "", "", "application/pdf", 10);
        assertEquals("Blocked", status());
    }

    @Test
    public void retryReloadsOnlyWhenNotLoading() {
        client.onPageStarted(web, LAUNCH, null);
        // A retry during a load is ignored: the shadow counts no reload calls.
        dialog.retryButton.performClick();
        assertEquals(0, shadowOf(web).getReloadInvocations());
        client.onPageFinished(web, LAUNCH);
        // Once the page has finished, one click gives exactly one reload.
        dialog.retryButton.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }
}
