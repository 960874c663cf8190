package network

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** The shared OkHttpClient, and the setting that sends every request to one scheme, host and port. */
object ApiConfig {
    /** When set (for example "http://127.0.0.1:8080"), every request goes there instead. */
    @JvmStatic
    @Volatile
    var redirect: String? = null

    @JvmStatic
    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(CommonParamsInterceptor())
            .build()
    }

    /** url resolved against the API base URL when relative, then sent to the redirect if set. */
    @JvmStatic
    fun resolve(url: String): HttpUrl {
        val absolute = HttpUrl.parse(url) ?: HttpUrl.get(ErrorReporter.baseUrl()).resolve(url)
            ?: throw IllegalArgumentException("bad url: $url")
        val target = redirect?.let { HttpUrl.get(it) } ?: return absolute
        return absolute.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build()
    }
}
