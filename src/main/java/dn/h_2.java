/*
 * Starts a suspending two-argument block at once, using a receiver and a completion continuation.
 */
package dn;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public abstract class h_2 {
    /** Creates the coroutine from block and starts it immediately. */
    public static final void a(Function2 block, Object receiver, Continuation completion) {
        Intrinsics.checkNotNullParameter(block, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        // The coroutine is created unintercepted and then wrapped by the context's
        // ContinuationInterceptor, if one is present. The resume with Unit that follows is what
        // begins running the body.
        Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
        intercepted.resumeWith(Unit.INSTANCE);
    }
}
