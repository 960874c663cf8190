/*
 * Checks Retry.retry's timing and exit rules under runTest's virtual clock, where currentTime
 * moves only with delays, so attempt times are exact. The block's Boolean means done, and an
 * exception thrown by the block counts as one more failed attempt instead of ending the loop.
 */
package app.retry

import kotlinx.coroutines.launch
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RetryTest {
    @Test
    fun retriesWithGrowingBackoffUntilTheBlockSucceeds() = runTest {
        val calledAt = mutableListOf<Long>()
        val done = Retry.retry {
            calledAt += currentTime
            if (calledAt.size == 2) error("a failed attempt")
            // Attempt 2 throws, attempts 1 and 3 to 6 return false, and the seventh returns true.
            calledAt.size == 7
        }
        assertTrue(done)
        // One second before each of attempts 0-4, two seconds from attempt 5 on.
        assertEquals(listOf(1000L, 2000L, 3000L, 4000L, 5000L, 7000L, 9000L), calledAt)
    }

    @Test
    fun givesUpWhenTheTimeoutPasses() = runTest {
        var calls = 0
        // With timeoutMs 3500, attempts run at 1000, 2000 and 3000 ms; the next would fall at
        // 4000, past the limit, so there are three calls and the result is false.
        assertFalse(Retry.retry(timeoutMs = 3_500) { calls++; false })
        assertEquals(3, calls)
        // A cancelled caller is not answered false: it stays cancelled.
        var answered: Boolean? = null
        val caller = launch { answered = Retry.retry { false } }
        advanceTimeBy(1_500)
        // Cancelled at 1500 ms, while retry is waiting between attempts.
        caller.cancel()
        caller.join()
        assertEquals(null, answered)
    }
}
