package network

import java.io.IOException
import java.net.SocketTimeoutException
import org.json.JSONException

/** Turns a raw failure into the project's errors, whose messages can be shown to the user. */
object ExceptionMapper {
    @JvmStatic
    fun map(e: Exception): Throwable = when (e) {
        is ServerErrorException, is ResponseException, is JsonParseException -> e
        is SocketTimeoutException -> ResponseException("网络连接超时")
        is IOException -> ResponseException("网络连接失败")
        is JSONException, is com.squareup.moshi.JsonDataException -> JsonParseException(e.message ?: "json error")
        else -> ResponseException(e.message ?: e.toString())
    }
}
