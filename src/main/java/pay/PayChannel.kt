package pay

/** The payment channels and the names Dart gives them. */
enum class PayChannel(private val value: String) {
    Unknown(""),
    WeChat("wechat"),
    WeChatMini("wechatMini"),
    WeChatQRCode("wechatQRCode"),
    AliPay("alipay"),
    EtaPay("eta"),
    GooglePlayBilling("google");

    fun channelName(): String = value

    companion object {
        fun parse(name: String): PayChannel = entries.firstOrNull { it != Unknown && it.value == name } ?: Unknown
    }
}
