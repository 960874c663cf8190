/*
 * Repeats a suspending check with growing pauses until it returns true or the time limit runs out,
 * and returns whether it ever succeeded.
 */
package app.retry

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

object Retry {

    // The wait grows by one second every five attempts.
    fun computeBackoff(attempt: Int): Long {
        // Integer division groups attempts by five: attempts 0–4 wait 1000 ms, 5–9 wait 2000 ms,
        // and 10–14 wait 3000 ms.
        val secs = (attempt / 5 + 1).toLong()
        return secs * 1000L
    }

    suspend fun retry(
        timeoutMs: Long = 30_000,
        block: suspend () -> Boolean
    ): Boolean {
        var completed = false
        try {
            // On timeout this returns null instead of throwing, so completed stays false.
            withTimeoutOrNull(timeoutMs) {
                var attempt = 0
                while (true) {
                    val delayMs = computeBackoff(attempt)
                    delay(delayMs)
                    val result = try {
                        block()
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        false
                    }
                    if (result) {
                        completed = true
                        break
                    }
                    attempt++
                }
            }
        } catch (e: CancellationException) {
            // A cancelled caller stays cancelled.
            throw e
        } catch (e: Exception) {
            // swallow
        }
        return completed
    }
}
