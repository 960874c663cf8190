package app.upload

import common.ContextHolder
import logging.Logger
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app log: timestamped records in files/app_log/app.blog (BlogDecoder's format; rolled over to
 * app.blog.1 past the session's size limit), and one text log file per scene in files/app_log/scene/.
 */
object AppLogger {
    private const val DEFAULT_MAX_SIZE = 5 * 1024 * 1024
    private var userId = ""
    private var maxFileSize = DEFAULT_MAX_SIZE

    private fun logDir(): File? = ContextHolder.getInstance().context?.let { File(it.filesDir, "app_log") }

    /** Appends msg to the app log; echo also sends it to logcat. */
    @JvmOverloads
    fun log(msg: String, echo: Boolean = false) {
        if (echo) Logger.log(msg)
        val dir = logDir() ?: return
        synchronized(this) {
            dir.mkdirs()
            val file = File(dir, "app.blog")
            if (file.length() > maxFileSize) {
                file.renameTo(File(dir, "app.blog.1"))
            }
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
            file.appendBytes(BlogDecoder.encode("$time [$userId] $msg"))
        }
    }

    fun debug(msg: String) = Logger.d(msg)

    fun v(msg: String) = Logger.v(msg)

    /** The log file of scene, created when missing; null for a blank scene or without a context. */
    fun getSceneLogFile(scene: String): File? {
        if (scene.isBlank()) return null
        val dir = File(logDir() ?: return null, "scene").apply { mkdirs() }
        return File(dir, "$scene.log").apply { if (!exists()) createNewFile() }
    }

    /**
     * Starts a session for userId whose app log rolls over past maxFileSize bytes, and hands the
     * app log written so far to LogUploader as that user's upload. The log is moved into a folder of
     * its own first, so that lines logged during the upload go to a new app.blog and two uploads
     * never share a file.
     */
    fun updateSession(userId: String, maxFileSize: Int) {
        this.userId = userId
        this.maxFileSize = if (maxFileSize > 0) maxFileSize else DEFAULT_MAX_SIZE
        val context = ContextHolder.getInstance().context ?: return
        val dir = logDir() ?: return
        val upload = File(dir, "upload/${System.nanoTime()}/app.blog")
        val moved = synchronized(this) {
            upload.parentFile?.mkdirs()
            File(dir, "app.blog").renameTo(upload)
        }
        if (moved) LogUploader.instance.upload(context, upload, userId)
    }
}
