/*
 * Runs one of two steps of an app update, chosen by mode. Mode 0 commits a finished download to
 * the AppUpdater, unless requestCounter has moved past this task's requestId; in that case it
 * deletes the file and reports "cancelled". Mode 1 runs verifyApk on the downloaded file. It then
 * posts an InstallTask to the activity's UI thread, or an ErrorCallback if any exception was
 * thrown.
 */
package app.update;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;

import app.webview.ErrorCallback;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedHashMap;

// mode 0 stores a finished download, mode 1 verifies it and starts the installer
public final class DownloadTask implements Runnable {
	/**
	 * Mode 0 keeps the identity in target and a File in payload; mode 1 keeps a Pair in target
	 * and the MethodCall call in payload.
	 */
	public final AppUpdater manager;
	/**
	 * Value of requestCounter when the task was made; a newer request changes the counter and so
	 * cancels this one.
	 */
	public final int requestId;
	public final Serializable target;
	public final LinkedHashMap metadata;
	public final MethodChannel.Result callback;
	public final Object payload;
	public final int mode;

	public DownloadTask(AppUpdater manager, int requestId, String identity, File file,
		LinkedHashMap metadata, MethodChannel.Result callback) {
		mode = 0;
		this.manager = manager;
		this.requestId = requestId;
		target = identity;
		payload = file;
		this.metadata = metadata;
		this.callback = callback;
	}

	public DownloadTask(AppUpdater manager, Pair update,
		LinkedHashMap metadata, int requestId, MethodChannel.Result callback,
		MethodCall call) {
		mode = 1;
		this.manager = manager;
		target = update;
		this.metadata = metadata;
		this.requestId = requestId;
		this.callback = callback;
		payload = call;
	}

	@Override
	public void run() {
		switch (mode) {
		case 0: {
			// Example: a task made with requestId 3 that runs when the counter reads 4 deletes its
			// file and answers "cancelled".
			final var current = manager.requestCounter.get();
			final var file = (File) payload;
			final var callback = this.callback;
			// a newer request superseded this one
			if (current != requestId) {
				file.delete();
				callback.error("cancelled", null, null);
				return;
			}
			// The identity and file become the ready update and metadata becomes pendingParams,
			// both set before success is reported.
			manager.downloadedUpdate = new Pair((String) target, file);
			manager.pendingParams = metadata;
			callback.success(null);
			return;
		}
		default: {
			final var manager = this.manager;
			final var file = (Pair) target;
			final var metadata = this.metadata;
			final var requestId = this.requestId;
			final var callback = this.callback;
			final var call = (MethodCall) payload;
			try {
				// Verification runs on whatever thread runs this task; only the follow-up goes to
				// the UI thread.
				manager.verifyApk((File) file.getSecond(), metadata);
				manager.activity.runOnUiThread(
					new InstallTask(manager, requestId, callback, call, file));
			} catch (final Exception ignored) {
				// Any exception from verifyApk skips the install entirely and is reported through
				// ErrorCallback mode 4.
				manager.activity.runOnUiThread(new ErrorCallback(4, manager,
					callback));
			}
			return;
		}
		}
	}
}
