/*
 * Each WebView dialog callback sends its url and message to Dart through WebChromeApi, plus the
 * default value for prompt. The matching handler completes the page's JsResult when Dart replies.
 * Returning true tells WebView the dialog is handled here, so the page waits until that result is
 * confirmed or cancelled. The file chooser forwards its accept types as a list and its mode as an
 * int.
 */
package app.webview;

import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.Arrays;

import app.bridge.WebChromeApi;
import kotlin.Pair;

/**
 * Hands the page's JS dialogs and file chooser to Dart. fileChooser says whether this client
 * answers file choosers itself.
 */
public final class JsChromeClient extends PopupChromeClient {
    public final WebChromeApi api;
    public final boolean fileChooser;

    public JsChromeClient(WebChromeApi api, boolean fileChooser) { this.api = api; this.fileChooser = fileChooser; }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        api.invoke("alert", Q1.t.W(new Pair("url", url), new Pair("message", message)),
                new AssetOpener(0, new JsResultHandler(this, result, 1)));
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        api.invoke("confirm", Q1.t.W(new Pair("url", url), new Pair("message", message)),
                new AssetOpener(0, new JsResultHandler(this, result, 0)));
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        api.invoke("prompt", Q1.t.W(new Pair("url", url), new Pair("message", message),
                new Pair("defaultValue", defaultValue)), new AssetOpener(0, new JsPromptHandler(0, this, result)));
        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        api.invoke("file_chooser", Q1.t.W(new Pair("acceptTypes", Arrays.asList(params.getAcceptTypes())),
                new Pair("mode", params.getMode())), new AssetOpener(0, new FileChooserHandler(this, fileChooser, callback)));
        // false tells WebView that this client will not invoke the callback, but Dart has still
        // been asked.
        return fileChooser;
    }
}
