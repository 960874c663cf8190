/*
 * Runs uploads against the example host's test server, which records each request and keeps the
 * uploaded bytes by object key. A file goes up in parts of the requested size after a signing
 * request that carries its kind, size and MIME type, and Dart gets one progress message per part.
 * Log uploads send the app log or a scene log encrypted with SecurityUtil, then report it at
 * /log/crash/file.
 */
package app.bridge

import android.graphics.Bitmap
import app.upload.AppLogger
import app.upload.BlogDecoder
import com.dorrerix.security.SecurityUtil
import example.ExampleHost
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Uploads (UploaderHostApi and UploadHostApi), scene logs and log upload, one-click login. */
@RunWith(RobolectricTestRunner::class)
class UploadApiTest : ApiTest() {
    /**
     * The image is a 40 by 30 bitmap written as PNG, so the sign request's width, height and MIME
     * type can be checked.
     */
    private fun image(): File = File(app.cacheDir, "photo.png").apply {
        outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun aFileGoesUpInPartsWithProgressAndItsSpec() {
        val file = image()
        // The last argument is the part size in bytes, and "avatar" is the folder.
        val info = value("UploaderHostApi", "uploadFile", file.path, "u-1", "g", "avatar", 100) as ExampleHost.Tagged
        val (url, key) = info.fields as List<*>
        // The object key is folder/userId/file name, and the URL is the file service's base
        // followed by that key.
        assertEquals("avatar/u-1/photo.png", key)
        assertEquals("https://files.service.example/avatar/u-1/photo.png", url)
        assertArrayEquals(file.readBytes(), host.server.uploads[key])
        val sign = host.server.received.first { it.path == "/oss/sign/once" }
        assertEquals(listOf("image", 40, 30, "image/png"), listOf("kind", "width", "height", "mimeType").map { sign.params.get(it) })
        // The client header ends with the app name returned by getAppName followed by "_android".
        assertTrue(sign.headers["qz-client"]!!.endsWith("_main_android"))
        // Ceiling division: a file of length L sent in 100-byte parts takes (L + 99) / 100 parts,
        // so 250 bytes take 3; each part sends one progress message, the last at 1.0.
        val parts = (file.length() + 99) / 100
        assertTrue(sentToDart().contains("UploaderFlutterApi.reportProgress [${1.0},\"u-1\"]"))
        assertEquals(parts.toInt(), Regex("reportProgress").findAll(sentToDart()).count())
    }

    @Test
    fun aFailedUploadRepliesWithTheErrorAndTellsDart() {
        val reply = call("UploaderHostApi", "uploadFile", File(app.cacheDir, "none.png").path, "u-2", "g", "avatar", 0)
        // A file that cannot be read replies "-1" in place of a result, and the error reaches Dart
        // later.
        assertEquals("-1", reply[0])
        assertTrue(until { sentToDart().contains("UploaderFlutterApi.reportError") })
    }

    @Test
    fun uploadLogSendsTheAppLogDecodedAndEncryptedWithItsReport() {
        call("LogReporterApi", "info", "hello from dart")
        // The second argument is the user id that appears in the object key.
        call("LogReporterApi", "uploadLog", "user-7", 1_000_000)
        assertTrue(until { host.server.received.any { it.path == "/log/crash/file" } })
        val (key, bytes) = host.server.uploads.entries.single { it.key.startsWith("app_logs/main/") }
        assertTrue(key.contains("/user-7/") && key.endsWith("_app.blog"))
        assertTrue(String(SecurityUtil.decryptBytes(bytes)).contains("] hello from dart"))
        call("LogReporterApi", "info", "after the upload")
        // After the upload, the log starts afresh: earlier lines are gone, and new lines carry the
        // user id.
        assertTrue(appLog().let { it.contains("[user-7] after the upload") && !it.contains("hello") })
    }

    @Test
    fun aSceneLogIsUploadedEncryptedAndReportedWithItsReason() {
        val scene = value("LogReporterApi", "getSceneLogFilePath", "pay") as String
        assertTrue(scene.endsWith("app_log/scene/pay.log") && File(scene).exists())
        // An empty scene name gives an empty path.
        assertEquals("", value("LogReporterApi", "getSceneLogFilePath", ""))
        File(scene).writeText("paid")
        call("LogReporterApi", "uploadFile", scene, "user-7", "crash", 3)
        assertTrue(until { host.server.received.any { it.path == "/log/crash/file" } })
        val (key, bytes) = host.server.uploads.entries.single { it.key.startsWith("app_logs/main/") }
        assertTrue(key.contains("/user-7/") && key.endsWith("_pay.log"))
        assertEquals("paid", String(SecurityUtil.decryptBytes(bytes)))
        val report = host.server.received.first { it.path == "/log/crash/file" }
        // The report carries the business type and the reason passed to uploadFile.
        assertEquals(listOf("crash", 3), listOf(report.params.getString("businessType"), report.params.getInt("reason")))
        // A failed upload leaves no temporary copy behind.
        host.server.stop()
        call("LogReporterApi", "uploadFile", scene, "user-7", "crash", 3)
        host.idle(1_000)
        // The names checked are 36 characters of hex digits and hyphens, the form of a UUID; none
        // may be left in the cache dir after the failed upload.
        assertEquals(emptyList<String>(), app.cacheDir.list()!!.filter { Regex("[0-9a-f-]{36}").matches(it) })
        // The scene file is deleted even though its upload failed.
        assertTrue(until { !File(scene).exists() })
    }

    @Test
    fun theSecondUploadApiUploadsPathsBytesAndVideos() {
        val pdf = File(app.cacheDir, "doc.pdf").apply { writeText("%PDF-1.4") }
        val url = value("UploadHostApi", "uploadPdf", pdf.path, "u-3", "g", "docs", 0)
        assertEquals("https://files.service.example/docs/u-3/doc.pdf", url)
        val data = value("UploadHostApi", "uploadAttachmentData", "bytes".toByteArray(), "u-4", "g", "files", 0) as ExampleHost.Tagged
        assertArrayEquals("bytes".toByteArray(), host.server.uploads[(data.fields as List<*>)[1]])
        val video = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(250)) }
        call("UploadHostApi", "uploadVideo", video.path, "u-5", "g", "videos", 100)
        // 250 bytes in 100-byte parts produce three onProgress messages.
        assertEquals(3, Regex("UploadFlutterApi.onProgress").findAll(sentToDart()).count())
        // A missing file gives a three-entry error reply.
        assertEquals(3, call("UploadHostApi", "uploadFile", File(app.cacheDir, "none").path, "u-6", "g", "f", 0).size)
    }

    @Test
    fun oneClickLoginSendsTheCarrierTokenOrTheFailure() {
        call("LoginHostApi", "startLogin", ExampleHost.Tagged(128, listOf("app-secret", 3000)))
        assertTrue(sentToDart().contains("LoginFlutterApi.onPreLoginRequested"))
        // The token sent to Dart begins with "carrier:" followed by the package name.
        assertTrue(sentToDart().contains("LoginFlutterApi.onTokenReceived [\"carrier:${app.packageName}:"))
        // An empty first field in the login settings makes startLogin report onLoginFailed.
        call("LoginHostApi", "startLogin", ExampleHost.Tagged(128, listOf("", 3000)))
        assertTrue(sentToDart().contains("LoginFlutterApi.onLoginFailed"))
    }
}
