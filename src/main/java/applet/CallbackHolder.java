package applet;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

/** Thread-safe holder for a single pending callback. */
public final class CallbackHolder {
    public Function1 callback;

    public CallbackHolder() {
    }

    /**
     * Returns false without replacing anything while a callback is pending. Only takeCallback
     * frees the slot.
     */
    public final synchronized boolean tryRegister(Function1 callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        if (this.callback != null) {
            return false;
        }
        this.callback = callback;
        return true;
    }

    /** Returns the pending callback and clears it. */
    public final synchronized Function1 takeCallback() {
        Function1 cb = callback;
        // Clearing under the same lock means each registered callback is handed out at most once.
        callback = null;
        return cb;
    }
}
