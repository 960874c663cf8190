package thread;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs task on the main thread: at once when already there, else posted. */
    public static void post(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            HANDLER.post(task);
        }
    }
}
