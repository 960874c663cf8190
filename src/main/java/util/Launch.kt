package util

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging.Logger

/**
 * Launches block, handing any failure other than cancellation to onError instead of the scope.
 * Returns null when the scope is no longer active.
 */
fun CoroutineScope.launchSafely(
    onError: (Throwable) -> Unit = {},
    block: suspend CoroutineScope.() -> Unit,
): Job? {
    if (!isActive) return null
    return launch {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Logger.error(t, "launchSafely")
            onError(t)
        }
    }
}
