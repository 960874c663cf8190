package applet;

import nn.l_2;

import on.k_2;

/** Thread-safe holder for a single pending callback. */
public final class CallbackHolder {
    public l_2 callback;

    public CallbackHolder() {
    }

    /**
     * Returns false without replacing anything while a callback is pending. Only takeCallback
     * frees the slot.
     */
    public final synchronized boolean tryRegister(l_2 callback) {
        k_2.g(callback, "callback");
        if (this.callback != null) {
            return false;
        }
        this.callback = callback;
        return true;
    }

    /** Returns the pending callback and clears it. */
    public final synchronized l_2 takeCallback() {
        l_2 cb = callback;
        // Clearing under the same lock means each registered callback is handed out at most once.
        callback = null;
        return cb;
    }
}
