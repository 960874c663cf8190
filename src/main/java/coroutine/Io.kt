package coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import util.launchSafely

/** launchSafely with block on the IO dispatcher. */
fun CoroutineScope.io(onError: (Throwable) -> Unit = {}, block: suspend CoroutineScope.() -> Unit): Job? =
    launchSafely(onError) { withContext(Dispatchers.IO, block) }
