/*
 * Refuses every download that the dialog's WebView starts and shows the "blocked" message instead
 * of fetching the file.
 */
package app.update;

public final class DownloadBlocker implements android.webkit.DownloadListener {
	public final WebDialog dialog;

	public DownloadBlocker(WebDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onDownloadStart(String url, String ignored1, String ignored2,
		String ignored3, long ignored4) {
		dialog.showStatus("blocked");
	}
}
