/*
 * Runs MainActivity under Robolectric through DartSide.start and sends it four channel calls the
 * way the Dart side would: reading app info, checking app compatibility, writing a privacy-consent
 * record, and then reading that record back on the same activity.
 */
package app;

import com.kouyisports.running.MainActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start example (not a test): starts MainActivity and sends a few calls as Dart would. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() {
        MainActivity activity = DartSide.start();
        print("r211/app_info read", DartSide.call(activity, "r211/app_info", "read", null));
        print("r211/app_update check_app_compatible",
            DartSide.call(activity, "r211/app_update", "check_app_compatible", null));
        print("r211/privacy_consent write", DartSide.call(activity, "r211/privacy_consent", "write",
            Map.of("record", "{\"analytics\":false}")));
        print("r211/privacy_consent read", DartSide.call(activity, "r211/privacy_consent", "read", null));
    }

    private static void print(String call, DartSide reply) {
        // An error reply prints only its code; otherwise the value prints, even when it is null.
        System.out.println(call + " -> " + (reply.errorCode != null ? "error " + reply.errorCode : reply.value));
    }
}
