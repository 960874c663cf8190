/*
 * Connects Flutter's media-capture host API to screen recording done by ScreenCaptureUtil and
 * ScreenRecordingService; the audio-capture calls reply at once without recording. A start checks
 * for an activity, asks for RECORD_AUDIO when an audio source is wanted, and parks the call in
 * pendingRequest until the permission answer arrives. A stop holds its callback in
 * pendingStopResult. That callback is answered by whichever comes first: the result stored by the
 * service, the RECORDING_STOPPED broadcast, or a 10-second timeout. Each completion path answers
 * the callback and then nulls it, so a callback is answered at most once. When the activity stops
 * while capture is active, recording is stopped with no callback.
 */
package com.dorrerix.flutter.sdk.flutter_sdk_base.pigeonsimpl

import androidx.core.app.ActivityCompat
import android.Manifest
import android.app.BackgroundServiceStartNotAllowedException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.base.BaseActivityPlugin
import app.link.ScreenCaptureUtil
import logging.Logger
import app.upload.AppLogger
import androidx.core.content.ContextCompat
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.MediaCaptureApi.MediaCaptureHostApi
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.MediaCaptureApi.ResultCallback
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.MediaCaptureApi.VoidResult
import com.dorrerix.flutter.sdk.flutter_sdk_base.service.ScreenRecordingService
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.PluginRegistry

class MediaCapturePigeonImpl : BaseActivityPlugin(), MediaCaptureHostApi, DefaultLifecycleObserver, PluginRegistry.RequestPermissionsResultListener {
    /**
     * Keeps the arguments of a start call that is waiting on the RECORD_AUDIO dialog, so
     * onRequestPermissionsResult can resume it and answer the same result callback.
     */
    data class StartRequest(
        val audioSource: String,
        val filePath: String,
        val delay: Long,
        val result: VoidResult,
    )

