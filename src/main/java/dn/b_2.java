/*
 * Context key for a subtype of elements. It stores a base key, flattened so that a chain of b_2
 * keys resolves to the first key that is not a b_2. It also stores a function that converts an
 * element to the subtype.
 */
package dn;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class b_2 implements CoroutineContext.Key {
    public final Function1 a;
    public final CoroutineContext.Key b;

    public b_2(CoroutineContext.Key baseKey, Function1 safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.a = safeCast;
        // Nested keys share the topmost base key
        this.b = baseKey instanceof b_2 ? ((b_2) baseKey).b : baseKey;
    }

    /**
     * Matches either this key itself or the flattened base key, so elements keyed by the base key
     * also qualify.
     */
    public final boolean a(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return key == this || this.b == key;
    }

    /**
     * The result of the stored function is cast to Element, so a null result passes through as
     * null.
     */
    public final CoroutineContext.Element b(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return (CoroutineContext.Element) this.a.invoke(element);
    }
}
