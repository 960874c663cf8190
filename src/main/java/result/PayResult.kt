package result

/** The result of a WeChat payment, posted on EventBus: code 0 is paid, -2 cancelled. */
class PayResult(val code: Int, val message: String? = null) {
    val isSuccess: Boolean get() = code == 0

    companion object {
        fun success() = PayResult(0)
    }
}

/** A WeChat sign-in's auth code, posted on EventBus. */
class AuthResult(val code: String)
