package network

import common.ContextHolder
import logging.Logger
import okhttp3.HttpUrl
import org.json.JSONObject
import utils.DeviceUtils

/** The business envelope {"code": 0, "message": "...", "data": ...}: any other code is an error. */
object HandleResponseUtil {
    @JvmStatic
    fun isErrorResponse(json: JSONObject): Boolean = json.has("code") && json.optInt("code", -1) != 0

    /** Throws ServerErrorException for an error body; handleError also shows its message. */
    @JvmStatic
    fun handleResponse(body: String, handleError: Boolean, url: HttpUrl) {
        val json = JSONObject(body)
        if (!isErrorResponse(json)) return
        val code = json.optInt("code", -1)
        val message = json.optString("message").ifEmpty { "服务器错误" }
        Logger.warn("$url failed: $code $message")
        if (handleError) {
            ContextHolder.getInstance().context?.let { DeviceUtils.showToast(it, message) }
        }
        throw ServerErrorException(message, code)
    }
}
