/*
 * Carries JsChromeClient's calls to Dart over one MethodChannel and turns each answer into exactly
 * one callback.g call. A success wraps the result in P1.d_2. An error reply or a missing Dart
 * method becomes an IllegalStateException wrapped in P1.c_2 and then P1.d_2, so the callback gets
 * the same outer shape on every path.
 */
package app.bridge;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/** JsChromeClient's questions to Dart on "r211/web_chrome". */
public final class WebChromeApi {
	public final ErrorHandler errorHandler = new ErrorHandler();
	private final MethodChannel channel;

	public WebChromeApi(BinaryMessenger messenger) {
		channel = new MethodChannel(messenger, "r211/web_chrome");
	}

	/** Asks Dart; the reply reaches callback as a P1.d_2 holding the value or a P1.c_2 failure. */
	public void invoke(String method, Object arguments, b2.l_2 callback) {
		channel.invokeMethod(method, arguments, new MethodChannel.Result() {
			@Override
			public void success(Object result) {
				callback.g(new P1.d_2(result));
			}

			@Override
			public void error(String errorCode, String errorMessage, Object errorDetails) {
				fail(new IllegalStateException(errorCode + ": " + errorMessage));
			}

			@Override
			public void notImplemented() {
				fail(new IllegalStateException("notImplemented: " + method));
			}

			private void fail(Throwable error) {
				callback.g(new P1.d_2(new P1.c_2(error)));
			}
		});
	}
}
