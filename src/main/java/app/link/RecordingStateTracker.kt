package app.link

import android.app.Activity
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowLayoutInfo
import kotlinx.coroutines.flow.distinctUntilChanged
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
            WindowInfoTracker.getOrCreate(activity).windowLayoutInfo(activity).distinctUntilChanged().collect { status ->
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

    private fun updateFromState(status: WindowLayoutInfo) {
        val recorder = status.displayFeatures.filterIsInstance<FoldingFeature>().firstOrNull()
        hasActiveRecording = recorder != null
        val mapped = when (recorder?.state) {
            FoldingFeature.State.HALF_OPENED -> 2L
            FoldingFeature.State.FLAT -> 3L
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
