/*
 * Tells the Flutter side when the whole app process moves between foreground and background. A
 * single DefaultLifecycleObserver is added to the process lifecycle when the plugin gains an
 * activity and removed when it loses one. Its onStart and onStop callbacks flip the inBackground
 * flag and send 0 for foreground or 1 for background through the lifecycle bridge. The flag makes
 * each transition reported once, and observerRegistered keeps add and remove from running twice.
 */
package app.bridge;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import base.BasePlugin;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger;

public final class LifecycleHandler extends BasePlugin {
    public final DefaultLifecycleObserver lifecycleObserver;
    public boolean observerRegistered;
    /**
     * Starts false, so the app is first assumed to be in the foreground and no foreground event is
     * sent until a background one has been.
     */
    public boolean inBackground;

    public LifecycleHandler() {
        this.lifecycleObserver = new DefaultLifecycleObserver() {
            @Override
            public void onStart(LifecycleOwner owner) {
                Intrinsics.checkNotNullParameter(owner, "owner");
                // AndroidX replays the current state to a newly added observer, so a catch-up
                // onStart after registering lands here and is dropped while still in foreground.
                if (!LifecycleHandler.this.inBackground) {
                    return;
                }

                LifecycleHandler.this.inBackground = false;
                // 0 means the app returned to the foreground.
                LifecycleHandler.this.notifyLifecycleChanged(0L);
            }

            @Override
            public void onStop(LifecycleOwner owner) {
                Intrinsics.checkNotNullParameter(owner, "owner");
                if (LifecycleHandler.this.inBackground) {
                    return;
                }

                LifecycleHandler.this.inBackground = true;
                // 1 means the app moved to the background.
                LifecycleHandler.this.notifyLifecycleChanged(1L);
            }
        };
    }

    @Override
    public void onDetachedFromActivity() {
        this.unregisterObserver();
        super.onDetachedFromActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // The observer is removed during a configuration change and re-added on reattach, while
        // inBackground keeps its value across it.
        this.unregisterObserver();
        super.onDetachedFromActivityForConfigChanges();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        super.onReattachedToActivityForConfigChanges(binding);
        this.registerObserver();
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        super.onAttachedToActivity(binding);
        this.registerObserver();
    }

    /**
     * Attach and reattach may both call this, and a second add is skipped.
     */
    public final void registerObserver() {
        if (this.observerRegistered) {
            return;
        }

        ProcessLifecycleOwner.Companion.get().getLifecycle().addObserver(this.lifecycleObserver);
        this.observerRegistered = true;
    }

    public final void unregisterObserver() {
        if (!this.observerRegistered) {
            return;
        }

        ProcessLifecycleOwner.Companion.get().getLifecycle().removeObserver(this.lifecycleObserver);
        this.observerRegistered = false;
    }

    public final void notifyLifecycleChanged(long state) {
        try {
            // Any failure, including one from obtaining the bridge, is logged instead of thrown,
            // so a lifecycle callback never fails because of it.
            LifecycleBridgeHolder.Companion.getBridge().lifecycleDidChange(state, new LifecycleCallback());
        } catch (Throwable error) {
            Logger.error(error, "LifecyclePigeonImpl: lifecycleDidChange notify failed");
        }
    }
}
