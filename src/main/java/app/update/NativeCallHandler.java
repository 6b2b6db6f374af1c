/*
 * Serves Flutter method-channel calls for one of three channels, picked by mode. Mode 0 reads or
 * atomically writes a privacy-consent record in the no-backup files directory. Mode 1 opens a
 * WebDialog for an https URL, with labels taken from the call's arguments. Any other mode returns
 * the version name, build code and package name. In each mode, an unrecognised method name gets
 * notImplemented.
 */
package app.update;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.Pair;

import Q1.l_2;
import Q1.t;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.AtomicFile;

import callbacks.DialogCallback;

import com.kouyisports.running.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;

// mode 0: consent storage, mode 1: web dialog, otherwise: app info
public final class NativeCallHandler implements MethodChannel.MethodCallHandler {
	public final MainActivity activity;
	public final int mode;

	public NativeCallHandler(MainActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public void onMethodCall(MethodCall call,
		MethodChannel.Result result) throws PackageManager.NameNotFoundException {
		final var mode = this.mode;
		final var activity = this.activity;
		switch (mode) {
		case 0: {
			c2.g_2.e(call, "call");
			// The no-backup directory keeps the consent file out of automatic backups.
			final var storage = new File(activity.getNoBackupFilesDir(),
				"privacy-consent.json");
			try {
				final var method = call.method;
				// Replies null when no record has been stored yet.
				if (c2.g_2.a(method, "read")) result.success(
					storage.exists() ? Z1.c_2.Q(storage) : null);
				else if (c2.g_2.a(method, "write")) {
					final var record = (String) call.argument("record");
					// A missing record argument throws, so the outer catch replies
					// CONSENT_STORAGE_FAILED.
					if (record == null) throw new IllegalArgumentException();
					// AtomicFile writes to a separate file and swaps it in only on finishWrite, so
					// a failed write leaves the previous record intact.
					final var atomic = new AtomicFile(storage);
					final FileOutputStream stream = atomic.startWrite();
					try {
						final byte[] bytes = record.getBytes(j2.a_2.a);
						stream.write(bytes);
						atomic.finishWrite(stream);
					} catch (Exception e) {
						atomic.failWrite(stream);
						// Rethrown after failWrite discards the partial file, so the outer catch
						// still sends the error reply.
						throw e;
					}
					result.success(Boolean.TRUE);
				}
				else result.notImplemented();
			} catch (Exception e) {
				result.error("CONSENT_STORAGE_FAILED",
					"Consent storage unavailable", null);
			}
			return;
		}
		case 1: {
			c2.g_2.e(call, "call");
			if (c2.g_2.a(call.method, "open")) {
				final var address = (String) call.argument("url");
				final var uri = Uri.parse(address == null ? "" : address);
				// only plain https links without user info are opened
				if (c2.g_2.a(uri.getScheme(), "https")) {
					final var host = uri.getHost();
					if (host != null && host.length() != 0 && uri.getUserInfo() == null) {
						// Only one dialog at a time: if webDialog is already set, the branch falls
						// through to reply false.
						if (activity.webDialog == null) {
							try {
								final Iterable labels = Q1.i_2.P(new String[]{"title", "close",
									"loading", "blocked", "failed", "retry"});
								final var capacity = t.U(l_2.f0(labels));
								// Capacity is floored at 16.
								final var map = new LinkedHashMap(capacity < 16 ? 16 : capacity);
								final Iterator iterator = labels.iterator();
								while (iterator.hasNext()) {
									final var element = iterator.next();
									final var key = (String) element;
									var value = (String) call.argument(key);
									// Absent labels are stored as empty strings.
									if (value == null) value = "";
									map.put(element, value);
								}
								// On success no reply is sent here; result is handed to the
								// DialogCallback instead.
								activity.webDialog = new WebDialog(activity, uri, map,
									c2.g_2.a(call.argument("dark"), Boolean.TRUE),
									new DialogCallback(3, activity, result));
								activity.webDialog.show();
							} catch (Exception e) {
								// Clearing webDialog after a failed build or show keeps later open
								// calls from being refused.
								activity.webDialog = null;
								result.success(Boolean.FALSE);
							}
							return;
						}
					}
				}
				result.success(Boolean.FALSE);
			}
			else {
				result.notImplemented();
			}
			return;
		}
		default: {
			c2.g_2.e(call,
				"call");
			if (c2.g_2.a(call.method,
				"read")) {
				// NameNotFoundException from this call is declared by onMethodCall, not caught.
				final PackageInfo info = activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0);
				// getLongVersionCode exists from API 28 (P); older releases fall back to the int
				// versionCode.
				final long code = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
				// The build code is sent as a string; for example, code 42 becomes "42".
				final var appInfo = t.W(new Pair[]{new Pair("version", info.versionName),
				new Pair("build", String.valueOf(code)),
				new Pair("package", activity.getPackageName())});
				result.success(appInfo);
			}
			else result.notImplemented();
			return;
		}
		}
	}
}
