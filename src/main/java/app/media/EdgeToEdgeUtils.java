/*
 * Pads a view's bottom by the system window inset while keeping its own bottom padding, and can
 * apply this to new activities. registerEdgeToEdgeCallbacks registers a lifecycle listener. For
 * activity class names listed here, on API 35 or later as checked by isExcludedActivity, that
 * listener hands the activity's content view to applyBottomInset.
 */
package app.media;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import androidx.core.view.ViewCompat;

public abstract class EdgeToEdgeUtils
{
    public static final Set<String> excludedActivities = new HashSet<>(Arrays.asList(
        "com.luck.picture.lib.basic.PictureSelectorSupporterActivity",
        "com.luck.picture.lib.basic.PictureSelectorTransparentActivity"
    ));

    public static void applyBottomInsets(final View v) {
        applyBottomInset(v);
    }

    public static void applyBottomInset(final View v) {
        if (v == null) {
            return;
        }

        // Captured once, outside the listener, so each dispatch adds to the original padding
        // rather than to the last result: 16px padding plus a 48px inset gives 64px, and a later
        // 0px inset restores 16px.
        final int paddingBottom = v.getPaddingBottom();

        // Keep the original bottom padding and add the bottom window inset to it
        ViewCompat.setOnApplyWindowInsetsListener(
            v,
            (view, insets) -> {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                        sum(paddingBottom, insets.getSystemWindowInsetBottom()));
                return insets;
            }
        );
        // Triggers a dispatch so the listener runs even if insets were already delivered to this
        // view.
        ViewCompat.requestApplyInsets(v);
    }

    public static Application.ActivityLifecycleCallbacks registerEdgeToEdgeCallbacks(Application application) {
        Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                String activityName = activity.getClass().getName();
                // Continues only for listed activities on API 35 or later; every other activity
                // keeps its layout untouched.
                if (!isExcludedActivity(activityName, Build.VERSION.SDK_INT)) {
                    return;
                }

                // A null result is tolerated, since applyBottomInset returns early on null.
                View rootView = activity.findViewById(android.R.id.content);

                applyBottomInsets(rootView);
            }

            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        };

        application.registerActivityLifecycleCallbacks(callbacks);
        // Returned so the caller can unregister the same instance later.
        return callbacks;
    }

    public static int sum(int a, int b) {
        return a + b;
    }

    public static boolean isExcludedActivity(String activityName, int sdkInt) {
        return sdkInt >= Build.VERSION_CODES.VANILLA_ICE_CREAM && excludedActivities.contains(activityName);
    }
}
