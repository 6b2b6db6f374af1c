/*
 * Reads the dialog's webView when it runs, not when it is built, so it acts on whatever view the
 * dialog holds at that moment.
 */
package app.webview;

import app.update.WebDialog;

/** The page timeout of a WebDialog (mode 5): stops the load and shows the "failed" status. */
public final class Watchdog implements Runnable {
    public final WebDialog dialog;

    public Watchdog(int mode, WebDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        final var web = dialog.webView;
        if (web == null) c2.g_2.h("web");
        web.stopLoading();
        dialog.showStatus("failed");
    }
}
