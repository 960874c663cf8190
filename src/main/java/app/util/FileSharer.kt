package app.util

import android.app.Activity
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Environment
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

object FileSharer {
    /** Copies the file into the public Download folder; false when it is missing or cannot be written. */
    suspend fun saveToUserDir(activity: Activity, path: String): Boolean = withContext(Dispatchers.IO) {
        val source = File(path)
        if (!source.isFile) return@withContext false
        runCatching {
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
            val target = source.copyTo(File(dir, source.name), overwrite = true)
            MediaScannerConnection.scanFile(activity, arrayOf(target.absolutePath), null, null)
        }.isSuccess
    }

    /** Opens the system share sheet for the file, through this app's FileProvider. */
    fun shareFile(activity: Activity, path: String) {
        val file = File(path)
        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "*/*"
        val send = Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(send, null))
    }
}
