/*
 * Shows short toasts on the main thread, dropping a repeat of the last message within one second.
 * The static time and message fields are shared by every call.
 */
package app.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import common.ContextHolder;

import thread.MainThread;

public abstract class ToastHelper {

    public static long lastToastTime = 0;
    public static String lastMessage;

    public static String rememberMessage(String text) {
        lastMessage = text;
        return text;
    }

    /**
     * Returns true within 1000 ms of the last recorded time; otherwise it records now. E.g. a text
     * shown at 0 ms is dropped at 500 ms, a different text still shows then, and the first shows
     * again at 1200 ms.
     */
    public static boolean isThrottled() {
        long now = System.currentTimeMillis();
        if (now - lastToastTime < 1000) {   // 1 secondes 节流
            return true;
        }
        lastToastTime = now;
        return false;
    }

    public static void showToast(Context context, String message) {

        if (isThrottled() && TextUtils.equals(message, lastMessage)) {
            return;
        }

        // Prefers the context held by ContextHolder, falling back to the caller's application
        // context.
        Context safeContext = ContextHolder.getInstance().getContext();
        if (safeContext == null) {
            safeContext = context.getApplicationContext();
        }
        if (MainThread.isMainThread()) {
            Toast.makeText(safeContext, message, Toast.LENGTH_SHORT).show();
            lastMessage = message;
        } else {
            // Off the main thread the toast is posted, and the context is looked up again when it
            // runs.
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    Context current = ContextHolder.getInstance().getContext();
                    if (current == null) {
                        current = context.getApplicationContext();
                    }
                    Toast.makeText(current, message, Toast.LENGTH_SHORT).show();
                    rememberMessage(message);
                }
            });
        }
    }
}
