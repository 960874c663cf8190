/*
 * Cancels the wrapped OkHttp call when invoked as a cancellation handler, unless already
 * cancelled.
 */
package pay

import okhttp3.Call

class CallCanceller(private val call: Call) : Function1<Throwable?, Unit> {
    override fun invoke(cause: Throwable?) {
        cancelCall(cause)
    }

    private fun cancelCall(cause: Throwable?) {
        if (!call.isCanceled) {
            call.cancel()
        }
    }
}
