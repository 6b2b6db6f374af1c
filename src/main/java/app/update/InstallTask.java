/*
 * Runs on the UI thread as the last step of an update. It clears the downloading flag, then drops
 * the request with "cancelled" if requestCounter no longer matches requestId. Otherwise it
 * launches the system package installer for the downloaded file. On Android O and later, when
 * installs from this app are not yet allowed, it replies "permission" instead and may open the
 * unknown-sources settings page. Any exception is answered with "install_failed".
 */
package app.update;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public final class InstallTask implements Runnable {
	public final AppUpdater manager;
	public final int requestId;
	public final MethodChannel.Result callback;
	public final MethodCall call;
	public final Pair file;

	public InstallTask(AppUpdater manager, int requestId, MethodChannel.Result callback,
		MethodCall call, Pair file) {
		this.manager = manager;
		this.requestId = requestId;
		this.callback = callback;
		this.call = call;
		this.file = file;
	}

	@Override
	public void run() {
		final var manager = this.manager;
		final var requestId = this.requestId;
		final var callback = this.callback;
		final var call = this.call;
		final var file = this.file;
		// Cleared before the cancel check, so a superseded request still releases the downloading
		// flag.
		manager.downloading = false;
		if (manager.requestCounter.get() != requestId) {
			callback.error("cancelled", null, null);
			return;
		}
		try {
			// installing from this app needs the user's permission first
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !manager.activity
				.getPackageManager().canRequestPackageInstalls()) {
				// Settings open only when the requestPermission argument equals Boolean.TRUE; in
				// either case the reply is "permission" and no installer starts.
				if (c2.g_2.a(call.argument("requestPermission"),
					Boolean.TRUE))
					manager.activity.startActivity(new Intent(
						"android.settings.MANAGE_UNKNOWN_APP_SOURCES",
						Uri.parse("package:" +
						manager.activity.getPackageName())));
				callback.success("permission");
				return;
			}
			// The authority is the package name plus ".app_updates"; if no FileProvider matches
			// it, getUriForFile throws and the catch replies install_failed.
			final var uri = FileProvider.getUriForFile(manager.activity,
				manager.activity.getPackageName() + ".app_updates",
				(File) file.getSecond());
			// FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI it receives.
			manager.activity.startActivity(
				new Intent(Intent.ACTION_VIEW)
					.setDataAndType(uri,
						"application/vnd.android.package-archive")
					.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
			callback.success("installer");
		} catch (final Exception ignored) {
			callback.error("install_failed", null, null);
		}
	}
}
