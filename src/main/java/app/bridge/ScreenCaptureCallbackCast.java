/*
 * Casts an object to Activity.ScreenCaptureCallback, and throws ClassCastException for anything
 * else.
 */
package app.bridge;

import android.app.Activity;

public abstract class ScreenCaptureCallbackCast {
    public static Activity.ScreenCaptureCallback asScreenCaptureCallback(Object obj) {
        return (Activity.ScreenCaptureCallback) obj;
    }
}
