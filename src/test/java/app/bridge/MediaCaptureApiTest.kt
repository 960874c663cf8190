/*
 * Drives MediaCaptureApi through its consent flow. Start first asks for microphone permission when
 * the sound source needs it, then asks for media-projection consent, and replies only after the
 * consent result arrives. The example host provides no media projection, so the started service
 * logs a failure and stop replies with an error message that follows ": ". A denied consent fails
 * start, and stop then answers an empty path.
 */
package app.bridge

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

private const val API = "dev.flutter.pigeon.flutter_sdk_base.MediaCaptureApi"

/** MediaCaptureApi → MediaCapturePigeonImpl → ScreenCaptureUtil → ScreenRecordingService. */
@RunWith(RobolectricTestRunner::class)
class MediaCaptureApiTest : ApiTest() {
    /**
     * The path is recomputed on each use from the current app's cache dir.
     */
    private val target get() = File(app.cacheDir, "rec/screen.mp4").path

    /**
     * peek leaves the started activity queued, so the check can be repeated.
     */
    private fun consentAsked() =
        shadowOf(host.activity).peekNextStartedActivityForResult()?.intent?.component?.className?.endsWith("MediaProjectionPermissionActivity") == true

    @Test
    fun afterConsentTheServiceStartsButThisHostGivesNoMediaProjectionSoStopReportsNoFile() {
        // The arguments are the sound source, the output path and a number; "none" skips the
        // microphone request.
        val start = host.send("$API.startScreenCapture", listOf("none", target, 0))
        host.idle(0)
        assertTrue(consentAsked())
        // host.run delivers the activity result that answers the consent request.
        host.run(listOf("result ${Activity.RESULT_OK}"))
        assertEquals(listOf(null), start.await())
        host.idle(300)
        val log = appLog()
        assertTrue(log.contains("ScreenRecordingService: startRecording enter") && log.contains("failed to start recording"))
        val stop = host.call("$API.stopScreenCapture", emptyList<Any>()) as List<*>
        // The reply's first entry is a message, and only its text after the first ": " is
        // compared.
        assertEquals("Screen recording ended before a file was produced", (stop[0] as String).substringAfter(": "))
    }

    @Test
    fun aSoundSourceFirstAsksForTheMicrophone() {
        host.send("$API.startScreenCapture", listOf("microphone", target, 500))
        host.idle(0)
        // A sound source of "microphone" requests RECORD_AUDIO before anything else happens.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(host.activity).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The grant is delivered to the activity by hand, and the consent is asked only after it.
        host.activity.onRequestPermissionsResult(39186, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_GRANTED))
        host.idle(0)
        assertTrue(consentAsked())
    }

    @Test
    fun deniedConsentFailsTheStartAndStopHasNothingToReturn() {
        // A configuration change gives the engine a new binding; results still arrive through it.
        host.engine.activityControlSurface.detachFromActivityForConfigChanges()
        host.engine.activityControlSurface.attachToActivity(host.activity)
        val start = host.send("$API.startScreenCapture", listOf("none", target, 0))
        host.run(listOf("result ${Activity.RESULT_CANCELED}"))
        assertTrue((start.await() as List<*>)[0].toString().contains("User denied screen capture permission"))
        // With nothing recorded, each stop call answers an empty string, while the audio start
        // still replies [null].
        assertEquals(listOf(""), host.call("$API.stopScreenCapture", emptyList<Any>()))
        assertEquals(listOf(null), host.call("$API.startAudioCapture", listOf(target, 0)))
        assertEquals(listOf(""), host.call("$API.stopAudioCapture", emptyList<Any>()))
    }
}
