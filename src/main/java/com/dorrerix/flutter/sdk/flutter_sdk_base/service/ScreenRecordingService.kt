/*
 * Runs a foreground service that records the screen to a file named in a START intent, stores the
 * result in a companion-level holder and broadcasts the path inside the app's own package. START
 * tears down any earlier session and posts a delayed runnable. That runnable obtains a
 * MediaProjection, then drives either a ScreenRecorder (API 29+ with audio) or a MediaRecorder fed
 * through a VirtualDisplay. STOP, or the projection's own onStop, calls stopRecording. For
 * MediaRecorder it releases everything and publishes the path at once; for ScreenRecorder it only
 * signals stop and sets a draining flag, keeping the service alive until onScreenRecorderFinished
 * publishes the path on the main thread. recordingSession stops a late finish from an older
 * session from touching a newer one.
 */
package com.dorrerix.flutter.sdk.flutter_sdk_base.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import app.link.AudioSource
import app.link.ScreenRecorder
import logging.Logger
import app.upload.AppLogger

/** 负责屏幕录制，停止后写入状态并广播路径。 */
class ScreenRecordingService : Service() {

    /**
     * Service callbacks run on the main thread, and the projection callback and finish callback
     * are routed here too, so every field below is read and written on that one thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var mediaProjection: MediaProjection? = null
    private var mediaRecorder: MediaRecorder? = null
    private var virtualDisplay: VirtualDisplay? = null
    private var screenRecorder: ScreenRecorder? = null
    /**
     * Set by each START, read by startRecording and stopRecording, and nulled at the end of
     * stopRecording unless a ScreenRecorder is left draining.
     */
    private var filePath: String? = null  // 输出路径
    /**
     * Set only after startRecording returns without throwing and reset by each START; it makes a
     * second run of the delayed start a no-op and tells handleStop whether a pending start is
     * still queued.
     */
    private var hasStartedRecording = false
    /**
     * Kept so a later START or STOP can remove the queued start before it runs.
     */
    private var delayedStartRunnable: Runnable? = null
    /**
     * While true, stopRecording returns at once and the service stays alive until
     * onScreenRecorderFinished clears it and stops the service, or a new START clears it.
     */
    private var screenRecorderDraining = false  // ScreenRecorder.stop() 后等待 onFinished 的标志
    /** Counts STARTs, so a ScreenRecorder finishing after a newer START leaves that session alone. */
    private var recordingSession = 0

