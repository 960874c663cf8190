/*
 * Serves upload requests that arrive from Flutter through the UploadHostApi channel and answers
 * each one on its Result callback. Each request method gets a lifecycle owner, starts work on its
 * lifecycleScope with io, calls an inherited send method, and copies the returned url into the
 * reply, and for most methods the key as well. The byte-array variants first write the bytes to a
 * file in the activity cache directory, upload that file by path, then delete it. Failures that io
 * hands to onError go to private helpers that pass the throwable to result.error. Video uploads
 * also push progress and failure messages back to Flutter through UploadFlutterApi on the stored
 * binaryMessenger.
 */
package upload

import androidx.lifecycle.lifecycleScope
import java.io.File
import app.base.BaseApi
import coroutine.io
import io.flutter.plugin.common.BinaryMessenger
import logging.Logger
import pigeon.UploadMessages

/**
 * binaryMessenger is kept so the video callbacks can build an UploadFlutterApi for Flutter-bound
 * messages; lifecycleOwner, contextActivity and the send methods come from BaseApi.
 */
class UploadChannelHandler(val binaryMessenger: BinaryMessenger) : BaseApi(), UploadMessages.UploadHostApi {
    override fun uploadPath(path: String, biz: String, result: UploadMessages.Result<UploadMessages.UploadResult>) {
        // The upload starts only when lifecycleOwner() returns an owner; with null the run block
        // is skipped and result receives neither success nor error.
        lifecycleOwner()?.run {
            lifecycleScope.io(onError = { onFetchError(result, it) }) {
                val uploadResult = sendPath(path, biz)
                val payload = UploadMessages.UploadResult()
                payload.setUrl(uploadResult.url)
                payload.setKey(uploadResult.key)
                result?.success(payload)
            }
        }
    }

    override fun uploadAttachmentData(data: ByteArray, uuid: String, group: String, biz: String, length: Long, result: UploadMessages.Result<UploadMessages.UploadResult>) {
        // Unlike the run-based methods, a missing owner is answered at once with an
        // IllegalStateException, so the Flutter side gets a reply either way.
        val owner = lifecycleOwner() ?: return result.error(IllegalStateException("no activity"))
        owner.lifecycleScope.io(onError = { onUploadAttachmentError(result, it) }) {
            // The cache file takes uuid as its name; the !! throws if contextActivity() returns
            // null.
            val file = File(contextActivity()!!.cacheDir, uuid).apply { writeBytes(data) }
            // length is clamped by toIntSaturated: 5_000_000_000 becomes 2_147_483_647, while a
            // negative length such as -1 passes through unchanged because only the upper bound is
            // applied.
            val uploadResult = sendAttachment(file.path, uuid, group, biz, length.toIntSaturated())
            // Deletion comes after sendAttachment returns, so the file exists for the whole
            // upload.
            file.delete()
            result.success(UploadMessages.UploadResult().apply { setUrl(uploadResult.url); setKey(uploadResult.key) })
        }
    }

    override fun uploadData(data: ByteArray, biz: String, result: UploadMessages.Result<UploadMessages.UploadResult>) {
        val owner = lifecycleOwner() ?: return result.error(IllegalStateException("no activity"))
        owner.lifecycleScope.io(onError = { onFetchError(result, it) }) {
            // createTempFile adds a unique part between the "upload" prefix and ".bin" suffix, so
            // each call gets its own file, unlike the uuid-named file in uploadAttachmentData.
            val file = File.createTempFile("upload", ".bin", contextActivity()!!.cacheDir).apply { writeBytes(data) }
            val uploadResult = sendPath(file.path, biz)
            file.delete()
            result.success(UploadMessages.UploadResult().apply { setUrl(uploadResult.url); setKey(uploadResult.key) })
        }
    }

    /**
     * Same sendFile call as uploadFile, but the reply is a ServerUploadResult carrying both url
     * and key rather than the url string alone.
     */
    override fun uploadFileToServer(path: String, uuid: String, group: String, biz: String, length: Long, result: UploadMessages.Result<UploadMessages.ServerUploadResult>) {
        lifecycleOwner()?.run {
            lifecycleScope.io(onError = { onUploadToServerError(result, it) }) {
                Logger.v("上传文件到服务端SDK ======== $path")
                val url = sendFile(path, uuid, group, biz, length.toIntSaturated())
                Logger.v("上传文件到服务端SDK ======== 上传成功")
                val payload = UploadMessages.ServerUploadResult()
                payload.setUrl(url.url)
                payload.setKey(url.key)
                result?.success(payload)
            }
        }
    }

    override fun uploadFile(path: String, uuid: String, group: String, biz: String, length: Long, result: UploadMessages.Result<String>) {
        lifecycleOwner()?.run {
            lifecycleScope.io(onError = { onUploadDocumentError(result, it) }) {
                Logger.v("上传文件SDK ======== $path")
                val url = sendFile(path, uuid, group, biz, length.toIntSaturated())
                Logger.v("上传文件SDK ======== 上传成功")
                // Only the url of sendFile's result reaches Flutter; its key is not returned.
                result?.success(url.url)
            }
        }
    }

