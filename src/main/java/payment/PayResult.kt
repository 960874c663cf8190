/*
 * Holds one payment answer map. code starts as resultStatus or "-1" and is replaced only by error,
 * so isSuccess holds just for code "9000". For example, {resultStatus=4000} gives code "4000" and
 * is not a success.
 */
package payment

/** What the Alipay SDK answered: resultStatus "9000" is paid, "6001" cancelled by the user. */
class PayResult(result: Map<String, String>) {
    val resultStatus: String? = result["resultStatus"]
    val memo: String? = result["memo"]
    private var code: String = resultStatus ?: "-1"
    var message: String = memo.orEmpty()
        private set

    val isSuccess: Boolean get() = code == "9000"

    fun getResultCode(): String = code

    companion object {
        fun error(message: String, code: String) = PayResult(emptyMap()).apply { this.code = code; this.message = message }

        fun cancelled(memo: String?) = PayResult(mapOf("resultStatus" to "6001", "memo" to (memo ?: "支付取消")))
    }
}
