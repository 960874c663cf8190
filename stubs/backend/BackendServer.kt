// Stand-in for the project's back end (not served): one small HTTP server on 127.0.0.1 with the
// envelope that the network layer reads. A request's params come from its query (GET) or JSON
// body (POST, decrypted when the request is marked encrypted); the reply is
// {"code":0,"message":"ok","data":...}, or, for an encrypted request,
// {"code":0,"data":<encrypted {"qzRequestId","data"}>,"sign":...} with SecurityUtil's scheme and
// the key from config.properties. A path without a route answers with the params it was sent.
// Every request is kept in `received`.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.Properties
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class BackendServer(configFile: File = File("src/main/assets/config.properties")) {
    /** One request as the server saw it. */
    class Call(val method: String, val path: String, val headers: Map<String, String>, val params: JSONObject, val body: ByteArray)

    /** A business error: answered as {"code": code, "message": message} with HTTP status. */
    class Failure(val code: Int, message: String, val status: Int = 200) : Exception(message)

    /** A reply that bypasses the envelope: the raw status and body (bytes of type when not JSON). */
    class Raw(val status: Int, val body: String, val bytes: ByteArray = body.toByteArray(), val type: String = "application/json; charset=utf-8")

    private val key: ByteArray = MessageDigest.getInstance("SHA-256").digest(
        Properties().apply { configFile.inputStream().use { load(it) } }.getProperty("securityKey").toByteArray()
    )
    private val routes = LinkedHashMap<String, (Call) -> Any?>()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val received = CopyOnWriteArrayList<Call>()

    /** The order numbers that count as paid (tests alone add to it). */
    val paidOrders: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    /** The product of each Google Play order, and the order each confirmed purchase token paid. */
    val googleOrders = java.util.concurrent.ConcurrentHashMap<String, String>()
    val googleTokens = java.util.concurrent.ConcurrentHashMap<String, String>()

    /** The bytes uploaded under each object key. */
    val uploads = java.util.concurrent.ConcurrentHashMap<String, ByteArray>()

    /**
     * The ads: the splash config (SplashAdEntity's fields), the third-party splash list, each ad
     * key's reward units; the reports come in to adReports. An image URL of the form
     * {url}/base/ad/image/<RRGGBB>.png is a picture of that colour at the requested size.
     */
    val splash = java.util.concurrent.ConcurrentHashMap<String, Any?>()
    val thirdSplashes = CopyOnWriteArrayList<Map<String, Any?>>()
    val adUnits = java.util.concurrent.ConcurrentHashMap<String, List<Map<String, Any?>>>()
    val adReports = CopyOnWriteArrayList<JSONObject>()

    /** The base to give ApiConfig.redirect. */
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        // The Xiaomi store deep link for a package, signed for the sending app.
        route("/base/market/sign/deeplink/xiaomi") { call ->
            val p = call.params
            val query = "id=${p.optString("targetPackageName")}&senderPackageName=${p.optString("senderPackageName")}" +
                "&appClientId=${p.optString("appClientId")}&detailStyle=${p.optString("detailStyle")}"
            mapOf("deeplink" to "mimarket://details?$query&sign=${sign(query)}")
        }
        // An upload is signed for its object key (folder/objectKey when given, else biz/uuid/name);
        // its bytes then arrive in parts at uploadUrl, each with its Content-Range.
        route("/oss/sign/once") { call ->
            val p = call.params
            val uuid = p.optString("uuid").ifEmpty { java.util.UUID.randomUUID().toString() }
            val key = if (p.optString("objectKey").isNotEmpty()) "${p.optString("folder")}/${p.optString("objectKey")}".trimStart('/')
                else "${p.optString("biz")}/$uuid/${p.optString("name")}"
            uploads[key] = ByteArray(0)
            mapOf("uuid" to uuid, "objectKey" to key, "uploadUrl" to "/oss/upload/$key", "url" to "https://files.service.example/$key")
        }
        // Orders of the goods service: one per order number, with the pay parameters of its channel.
        // Orders stay unpaid; only a test puts an order number into paidOrders.
        route("/goods/order") { call ->
            val orderNo = call.params.optString("orderNo")
            when (call.params.optString("payChannel")) {
                "alipay_app" -> mapOf("orderInfo" to "app_id=2021000000000000&biz_content={\"out_trade_no\":\"$orderNo\"}&sign=${sign(orderNo)}")
                "eta" -> mapOf("credential" to "https://cashier.service.example/eta?orderNo=$orderNo")
                // Google Play sells the monthly subscription; an owned one is replaced.
                "google" -> {
                    val owned = JSONObject(call.params.optString("orderExtra", "{}")).optJSONArray("subscriptions")?.optJSONObject(0)
                    googleOrders[orderNo] = "vip_monthly"
                    mapOf("product" to "vip_monthly", "productType" to "subs", "basePlanId" to "monthly", "offerId" to "",
                        "replacementMode" to if (owned == null) "" else "1", "oldPurchaseToken" to (owned?.optString("purchaseToken") ?: ""))
                }
                else -> mapOf("appId" to "wx0000000000000000", "partnerId" to "1900000109", "prepayId" to "wx$orderNo",
                    "packageValue" to "Sign=WXPay", "nonceStr" to orderNo.reversed(), "timeStamp" to "1700000000",
                    "sign" to sign(orderNo), "price" to 990, "url" to "weixin://wxpay/bizpayurl?pr=$orderNo")
            }
        }
        route("/goods/order/") { call ->
            val paid = call.path.removePrefix("/goods/order/").removeSuffix("/status") in paidOrders
            mapOf("success" to paid, "status" to if (paid) 2 else 1)
        }
        // A Google Play purchase token pays its order; recovering gives back the orders of known tokens.
        route("/pay/google/confirm") { call ->
            val orderNo = call.params.optString("orderNo")
            if (googleOrders[orderNo] == null) throw Failure(404, "unknown order $orderNo", 404)
            googleTokens[call.params.optString("purchaseToken")] = orderNo
            paidOrders += orderNo
            mapOf("success" to true)
        }
        route("/pay/google/confirm/recover") { call ->
            val purchases = call.params.optJSONArray("purchases") ?: org.json.JSONArray()
            val orders = (0 until purchases.length()).mapNotNull { googleTokens[JSONObject(purchases.get(it).toString()).optString("purchaseToken")] }
            mapOf("success" to orders.isNotEmpty(), "orders" to orders)
        }
        // The signature of a WeChat QR login, made afresh for each request.
        route("/login/wx/qrcode/signature") { _ ->
            val nonce = java.util.UUID.randomUUID().toString().replace("-", "")
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            mapOf("nonceStr" to nonce, "timestamp" to timestamp, "signature" to sign("noncestr=$nonce&timestamp=$timestamp"))
        }
        // The configuration sets of the app, by ticket: the QR-code payment page's texts.
        route("/configuration") { call ->
            if (call.params.optString("ticket") == "xw_p_config_en") {
                mapOf("gammaTitle" to "Scan to pay", "gammaBTxt" to "Open WeChat and scan", "gammaPopT" to "Payment not finished",
                    "gammaPopL" to "Give up", "gammaPopR" to "Wait")
            } else {
                mapOf("gammaTitle" to "扫码支付", "gammaBTxt" to "请打开微信扫一扫", "gammaPopT" to "支付未完成",
                    "gammaPopL" to "放弃支付", "gammaPopR" to "等待支付完成")
            }
        }
        route("/base/ad/splash") { call -> splash.toMap() + ("splashes" to sized(splash["splashes"], call)) }
        route("/base/ad/third/splash") { call -> sized(thirdSplashes, call) }
        route("/base/ad/report") { call -> adReports += call.params; null }
        route("/base/ad/image/") { call ->
            val (width, height) = call.params.optString("size", "480x800").split('x').map { it.toInt() }
            val image = java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB)
            val color = call.path.removePrefix("/base/ad/image/").removeSuffix(".png").toInt(16)
            for (x in 0 until width) for (y in 0 until height) image.setRGB(x, y, color)
            val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }
            Raw(200, "", png.toByteArray(), "image/png")
        }
        route("/base/ad/") { call ->
            adUnits[call.path.removePrefix("/base/ad/").removeSuffix("/list")] ?: throw Failure(404, "no ad units", 404)
        }
        route("/oss/upload/") { call ->
            val key = call.path.removePrefix("/oss/upload/")
            val start = call.headers["content-range"]?.substringAfter("bytes ")?.substringBefore('-')?.toInt() ?: 0
            val stored = uploads[key] ?: throw Failure(404, "unknown upload", 404)
            uploads[key] = stored.copyOf(start) + call.body
            null
        }
    }

    /** Answers path (exact, or a prefix ending in '/') with handler's result as the data. */
    fun route(path: String, handler: (Call) -> Any?) {
        routes[path] = handler
    }

    /** The splash items with their images asked for at the size of the request. */
    private fun sized(items: Any?, call: Call) = (items as? List<*>).orEmpty().map { item ->
        (item as Map<*, *>) + ("imageUrl" to "${item["imageUrl"]}?size=${call.params.optString("size")}")
    }

    fun start(): BackendServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val encrypted = headers["qz-encrypt"] == "1"
        val bytes = exchange.requestBody.readBytes()
        val raw = bytes.toString(Charsets.UTF_8)
        val params = JSONObject()
        exchange.requestURI.rawQuery?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            params.put(URLDecoder.decode(it.substringBefore('='), "UTF-8"), URLDecoder.decode(it.substringAfter('=', ""), "UTF-8"))
        }
        if (raw.isNotBlank() && headers["content-type"].orEmpty().startsWith("application/json")) {
            val body = JSONObject(raw)
            val json = if (encrypted) JSONObject(decrypt(body.getString("data"))) else body
            json.keys().forEach { params.put(it, json.get(it)) }
        }
        val call = Call(exchange.requestMethod, exchange.requestURI.path, headers, params, bytes)
        received += call
        val handler = routes[call.path] ?: routes.entries.firstOrNull { it.key.endsWith("/") && call.path.startsWith(it.key) }?.value
        var type = "application/json; charset=utf-8"
        val (status, reply) = try {
            val data = if (handler == null) params else handler(call)
            when {
                data is Raw -> data.status to data.bytes.also { type = data.type }
                encrypted -> {
                    val payload = encrypt(JSONObject().put("qzRequestId", headers["qz-request-id"]).put("data", wrap(data)).toString())
                    200 to JSONObject().put("code", 0).put("data", payload).put("sign", sign(payload)).toString().toByteArray()
                }
                else -> 200 to JSONObject().put("code", 0).put("message", "ok").put("data", wrap(data)).toString().toByteArray()
            }
        } catch (f: Failure) {
            f.status to JSONObject().put("code", f.code).put("message", f.message).toString().toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (reply.isEmpty()) -1 else reply.size.toLong())
        if (reply.isNotEmpty()) exchange.responseBody.write(reply)
    }

    private fun wrap(value: Any?): Any = when (value) {
        null -> JSONObject.NULL
        is Map<*, *> -> JSONObject(value)
        is List<*> -> JSONArray(value)
        else -> value
    }

    private fun cipher(mode: Int, iv: ByteArray) = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
        init(mode, SecretKeySpec(key.copyOf(16), "AES"), IvParameterSpec(iv))
    }

    fun encrypt(text: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        return Base64.getEncoder().encodeToString(iv + cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.toByteArray()))
    }

    fun decrypt(text: String): String {
        val bytes = Base64.getDecoder().decode(text)
        return String(cipher(Cipher.DECRYPT_MODE, bytes.copyOf(16)).doFinal(bytes, 16, bytes.size - 16))
    }

    fun sign(text: String): String = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }
        .doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
