/*
 * Tears down a WebDialog after it is dismissed: it cancels the timeout callback on the dialog's
 * handler, stops, unhooks and destroys the WebView, and then tells the dialog's callback.
 */
package app.update;

import android.content.DialogInterface;

public final class DismissListener
	implements android.content.DialogInterface.OnDismissListener {
	public final WebDialog dialog;

	public DismissListener(WebDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog2) {
		final var dialog = this.dialog;
		// Removing the timeout first keeps the watchdog from running after the dialog's views are
		// torn down.
		dialog.handler.removeCallbacks(dialog.timeout);
		var web = dialog.webView;
		if (web == null) c2.g_2.h("web");
		web.stopLoading();
		web = dialog.webView;
		if (web == null) c2.g_2.h("web");
		web.setWebChromeClient(null);
		web = dialog.webView;
		if (web == null) c2.g_2.h("web");
		// destroy is the last WebView call because the view is unusable afterwards.
		web.destroy();
		dialog.callback.onDismissed();
	}
}
