package util

import app.bridge.FileUploadImpl
import oss.HttpRequest
import oss.UploadSpec
import java.io.File

object UploadHelper {
    /** A signed upload of file for biz, its spec set up by configure, in parts of maxChunkSize bytes. */
    fun getRequest(file: File, maxChunkSize: Int, biz: String, configure: UploadSpec.Builder.() -> Unit): HttpRequest =
        FileUploadImpl().buildSignedRequest(UploadSpec.Factory.generic(file, biz).apply(configure).build(), maxChunkSize)
}
