/*
 * Tracks whether the screen is being recorded and pushes each value to Flutter through the device
 * bridge. start() registers the callback with the WindowManager and uses the state returned at
 * registration as the first value. After that, each callback maps the state to a boolean through
 * dispatchState and setRecording. setRecording stores the value for getRecording and notifies
 * Flutter. The registered flag prevents double registration, and stop clears it even if removal
 * fails.
 */
package app.bridge;

import android.content.Context;
import android.view.WindowManager;

import app.bridge.DeviceBridgeHolder;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import kotlin.jvm.internal.Intrinsics;
import androidx.core.content.ContextCompat;
import timber.log.Timber;

/**
 * Android 15+ 录屏状态观察器。
 * 使用 WindowManager.addScreenRecordingCallback 监听录屏状态变化。
 */
public final class ScreenRecordingObserver {
    public final Consumer<Integer> callback;
    public final Context context;
    public boolean recording;
    public boolean registered;

    public ScreenRecordingObserver(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        // Built once, so the same Consumer instance is added in start and removed in stop.
        this.callback = state -> dispatchState(this, state);
    }

    /** 回调中表示正在录屏的状态值。 */
    public final int recordingState() {
        return WindowManager.SCREEN_RECORDING_STATE_VISIBLE;
    }

    /**
     * Notifies Flutter on every call, even when the value has not changed. Bridge failures are
     * logged, and the stored value is kept.
     */
    public final void setRecording(boolean recording) {
        this.recording = recording;
        try {
            DeviceBridgeHolder.getBridge().notifyRecording(recording, new RecordingStateCallback());
        } catch (Throwable e) {
            Timber.w(e, "ScreenRecordingObserver: notify failed");
        }
    }

    public final boolean getRecording() {
        return this.recording;
    }

    public final void start() {
        if (this.registered) {
            return;
        }
        // Without a WindowManager nothing is registered and registered stays false, so a later
        // start() tries again.
        Object systemService = this.context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager windowManager = systemService instanceof WindowManager ? (WindowManager) systemService : null;
        if (windowManager == null) {
            return;
        }
        try {
            Executor executor = ContextCompat.getMainExecutor(this.context);
            Consumer<Integer> consumer = this.callback;
            // The call returns the state at registration time, so the first value is known without
            // waiting for a change.
            int currentState = windowManager.addScreenRecordingCallback(executor, consumer);
            this.registered = true;
            setRecording(currentState == recordingState());
            Timber.d("ScreenRecordingObserver: started, currentState=%s", Integer.valueOf(currentState));
        } catch (Throwable th) {
            Timber.w(th, "ScreenRecordingObserver: start failed");
        }
    }

    public final void stop() {
        if (!this.registered) {
            return;
        }
        Object systemService = this.context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager windowManager = systemService instanceof WindowManager ? (WindowManager) systemService : null;
        try {
            if (windowManager != null) {
                windowManager.removeScreenRecordingCallback(this.callback);
            }
        } catch (Throwable th) {
            Timber.w(th, "ScreenRecordingObserver: remove callback failed");
        } finally {
            this.registered = false;
        }
    }

    /**
     * Only the visible-recording state counts as recording; any other value, including null, gives
     * false.
     */
    public static final void dispatchState(ScreenRecordingObserver observer, Integer state) {
        observer.setRecording(state != null && state.intValue() == observer.recordingState());
    }
}
