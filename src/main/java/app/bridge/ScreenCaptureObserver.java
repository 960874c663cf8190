/*
 * Watches one activity for screenshots and tells Flutter about each one through the device bridge.
 * start() registers the callback field with the activity on the main executor. Each capture then
 * runs through dispatchCapture and notifyCaptured into notifyCapture, with a CaptureNotifyCallback
 * handling the reply. The started flag makes repeated start and stop calls do nothing, and it is
 * set only after registration succeeds.
 */
package app.bridge;

import android.app.Activity;

import app.bridge.DeviceBridgeHolder;

import java.util.concurrent.Executor;

import kotlin.jvm.internal.Intrinsics;
import androidx.core.content.ContextCompat;
import timber.log.Timber;

/**
 * Android 14+ 截屏观察器。
 * 当屏幕被截屏时，通知 UI 层并触发事件。
 */
public final class ScreenCaptureObserver {
    public final Activity activity;
    public final Activity.ScreenCaptureCallback callback = new Activity.ScreenCaptureCallback() {
        @Override
        public void onScreenCaptured() {
            ScreenCaptureObserver.dispatchCapture(ScreenCaptureObserver.this);
        }
    };
    public boolean started;

    public ScreenCaptureObserver(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
    }

    /**
     * Any exception from the bridge is logged and dropped, so it never reaches the system
     * callback.
     */
    public final void notifyCaptured() {
        try {
            DeviceBridgeHolder.getBridge().notifyCapture(new CaptureNotifyCallback());
        } catch (Throwable th) {
            Timber.w(th, "ScreenCaptureObserver: notify failed");
        }
    }

    public static final void dispatchCapture(ScreenCaptureObserver this$0) {
        this$0.notifyCaptured();
    }

    public final void start() {
        if (this.started) {
            return;
        }
        try {
            Activity act = this.activity;
            Executor executor = ContextCompat.getMainExecutor(act);
            // stop() must pass this same callback instance to unregister, which is why it is kept
            // in a final field.
            act.registerScreenCaptureCallback(executor, ScreenCaptureCallbackCast.asScreenCaptureCallback(this.callback));
            this.started = true;
            Timber.d("ScreenCaptureObserver: started");
        } catch (Throwable th) {
            Timber.w(th, "ScreenCaptureObserver: start failed");
        }
    }

    public final void stop() {
        if (!this.started) {
            return;
        }
        try {
            this.activity.unregisterScreenCaptureCallback(ScreenCaptureCallbackCast.asScreenCaptureCallback(this.callback));
        } catch (Throwable th) {
            Timber.w(th, "ScreenCaptureObserver: stop failed");
        } finally {
            // Cleared in finally, so a failed unregister still lets a later start() register
            // again.
            this.started = false;
        }
    }
}
