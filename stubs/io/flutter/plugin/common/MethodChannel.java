// Stand-in for Flutter's MethodChannel (Flutter's embedding is not served): a named channel on the
// in-process BinaryMessenger stand-in.
package io.flutter.plugin.common;

public class MethodChannel {
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result) throws Exception;
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /** Native to Dart: the Dart side's handler for this channel answers through callback. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        // Any Dart handler runs before this returns; Flutter's returns first and replies later.
        messenger.sendToDart(name, new MethodCall(method, arguments), callback);
    }
}
