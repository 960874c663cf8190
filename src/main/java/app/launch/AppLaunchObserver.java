/*
 * Watches a Flutter host activity to decide when a clipboard link that differs from the launching
 * intent's link should be opened. Attaching registers the observer for new intents and lifecycle
 * events, hands intents to PushLinkHandler, and sets a ready callback that re-evaluates the
 * current intent. evaluateLaunch either opens the clipboard link at once or, when that fails or
 * the window lacks focus, starts polling on the main thread through postDelayedCheck and
 * runDelayedCheck. The stoppedInBackground flag, retryCount and pendingCheck are shared by these
 * paths, and the settling paths clear them.
 */
package app.launch;

import base.BaseObserver;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry;
import config.AppFeatures;
import app.link.ClipboardLinks;
import app.link.PushLinkHandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;

public class AppLaunchObserver extends BaseObserver implements DefaultLifecycleObserver, PluginRegistry.NewIntentListener {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * With 20 attempts 500 ms apart, polling lasts about 10 seconds before it gives up.
     */
    public final int maxRetries = 20;
    public final long retryDelay = 500;

    /**
     * Set when the activity pauses or stops outside a configuration change, or when polling
     * starts. onResume rechecks only while it is set, and a delayed check that finds it cleared
     * stops itself.
     */
    public boolean stoppedInBackground;
    public int retryCount;
    public Runnable pendingCheck;

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        super.onAttachedToActivity(binding);
        registerLifecycle(binding);
        // The first attach forwards the launching intent but does not evaluate it; evaluation is
        // left to the ready callback below.
        consumeIntent(binding.getActivity().getIntent());
        PushLinkHandler.INSTANCE.setReadyCallback(() -> {
            recheckActivity();
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        super.onReattachedToActivityForConfigChanges(binding);
        registerLifecycle(binding);
        PushLinkHandler.INSTANCE.setReadyCallback(() -> {
            recheckActivity();
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onDetachedFromActivity() {
        // unregisterLifecycle reads getActivity() to find the lifecycle, so it is called before
        // the base class detach.
        unregisterLifecycle();
        super.onDetachedFromActivity();
    }

    @Override
    public void onDetach() {
        unregisterLifecycle();
        super.onDetach();
    }

    @Override
    public boolean onNewIntent(@NonNull Intent intent) {
        Activity activity = getActivity();
        if (activity != null) {
            // Storing the new intent lets later rechecks, which read activity.getIntent(), see it
            // instead of the launching one.
            activity.setIntent(intent);
        }
        handleIntent(intent);
        return false;
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        if (stoppedInBackground) {
            recheckActivity();
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
        Activity activity = getActivity();
        // A pause caused by rotation or another configuration change is not treated as going to
        // the background.
        if (activity != null && activity.isChangingConfigurations()) {
            return;
        }
        stoppedInBackground = true;
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
        Activity activity = getActivity();
        if (activity != null && activity.isChangingConfigurations()) {
            return;
        }
        stoppedInBackground = true;
    }

    public final void handleIntent(Intent intent) {
        consumeIntent(intent);
        evaluateLaunch(intent);
    }

    public final void consumeIntent(Intent intent) {
        if (intent != null) {
            PushLinkHandler.INSTANCE.handleIntent(intent);
        }
    }

    public final void recheckActivity() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        evaluateLaunch(activity.getIntent());
    }

    public final void evaluateLaunch(Intent intent) {
        if (!isFeatureEnabled()) {
            resetState();
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            applyVisibility(false);
            return;
        }
        // An external launch means the clipboard holds a link that differs from the intent's link.
        boolean launched = isLaunchedExternally(activity, intent);
        boolean hasFocus = activity.hasWindowFocus();
        if (launched) {
            // If the clipboard link opens now, polling is cancelled; otherwise the flag is set and
            // polling repeats until the link opens, focus returns without a launch, or the
            // attempts run out.
            if (ClipboardLinks.INSTANCE.openClipboardLink(activity)) {
                applyVisibility(false);
                return;
            }
            stoppedInBackground = true;
            scheduleCheck();
            applyVisibility(true);
            return;
        }
        // Without an external launch, a missing window focus still starts polling, which ends once
        // focus arrives.
        if (!hasFocus) {
            stoppedInBackground = true;
            scheduleCheck();
            applyVisibility(true);
            return;
        }
        applyVisibility(false);
    }

    /**
     * Only false has an effect, clearing the flag and cancelling polling; true leaves the polling
     * that was just scheduled running.
     */
    public final void applyVisibility(boolean visible) {
        if (!visible) {
            stoppedInBackground = false;
            cancelPendingCheck();
        }
    }

    public final void scheduleCheck() {
        if (getActivity() == null) {
            return;
        }
        if (!isFeatureEnabled()) {
            resetState();
            return;
        }
        // Cancelling first keeps at most one check queued and, by zeroing retryCount, gives each
        // scheduleCheck a fresh budget of 20 attempts.
        cancelPendingCheck();
        postDelayedCheck();
    }

    // Polls again after a delay, giving up after maxRetries attempts.
    public final void postDelayedCheck() {
        // For example, after 20 checks that did not settle, the 21st call resets the state and
        // posts nothing.
        if (retryCount >= maxRetries) {
            resetState();
            return;
        }
        retryCount++;
        pendingCheck = () -> runDelayedCheck(this);
        mainHandler.postDelayed(pendingCheck, retryDelay);
    }

    // Stops polling once the window has focus with no external link, or the link has been opened.
    public static final void runDelayedCheck(@NonNull AppLaunchObserver self) {
        Activity activity = self.getActivity();
        if (activity == null) {
            return;
        }
        if (!self.isFeatureEnabled()) {
            self.resetState();
            return;
        }
        if (!self.stoppedInBackground) {
            self.cancelPendingCheck();
            return;
        }
        boolean hasFocus = activity.hasWindowFocus();
        boolean launched = self.isLaunchedExternally(activity, activity.getIntent());
        if (!launched && hasFocus) {
            self.stoppedInBackground = false;
            self.cancelPendingCheck();
            return;
        }
        // A launch whose link still cannot open, or no launch with no focus, falls through to
        // another attempt.
        if (launched && ClipboardLinks.INSTANCE.openClipboardLink(activity)) {
            self.stoppedInBackground = false;
            self.cancelPendingCheck();
            return;
        }
        // Reposting here does not reset retryCount, so each failed check uses up one of the 20
        // attempts.
        self.postDelayedCheck();
    }

    public final void cancelPendingCheck() {
        if (pendingCheck != null) {
            mainHandler.removeCallbacks(pendingCheck);
        }
        pendingCheck = null;
        retryCount = 0;
    }

    public final void resetState() {
        stoppedInBackground = false;
        cancelPendingCheck();
    }

    public final boolean isFeatureEnabled() {
        return AppFeatures.INSTANCE.isEnabled()
                && PushLinkHandler.INSTANCE.isEnabled();
    }

    public final boolean isLaunchedExternally(Context context, Intent intent) {
        if (!isFeatureEnabled()) {
            return false;
        }
        ClipboardLinks clipboard = ClipboardLinks.INSTANCE;
        String clipboardUrl = clipboard.readClipboardLink(context);
        String intentUrl = clipboard.getLinkFromIntent(intent);
        // No clipboard link means no external launch; otherwise the result is true unless
        // isSameNormalizedUrl treats the two links as the same.
        if (clipboardUrl == null) {
            return false;
        }
        return !clipboard.isSameNormalizedUrl(clipboardUrl, intentUrl);
    }

    public final void registerLifecycle(ActivityPluginBinding binding) {
        binding.addOnNewIntentListener(this);
        Activity activity = binding.getActivity();
        // Lifecycle callbacks arrive only when the activity is a LifecycleOwner; otherwise only
        // the new-intent listener is added.
        if (activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
            if (lifecycle != null) {
                lifecycle.addObserver(this);
            }
        }
    }

    public final void unregisterLifecycle() {
        cancelPendingCheck();
        // Clearing the ready callback keeps PushLinkHandler from re-evaluating through this
        // observer after it detaches.
        PushLinkHandler.INSTANCE.setReadyCallback(null);
        Activity activity = getActivity();
        if (activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
            if (lifecycle != null) {
                lifecycle.removeObserver(this);
            }
        }
    }
}
