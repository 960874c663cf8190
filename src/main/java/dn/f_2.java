/*
 * Continuation contract that exposes a coroutine context and accepts a resume result.
 */
package dn;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public interface f_2 extends Continuation {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
