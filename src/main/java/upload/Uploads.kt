/*
 * Wraps the callback-based upload SDK in suspend functions. Each public sender builds an
 * UploadSpec.Builder. send signs that spec through FileUploadImpl, enqueues it on UploadManager
 * and suspends until the callback resumes it with an Uploaded or an exception. The senders differ
 * in spec factory, MIME type and chunk size, and in whether progress and failure are reported.
 */
package upload

import app.bridge.FileUploadImpl
import kotlinx.coroutines.suspendCancellableCoroutine
import oss.UploadCallback
import oss.UploadManager
import oss.UploadResult
import oss.UploadSpec
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** An uploaded file: its URL and object key. */
class Uploaded(val url: String, val key: String)

/** Uploads the spec through the upload SDK, in parts of maxChunkSize bytes, reporting progress and failure. */
private suspend fun send(
    spec: UploadSpec.Builder,
    maxChunkSize: Int,
    onProgress: (Double) -> Unit = {},
    onFailure: (String) -> Unit = {},
): Uploaded = suspendCancellableCoroutine { cont ->
    UploadManager.enqueue(FileUploadImpl().buildSignedRequest(spec.build(), maxChunkSize), object : UploadCallback {
        override fun onStart(taskId: String) {}

        // Progress is the fraction of chunks done, for example 3 of 4 chunks gives 0.75.
        override fun onProgress(taskId: String, completedChunks: Int, totalChunks: Int) =
            onProgress(completedChunks.toDouble() / totalChunks)

        // A null result goes through onError with code -1, so the caller sees the same failure
        // path as an SDK error.
        override fun onSuccess(taskId: String, result: UploadResult?) =
            if (result != null) cont.resume(Uploaded(result.url, result.objectKey)) else onError(taskId, -1, "上传结果为空")

        // onFailure runs before the resume, so the caller's callback fires before send throws the
        // IllegalStateException.
        override fun onError(taskId: String, errorCode: Int, message: String) {
            onFailure(message)
            cont.resumeWithException(IllegalStateException("upload failed $errorCode $message"))
        }
    })
}

/**
 * The factory receives biz; uuid, group and the file's own name are then set on whatever builder
 * it returns.
 */
private fun spec(path: String, uuid: String, group: String, biz: String, factory: (File, String) -> UploadSpec.Builder) =
    File(path).let { file -> factory(file, biz).setUuid(uuid).setGroup(group).setName(file.name) }

/**
 * Unlike the other senders, this sets no uuid, group or name and passes 0 as maxChunkSize.
 */
suspend fun sendPath(path: String, biz: String) = send(UploadSpec.Factory.generic(File(path), biz), 0)

suspend fun sendFile(path: String, uuid: String, group: String, biz: String, maxChunkSize: Int) =
    send(spec(path, uuid, group, biz, UploadSpec.Factory::generic), maxChunkSize)

suspend fun sendPdf(path: String, uuid: String, group: String, biz: String, maxChunkSize: Int) =
    send(spec(path, uuid, group, biz, UploadSpec.Factory::document).setMimeType("application/pdf"), maxChunkSize)

suspend fun sendAttachment(path: String, uuid: String, group: String, biz: String, maxChunkSize: Int) =
    send(spec(path, uuid, group, biz, UploadSpec.Factory::generic), maxChunkSize)

suspend fun sendVideo(
    path: String, uuid: String, group: String, biz: String, maxChunkSize: Int,
    onProgress: (Double) -> Unit, onFailure: (String) -> Unit,
) = send(spec(path, uuid, group, biz, UploadSpec.Factory::video).setMimeType("video/mp4"), maxChunkSize, onProgress, onFailure)
