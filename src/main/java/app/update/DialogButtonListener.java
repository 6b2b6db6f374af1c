/*
 * Handles clicks on a WebDialog's toolbar buttons, with the action fixed by the mode given at
 * construction.
 */
package app.update;

import android.view.View;

// mode 0 closes the dialog, mode 1 retries loading the page
public final class DialogButtonListener implements android.view.View.OnClickListener {
	public final WebDialog dialog;
	public final int mode;

	public DialogButtonListener(WebDialog dialog, int mode) {
		this.mode = mode;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		switch (mode) {
		case 0: {
			dialog.dismiss();
			return;
		}
		default: {
			final var dialog = this.dialog;
			// Retry clicks are ignored while a load is running; showStatus clears loading.
			if (dialog.loading) return;
			final var web = dialog.webView;
			if (web == null) c2.g_2.h("web");
			// A WebView that never committed a page has no URL to reload, so the dialog's original
			// url is loaded instead.
			if (web.getUrl() == null) {
				final var web2 = dialog.webView;
				if (web2 == null) c2.g_2.h("web");
				web2.loadUrl(dialog.url.toString());
			} else {
				final var web2 = dialog.webView;
				if (web2 == null) c2.g_2.h("web");
				web2.reload();
			}
			return;
		}
		}
	}
}
