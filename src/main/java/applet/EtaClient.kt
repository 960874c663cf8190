/*
 * Builds order endpoints under one base URL for an AppletRequester: a POST creates a payment
 * credential and a GET reads an order's status, each cast to its response type.
 */
package applet

import com.dorrerix.wechat.eta.EtaCredentialResponse
import com.dorrerix.wechat.eta.EtaOrderStatusResponse
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

class EtaClient(
    baseUrl: String,
    private val client: AppletRequester = OkHttpApiClient
) {
    /**
     * Trailing slashes are dropped so "h/api/" plus "/order" gives "h/api/order", not a double
     * slash.
     */
    private val baseUrl = baseUrl.trimEnd('/')

    suspend fun createCredential(orderNo: String): String {
        val body = client.requestWithParams(
            url = "$baseUrl/order",
            params = mapOf(
                "orderNo" to orderNo,
                "payChannel" to "eta"
            )
        )
        return (body as EtaCredentialResponse).credential
    }

    suspend fun queryOrderStatus(orderNo: String): Int {
        // Spaces must be %20 in a path segment, URLEncoder gives "+"
        val encodedOrderNo = URLEncoder.encode(orderNo, StandardCharsets.UTF_8.name()).replace("+", "%20")
        val body = client.request(
            url = "$baseUrl/order/$encodedOrderNo/status"
        )
        return (body as EtaOrderStatusResponse).status
    }
}
