package network

import org.json.JSONObject

object JsonChecks {
    /** True when text is a JSON object. */
    @JvmStatic
    fun isJson(text: String): Boolean = runCatching { JSONObject(text) }.isSuccess
}
