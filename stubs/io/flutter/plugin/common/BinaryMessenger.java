// Stand-in for Flutter's BinaryMessenger (Flutter's embedding is not served). In process, no
// codec: it keeps each channel's native handler, and a caller playing the Dart side sends method
// calls with send() and may answer native calls with setDartHandler().
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();

    /**
     * Takes a MethodCallHandler, unlike Flutter's, whose handlers receive encoded bytes.
     */
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** The Dart side's part: hands call to the channel's native handler; the reply comes to result. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        // Runs the handler synchronously on the caller's thread; Flutter delivers messages
        // asynchronously on the platform thread.
        dispatch(handlers.get(channel), call, result);
    }

    /** The Dart side's handler for the native calls on channel. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    void sendToDart(String channel, MethodCall call, MethodChannel.Result result) {
        // Dropped when no Dart handler listens, as a message to a channel nobody handles.
        if (dartHandlers.containsKey(channel)) dispatch(dartHandlers.get(channel), call, result);
    }

    private static void dispatch(MethodChannel.MethodCallHandler handler, MethodCall call,
        MethodChannel.Result result) {
        if (result == null) result = new MethodChannel.Result() {
            public void success(Object value) {}
            public void error(String code, String message, Object details) {}
            public void notImplemented() {}
        };
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (Exception e) {
            // As Flutter's own MethodChannel answers a handler's exception.
            result.error("error", e.getMessage(), null);
        }
    }
}
