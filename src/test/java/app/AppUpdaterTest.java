/*
 * Drives the r211/app_update channel end to end under Robolectric. A loopback HttpServer serves
 * the update body, DartSide plays the Dart caller, and a Dart-side handler on the same channel
 * records every progress map the app sends back. The fields status, body, chunked and hold shape
 * the next response, so each test sets them before it starts a download. Downloads run off the
 * main thread while DartSide idles the main looper, where replies and progress notifications are
 * delivered. The last test runs InstallTask directly on a freshly built AppUpdater.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import app.update.AppUpdater;
import app.update.InstallTask;

import com.kouyisports.running.MainActivity;
import com.sun.net.httpserver.HttpServer;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import kotlin.Pair;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
    /**
     * The path start_app_update accepts: a 32-character lowercase hex release id between fixed
     * segments. The case with ABC in that place is refused.
     */
    private static final String PATH = "/api/public/v1/app-releases/0123456789abcdef0123456789abcdef/download";

    @Rule public TemporaryFolder temp = new TemporaryFolder();

    private MainActivity activity;
    private HttpServer server;
    private int status = 200;
    private byte[] body = new byte[0];
    private boolean chunked;
    /**
     * When set, the server sends 10 bytes and then blocks until the latch opens, which keeps a
     * download in flight.
     */
    private CountDownLatch hold;
    private final List<Object> progress = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = DartSide.start();
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger()
            .setDartHandler("r211/app_update", (call, result) -> progress.add(call.arguments));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            // A length of -1 sends no body. 0 sends a chunked body with no Content-Length, so the
            // download sees length -1. Any other value fixes the length.
            exchange.sendResponseHeaders(status, status != 200 ? -1 : chunked ? 0 : body.length);
            // A client that disconnects mid-body makes the write throw, and the exception is
            // dropped so the handler ends quietly.
            try (OutputStream out = exchange.getResponseBody()) {
                if (hold != null) {
                    out.write(body, 0, 10);
                    out.flush();
                    hold.await();
                }
                out.write(body);
            } catch (Exception closedByClient) {
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private DartSide call(String method, Object arguments) {
        return DartSide.call(activity, "r211/app_update", method, arguments);
    }

    /**
     * Start arguments for the given url and size. Each refused case below changes one thing from
     * this. sha256 is left out when null.
     */
    private Map<String, Object> release(String url, long size, String sha256) {
        Map<String, Object> arguments = new HashMap<>(Map.of("url", url, "size_bytes", size,
            "identity", "release-2", "version", "2.0.0", "build", "2", "signer_sha256", "00"));
        if (sha256 != null) arguments.put("sha256", sha256);
        return arguments;
    }

    private String local() {
        // The app is marked debuggable before an http loopback URL is handed out.
        // startRefusesWhatTheRulesForbid never calls this, and its plain http case is refused.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    private void assertNoFileLeft() {
        // list() returns null when the folder does not exist, which also counts as empty.
        String[] left = new File(activity.getCacheDir(), "app-updates").list();
        assertEquals(0, left == null ? 0 : left.length);
    }

    /** An APK of this app's package with a newer build, as aapt builds it (unsigned). */
    private File newerApk() throws Exception {
        File manifest = temp.newFile("AndroidManifest.xml");
        // Same package as the app under test, with versionCode 2, above its build 1.
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
            + " package=\"plus.H5C8502FA\" android:versionCode=\"2\" android:versionName=\"2.0.0\"/>");
        File apk = new File(temp.getRoot(), "update.apk");
        // Needs aapt on the PATH and the framework resources at this path; a non-zero exit fails
        // the test.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
            "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        return apk;
    }

    private static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Lowercase hex with two digits per byte, 64 characters in all.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    @Test
    public void checkAppCompatibleKeepsTheInstallationId() throws Exception {
        Map<?, ?> first = (Map<?, ?>) call("check_app_compatible", null).value;
        assertEquals("1.0.0", first.get("version"));
        assertEquals("1", first.get("build"));
        assertEquals("35", first.get("os"));
        // A second call gives the same id, and the file in the no-backup folder holds that id.
        assertEquals(first.get("installation"), ((Map<?, ?>) call("check_app_compatible", null).value).get("installation"));
        File kept = new File(activity.getNoBackupFilesDir(), "app-installation-id");
        assertEquals(first.get("installation"), Files.readString(kept.toPath()));

        // A file whose content is not an id makes the call answer with the error code.
        Files.writeString(kept.toPath(), "not an id");
        assertEquals("error", call("check_app_compatible", null).errorCode);
    }

    @Test
    public void startRefusesWhatTheRulesForbid() {
        String https = "https://example.org" + PATH;
        // Each entry breaks one rule: arguments that are not a map, plain http, user info, a
        // query, a fragment, a release id that is not lowercase hex, size 0, and one byte over 512
        // MiB.
        List<Object> refused = List.of("no map", release("http://example.org" + PATH, 10, "00"),
            release("https://user@example.org" + PATH, 10, "00"), release(https + "?a=1", 10, "00"),
            release(https + "#a", 10, "00"), release("https://example.org/api/public/v1/app-releases/ABC/download", 10, "00"),
            release(https, 0, "00"), release(https, 512L * 1024 * 1024 + 1, "00"));
        for (Object arguments : refused) assertEquals(arguments.toString(), "error", call("start_app_update", arguments).errorCode);
        Map<String, Object> noIdentity = release(https, 10, "00");
        noIdentity.remove("identity");
        assertEquals("error", call("start_app_update", noIdentity).errorCode);
    }

    @Test
    public void downloadReportsProgressAndTheSignerPinRefusesTheFile() throws Exception {
        // body is the real APK, so the size and hash checks pass.
        File apk = newerApk();
        body = Files.readAllBytes(apk.toPath());
        // The framework parser can't give signers of an unsigned APK: hand the package manager
        // what it parses of the file, so that every check before the signer's passes.
        PackageInfo parsed = activity.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        // Keyed on update-1.apk, the path ApkDownloadTask writes for request id 1.
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(
            new File(activity.getCacheDir(), "app-updates/update-1.apk").getPath(), parsed);
        // lastReportAt starts at 0, so elapsedRealtime must be at least 200 ms for the first
        // buffer to post progress. One second is past that.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));

        DartSide reply = call("start_app_update", release(local(), body.length, sha256(body)));

        // Every check before the signer's passes, so this verification_failed comes from the
        // signer check.
        assertEquals("verification_failed", reply.errorCode);
        // ProgressNotifier reads the shared total when the main looper runs it, after the whole
        // small file has been read. So the first report already carries the full length.
        assertEquals(Map.of("identity", "release-2", "received_bytes", (long) body.length, "size_bytes", (long) body.length),
            progress.get(0));
        assertNoFileLeft();
    }

    @Test
    public void downloadFailuresLeaveNoFile() throws Exception {
        body = new byte[100];
        // Length and size agree at 100, but the hash is that of one zero byte, so the hash check
        // fails.
        assertEquals("verification_failed", call("start_app_update", release(local(), 100, sha256(new byte[1]))).errorCode);
        assertNoFileLeft();
        chunked = true;
        // Chunked, so there is no length up front; the running total passes 50 while reading and
        // stops the download.
        assertEquals("verification_failed", call("start_app_update", release(local(), 50, sha256(body))).errorCode);
        assertNoFileLeft();
        status = 404;
        // A 404 with no body ends before any file is written.
        assertEquals("download_failed", call("start_app_update", release(local(), 100, sha256(body))).errorCode);
        assertNoFileLeft();
    }

    @Test
    public void cancelStopsTheDownloadAndANewStartIsAccepted() throws Exception {
        body = new byte[1000];
        // The server sends 10 bytes and blocks, so the download stays in flight with 10 bytes
        // read.
        hold = new CountDownLatch(1);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        DartSide start = DartSide.send(activity, "r211/app_update", "start_app_update", release(local(), 1000, sha256(body)));
        DartSide.idleUntil(() -> !progress.isEmpty());
        assertEquals(10L, ((Map<?, ?>) progress.get(0)).get("received_bytes"));
        // While one download runs, a second start is refused as busy.
        assertEquals("busy", call("start_app_update", release(local(), 1000, sha256(body))).errorCode);

        DartSide cancel = call("cancel_app_update", null);
        // Waits for the start reply before releasing the server, so the download ends while it is
        // still blocked on the held response.
        start.await();
        hold.countDown();

        assertTrue(cancel.answered);
        assertNull(cancel.value);
        // The start is answered download_failed, not cancelled, because the download ends inside
        // the blocked read, before its next counter check.
        assertEquals("download_failed", start.errorCode);
        assertNoFileLeft();
        status = 404;
        // download_failed from the 404, not busy, shows that the cancelled download released its
        // state.
        assertEquals("download_failed", call("start_app_update", release(local(), 1000, sha256(body))).errorCode);
    }

    @Test
    public void installNeedsAVerifiedFile() {
        assertEquals("verification_failed", call("install_app_update", Map.of("requestPermission", true)).errorCode);
        // A repeated call is refused the same way.
        assertEquals("verification_failed", call("install_app_update", Map.of("requestPermission", true)).errorCode);
    }

    @Test
    public void installTaskAsksForPermissionOrStartsTheInstaller() throws Exception {
        AppUpdater updater = new AppUpdater(activity, new BinaryMessenger());
        Pair verified = new Pair("sha", temp.newFile("update-1.apk"));
        MethodCall ask = new MethodCall("install_app_update", Map.of("requestPermission", true));

        DartSide superseded = new DartSide();
        // With request id 1, this freshly built updater answers cancelled; the later tasks use 0
        // and go on.
        new InstallTask(updater, 1, superseded, ask, verified).run();
        assertEquals("cancelled", superseded.errorCode);

        DartSide quiet = new DartSide();
        // requestPermission false answers permission without opening any screen.
        new InstallTask(updater, 0, quiet, new MethodCall("install_app_update", Map.of("requestPermission", false)), verified).run();
        assertEquals("permission", quiet.value);
        assertNull(shadowOf(activity).getNextStartedActivity());

        DartSide permission = new DartSide();
        new InstallTask(updater, 0, permission, ask, verified).run();
        assertEquals("permission", permission.value);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // requestPermission true opens the system screen for allowing installs from this package.
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals(Uri.parse("package:plus.H5C8502FA"), settings.getData());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        DartSide installer = new DartSide();
        updater.downloading = true;
        // Once installs are allowed, the task starts the installer and clears downloading, which
        // was set just before so the change shows.
        new InstallTask(updater, 0, installer, ask, verified).run();
        assertEquals("installer", installer.value);
        assertFalse(updater.downloading);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The APK is offered through a content URI on the app's own app_updates authority with a
        // read grant.
        assertEquals(Uri.parse("content://plus.H5C8502FA.app_updates/update-1.apk"), view.getData());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
