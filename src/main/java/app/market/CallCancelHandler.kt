package app.market

import okhttp3.Call

/**
 *  Cancels [call] when the coroutine waiting for it is cancelled.
 */
class CallCancelHandler(private val call: Call) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) = cancelCall(cause)
    fun cancelCall(cause: Throwable?) {
        // Cancelling is skipped when the call is already cancelled.
        if (call.isCanceled()) return
        call.cancel()
    }
}
