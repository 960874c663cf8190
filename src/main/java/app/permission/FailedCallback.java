/*
 * Zero-argument callback bound to a given PermissionUtil receiver. Invoking it calls cancelRequest
 * on that receiver, which fails the pending request and runs its failure callback.
 */
package app.permission;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class FailedCallback extends FunctionReferenceImpl implements Function0 {
    public FailedCallback(Object obj) {
        super(0, obj, PermissionUtil.class, "failedPermission", "failedPermission()V", 0);
    }

    @Override
    public Object invoke() {
        onFailed();
        return Unit.INSTANCE;
    }

    public final void onFailed() {
        PermissionUtil.cancelRequest((PermissionUtil) this.receiver);
    }
}