    override fun uploadPdf(path: String, uuid: String, group: String, biz: String, length: Long, result: UploadMessages.Result<String>) {
        lifecycleOwner()?.run {
            lifecycleScope.io(onError = { onUploadPdfError(result, it) }) {
                Logger.v("上传PDFSDK ======== $path")
                val url = sendPdf(path, uuid, group, biz, length.toIntSaturated())
                Logger.v("上传PDFSDK ======== 上传成功")
                // As with uploadFile, only the url is sent back, here from sendPdf.
                result?.success(url.url)
            }
        }
    }

    /**
     * All six on...Error helpers in this class have this same body: the throwable goes unchanged
     * to result.error, and a null result is ignored.
     */
    private fun onUploadPdfError(result: UploadMessages.Result<*>?, throwable: Throwable) {
        result?.error(throwable)
    }

    /**
     * uploadAsset and uploadAttachment make the same sendAttachment call and build the same reply;
     * they differ only in which error helper receives failures.
     */
    override fun uploadAsset(path: String, uuid: String, group: String, biz: String, length: Long, result: UploadMessages.Result<UploadMessages.UploadResult>) {
        lifecycleOwner()?.run {
            lifecycleScope.io(onError = { onUploadAssetError(result, it) }) {
                val uploadResult = sendAttachment(path, uuid, group, biz, length.toIntSaturated())
                val payload = UploadMessages.UploadResult()
                payload.setUrl(uploadResult.url)
                payload.setKey(uploadResult.key)
                result?.success(payload)
            }
        }
    }

    override fun uploadAttachment(path: String, uuid: String, group: String, biz: String, length: Long, result: UploadMessages.Result<UploadMessages.UploadResult>) {
        lifecycleOwner()?.run {
            lifecycleScope.io(onError = { onUploadAttachmentError(result, it) }) {
                val uploadResult = sendAttachment(path, uuid, group, biz, length.toIntSaturated())
                val payload = UploadMessages.UploadResult()
                payload.setUrl(uploadResult.url)
                payload.setKey(uploadResult.key)
                result?.success(payload)
            }
        }
    }

    override fun uploadVideo(path: String, uuid: String, group: String, biz: String, length: Long, result: UploadMessages.Result<UploadMessages.UploadResult>) {
        lifecycleOwner()?.run {
            // Progress and failure are sent to Flutter through the two lambdas given to sendVideo,
            // each tagged with uuid.
            lifecycleScope.io {
                Logger.v("上传视频SDK ======== $path")
                val uploadResult = sendVideo(path, uuid, group, biz, length.toIntSaturated(), {
                    // The qualified this@UploadChannelHandler is needed because a bare this here
                    // would be the owner taken by run or a receiver of the inner lambdas.
                    reportVideoProgress(this@UploadChannelHandler, uuid, it)
                }, {
                    reportVideoFailure(this@UploadChannelHandler, uuid, it)
                })
                Logger.v("上传视频SDK ======== 上传视频成功")
                val payload = UploadMessages.UploadResult()
                payload.setUrl(uploadResult.url)
                payload.setKey(uploadResult.key)
                result?.success(payload)
            }
        }
    }


    private fun onUploadAssetError(result: UploadMessages.Result<*>?, throwable: Throwable) {
        result?.error(throwable)
    }

    private fun onFetchError(result: UploadMessages.Result<*>?, throwable: Throwable) {
        result?.error(throwable)
    }

    private fun onUploadAttachmentError(result: UploadMessages.Result<*>?, throwable: Throwable) {
        result?.error(throwable)
    }

    private fun onUploadDocumentError(result: UploadMessages.Result<*>?, throwable: Throwable) {
        result?.error(throwable)
    }

    private fun onUploadToServerError(result: UploadMessages.Result<*>?, throwable: Throwable) {
        result?.error(throwable)
    }


    /**
     * Builds a new UploadFlutterApi on the handler's binaryMessenger for every progress value and
     * sends onProgress with progress and uuid; uploadVideo, its only caller, passes this handler.
     */
    private fun reportVideoProgress(channelHandler: UploadChannelHandler, uuid: String, progress: Double) {
        Logger.v("上传视频SDK ======== 更新进度 $progress")
        UploadMessages.UploadFlutterApi(channelHandler.binaryMessenger).onProgress(progress, uuid) {
            onProgressDone(it)
        }
    }

    /**
     * Receives Flutter's reply to onProgress; the reply is not used.
     */
    private fun onProgressDone(it: Void?) {

    }


    /**
     * Same pattern as reportVideoProgress, sending errMsg with uuid through onFailure.
     */
    private fun reportVideoFailure(channelHandler: UploadChannelHandler, uuid: String, errMsg: String) {
        Logger.v("上传视频SDK ======== 上传视频失败 $errMsg")
        UploadMessages.UploadFlutterApi(channelHandler.binaryMessenger).onFailure(errMsg, uuid) {
            onFailureDone(it)
        }
    }


    /**
     * Receives Flutter's reply to onFailure; nothing is done with it.
     */
    private fun onFailureDone(it: Void?) {

    }


}

/** A length above Int.MAX_VALUE becomes Int.MAX_VALUE, not its low 32 bits. */
private fun Long.toIntSaturated(): Int = coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
