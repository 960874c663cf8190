/*
 * Zero-argument callback with one shared instance. Invoking it fails the pending permission
 * request through PermissionUtil.cancelRequest on the singleton, then returns Unit.
 */
package app.permission;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CancelCallback extends Lambda implements Function0 {
    public static final CancelCallback INSTANCE = new CancelCallback();

    public CancelCallback() {
        super(0);
    }


    @Override
    public Object invoke() {
        runCancel();
        return Unit.INSTANCE;
    }

    public final void runCancel() {
        PermissionUtil.cancelRequest(PermissionUtil.INSTANCE);
    }
}
