/*
 * onDismissed clears the activity's webDialog before answering Dart. By the time true arrives, a
 * new dialog can already be opened.
 */
package callbacks;

import com.kouyisports.running.MainActivity;

import io.flutter.plugin.common.MethodChannel;

/** mode 3: the web dialog is gone, so a new one may open, and Dart's open call is answered true. */
public final class DialogCallback {
	public final MainActivity activity;
	public final MethodChannel.Result result;

	public DialogCallback(int mode, MainActivity activity, MethodChannel.Result result) {
		this.activity = activity;
		this.result = result;
	}

	public void onDismissed() {
		activity.webDialog = null;
		result.success(Boolean.TRUE);
	}
}
