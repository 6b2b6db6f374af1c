/*
 * Posted to the UI thread so that a MethodChannel result is answered on the main thread;
 * ApkDownloadTask posts mode 3 with the mapped error code. Every mode other than 3 takes the
 * second branch, which casts owner and payload the other way round.
 */
package app.webview;

import app.update.AppUpdater;

import io.flutter.plugin.common.MethodChannel;

/**
 * mode 3 answers result (owner) with the error code (payload); mode 4 ends the download state of
 * the updater (owner) and answers result (payload) with verification_failed.
 */
public final class ErrorCallback implements Runnable {
    public final int mode;
    public final Object owner;
    public final Object payload;

    public ErrorCallback(int mode, Object owner, Object payload) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (mode) {
        case 3:
            ((MethodChannel.Result) owner).error((String) payload, null, null);
            return;
        default:
            ((AppUpdater) owner).downloading = false;
            ((MethodChannel.Result) payload).error("verification_failed", null, null);
            return;
        }
    }
}
