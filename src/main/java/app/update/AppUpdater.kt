/*
 * Connects a Flutter method channel to native app-update work: the handler answers compatibility
 * checks, starts downloads, starts installs and handles cancels. A download request has its URL,
 * size and identity checked first. Only then does it take a request id from the shared counter,
 * set the busy flag and pass the work to a single-thread executor. Cancel increments the counter
 * and disconnects the current connection, so an id already handed to a task no longer equals the
 * counter's value. verifyApk checks a downloaded file against the request's metadata: length,
 * SHA-256, package, version, a build newer than the installed one, and the single signer's
 * digests.
 */
package app.update

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.AtomicFile
import com.kouyisports.running.MainActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileInputStream
import java.net.HttpURLConnection
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern

class AppUpdater(@JvmField val activity: MainActivity, messenger: BinaryMessenger) {

    companion object {
        /**
         * 512 MiB, or 536,870,912 bytes, is the inclusive upper bound for size_bytes.
         */
        private const val MAX_SIZE = 512L * 1024L * 1024L
        const val BYTE_BUFFER_SIZE = 64 * 1024
        private const val APP_PACKAGE = "plus.H5C8502FA"
        private const val EXPECTED_SIGNER = "9022bba9a710965df8e048447ec89cbc"
        /**
         * matches() must cover the whole path, so a trailing slash fails, and so does an uppercase
         * hex digit in the 32-character segment.
         */
        private val PATH_PATTERN = Pattern.compile("/api/public/v1/app-releases/[a-f0-9]{32}/download")

        /**
         * Each failed check throws IllegalStateException("verification_failed"), so verifyApk
         * stops at the first mismatch.
         */
        fun verify(ok: Boolean) {
            if (!ok) throw IllegalStateException("verification_failed")
        }
    }

    val channel = MethodChannel(messenger, "r211/app_update")
    val executor = Executors.newSingleThreadExecutor()
    /**
     * Incremented by each accepted download and each cancel; install reads the current value
     * without incrementing it.
     */
    @JvmField val requestCounter = AtomicInteger(0)
    /**
     * Volatile because the executor thread can see it as well as the channel handler; start and
     * install both answer "busy" while it is true.
     */
    @JvmField @Volatile var downloading = false
    @Volatile var connection: HttpURLConnection? = null
    @JvmField var pendingParams: LinkedHashMap<String, Any?>? = null
    @JvmField var downloadedUpdate: Pair<*, *>? = null

    init {
        channel.setMethodCallHandler { call, callback ->
            when (call.method) {
                "check_app_compatible" -> callback.success(collectAppInfo())
                "start_app_update" -> startDownload(call, callback)
                "install_app_update" -> {
                    if (downloading) {
                        callback.error("busy", null, null)
                    } else {
                        downloading = true
                        // The stored downloadedUpdate and pendingParams are passed as they are and
                        // may still be null.
                        executor.execute(DownloadTask(this, downloadedUpdate, pendingParams, requestCounter.get(), callback, call))
                    }
                }
                "cancel_app_update" -> {
                    requestCounter.incrementAndGet()
                    connection?.disconnect()
                    callback.success(null)
                }
                else -> callback.notImplemented()
            }
        }
    }

