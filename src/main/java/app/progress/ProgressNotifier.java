/*
 * Builds the map that Dart's app_update_progress handler receives. total is the LongRef the
 * download thread keeps adding to, and it is read only when run executes on the UI thread. Each
 * report therefore carries the count at that moment, which can be later than when it was posted.
 */
package app.progress;

import app.update.AppUpdater;

import java.util.HashMap;

import kotlin.jvm.internal.Ref;

/** Tells Dart how far a download has come; posted to the UI thread by ApkDownloadTask. */
public final class ProgressNotifier implements Runnable {
	public final AppUpdater updater;
	public final String identity;
	public final Ref.LongRef total;
	public final long expectedSize;

	public ProgressNotifier(AppUpdater updater, String identity, Ref.LongRef total,
		long expectedSize) {
		this.updater = updater;
		this.identity = identity;
		this.total = total;
		this.expectedSize = expectedSize;
	}

	@Override
	public void run() {
		final var progress = new HashMap<String, Object>();
		progress.put("identity", identity);
		progress.put("received_bytes", total.element);
		progress.put("size_bytes", expectedSize);
		updater.getChannel().invokeMethod("app_update_progress", progress);
	}
}