    /**
     * Fires when the projection ends outside this code's control; the stop in stopRecording
     * unregisters this callback first, so it is not reached from there.
     */
    private val projectionCallback = object : MediaProjection.Callback() {
        override fun onStop() {
            super.onStop()
            Logger.info("ScreenRecordingService: MediaProjection onStop")
            logError("MediaProjection onStop callback")
            stopRecording()
            // With a ScreenRecorder draining, stopping now would drop its finish callback, so the
            // service is left for onScreenRecorderFinished to stop.
            if (!screenRecorderDraining) {
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
    }

    /**
     * Nothing binds to this service; it is driven only by START and STOP intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logError("onStartCommand action=${intent?.action}, startId=$startId")
        when (intent?.action) {
            // A matched action implies the intent is non-null, so the assertion cannot fail here.
            ACTION_START -> handleStart(intent!!)
            ACTION_STOP -> handleStop()
            else -> {
                // A null or unknown action changes no state and leaves any running recording
                // untouched.
                Logger.warn("ScreenRecordingService: unknown action=${intent?.action}")
                logError("received unknown action=${intent?.action}")
            }
        }
        // If the process is killed, the service is not recreated, so a recording never resumes on
        // its own.
        return START_NOT_STICKY
    }

    //region 逻辑
    private fun handleStart(intent: Intent) {
        logError("handleStart enter")
        // This tears down any earlier session, one still draining too. stopRecording ends by
        // nulling filePath, so the new path is read only after it.
        recordingSession++
        screenRecorderDraining = false
        // Any session still recording is stopped here; a MediaRecorder session publishes and
        // broadcasts its path first, and resetStore then wipes that stored result so the new
        // session starts empty.
        stopRecording()
        resetStore()
        // Drops a start still queued by an earlier START so two runnables never race for the
        // projection.
        delayedStartRunnable?.let { mainHandler.removeCallbacks(it) }
        delayedStartRunnable = null
        hasStartedRecording = false

        // A missing result code reads as 0 and is passed on unchecked.
        val resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, 0)
        val resultData = intent.getParcelableExtra<Intent>(EXTRA_RESULT_DATA)
        filePath = intent.getStringExtra(EXTRA_FILE_PATH)
        // "none" disables audio; "microphone" picks the microphone on the ScreenRecorder path, any
        // other value picks app playback there, while the MediaRecorder path always uses the
        // microphone when audio is on.
        audioSource = intent.getStringExtra(EXTRA_AUDIO_SOURCE) ?: "none"
        // The delay never drops below the default: a missing extra, 0 or -50 all give 100 ms,
        // while 500 stays 500.
        val delayMs = intent.getLongExtra(EXTRA_DELAY_MS, DEFAULT_START_DELAY_MS)
            .coerceAtLeast(DEFAULT_START_DELAY_MS)
        logError(
            "parsed start params, resultCode=$resultCode, audioSource=$audioSource, filePath=$filePath, safeDelayMs=$delayMs"
        )

        // Exits before startForeground, so the service never shows its notification for a START
        // that cannot record.
        if (resultData == null || filePath.isNullOrEmpty()) {
            Logger.error("ScreenRecordingService: invalid start params, stop self")
            logError("invalid start params, stop self")
            stopSelf()
            return
        }

        // The notification is up before the delayed runnable asks for the projection, so the
        // projection is always obtained while the service is in the foreground.
        startForeground(NOTIFICATION_ID, buildForegroundNotification())
        logError("foreground notification started")

        try {
            val startRunnable = Runnable {
                // 延迟执行前再次检查状态
                runDelayedStart(resultCode, resultData)
            }
            delayedStartRunnable = startRunnable
            mainHandler.postDelayed(startRunnable, delayMs)
            logError("posted delayed start runnable, delayMs=$delayMs")
        } catch (e: Exception) {
            Logger.exception(e, "ScreenRecordingService: failed to start recording")
            logError("failed to schedule delayed start", e)
            // A failure to schedule leaves a null path in the store, so readers see this attempt
            // produced no file.
            setRecordingPath(null)
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    private fun runDelayedStart(resultCode: Int, resultData: Intent) {
        // Guards against a runnable executing after a recording already began in this session.
        if (hasStartedRecording) {
            logError("delayed start skipped because recording already started")
            return
        }
        try {
            logError("executing delayed start recording")
            startRecording(resultCode, resultData)
            // Reached only when startRecording returned normally; on an exception this flag stays
            // false.
            hasStartedRecording = true
            logError("recording start completed, hasStartedRecording=true")
        } catch (e: Exception) {
            Logger.exception(e, "ScreenRecordingService: failed to start recording")
            logError("failed to start recording in delayed runnable", e)
            // Releases what was built before the failure: the recorder, the display, the projection.
            stopRecording()
            setRecordingPath(null)
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    /**
     * Stops the current session, or cancels it before it begins if the delayed start has not run
     * yet.
     */
    private fun handleStop() {
        logError("handleStop enter, hasStartedRecording=$hasStartedRecording")
        // 取消未执行的延迟启动
        if (!hasStartedRecording) {
            delayedStartRunnable?.let { mainHandler.removeCallbacks(it) }
            delayedStartRunnable = null
            logError("removed pending delayed start runnable")
        }
        stopRecording()
        // stopRecording set this when it only signalled a ScreenRecorder, so the foreground and
        // service must outlive this call.
        if (screenRecorderDraining) {
            // ScreenRecorder 仍在收尾，等待其完成回调后再停止服务
            logError("handleStop waiting for ScreenRecorder drain")
            return
        }
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
        logError("handleStop finished, service stopping")
    }

    /**
     * Throws on any failure; runDelayedStart catches it and releases whatever was already created.
     */
    private fun startRecording(resultCode: Int, resultData: Intent) {
        val displayMetrics = resources.displayMetrics
        var width = displayMetrics.widthPixels
        var height = displayMetrics.heightPixels
        
        // 确保分辨率是偶数（MediaRecorder 编码要求）
        if (width % 2 != 0) width -= 1
        if (height % 2 != 0) height -= 1

        // filePath was checked in handleStart, but it is read again here because a stop in between
        // nulls it.
        val path = filePath
        if (path.isNullOrEmpty()) {
            throw IllegalArgumentException("ScreenRecordingService: targetFilePath is empty")
        }
        logError("startRecording enter, width=$width, height=$height, audioSource=$audioSource, filePath=$path")

        // 确保输出目录存在
        try {
            val outputFile = java.io.File(path)
            val outputDir = outputFile.parentFile
            if (outputDir != null && !outputDir.exists()) {
                outputDir.mkdirs()
                logError("created output directory=${outputDir.absolutePath}")
            }
        } catch (e: Exception) {
            // A directory failure is only logged; recording still proceeds with the same path.
            Logger.exception(e, "ScreenRecordingService: failed to prepare output directory")
            logError("failed to prepare output directory", e)
        }

        // 获取 MediaProjection
        val projectionManager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // Assigning the field before any later step can throw lets stopRecording unregister and
        // stop this projection if recorder setup fails.
        mediaProjection = projectionManager.getMediaProjection(resultCode, resultData).apply {
            // 在创建 VirtualDisplay 前注册 onStop 回调
            registerCallback(projectionCallback, Handler(Looper.getMainLooper()))
        }
        logError("MediaProjection acquired and callback registered")
        val projection = checkNotNull(mediaProjection) {
            "ScreenRecordingService: MediaProjection is null"
        }

        val noAudio = audioSource == "none"

        // Audio on API 29+ goes through ScreenRecorder; silent recording, or any recording below
        // API 29, goes through MediaRecorder, so API 28 with "microphone" uses MediaRecorder with
        // the microphone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !noAudio) {
            // API 29+ 且需要录音时使用 ScreenRecorder
            val session = recordingSession
            val recorder = ScreenRecorder(
                this,
                projection,
                width,
                height,
                resources.displayMetrics.densityDpi,
                path,
                if (audioSource == "microphone") AudioSource.MICROPHONE else AudioSource.APP_PLAYBACK,
                { finishedPath -> onScreenRecorderFinished(finishedPath, session) }
            )
            // The field is set only after start() returns, so if start() throws, stopRecording
            // sees no ScreenRecorder and does not wait for a drain that will never come.
            recorder.start()
            screenRecorder = recorder
            Logger.info("ScreenRecordingService: using ScreenRecorder audioSource=$audioSource")
            logError("using ScreenRecorder audioSource=$audioSource")
        } else {
            val audioEnabled = !noAudio
            // codec is the started MediaRecorder whose input surface the VirtualDisplay below
            // renders into.
            val codec = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Android 12+ 使用带 Context 的 MediaRecorder 构造
                MediaRecorder(this).also { mediaRecorder = it }.apply {
                    setVideoSource(MediaRecorder.VideoSource.SURFACE)
                    if (audioEnabled) setAudioSource(MediaRecorder.AudioSource.MIC)
                    setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                    setVideoEncoder(MediaRecorder.VideoEncoder.H264)
                    setVideoSize(width, height)
                    setVideoFrameRate(30)
                    // 12 * 1024 * 1024 is 12,582,912 bits per second.
                    setVideoEncodingBitRate(12 * 1024 * 1024)  // 12 Mbps
                    if (audioEnabled) {
                        setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                        // 128 * 1024 is 131,072 bits per second.
                        setAudioEncodingBitRate(128 * 1024)  // 128 kbps
                        setAudioSamplingRate(44100)  // 44.1 kHz 采样率
                    }
                    setOutputFile(path)
                    prepare()
                    start()
                }
            } else {
                // 低于 Android 12 使用无参构造的 MediaRecorder
                if (audioEnabled) {
                    MediaRecorder().also { mediaRecorder = it }.apply {
                        setVideoSource(MediaRecorder.VideoSource.SURFACE)
                        setAudioSource(MediaRecorder.AudioSource.MIC)
                        setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                        setVideoEncoder(MediaRecorder.VideoEncoder.H264)
                        setVideoSize(width, height)
                        setVideoFrameRate(30)
                        setVideoEncodingBitRate(12 * 1024 * 1024)
                        setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                        setAudioEncodingBitRate(128 * 1024)
                        setAudioSamplingRate(44100)
                        setOutputFile(path)
                        prepare()
                        start()
                    }
                } else {
                    MediaRecorder().also { mediaRecorder = it }.apply {
                        setVideoSource(MediaRecorder.VideoSource.SURFACE)
                        setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                        setVideoEncoder(MediaRecorder.VideoEncoder.H264)
                        setVideoSize(width, height)
                        setVideoFrameRate(30)
                        setVideoEncodingBitRate(12 * 1024 * 1024)
                        setOutputFile(path)
                        prepare()
                        start()
                    }
                }
            }
            // The encoder is prepared and started before the VirtualDisplay exists, so its surface
            // is valid when the display is created.
            logError("MediaRecorder prepared and started")

            // 创建虚拟显示，把编码器输入 Surface 作为目标，让系统把帧送进编码器
            virtualDisplay = projection.createVirtualDisplay(
                VIRTUAL_DISPLAY_NAME,
                width,
                height,
                resources.displayMetrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                codec.surface,
                null,
                null
            )
            logError("VirtualDisplay created for MediaRecorder path")
        }
        Logger.info("ScreenRecordingService: recording started, path=$path")
        logError("recording started, path=$path")
    }

