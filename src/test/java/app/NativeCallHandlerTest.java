/*
 * Exercises the channels MainActivity hands to NativeCallHandler: consent storage, app info and
 * the web dialog. AttachedWebView gives the dialog's WebView the handler of its window. Consent
 * calls wait for their reply, while web dialog opens go through open(), which returns after a
 * single idle.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import app.update.WebDialog;

import com.kouyisports.running.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AttachedWebView.class)
public class NativeCallHandlerTest {
    private final MainActivity activity = DartSide.start();

    static Map<String, Object> labels(String url) {
        // Every label the dialog shows; the tests read close, title and retry back from its bar.
        Map<String, Object> arguments = new HashMap<>(Map.of("url", url, "title", "Terms", "close", "Close",
            "loading", "Loading", "blocked", "Blocked", "failed", "Failed", "retry", "Retry"));
        arguments.put("dark", true);
        return arguments;
    }

    /** Sends open as Dart does; the reply comes only when the dialog goes. */
    static DartSide open(MainActivity activity, String url) {
        DartSide reply = DartSide.send(activity, "r211/web_dialog", "open", labels(url));
        // One idle is enough for the dialog to appear or for a refusal to arrive, and a showing
        // dialog leaves the reply unanswered.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    private DartSide consent(String method, Object arguments) {
        return DartSide.call(activity, "r211/privacy_consent", method, arguments);
    }

    @Test
    public void consentIsWrittenAndReadBack() throws Exception {
        // Nothing stored yet reads back as null.
        assertNull(consent("read", null).value);
        assertEquals(true, consent("write", Map.of("record", "{\"v\":1}")).value);
        // A second write replaces the first, so both read and the file give v 2.
        assertEquals(true, consent("write", Map.of("record", "{\"v\":2}")).value);
        assertEquals("{\"v\":2}", consent("read", null).value);
        assertEquals("{\"v\":2}", Files.readString(new File(activity.getNoBackupFilesDir(), "privacy-consent.json").toPath()));

        // A write without a record fails with CONSENT_STORAGE_FAILED and keeps the stored record.
        assertEquals("CONSENT_STORAGE_FAILED", consent("write", Map.of()).errorCode);
        assertEquals("{\"v\":2}", consent("read", null).value);
        // An unknown method such as delete answers notImplemented.
        assertTrue(consent("delete", null).notImplemented);
    }

    @Test
    public void appInfoAnswersOnlyRead() {
        assertTrue(DartSide.call(activity, "r211/app_info", "write", null).notImplemented);
    }

    @Test
    public void webDialogShowsThePageAndAnswersTrueWhenClosed() {
        DartSide reply = open(activity, "https://example.org/consent/launch");
        WebDialog dialog = activity.webDialog;
        assertTrue(dialog.isShowing());
        assertFalse(reply.answered);
        // The bar is the first child of hostView's parent and holds the close button, the title
        // and then retry.
        ViewGroup bar = (ViewGroup) ((ViewGroup) dialog.hostView.getParent()).getChildAt(0);
        assertEquals("Close", ((TextView) bar.getChildAt(0)).getText().toString());
        assertEquals("Terms", ((TextView) bar.getChildAt(1)).getText().toString());
        assertSame(dialog.retryButton, bar.getChildAt(2));
        assertEquals("Retry", dialog.retryButton.getText().toString());
        // hostView shows only the page's host.
        assertEquals("example.org", dialog.hostView.getText().toString());
        assertEquals("https://example.org/consent/launch", shadowOf(dialog.webView).getLastLoadedUrl());

        // A second open while one dialog is showing is answered false at once, and the first stays
        // open.
        assertEquals(false, open(activity, "https://example.org/other").value);

        // Closing answers the first open true, clears activity.webDialog and destroys the WebView.
        bar.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, reply.value);
        assertNull(activity.webDialog);
        assertTrue(shadowOf(dialog.webView).wasDestroyCalled());
    }

    @Test
    public void webDialogRefusesWhatIsNotPlainHttps() {
        // Plain http, user info and an empty host are each answered false without showing a
        // dialog.
        for (String url : new String[] {"http://example.org/a", "https://user@example.org/a", "https:///a"}) {
            assertEquals(url, false, open(activity, url).value);
        }
        assertNull(activity.webDialog);
        // close is not a method of this channel.
        assertTrue(DartSide.call(activity, "r211/web_dialog", "close", null).notImplemented);
    }
}
