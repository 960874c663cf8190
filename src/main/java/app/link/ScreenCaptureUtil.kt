package app.link

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Build
import androidx.core.content.ContextCompat
import app.upload.AppLogger
import com.dorrerix.flutter.sdk.flutter_sdk_base.service.ScreenRecordingService
import timber.log.Timber

/**
 * 在 Activity 中发起屏幕录制授权，并将授权结果交给 `flutter_sdk_base` 的 [ScreenRecordingService]。
 */
object ScreenCaptureUtil {
    private const val SCREEN_CAPTURE_REQUEST_CODE = 39185
    /**
     * Volatile so a read on another thread sees the latest value.
     */
    @Volatile
    var isScreenCaptureActive = false
        private set
    private var audioSource: String = "none"
    private var filePath: String? = null
    private var delayMs: Long = 100L

    private var onStart: ((isActive: Boolean, error: Throwable?) -> Unit)? = null
    private var onStopped: ((path: String?) -> Unit)? = null

    fun clearState() {
        log(
            message = "clearState called, previousPath=$filePath, previousDelay=$delayMs"
        )
        isScreenCaptureActive = false
        audioSource = "none"
        filePath = null
        delayMs = 100L
        onStart = null
        onStopped = null
    }

    fun handleActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        // False lets the caller hand other request codes to other handlers; true means the result
        // was consumed here.
        if (requestCode != SCREEN_CAPTURE_REQUEST_CODE) return false
        log(
            message = "handleActivityResult received, resultCode=$resultCode, hasData=${data != null}"
        )
        if (data != null && resultCode == Activity.RESULT_OK) {
            try {
                log(
                    message = "starting foreground service for screen recording"
                )
                startForegroundService(activity, resultCode, data)
                // Set only once the start intent was sent without throwing.
                isScreenCaptureActive = true
                log(
                    message = "foreground service started, screenCaptureActive=true"
                )
                onStart?.invoke(true, null)
            } catch (e: Exception) {
                Timber.e(e, "ScreenCaptureUtil: Failed to start screen recording")
                log(
                    message = "failed to start foreground service",
                    error = e
                )
                onStart?.invoke(false, e)
            } finally {
                // Cleared in finally so onStart fires at most once per request, on success or
                // failure; filePath and audioSource stay for stopScreenCapture.
                onStart = null
                log("cleared onStart callback after activity result handling")
            }
        } else {
            val deniedError = IllegalStateException("User denied screen capture permission")
            Timber.i("ScreenCaptureUtil: Screen capture permission denied")
            log(
                message = "screen capture permission denied"
            )
            // Invoked before clearState, which would otherwise null out onStart and drop the
            // denial report.
            onStart?.invoke(false, deniedError)
            clearState()
        }
        return true
    }

    private fun log(
        message: String,
        error: Throwable? = null
    ) {
        AppLogger.v(
            buildString {
                append("ScreenCaptureUtil")
                append(": ")
                append(message)
                error?.let { throwable ->
                    append(", error=")
                    // Logs only the exception's simple class name, plus its message when that is
                    // not blank.
                    append(throwable.javaClass.simpleName)
                    throwable.message
                        ?.takeIf { it.isNotBlank() }
                        ?.let { errorMessage ->
                            append(": ")
                            append(errorMessage)
                        }
                }
            }
        )
    }

    private fun launchPermissionRequest(activity: Activity) {
        val projectionManager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        val captureIntent = projectionManager.createScreenCaptureIntent()
        log("launching screen capture permission activity")
        activity.startActivityForResult(captureIntent, SCREEN_CAPTURE_REQUEST_CODE)
    }

    private fun startForegroundService(
        activity: Activity,
        resultCode: Int,
        resultData: Intent?
    ) {
        val targetPath = filePath.orEmpty()
        // Throws IllegalArgumentException when no path is stored; handleActivityResult catches it
        // and reports onStart(false, e).
        require(targetPath.isNotEmpty()) { "Target file path is empty" }
        val sdkInt = Build.VERSION.SDK_INT
        log(
            message = buildString {
                append("startForegroundService dispatch")
                append(", audioSource=")
                append(audioSource)
                append(", filePath=")
                append(targetPath)
                append(", delayMs=")
                append(delayMs)
                append(", sdk=")
                append(sdkInt)
            }
        )
        
        val serviceIntent = Intent(activity, ScreenRecordingService::class.java).apply {
            action = "com.dorrerix.flutter.sdk.flutter_sdk_base.service.ScreenRecordingService.START"
            putExtra("resultCode", resultCode)
            putExtra("resultData", resultData)
            putExtra("filePath", targetPath)
            putExtra("audioSource", audioSource)
            putExtra("delayMs", delayMs)
        }

        // From Android O onward a service started from the background must go through
        // startForegroundService.
        if (sdkInt >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(activity, serviceIntent)
        } else {
            activity.startService(serviceIntent)
        }
        log(
            message = "screen recording service start intent sent"
        )
    }

    fun startScreenCapture(
        activity: Activity,
        audioSource: String,
        filePath: String,
        delayMs: Long,
        onStart: (isActive: Boolean, error: Throwable?) -> Unit
    ) {
        this.audioSource = audioSource
        this.filePath = filePath
        // Minimum delay is 100 ms, so 30 becomes 100 while 250 stays 250.
        this.delayMs = delayMs.coerceAtLeast(100L)
        this.onStart = onStart
        
        log(
            message = buildString {
                append("startScreenCapture called")
                append(", audioSource=")
                append(this@ScreenCaptureUtil.audioSource)
                append(", filePath=")
                append(this@ScreenCaptureUtil.filePath)
                append(", delayMs=")
                append(this@ScreenCaptureUtil.delayMs)
            }
        )
        try {
            log(
                message = "requesting screen capture permission"
            )
            launchPermissionRequest(activity)
        } catch (e: Exception) {
            Timber.e(e, "ScreenCaptureUtil: Failed to request screen capture permission")
            log(
                message = "failed to request screen capture permission",
                error = e
            )
            // State is cleared before the callback, and the callback is the parameter rather than
            // the field, so clearing does not lose it.
            clearState()
            onStart.invoke(false, e)
        }
    }

    fun stopScreenCapture(): String? {
        // filePath is not cleared here, so repeated calls return the same path until clearState
        // runs.
        val recordedFilePath = filePath
        val hasPendingStop = onStopped != null
        log(
            message = buildString {
                append("stopScreenCapture called")
                append(", path=")
                append(recordedFilePath)
            }
        )
        isScreenCaptureActive = false
        
        onStopped?.invoke(recordedFilePath)
        onStopped = null
        log("stopScreenCapture finished, hadStoppedCallback=$hasPendingStop")

        return recordedFilePath
    }
}