    /**
     * Despite its name this logs every message, not only errors, through AppLogger; with an
     * IOException "disk full" the line ends ", error=IOException: disk full", and a blank message
     * adds only the class name.
     */
    private fun logError(message: String, throwable: Throwable? = null) {
        val detail = buildString {
            append("$TAG: $message")
            if (throwable != null) {
                append(", error=${throwable.javaClass.simpleName}")
                throwable.message?.takeIf { it.isNotBlank() }?.let { append(": $it") }
            }
        }
        AppLogger.log(detail)
    }

    /**
     * [ScreenRecorder] 结束录制后的回调。
     * 切到主线程写入状态、释放剩余资源、广播 [ACTION_RECORDING_STOPPED] 并停止服务。
     */
    private fun onScreenRecorderFinished(path: String?, session: Int) {
        // The ScreenRecorder may report from another thread, so all state changes are moved onto
        // the main thread.
        mainHandler.post {
            // Example: session 1 is draining, a new START makes recordingSession 2, then session 1
            // finishes carrying 1; that callback returns here without storing, broadcasting or
            // stopping the service.
            if (session != recordingSession) return@post
            logError("ScreenRecorder finished, path=$path")
            setRecordingPath(path)
            screenRecorder = null
            // Must be cleared before the next call, or stopRecording would return early and never
            // release the VirtualDisplay and MediaProjection.
            screenRecorderDraining = false
            stopRecording()  // 释放剩余资源（virtualDisplay/mediaProjection/mediaRecorder 引用）
            try {
                val broadcastIntent = Intent(ACTION_RECORDING_STOPPED).apply {
                    // Limits delivery to receivers in this app's package.
                    setPackage(packageName)
                    putExtra(EXTRA_RECORDING_PATH, path)
                }
                sendBroadcast(broadcastIntent)
                Logger.info("$TAG: broadcast (from ScreenRecorder) ACTION_RECORDING_STOPPED path=$path")
                logError("broadcast sent from ScreenRecorder callback, path=$path")
            } catch (e: Exception) {
                Logger.exception(e, "$TAG: failed to send ACTION_RECORDING_STOPPED from ScreenRecorder callback")
                logError("failed to send stop broadcast from ScreenRecorder callback", e)
            }
            // Runs even when the broadcast failed, so the service ends once the recorder has
            // finished.
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    /**
     * Set by each START and read by startRecording.
     */
    private var audioSource: String = "none"

    /**
     * Can be called repeatedly: once everything is released, a further call only nulls filePath
     * and logs, and sends no broadcast.
     */
    private fun stopRecording() {
        logError("stopRecording enter, hasStartedRecording=$hasStartedRecording, hasMediaRecorder=${mediaRecorder != null}, hasScreenRecorder=${screenRecorder != null}")
        // 如果正在 drain 中，跳过重复调用
        if (screenRecorderDraining) {
            logError("stopRecording skipped while ScreenRecorder is draining")
            return
        }
        // MediaRecorder 路径需要在 filePath 被清空前记下输出路径，停止后用于广播
        val mediaRecorderPath: String? = if (mediaRecorder != null) filePath else null
        // Stays the path unless stopping fails, which leaves no valid file to report.
        var recordedPath = mediaRecorderPath
        // Each resource is released in its own try with a finally that nulls its field, so one
        // failure does not stop the others being released.
        try {
            // Returning early here skips releasing the display and projection and keeps filePath,
            // but the outer finally still nulls mediaRecorder.
            val recorderToStop = screenRecorder
            recorderToStop?.stop()
            screenRecorder = null
            if (recorderToStop != null) {
                // ScreenRecorder 路径：发出停止信号后等待其完成回调，
                // 此时暂不释放 virtualDisplay/mediaProjection
                screenRecorderDraining = true
                logError("stop signal sent to ScreenRecorder")
                return
            }

            // MediaRecorder 路径：立即 stop+release
            if (mediaRecorder != null) {
                // A failed stop usually leaves an unplayable file, so the path is reported as null
                // while release still runs in finally.
                try {
                    mediaRecorder?.stop()
                    logError("MediaRecorder stopped")
                } catch (e: Exception) {
                    Logger.exception(e, "$TAG: failed to stop MediaRecorder")
                    logError("failed to stop MediaRecorder", e)
                    recordedPath = null
                } finally {
                    mediaRecorder?.release()
                    logError("MediaRecorder released")
                }
            }
        } catch (e: Exception) {
            Logger.exception(e, "$TAG: error during stopRecording")
            logError("error during stopRecording main block", e)
        } finally {
            mediaRecorder = null
        }
        try {
            // Absent on the ScreenRecorder path, where no VirtualDisplay is created here.
            virtualDisplay?.release()
            if (virtualDisplay != null) {
                logError("VirtualDisplay released")
            }
        } catch (e: Exception) {
            Logger.exception(e, "$TAG: error releasing VirtualDisplay")
            logError("error releasing VirtualDisplay", e)
        } finally {
            virtualDisplay = null
        }
        try {
            // Unregistering first keeps this projection's stop from calling projectionCallback and
            // re-entering stopRecording.
            mediaProjection?.let {
                // 先注销回调，再停止投影
                it.unregisterCallback(projectionCallback)
                it.stop()
            }
            if (mediaProjection != null) {
                logError("MediaProjection callback unregistered and projection stopped")
            }
        } catch (e: Exception) {
            Logger.exception(e, "$TAG: error stopping MediaProjection")
            logError("error stopping MediaProjection", e)
        } finally {
            mediaProjection = null
        }
        // MediaRecorder 路径同样写入路径并发送 ACTION_RECORDING_STOPPED 广播，
        // 与 ScreenRecorder 路径行为一致
        if (mediaRecorderPath != null) {
            setRecordingPath(recordedPath)
            try {
                val broadcastIntent = Intent(ACTION_RECORDING_STOPPED).apply {
                    setPackage(packageName)
                    putExtra(EXTRA_RECORDING_PATH, recordedPath)
                }
                sendBroadcast(broadcastIntent)
                Logger.info("$TAG: broadcast sent ACTION_RECORDING_STOPPED path=$mediaRecorderPath")
                logError("broadcast sent for MediaRecorder path, path=$mediaRecorderPath")
            } catch (e: Exception) {
                Logger.exception(e, "$TAG: failed to send ACTION_RECORDING_STOPPED for MediaRecorder path")
                logError("failed to send stop broadcast for MediaRecorder path", e)
            }
        }
        // With filePath and mediaRecorder both null, a repeat call finds nothing to publish.
        filePath = null
        logError("stopRecording exit, hasStartedRecording=$hasStartedRecording")
    }
    //endregion

    private fun buildForegroundNotification(): Notification {
        // Recreating a channel with an existing ID does nothing, so building this on every START
        // is harmless.
        val channelId = "screen_record_channel"
        val channelName = "Screen Recording"
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
            notificationManager.createNotificationChannel(channel)
        }
        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(android.R.drawable.stat_sys_warning)
            .setContentTitle("正在录制屏幕")
            .setContentText("屏幕录制进行中")
            .setOngoing(true)
        // Tapping the notification opens this app's launch activity.
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
        val pendingIntent = PendingIntent.getActivity(
            this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        builder.setContentIntent(pendingIntent)
        return builder.build()
    }

    companion object {
        private const val TAG = "ScreenRecordingService"
        private const val NOTIFICATION_ID = 20993
        private const val VIRTUAL_DISPLAY_NAME = "ScreenRecordingServiceVirtualDisplay"

        // 录制路径与状态存储
        private val recordingStore = FilePathHolder()
        /**
         * Reads whatever the holder currently has, including the empty state set by resetStore on
         * each START.
         */
        val recordingState: FilePathHolder.FilePathResult
            get() = recordingStore.getResult()
        /**
         * Called from every stop or failure path that reports an outcome, with null when no usable
         * file exists.
         */
        private fun setRecordingPath(path: String?) { recordingStore.setFilePath(path) }
        private fun resetStore() { recordingStore.clear() }

        /** Forgets the last recording's result, so that it answers no later stop. */
        fun clearLastResult() = resetStore()

        /** The last recording's result, or null while none has ended since it was cleared. */
        fun getLastResult(): FilePathHolder.FilePathResult? = recordingStore.lastResult

        /**
         * Callers start the service with one of these actions; the extras below are read only with
         * ACTION_START.
         */
        private const val ACTION_START = "com.dorrerix.flutter.sdk.flutter_sdk_base.service.ScreenRecordingService.START"
        private const val ACTION_STOP = "com.dorrerix.flutter.sdk.flutter_sdk_base.service.ScreenRecordingService.STOP"
        private const val EXTRA_RESULT_CODE = "resultCode"
        private const val EXTRA_RESULT_DATA = "resultData"
        private const val EXTRA_FILE_PATH = "filePath"
        private const val EXTRA_AUDIO_SOURCE = "audioSource"
        private const val ACTION_RECORDING_STOPPED = "com.dorrerix.flutter.sdk.flutter_sdk_base.service.ScreenRecordingService.RECORDING_STOPPED"
        /**
         * Uses the same key string as EXTRA_FILE_PATH, but on the outgoing broadcast rather than
         * the START intent.
         */
        private const val EXTRA_RECORDING_PATH = "filePath"
        private const val EXTRA_DELAY_MS = "delayMs"
        /**
         * Both the default delay and the minimum that handleStart enforces.
         */
        private const val DEFAULT_START_DELAY_MS = 100L
    }
}