    fun startDownload(params: MethodCall, callback: MethodChannel.Result) {
        if (downloading) {
            callback.error("busy", null, null)
            return
        }

        // Non-map arguments throw instead of replying through callback.error.
        if (params.arguments !is Map<*, *>) {
            throw IllegalArgumentException()
        }
        val map = params.arguments as Map<*, *>
        // Keys are turned into strings, so if two keys give the same string, the later value wins.
        val parsed = map.entries.associateBy({ it.key.toString() }, { it.value }) as LinkedHashMap<String, Any?>

        val urlString = parsed["url"] as? String ?: throw IllegalArgumentException()
        val uri = Uri.parse(urlString)
        val https = uri.scheme == "https"
        // Plain http is only accepted in debuggable builds
        val allowHttp = (activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0 && uri.scheme == "http"
        if (!((https || allowHttp) && uri.userInfo == null && uri.query == null && uri.fragment == null)) {
            throw IllegalArgumentException()
        }
        if (!PATH_PATTERN.matcher(uri.path ?: "").matches()) {
            throw IllegalArgumentException()
        }

        val sizeNum = parsed["size_bytes"] as? Number
        // toLong truncates fractions, so 10.9 becomes 10; a missing or non-numeric value throws.
        val sizeBytes: Long = sizeNum?.let { it.toLong() } ?: throw IllegalArgumentException()
        if (sizeBytes !in 1L..MAX_SIZE) {
            throw IllegalArgumentException()
        }

        val identity = (parsed["identity"] as? String) ?: throw IllegalArgumentException()
        // The id is taken only after every check has passed, so a rejected request leaves the
        // counter as it was.
        val requestId = requestCounter.incrementAndGet()
        downloading = true

        executor.execute(ApkDownloadTask(this, requestId, sizeBytes, urlString, parsed, identity, callback))
    }

    fun collectAppInfo(): Map<String, String> {
        val installationId: String
        val target = File(activity.noBackupFilesDir, "app-installation-id")
        // Stored text that is not a valid UUID makes UUID.fromString throw, so this call fails.
        if (target.exists()) {
            installationId = UUID.fromString(target.readText()).toString()
        } else {
            installationId = UUID.randomUUID().toString()
            // AtomicFile commits the id only on finishWrite; failWrite discards the partial write,
            // and the error is then rethrown.
            val atomic = AtomicFile(target)
            val stream = atomic.startWrite()
            try {
                stream.write(installationId.toByteArray(Charsets.UTF_8))
                atomic.finishWrite(stream)
            } catch (e: Exception) {
                atomic.failWrite(stream)
                throw e
            }
        }

        val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
        val versionName = info.versionName ?: ""
        @Suppress("DEPRECATION")
        val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
        val osVersion = Build.VERSION.SDK_INT.toString()

        return mapOf(
            "version" to versionName,
            "build" to versionCode.toString(),
            "installation" to installationId,
            "os" to osVersion
        )
    }

    fun verifyApk(apkFile: File, metadata: LinkedHashMap<String, Any?>) {
        // The metadata size must be a Number here, or the cast throws before any hashing starts.
        verify(apkFile.length() == (metadata["size_bytes"] as Number).toLong())

        val digest = MessageDigest.getInstance("SHA-256")
        FileInputStream(apkFile).use { stream ->
            val buffer = ByteArray(BYTE_BUFFER_SIZE)
            while (true) {
                val read = stream.read(buffer)
                if (read == -1) break
                digest.update(buffer, 0, read)
            }
        }
        val bytes = digest.digest()
        // Each byte becomes two lowercase hex digits, so 0x0a becomes "0a"; the expected sha256
        // must therefore be 64 lowercase characters.
        val joined = bytes.joinToString("") { "%02x".format(it) }
        verify(joined == metadata["sha256"])

        @Suppress("DEPRECATION")
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageManager.GET_SIGNING_CERTIFICATES
        } else {
            PackageManager.GET_SIGNATURES
        }
        val archiveInfo = activity.packageManager.getPackageArchiveInfo(apkFile.path, flags)
            ?: throw IllegalStateException("verification_failed")
        verify(archiveInfo.packageName == APP_PACKAGE)
        // The archive must name both the fixed package and the running app's own package.
        verify(archiveInfo.packageName == activity.packageName)
        verify(archiveInfo.versionName == metadata["version"])

        @Suppress("DEPRECATION")
        val archiveVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) archiveInfo.longVersionCode else archiveInfo.versionCode.toLong()
        val currentInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
        @Suppress("DEPRECATION")
        val currentVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) currentInfo.longVersionCode else currentInfo.versionCode.toLong()

        // The build is compared as a decimal string, so version code 42 matches only "42".
        verify(archiveVersion.toString() == metadata["build"])
        // The archive's version code must be strictly greater than the installed one; an equal
        // version is rejected.
        verify(archiveVersion > currentVersion)

        val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            archiveInfo.signingInfo?.apkContentsSigners
        } else {
            @Suppress("DEPRECATION")
            archiveInfo.signatures
        }
        // Exactly one signer is required; an APK with no signers or with more than one fails here.
        verify(signatures != null && signatures.size == 1)

        val signatureBytes = signatures!![0].toByteArray()
        val md5Digest = MessageDigest.getInstance("MD5").digest(signatureBytes)
        verify(md5Digest.joinToString("") { "%02x".format(it) } == EXPECTED_SIGNER)

        val sha256Digest = MessageDigest.getInstance("SHA-256").digest(signatureBytes)
        // The same signer bytes must also match the SHA-256 from the request's metadata, in
        // addition to the fixed MD5 value.
        verify(sha256Digest.joinToString("") { "%02x".format(it) } == metadata["signer_sha256"])
    }
}
