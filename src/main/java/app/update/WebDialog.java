/*
 * Full-screen dialog that shows a web page in a restricted WebView, themed dark or light. onCreate
 * builds a toolbar with close, title and retry, then a host line, an indeterminate progress bar, a
 * status line and the WebView, and starts loading url. Labels come from the messages map through
 * getMessage. showStatus ends a load: it cancels the timeout on handler, clears loading, enables
 * retry, hides the progress bar and shows a message. DialogButtonListener and DownloadBlocker act
 * on this shared state, and DismissListener releases it.
 */
package app.update;

import app.webview.ClientDelegate;
import app.webview.Watchdog;

import callbacks.DialogCallback;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.LinkedHashMap;

public final class WebDialog extends Dialog {
	/**
	 * The view fields are assigned in onCreate and stay null before it runs, so each reader checks
	 * them.
	 */
	public Button retryButton;
	/**
	 * Retry clicks are ignored while this is true; showStatus sets it false.
	 */
	public boolean loading;
	public final boolean dark;
	/**
	 * Handler on the main looper; the timeout is removed from it in showStatus and on dismiss.
	 */
	public final Handler handler;
	public ProgressBar progressBar;
	public final DialogCallback callback;
	public final Uri url;
	/**
	 * Label text by key; a missing key reads as empty through getMessage.
	 */
	public final LinkedHashMap messages;
	public TextView statusView;
	public TextView hostView;
	public WebView webView;
	public final Watchdog timeout;

	public WebDialog(Activity activity, Uri url, LinkedHashMap messages, boolean dark,
		DialogCallback callback) {
		// The theme is chosen before construction: Material dark or light, both without an action
		// bar.
		super(activity,
			dark ? android.R.style.Theme_Material_NoActionBar :
			android.R.style.Theme_Material_Light_NoActionBar);
		c2.g_2.e(activity, "activity");
		this.url = url;
		this.messages = messages;
		this.dark = dark;
		this.callback = callback;
		handler = new Handler(Looper.getMainLooper());
		timeout = new Watchdog(5, this);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		final var layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setFitsSystemWindows(true);
		layout.setBackgroundColor(dark ? Color.rgb(16, 29, 24) : Color.WHITE);
		// toolbar row: close, title, retry
		final var bar = new LinearLayout(getContext());
		final var button = new Button(getContext());
		button.setText(getMessage("close"));
		button.setOnClickListener(
			new DialogButtonListener(this, 0));
		bar.addView(button);
		final var title = new TextView(getContext());
		title.setText(getMessage("title"));
		title.setTextSize(18.0F);
		title.setGravity(Gravity.CENTER);
		bar.addView(title,
				new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
		final var button3 = new Button(getContext());
		button3.setText(getMessage("retry"));
		button3.setOnClickListener(
			new DialogButtonListener(this, 1));
		retryButton = button3;
		bar.addView(button3);
		layout.addView(bar);
		final var label = new TextView(getContext());
		label.setText(url.getHost());
		label.setGravity(Gravity.CENTER);
		hostView = label;
		layout.addView(label);
		final var progress = new ProgressBar(getContext(), null,
				android.R.attr.progressBarStyleHorizontal);
		progress.setIndeterminate(true);
		progressBar = progress;
		// The progress strip is 6 pixels tall and spans the full width.
		layout.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6));
		final var label2 = new TextView(getContext());
		label2.setPadding(16, 8, 16, 8);
		// A polite live region makes screen readers announce status text changes.
		label2.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
		statusView = label2;
		layout.addView(label2);
		final var browser = new WebView(getContext());
		final var settings = browser.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// The page can't read local files or content URIs. Mixed content is never allowed, blocking http
		// resources, and the page can't open new windows.
		settings.setAllowFileAccess(false);
		settings.setAllowContentAccess(false);
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setSupportMultipleWindows(false);
		browser.setWebChromeClient(new WebChromeClient());
		browser.setDownloadListener(new DownloadBlocker(this));
		browser.setWebViewClient(new ClientDelegate(this, browser, 1));
		webView = browser;
		// Zero height with weight 1 gives the WebView all remaining vertical space.
		layout.addView(browser, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
		setContentView(layout);
		final var window = getWindow();
		// Stretches the window to full screen; getWindow can return null.
		if (window != null) window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setOnDismissListener(new DismissListener(this));
		var web = webView;
		if (web == null) c2.g_2.h("web");
		web.loadUrl(url.toString());
	}

	public String getMessage(String key) {
		String msg;
		// Returns "" for a key that is absent or mapped to null.
		if ((msg = (String) messages.get(key)) == null) msg = "";
		return msg;
	}

	/**
	 * Ends the current load and shows the label for key in the theme's warning color; for example,
	 * DownloadBlocker calls showStatus("blocked").
	 */
	public void showStatus(String key) {
		// Cancelling the timeout here stops it from firing after the load has already ended.
		handler.removeCallbacks(timeout);
		loading = false;
		final var button = retryButton;
		if (button == null) c2.g_2.h("retry");
		button.setEnabled(true);
		final var bar = progressBar;
		if (bar == null) c2.g_2.h("progress");
		bar.setVisibility(View.GONE);
		final var label = statusView;
		if (label == null) c2.g_2.h("status");
		label.setText(getMessage(key));
		final var label2 = statusView;
		if (label2 == null) c2.g_2.h("status");
		label2.setTextColor(dark ? Color.rgb(255, 199, 106) :
			Color.rgb(137, 84, 0));
	}
}
