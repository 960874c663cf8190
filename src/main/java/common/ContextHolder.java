/*
 * Process-wide singleton for the application context; getContext returns null until setContext has
 * run.
 */
package common;

import android.content.Context;

/** Holds the application context, set when the Application starts. */
public final class ContextHolder {
    private static final ContextHolder INSTANCE = new ContextHolder();
    private volatile Context context;

    public static ContextHolder getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        // Keeps the application context, so no Activity is held; a null argument throws
        // NullPointerException.
        this.context = context.getApplicationContext();
    }
}
