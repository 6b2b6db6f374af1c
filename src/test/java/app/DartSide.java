/*
 * Acts as Dart on a channel. send posts a MethodCall and returns the DartSide that will receive
 * the reply, and call also waits for that reply. Replies arrive on the main looper, so waiting
 * means idling that looper.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.kouyisports.running.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Plays the Dart side: sends method calls through the stand-in messenger and keeps the reply. */
public final class DartSide implements MethodChannel.Result {
    public boolean answered;
    public Object value;
    public String errorCode;
    public boolean notImplemented;

    public static MainActivity start() {
        // setup() takes the activity through create, start and resume, so its channels are
        // registered before any call.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sends the call as Dart does; the reply comes to the returned DartSide. */
    public static DartSide send(MainActivity activity, String channel, String method, Object arguments) {
        DartSide reply = new DartSide();
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger()
            .send(channel, new MethodCall(method, arguments), reply);
        return reply;
    }

    /** Sends the call and runs the main looper until it is answered (or the wait runs out). */
    public static DartSide call(MainActivity activity, String channel, String method, Object arguments) {
        DartSide reply = send(activity, channel, method, arguments);
        reply.await();
        return reply;
    }

    public void await() {
        idleUntil(() -> answered);
    }

    /** Runs the main looper until done holds, for five seconds at most. */
    public static void idleUntil(BooleanSupplier done) {
        // 500 rounds with a 10 ms sleep each. It returns quietly on timeout or interrupt, so
        // callers must check answered or value themselves.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeps only while still waiting, which gives background threads time to post to the
            // looper.
            if (!done.getAsBoolean()) try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        }
    }

    @Override public void success(Object result) { answered = true; value = result; }

    /**
     * Only the code is kept; the message and details are dropped.
     */
    @Override public void error(String code, String message, Object details) { answered = true; errorCode = code; }

    @Override public void notImplemented() { answered = true; notImplemented = true; }
}