    /**
     * Holds at most one deferred start; a later start that also lacks permission replaces it.
     */
    private var pendingRequest: StartRequest? = null
    /**
     * Matched in onRequestPermissionsResult to pick this class's answer out of all permission
     * results delivered through the activity binding.
     */
    private val audioPermissionRequestCode = 39186
    private var activityBinding: ActivityPluginBinding? = null
    /**
     * Every completion path (replyStopResult, failStop, failStopOnTimeout) answers this and sets
     * it to null, so a later completion finds nothing left to answer.
     */
    private var pendingStopResult: ResultCallback? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Kept so cancelStopTimeout can remove exactly this runnable from mainHandler.
     */
    private var stopTimeoutRunnable: Runnable? = null
    /**
     * Lets unregisterStopReceiver skip unregisterReceiver unless a register succeeded; it is reset
     * even when unregistering throws.
     */
    private var receiverRegistered = false
    private val stopReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.dorrerix.flutter.sdk.flutter_sdk_base.service.ScreenRecordingService.RECORDING_STOPPED") {
                val filePath = intent.getStringExtra("filePath")
                Logger.d("MediaCapturePigeonImpl: received ACTION_RECORDING_STOPPED path=$filePath")
                log("received stop broadcast, path=$filePath")
                // The service's stored result is preferred; only when there is none does the
                // broadcast path answer, with an empty string if the filePath extra is missing.
                if (!tryCompleteStopFromService(context)) {
                    replyStopResult(filePath ?: "", context)
                }
            }
        }
    }

    override fun startScreenCapture(audioSource: String, filePath: String, delay: Long, result: VoidResult) {
        Logger.d("MediaCapturePigeonImpl.startScreenCapture audioSource=%s filePath=%s", audioSource, filePath)
        log("startScreenCapture called, audioSource=$audioSource, filePath=$filePath, delay=$delay")
        // Dropping any earlier stored result keeps a later stop from answering with the previous
        // recording's outcome.
        ScreenRecordingService.clearLastResult()
        val activity = currentActivity()
        if (activity == null) {
            Logger.warn("MediaCapturePigeonImpl.startScreenCapture called but activity is null")
            log("startScreenCapture failed, activity is null")
            result.onError(IllegalStateException("Activity is null, cannot start screen capture"))
            return
        }

        // Any audio source other than "none" needs RECORD_AUDIO; "none" skips the check entirely.
        if (audioSource != "none") {
            val audioPermissionGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
            if (!audioPermissionGranted) {
                pendingRequest = StartRequest(audioSource, filePath, delay, result)
                log("audio permission missing, requesting RECORD_AUDIO permission")
                // The call returns here without answering result; the answer comes from
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    audioPermissionRequestCode
                )
                return
            }
            log("audio permission already granted")
        }

        log("starting screen capture internal flow")
        startScreenCaptureInternal(audioSource, filePath, delay, result)
    }

    override fun stopScreenCapture(result: ResultCallback) {
        Logger.d("MediaCapturePigeonImpl.stopScreenCapture")
        log("stopScreenCapture called")
        stopScreenRecordingInternal(result)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        super.onAttachedToActivity(binding)
        activityBinding = binding
        (binding.activity as? LifecycleOwner)?.lifecycle?.addObserver(this)
        binding.addRequestPermissionsResultListener(this)
        log("attached to activity=${binding.activity.javaClass.simpleName}")
    }

    override fun onDetachedFromActivity() {
        log("detached from activity")
        (currentActivity() as? LifecycleOwner)?.lifecycle?.removeObserver(this)
        activityBinding?.removeRequestPermissionsResultListener(this)
        activityBinding = null
        super.onDetachedFromActivity()
    }

    override fun onDetachedFromActivityForConfigChanges() {
        log("detached from activity for config changes")
        (currentActivity() as? LifecycleOwner)?.lifecycle?.removeObserver(this)
        activityBinding?.removeRequestPermissionsResultListener(this)
        activityBinding = null
        super.onDetachedFromActivityForConfigChanges()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        super.onReattachedToActivityForConfigChanges(binding)
        activityBinding = binding
        (binding.activity as? LifecycleOwner)?.lifecycle?.addObserver(this)
        binding.addRequestPermissionsResultListener(this)
        log("reattached to activity for config changes, activity=${binding.activity.javaClass.simpleName}")
    }

    override fun onStop(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onStop(owner)
        if (ScreenCaptureUtil.isScreenCaptureActive) {
            Logger.d("MediaCapturePigeonImpl.onStop: stopping screen capture as app goes to background")
            log("onStop triggered, stopping active screen capture in background")
            // A null callback means no receiver or timeout; the STOP intent is sent and local
            // state is cleared.
            stopScreenRecordingInternal(null)
        } else {
            Logger.d("MediaCapturePigeonImpl.onStop: skip stop, screen capture is not active")
            log("onStop skipped, screen capture inactive")
        }
    }

    override fun startAudioCapture(filePath: String, delay: Long, result: VoidResult) {
        Logger.d("MediaCapturePigeonImpl.startAudioCapture filePath=%s", filePath)
        log("startAudioCapture called, filePath=$filePath, delay=$delay")
        result.onSuccess()
        log("startAudioCapture finished with stub success")
    }

    override fun stopAudioCapture(result: ResultCallback) {
        Logger.d("MediaCapturePigeonImpl.stopAudioCapture")
        log("stopAudioCapture called")
        // An empty string is the same reply a screen stop gives when no capture is active.
        result.onValue("")
        log("stopAudioCapture finished with empty path")
    }

    private fun startScreenCaptureInternal(audioSource: String, filePath: String, delay: Long, result: VoidResult) {
        // This is checked again because the call may resume after the permission dialog, by which
        // time the activity can be gone.
        val activity = currentActivity()
        if (activity == null) {
            log("startScreenCaptureInternal failed, activity is null")
            result.onError(IllegalStateException("Activity is null"))
            return
        }
        // Delays below 100 ms are raised to 100 ms: 50 or -1 becomes 100, while 250 stays 250.
        val safeDelay = if (delay < 100L) {
            100L
        } else {
            delay
        }
        log("startScreenCaptureInternal dispatch, audioSource=$audioSource, filePath=$filePath, safeDelay=$safeDelay")
        ScreenCaptureUtil.startScreenCapture(
            activity = activity,
            audioSource = audioSource,
            filePath = filePath,
            delayMs = safeDelay
        ) { started, error ->
            if (started) {
                log("screen capture start callback success")
                result.onSuccess()
            } else {
                log("screen capture start callback failed", error)
                // A failure reported without an error still reaches Flutter as an exception.
                result.onError(error ?: IllegalStateException("Failed to start screen capture"))
            }
        }
    }

    private fun stopScreenRecordingInternal(result: ResultCallback?) {
        log("stopScreenRecordingInternal enter, hasResultCallback=${result != null}")
        // With no context, the caller (if any) gets an error and nothing is stopped.
        val context = contextActivity()
        if (context == null) {
            val error = IllegalStateException("Context is null, cannot stop screen capture")
            log("stopScreenRecordingInternal aborted, context is null", error)
            result?.onError(error)
            return
        }

        if (result != null && ScreenRecordingService.getLastResult() != null) {
            // A caller still waiting for the broadcast gets the same result first.
            tryCompleteStopFromService(context)
            // The new callback is installed only after the first call. That way the second call
            // answers it with the same stored result, without sending STOP or clearing capture
            // state.
            pendingStopResult = result
            tryCompleteStopFromService(context)
            return
        }

        // This check comes after the stored-result check, so a finished recording still returns
        // its path after capture is marked inactive.
        if (!ScreenCaptureUtil.isScreenCaptureActive) {
            log("stopScreenRecordingInternal skipped, screen capture inactive")
            result?.onValue("")
            return
        }

        if (result != null) {
            // There is only one callback slot, so an older waiting stop is failed before it is
            // replaced.
            if (pendingStopResult != null) {
                log("replacing existing pending stop result callback")
                failStop(IllegalStateException("Replaced by a newer stopScreenCapture request"), context)
            }

            pendingStopResult = result
            try {
                // The receiver is registered before STOP is sent, so the broadcast cannot arrive
                // unheard. On Android 13 (TIRAMISU) and later it is registered as not exported.
                val filter = IntentFilter("com.dorrerix.flutter.sdk.flutter_sdk_base.service.ScreenRecordingService.RECORDING_STOPPED")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    context.registerReceiver(stopReceiver, filter)
                }
                receiverRegistered = true
                log("registered stop receiver for recording stopped broadcast")
                scheduleStopTimeout()
                // The service may have finished between the earlier check and registration. If so,
                // the stop is answered now, and no STOP intent is sent and no state is cleared.
                if (tryCompleteStopFromService(context)) {
                    return
                }
            } catch (e: Exception) {
                log("failed to register stop receiver", e)
                failStop(e, context)
                return
            }
        }

        val stopIntent = Intent(context, ScreenRecordingService::class.java).apply {
            action = "com.dorrerix.flutter.sdk.flutter_sdk_base.service.ScreenRecordingService.STOP"
        }
        try {
            context.startService(stopIntent)
            log("stop service intent dispatched")
        } catch (e: Exception) {
            // For the Android 12+ background-start exception, a waiting caller gets the error and
            // returns. Without a caller, flow falls through to clearState, so local state is
            // cleared even though the service was not reached.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                e is BackgroundServiceStartNotAllowedException
            ) {
                Logger.error(e, "MediaCapturePigeonImpl: skip stop service in background")
                log("skip stop service in background", e)
                if (result != null) {
                    failStop(e, context)
                    return
                }
            } else {
                log("failed to dispatch stop service intent", e)
                if (result != null) {
                    failStop(e, context)
                }
                // Any other failure returns without clearing local capture state.
                return
            }
        }
        // Local state is cleared right after dispatch; the waiting callback is answered later by
        // the receiver, the stored result or the timeout.
        ScreenCaptureUtil.clearState()
        log("local screen capture state cleared")
    }

    private fun scheduleStopTimeout() {
        // Cancelling first keeps at most one timeout pending for the single callback slot.
        cancelStopTimeout()
        val runnable = Runnable {
            val error = IllegalStateException("Timed out waiting for screen recording to stop")
            log("stop result timeout reached", error)
            // The receiver stays registered here; a later broadcast finds no pending callback and
            // only unregisters it.
            failStopOnTimeout(error)
        }
        stopTimeoutRunnable = runnable
        mainHandler.postDelayed(runnable, 10_000L)
        log("scheduled stop result timeout, timeoutMs=10000")
    }

    private fun tryCompleteStopFromService(context: Context?): Boolean {
        // Returns true whenever the service holds a result, success or failure. The result is not
        // cleared here, so it can answer repeated stops until the next start clears it.
        val serviceResult = ScreenRecordingService.getLastResult() ?: return false
        val filePath = serviceResult.filePath
        // A null file path means recording ended without a file and is reported as an error.
        if (filePath != null) {
            log("stop request found completed recording, path=$filePath")
            replyStopResult(filePath, context)
        } else {
            val error = IllegalStateException("Screen recording ended before a file was produced")
            log("stop request found failed recording", error)
            failStop(error, context)
        }
        return true
    }

    private fun replyStopResult(path: String, context: Context?) {
        // Timeout and receiver are torn down before the answer, so neither can fire for this
        // callback afterwards.
        cancelStopTimeout()
        unregisterStopReceiver(context)
        log("returning stop result to flutter, path=$path")
        pendingStopResult?.onValue(path)
        pendingStopResult = null
    }

    private fun failStop(error: Throwable, context: Context?) {
        cancelStopTimeout()
        unregisterStopReceiver(context)
        log("returning stop error to flutter", error)
        pendingStopResult?.onError(error)
        pendingStopResult = null
    }

    private fun failStopOnTimeout(error: Throwable) {
        cancelStopTimeout()
        log("returning stop timeout to flutter while awaiting completion", error)
        pendingStopResult?.onError(error)
        pendingStopResult = null
    }

    private fun cancelStopTimeout() {
        stopTimeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        stopTimeoutRunnable = null
    }

    private fun unregisterStopReceiver(context: Context?) {
        if (!receiverRegistered) {
            return
        }
        try {
            // With a null context nothing is unregistered, yet the flag is still reset by finally.
            context?.unregisterReceiver(stopReceiver)
            log("unregistered stop receiver")
        } catch (e: Exception) {
            Logger.error(e, "MediaCapturePigeonImpl: failed to unregister receiver")
            log("failed to unregister stop receiver", e)
        } finally {
            receiverRegistered = false
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ): Boolean {
        if (requestCode != audioPermissionRequestCode) {
            log("ignore permission result callback, requestCode=$requestCode")
            // Returning false leaves other request codes for other listeners.
            return false
        }
        log("received audio permission result callback")
        val request = pendingRequest
        if (request == null) {
            log("audio permission result ignored, no pending start request")
            return false
        }
        pendingRequest = null
        // An empty grantResults, as when the request is interrupted, is treated as a denial.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            log("audio permission granted, continue start screen capture")
            startScreenCaptureInternal(
                request.audioSource,
                request.filePath,
                request.delay,
                request.result
            )
        } else {
            log("audio permission denied by user")
            request.result.onError(IllegalStateException("User denied audio permission"))
        }
        return true
    }

    private fun log(message: String, error: Throwable? = null) {
        // For example, IllegalStateException("Activity is null") appends ",
        // error=IllegalStateException: Activity is null"; a blank or null message appends only the
        // class name.
        val extra = if (error == null) {
            ""
        } else {
            val errorMessage = error.message?.takeIf { it.isNotBlank() }
            val suffix = if (errorMessage == null) "" else ": $errorMessage"
            ", error=${error.javaClass.simpleName}$suffix"
        }
        AppLogger.v("MediaCapturePigeonImpl: $message$extra")
    }

    companion object
}
