package app.link

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 监听 Activity 的显示特征状态，状态变化时通过 [onStateChanged] 回调映射后的值。
 */
class RecordingStateTracker(private val onStateChanged: (Long) -> Unit) {

    private var scope: CoroutineScope? = null
    private var job: Job? = null

    var hasActiveRecording: Boolean = false
        private set

    var lastState: Long = 0L
        private set

    fun start(activity: Activity) {
        if (scope == null) {
            scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        }
        // Cancel any earlier collector so repeated start calls never leave two collectors
        // reporting at once; the scope itself is reused.
        job?.cancel()
        job = scope?.launch {
            mq.g_2.b(v5.f_2.a_5.d(activity).a(activity)).collect { status ->
                updateFromState(status)
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
        // Cancelling the scope ends it for good, so the next start builds a fresh one.
        scope?.cancel()
        scope = null
    }

    private fun updateFromState(status: v5.j_2) {
        val recorder = status.a().filterIsInstance<v5.c_2>().firstOrNull()
        hasActiveRecording = recorder != null
        val mapped = when (recorder?.state) {
            v5.c_2.b_2.d -> 2L
            v5.c_2.b_2.c -> 3L
            else -> 0L
        }
        // Only changes are reported; lastState starts at 0, so a first status that maps to 0 fires
        // no callback.
        if (mapped != lastState) {
            lastState = mapped
            onStateChanged(mapped)
        }
    }
}
