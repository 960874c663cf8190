/*
 * Stateless coroutine context holding no elements, shared through the single instance a. Because
 * it has no state, the identity equals inherited from Object and a constant hash are enough.
 */
package dn;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * Empty context: combining returns the other context, lookups return null, removal returns itself,
 * and fold returns initial without calling operation.
 */
public final class k_2 implements CoroutineContext, Serializable {
    private static final long serialVersionUID = 0;
    public static final k_2 a = new k_2();

    // Keeps the singleton on deserialization
    private final Object readResolve() {
        return a;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        return initial;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Returning the argument makes this context an identity for plus: a.plus(ctx) is ctx
        // itself, and no combined context is allocated.
        return context;
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        // Constant hash, consistent with the identity-based equals inherited from Object.
        return 0;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
