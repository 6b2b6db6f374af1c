/*
 * Downloads an update APK on a worker thread into the cache's app-updates folder and, once it
 * passes every check, hands it to DownloadTask on the UI thread. Each check fails through Kotlin's
 * error(). run turns that message into the code Dart receives via ErrorCallback mode 3, after
 * deleting the partial file. The connection stored on the updater is released in run's finally
 * block. Any change to updater.requestCounter cancels this task at its next check against
 * requestId.
 */
package app.update

import android.os.SystemClock
import app.progress.ProgressNotifier
import app.webview.ErrorCallback
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.Ref

class ApkDownloadTask(
    val updater: AppUpdater,
    val requestId: Int,
    val expectedSize: Long,
    val url: String,
    val metadata: LinkedHashMap<String, Any?>,
    val identity: String,
    val callback: MethodChannel.Result
) : Runnable {
    override fun run() {
        val updateDir = File(updater.activity.cacheDir, "app-updates")
        updateDir.mkdirs()
        // There is one file per request id; for example, request 3 writes
        // app-updates/update-3.apk.
        val apk = File(updateDir, "update-$requestId.apk")
        try {
            download(updateDir, apk)
        } catch (e: Exception) {
            apk.delete()
            val msg = e.message
            // Only the three known codes pass through; any other failure is reported as
            // download_failed.
            val errorDetail = msg?.takeIf { it in listOf("storage_full", "verification_failed", "cancelled") } ?: "download_failed"
            updater.activity.runOnUiThread(ErrorCallback(3, callback, errorDetail))
        } finally {
            // Runs on every outcome so a new download can start afterwards.
            updater.connection?.disconnect()
            updater.connection = null
            updater.downloading = false
        }
    }

    /**
     * Throws on every failed check and returns normally only after the file has passed the size
     * checks and verifyApk and the install step has been posted.
     */
    private fun download(dir: File, apk: File) {
        // Clears leftovers from earlier requests before writing the new file.
        val oldFiles = dir.listFiles()
        if (oldFiles != null) {
            var i = 0
            val length = oldFiles.size
            while (i < length) {
                val file = oldFiles[i]
                i++
                if (file != apk) file.delete()
            }
        }

        // Needs twice the package size plus 16 MiB; e.g. 100 MiB requires 216 MiB free.
        if (dir.usableSpace < 2L * expectedSize + 16L * 1024L * 1024L) {
            error("storage_full")
        }
        val conn = URL(url).openConnection() as HttpURLConnection
        // It is stored on the updater so that the finally block in run can disconnect it.
        updater.connection = conn
        // Redirects are not followed, so a 3xx fails here and only the validated URL is fetched.
        conn.instanceFollowRedirects = false
        conn.connectTimeout = 20_000
        conn.readTimeout = 30_000
        // A 404, or any status other than exactly 200, ends as download_failed.
        if (conn.responseCode != 200) error("download_failed")
        val contentLength = conn.contentLengthLong
        // An unknown length (-1) skips this check; the running total enforces the size instead.
        if (contentLength > 0 && conn.contentLengthLong != expectedSize) {
            error("verification_failed")
        }

        // A LongRef, so every ProgressNotifier shares the live count rather than a copy of it.
        val total = Ref.LongRef()
        conn.inputStream.use { input ->
            FileOutputStream(apk).use { out ->
                val buffer = ByteArray(AppUpdater.BYTE_BUFFER_SIZE)
                var lastReportAt = 0L
                while (true) {
                    // Checked before each read so a cancel takes effect within one buffer.
                    if (updater.requestCounter.get() != requestId) error("cancelled")
                    val read = input.read(buffer)
                    if (read == -1) break
                    total.element += read
                    // This is checked before writing, so bytes past the expected size never land
                    // in the file.
                    if (total.element > expectedSize) error("verification_failed")
                    out.write(buffer, 0, read)
                    val now = SystemClock.elapsedRealtime()
                    // Progress goes out at most once every 200 ms.
                    if (now - lastReportAt >= 200L) {
                        updater.activity.runOnUiThread(ProgressNotifier(updater, identity, total, expectedSize))
                        lastReportAt = now
                    }
                }
                // Forces the bytes to disk before hashing and installing.
                out.fd.sync()
            }
        }
        // Catches a body that ends early, for example 900 of 1000 bytes.
        if (total.element != expectedSize) error("verification_failed")
        // Any exception from verifyApk goes through run's catch, just like the checks above.
        updater.verifyApk(apk, metadata)
        // A cancel that arrives during verification still stops the install.
        if (updater.requestCounter.get() != requestId) error("cancelled")
        // On success, callback is passed on to DownloadTask rather than answered here.
        updater.activity.runOnUiThread(DownloadTask(updater, requestId, identity, apk, metadata, callback))
    }
}
