/*
 * Drives the app's WebView clients directly under Robolectric, with Dart played by a private
 * BinaryMessenger whose handler on r211/web_chrome records each call and replies with the current
 * answer, or with an error while fail is set. PopupChromeClient is checked for handing a popup's
 * navigations back to the opening WebView. JsChromeClient is checked for turning alert, confirm,
 * prompt and file-chooser requests into channel calls, and the Dart replies into JsResult and
 * file-chooser outcomes. Each test sets answer or fail before the call whose reply it shapes,
 * since the handler reads them when the call arrives.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.bridge.WebChromeApi;
import app.webview.JsChromeClient;
import app.webview.PopupChromeClient;

import com.kouyisports.running.MainActivity;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebClientsTest {
    /**
     * A fresh activity for each test, since JUnit builds a new instance per test method; it serves
     * as the Context of the opener WebView, which every callback is handed.
     */
    private final MainActivity activity = DartSide.start();
    private final WebView opener = new WebView(activity);

    /**
     * A new messenger, not the activity's engine messenger, so only the handler below sees the
     * web_chrome calls of clients built on it.
     */
    private final BinaryMessenger messenger = new BinaryMessenger();
    /**
     * One single-entry map per call, method name to arguments, in arrival order; tests read it by
     * call position.
     */
    private final List<Map<?, ?>> asked = new ArrayList<>();
    private Object answer;
    private boolean fail;
    private final List<JsResult> finished = new ArrayList<>();
    /**
     * The assertions show that confirmed results reach this receiver, while cancelled ones are
     * seen only through ShadowJsResult.
     */
    private final JsResult.ResultReceiver receiver = finished::add;

    {
        // Replies synchronously inside the client's callback, so each assertion can follow the
        // client call directly.
        messenger.setDartHandler("r211/web_chrome", (call, result) -> {
            asked.add(Map.of(call.method, call.arguments));
            if (fail) result.error("no_page", "page gone", null); else result.success(answer);
        });
    }

    /**
     * True once cancel() was called, as Robolectric's shadow records it.
     */
    private static boolean cancelled(JsResult result) {
        return ((ShadowJsResult) Shadow.extract(result)).wasCancelled();
    }

    @Test
    public void popupNavigationGoesToTheOpener() {
        PopupChromeClient client = new PopupChromeClient();
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 1, transport);
        // With no delegateClient set, the client declines the window and returns false.
        assertFalse(client.onCreateWindow(opener, false, true, message));

        // The delegate claims only intent: URLs; this decides which popup navigations stay with it
        // and which go on to the opener.
        client.delegateClient = new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return request.getUrl().getScheme().equals("intent");
            }
        };
        assertTrue(client.onCreateWindow(opener, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 1, transport)));
        // The client put its popup WebView into the transport; the popup's shadow then gives the
        // WebViewClient installed on it.
        WebView popup = transport.getWebView();
        WebViewClient popupClient = ((ShadowWebView) Shadow.extract(popup)).getWebViewClient();

        // An https main-frame navigation in the popup is consumed and loaded in the opener
        // instead.
        assertTrue(popupClient.shouldOverrideUrlLoading(popup, WebDialogPageTest.request("https://example.org/share", true)));
        assertEquals("https://example.org/share", ((ShadowWebView) Shadow.extract(opener)).getLastLoadedUrl());
        assertTrue(popupClient.shouldOverrideUrlLoading(popup, WebDialogPageTest.request("intent://share", true)));
        assertEquals("https://example.org/share", ((ShadowWebView) Shadow.extract(opener)).getLastLoadedUrl());
        // The popup itself never loaded either URL.
        assertNull(((ShadowWebView) Shadow.extract(popup)).getLastLoadedUrl());
    }

    @Test
    public void jsDialogsAreAnsweredByDart() {
        JsChromeClient client = new JsChromeClient(new WebChromeApi(messenger), true);
        JsResult alert = new JsResult(receiver);
        // answer is still null here, yet the alert ends confirmed.
        assertTrue(client.onJsAlert(opener, "https://example.org", "Hi", alert));
        assertEquals(Map.of("alert", Map.of("url", "https://example.org", "message", "Hi")), asked.get(0));
        assertTrue(alert.getResult());

        // Confirm follows the boolean reply: true confirms, false cancels.
        answer = true;
        JsResult yes = new JsResult(receiver);
        assertTrue(client.onJsConfirm(opener, "https://example.org", "Sure?", yes));
        assertTrue(yes.getResult());
        answer = false;
        JsResult no = new JsResult(receiver);
        client.onJsConfirm(opener, "https://example.org", "Sure?", no);
        assertTrue(cancelled(no));

        answer = "Ann";
        JsPromptResult named = new JsPromptResult(receiver);
        assertTrue(client.onJsPrompt(opener, "https://example.org", "Name?", "you", named));
        // Index 3 because the alert and the two confirms made calls 0 to 2; the prompt payload
        // adds defaultValue to url and message.
        assertEquals(Map.of("url", "https://example.org", "message", "Name?", "defaultValue", "you"), asked.get(3).get("prompt"));
        // A string reply becomes the prompt's text.
        assertEquals("Ann", named.getStringResult());
        answer = null;
        JsPromptResult none = new JsPromptResult(receiver);
        // A null reply cancels the prompt; the default value passed here is null as well.
        client.onJsPrompt(opener, "https://example.org", "Name?", null, none);
        assertTrue(cancelled(none));
        // The two cancelled results never reached the receiver, so only the three confirmed ones
        // are listed, in call order.
        assertEquals(List.of(alert, yes, named), finished);

        // An error reply neither confirms nor cancels the result: finished stays at three and an
        // error is logged under the tag ErrorHandler.
        fail = true;
        JsResult failed = new JsResult(receiver);
        client.onJsConfirm(opener, "https://example.org", "Sure?", failed);
        assertFalse(cancelled(failed));
        assertEquals(3, finished.size());
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("ErrorHandler").get(0).type);
    }

    @Test
    public void fileChooserIsAnsweredOnlyWhenTheClientTakesIt() {
        // Multiple-file mode with one accept type; the mode's constant, 1, appears as mode in the
        // payload.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        // Dart's reply is a list of URI strings, parsed into a Uri array in the same order.
        answer = List.of("content://media/1", "content://media/2");
        List<Uri[]> chosen = new ArrayList<>();
        assertTrue(new JsChromeClient(new WebChromeApi(messenger), true).onShowFileChooser(opener, chosen::add, params));
        assertEquals(Map.of("file_chooser", Map.of("acceptTypes", List.of("image/*"), "mode", 1)), asked.get(0));
        assertArrayEquals(new Uri[] {Uri.parse("content://media/1"), Uri.parse("content://media/2")}, chosen.get(0));

        // Built with false, the client returns false and never calls back, so chosen keeps its one
        // entry.
        assertFalse(new JsChromeClient(new WebChromeApi(messenger), false).onShowFileChooser(opener, chosen::add, params));
        assertEquals(1, chosen.size());
    }
}
