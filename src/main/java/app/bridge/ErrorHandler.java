/*
 * Logs the error and its stack trace at error level; nothing is rethrown.
 */
package app.bridge;

import android.util.Log;

/** Where the web clients report a failed call to Dart. */
public final class ErrorHandler {
	public static void report(Throwable error) {
		Log.e("ErrorHandler", "Call to Dart failed", error);
	}
}
