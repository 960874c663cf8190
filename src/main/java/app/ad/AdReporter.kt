/*
 * Sends one ad event report without blocking the caller. report starts a coroutine on GlobalScope,
 * posts the stored fields plus the event code to the ad report path, and suspends on the enqueued
 * call until ReportCallback resumes it. The parsed result is discarded.
 */
package app.ad

import network.ErrorReporter
import network.ResponseException
import request.PostRequest
import request.RequestOptions
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.suspendCancellableCoroutine
import app.platform.AdPlatform
import admodel.AdReportEvent
import util.launchSafely
import kotlin.coroutines.resumeWithException

class AdReporter(
    private val adPlatform: String,
    private val adId: String,
    private val adSlot: String,
    private val title: String,
) {

    /**
     * The reporter knows only the platform, so id, slot and title are sent as empty strings.
     */
    constructor(adPlatform: AdPlatform) : this(adPlatform.value, "", "", "")

    fun report(action: AdReportEvent) {
        GlobalScope.launchSafely {
            val params = mapOf(
                "adId" to adId,
                "adSlot" to adSlot,
                "adPlatform" to adPlatform,
                "adTitle" to title,
                "action" to action.code,
            )
            val request = PostRequest(
                RequestOptions(
                    ErrorReporter.baseUrl() + "/base/ad/report",
                    params,
                    true,
                    false,
                )
            )
            suspendCancellableCoroutine<Any?> { cont ->
                try {
                    val call = request.newCall()
                    call.enqueue(ReportCallback(cont, request))
                    // Cancelling the coroutine while the request is in flight also cancels the
                    // network call, unless it is already cancelled.
                    cont.invokeOnCancellation {
                        if (!call.isCanceled()) {
                            call.cancel()
                        }
                    }
                } catch (e: Exception) {
                    // If newCall or enqueue throws at once, the coroutine resumes with a
                    // ResponseException, with an empty message when there is none.
                    cont.resumeWithException(ResponseException(e.message ?: ""))
                }
            }
        }
    }
}
