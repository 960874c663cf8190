/*
 * Describes an upload with UploadSpec and HttpRequest, and UploadManager carries it out. It first
 * POSTs the spec as JSON to the signing URL with the request's headers. It then sends the file as
 * consecutive PUTs with Content-Range headers to the returned uploadUrl, and reports the returned
 * url and objectKey. UploadCallback hears onStart, one onProgress per finished part, then
 * onSuccess or onError, all on the upload thread and keyed by the spec's uuid.
 */
package oss

import android.net.Uri
import network.ApiConfig
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.File
import java.io.RandomAccessFile
import java.util.UUID
import java.util.concurrent.Executors

/** What is uploaded: the file, its business type and kind, and how the back end should name it. */
class UploadSpec private constructor(builder: Builder) {
    val file: File = builder.file
    val biz: String = builder.biz
    val kind: String = builder.kind
    val width: Int? = builder.width
    val height: Int? = builder.height
    val durationMillis: Int? = builder.durationMillis
    /**
     * A random uuid is generated when none was set. It is used as the task id and as the fallback
     * uuid of the result.
     */
    val uuid: String = builder.uuid ?: UUID.randomUUID().toString()
    val group: String = builder.group
    /**
     * Defaults to the file's own name, for example /x/a.jpg gives a.jpg.
     */
    val name: String = builder.name ?: builder.file.name
    val mimeType: String = builder.mimeType
    val folder: String = builder.folder
    val objectKey: String = builder.objectKey

    /**
     * The constructor is internal, so code outside this module gets a Builder only from Factory.
     * Factory fixes kind and sets the optional size or duration.
     */
    class Builder internal constructor(internal val file: File, internal val biz: String, internal val kind: String) {
        internal var width: Int? = null
        internal var height: Int? = null
        internal var durationMillis: Int? = null
        internal var uuid: String? = null
        internal var group = ""
        internal var name: String? = null
        internal var mimeType = "application/octet-stream"
        internal var folder = ""
        internal var objectKey = ""

        fun setUuid(uuid: String) = apply { this.uuid = uuid }
        fun setGroup(group: String) = apply { this.group = group }
        fun setName(name: String) = apply { this.name = name }
        fun setMimeType(mimeType: String) = apply { this.mimeType = mimeType }
        fun setFolder(folder: String) = apply { this.folder = folder }
        fun setObjectKey(objectKey: String) = apply { this.objectKey = objectKey }
        fun build() = UploadSpec(this)
    }

    object Factory {
        @JvmStatic
        fun image(file: File, biz: String, width: Int?, height: Int?) =
            Builder(file, biz, "image").apply { this.width = width; this.height = height }

        @JvmStatic
        fun audio(file: File, biz: String, durationMillis: Int) = Builder(file, biz, "audio").apply { this.durationMillis = durationMillis }

        @JvmStatic
        fun video(file: File, biz: String) = Builder(file, biz, "video")

        @JvmStatic
        fun document(file: File, biz: String) = Builder(file, biz, "document")

        @JvmStatic
        fun generic(file: File, biz: String) = Builder(file, biz, "generic")
    }
}

/** An upload: the signing URL with its headers, the spec, and the most bytes sent in one part (0: all at once). */
class HttpRequest private constructor(val signUri: Uri, val spec: UploadSpec, val maxChunkSize: Int, val headers: Map<String, String>) {
    class Builder(private val signUri: Uri, private val spec: UploadSpec, private val maxChunkSize: Int) {
        /**
         * Keeps insertion order, and adding a name twice keeps the last value. These headers go
         * only on the signing POST, never on the part uploads.
         */
        private val headers = LinkedHashMap<String, String>()

        fun addHeader(name: String, value: String) = apply { headers[name] = value }

        fun build() = HttpRequest(signUri, spec, maxChunkSize, headers)
    }
}

class UploadResult(val url: String, val objectKey: String, val uuid: String)

interface UploadCallback {
    fun onStart(taskId: String)
    fun onProgress(taskId: String, completedChunks: Int, totalChunks: Int)
    fun onSuccess(taskId: String, result: UploadResult?)
    fun onError(taskId: String, errorCode: Int, message: String)
}

