/*
 * Runs for each request sent through a client that has this interceptor added. It copies the
 * request with eight qz-* headers read from AppSettings at that moment, so a changed token or
 * language applies from the next request on.
 */
package network

import app.prefs.AppSettings
import okhttp3.Interceptor
import okhttp3.Response

/** Adds the common app, device, channel, token and version parameters as qz-* headers. */
class CommonParamsInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val settings = AppSettings.instance
        // header() replaces any header of the same name the caller already set.
        val request = chain.request().newBuilder()
            .header("qz-app", AppSettings.getAndroidAppName())
            .header("qz-channel", AppSettings.getChannel())
            .header("qz-version", AppSettings.getVersion())
            .header("qz-device-id", AppSettings.getDeviceId())
            .header("qz-device-type", settings.deviceType.toString())
            .header("qz-language", AppSettings.getLanguage())
            .header("qz-time-zone", AppSettings.getTimeZone())
            .header("qz-token", AppSettings.getToken())
            .build()
        return chain.proceed(request)
    }
}
