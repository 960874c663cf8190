/*
 * Answers Flutter's request for a file path to one asset inside an asset pack, working on the IO
 * dispatcher and replying only through the callback. A located asset is either a whole file, whose
 * own path is returned, or a byte range of a pack file. extractAsset copies that range into the
 * cache under a name built by sanitizePath and reuses the copy on later calls. A missing location,
 * a missing file or any thrown error ends in a null value.
 */
package app.bridge

import android.content.Context
import app.base.PluginBase
import asset.AssetPackLoader
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.ObjectCallback
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.ResourceApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.io.InputStream
import timber.log.Timber
import java.util.UUID

class AssetPackCache(context:Context):PluginBase(), ResourceApi {

    private val assetPackManager = AssetPackLoader.createProvider(context)

    /**
     * Root under the app cache for extracted assets; each copy lands at the sanitized pack name,
     * then the sanitized asset path, below it.
     */
    private val cacheDir = File(context.cacheDir, "flutter_sdk_base_asset_packs")

    override fun getAssetPackFilePath(
        packName: String,
        assetPath: String,
        result: ObjectCallback
    ) {
        // Every exit from this block passes either an absolute path or null to the callback; the
        // caller gets nothing back directly.
        GlobalScope.launch(Dispatchers.IO) {
             try {
                // A null location is reported as a null value, not as an error.
                val assetLocation = assetPackManager.locate(packName, assetPath)
                if (assetLocation == null) {
                    result.onValue(null)
                    return@launch
                }
                val file = assetLocation.file
                if (!file.exists()) {
                    result.onValue(null)
                    return@launch
                }
                // 资产即整个文件时直接返回
                if (assetLocation.offset == 0L && assetLocation.size == file.length()) {
                    result.onValue(file.absolutePath)
                    return@launch
                }
                // 从资产包文件中提取资产
                val extracted = extractAsset(
                    packName,
                    assetPath,
                    file,
                    assetLocation.offset,
                    assetLocation.size
                )
                result.onValue(extracted.absolutePath)
            } catch (e: Throwable) {
                // Catching Throwable turns extraction failures, such as a truncated pack or a
                // failed rename, into a logged null result instead of an uncaught error on the IO
                // thread.
                Timber.e(e, "getAndroidAssetPackFilePath failed, packName:%s assetPath:%s", packName, assetPath)
                result.onValue(null)
            }
        }
    }

    /**
     * Copies size bytes starting at offset from the pack file and returns the copy. An existing
     * copy is reused when its length equals size; its content is not compared.
     */
    private fun extractAsset(packName:String,assetPath: String, file: File, offset: Long, size: Long): File {
        val outputFile = File(cacheDir, "${sanitizePath(packName)}/${sanitizePath(assetPath)}")

        // 如果目标文件已存在且大小校验通过，直接返回
        if (outputFile.exists() && outputFile.length() == size) {
            return outputFile
        }

        // 准备写入，先尝试创建父目录
        outputFile.parentFile?.mkdirs()

        // 先写入临时文件
        val tempFile = File(outputFile.parentFile, "${outputFile.name}.${UUID.randomUUID()}.tmp")
        // Bytes go to a .tmp file of this call's own first and are then renamed, so calls running
        // at once never share one. A failed copy leaves only its .tmp, never a short outputFile.
        tempFile.outputStream().use { out ->
            file.inputStream().use { input ->
                // 跳过指定偏移量
                skipFully(input, offset)

                // With size 20000 and full reads, the loop copies 8192, 8192 and then 3616 bytes;
                // a short read only lowers remaining by what was read, so the loop runs again.
                val buffer = ByteArray(8 * 1024)
                var remaining = size
                while (remaining > 0) {
                    // 安全地将剩余大小转换为 Int，避免大文件溢出
                    val toRead = minOf(buffer.size.toLong(), remaining).toInt()
                    val read = input.read(buffer, 0, toRead)
                    if (read == -1) {
                        // The pack ended before size bytes were copied; the exception leaves the
                        // .tmp file in place and writes no outputFile.
                        throw IllegalStateException("Unexpected end of asset pack file.")
                    }
                    out.write(buffer, 0, read)
                    remaining -= read.toLong()
                }
            }
        }

        // 替换目标文件
        if (outputFile.exists()) {
            // The old copy failed the length check, so it is removed to give renameTo a free
            // target; between this delete and the rename no outputFile exists.
            outputFile.delete()
        }
        if (!tempFile.renameTo(outputFile)) {
            throw IllegalStateException("Failed to move extracted asset pack file.")
        }

        return outputFile
    }

    /**
     * Turns backslashes into slashes and drops blank, "." and ".." segments, so the result names a
     * path below cacheDir. For example, a\b/../c becomes a/b/../c, then the segments a, b and c,
     * joined as a/b/c.
     */
    private fun sanitizePath(path: String): String {
        return path.replace("\\", "/")
            .split("/")
            .filter { it.isNotBlank() && it != "." && it != ".." }
            .joinToString("/")
    }

    /**
     * InputStream.skip may skip fewer bytes than asked, or none without being at end of stream. A
     * zero result therefore falls back to reading one byte, and -1 there means the offset lies
     * past the end of the file.
     */
    private fun skipFully(stream: InputStream, bytes: Long) {
        var remaining = bytes
        while (remaining > 0) {
            val skipped = stream.skip(remaining)
            if (skipped <= 0) {
                if (stream.read() == -1) {
                    throw IllegalStateException("Unexpected end of asset pack file.")
                }
                remaining -= 1
            } else {
                remaining -= skipped
            }
        }
    }

}