/**
 * Runs uploads on a background thread: the back end signs the upload (it answers where to put the
 * bytes, the object key and the file's URL), then the file goes up in parts of maxChunkSize bytes.
 */
object UploadManager {
    /**
     * A single thread, so uploads run one after another in enqueue order and every callback fires
     * on that thread.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val JSON = MediaType.get("application/json; charset=utf-8")

    @JvmStatic
    fun enqueue(request: HttpRequest, callback: UploadCallback) {
        executor.execute { upload(request, callback) }
    }

    private fun upload(request: HttpRequest, callback: UploadCallback) {
        val spec = request.spec
        val taskId = spec.uuid
        callback.onStart(taskId)
        try {
            // org.json drops a key whose value is null, so width, height and duration are sent
            // only when set.
            val signParams = JSONObject().put("uuid", spec.uuid).put("group", spec.group).put("biz", spec.biz)
                .put("name", spec.name).put("mimeType", spec.mimeType).put("kind", spec.kind).put("size", spec.file.length())
                .put("folder", spec.folder).put("objectKey", spec.objectKey).put("width", spec.width)
                .put("height", spec.height).put("duration", spec.durationMillis)
            val sign = Request.Builder().url(ApiConfig.resolve(request.signUri.toString()))
                .post(RequestBody.create(JSON, signParams.toString()))
            request.headers.forEach { (name, value) -> sign.header(name, value) }
            // target is the data object of a successful signing answer. A missing data entry
            // throws into the catch below.
            val target = ApiConfig.client.newCall(sign.build()).execute().use { response ->
                val body = JSONObject(response.body()?.string().orEmpty().ifEmpty { "{}" })
                // An empty body is read as {}, so the code falls back to the HTTP status. HTTP 200
                // with no body reports error 200, and HTTP 500 with {"code":7} reports 7. A body
                // that is not JSON throws into the catch.
                if (!response.isSuccessful || body.optInt("code", -1) != 0) {
                    callback.onError(taskId, body.optInt("code", response.code()), body.optString("message", response.message()))
                    // Returns from upload itself, so no part is sent.
                    return
                }
                body.getJSONObject("data")
            }
            val size = spec.file.length()
            // A maxChunkSize of 0 or less sends the file as one part. The floor of 1 keeps the
            // division below from dividing by zero for an empty file.
            val chunk = if (request.maxChunkSize > 0) request.maxChunkSize.toLong() else maxOf(size, 1)
            // Ceiling division, at least 1. For example, 10 bytes in chunks of 4 gives 3 parts,
            // and an empty file still sends one zero-length part.
            val total = maxOf(1, ((size + chunk - 1) / chunk).toInt())
            RandomAccessFile(spec.file, "r").use { file ->
                for (part in 0 until total) {
                    // In the 10-byte example, parts start at 0, 4 and 8 and carry 4, 4 and 2
                    // bytes, giving ranges bytes 0-3/10, 4-7/10 and 8-9/10.
                    val start = part * chunk
                    val bytes = ByteArray(minOf(chunk, size - start).toInt()).also { file.seek(start); file.readFully(it) }
                    // uploadUrl goes through the same resolution as the signing URL, so relative
                    // values and the redirect apply here too.
                    val put = Request.Builder().url(ApiConfig.resolve(target.getString("uploadUrl")))
                        .header("Content-Range", "bytes $start-${start + bytes.size - 1}/$size")
                        .put(RequestBody.create(MediaType.get(spec.mimeType), bytes)).build()
                    ApiConfig.client.newCall(put).execute().use { response ->
                        if (!response.isSuccessful) {
                            callback.onError(taskId, response.code(), response.message())
                            // A failed part ends the whole upload with no retry. Progress stays at
                            // the last part that succeeded.
                            return
                        }
                    }
                    callback.onProgress(taskId, part + 1, total)
                }
            }
            // url and objectKey must be present in the signing data, and a missing one throws into
            // the catch. uuid falls back to the task id.
            callback.onSuccess(taskId, UploadResult(target.getString("url"), target.getString("objectKey"), target.optString("uuid", taskId)))
        } catch (e: Exception) {
            // Any thrown exception, including network and file errors, is reported with code -1.
            callback.onError(taskId, -1, e.message ?: e.toString())
        }
    }
}
