/*
 * Base class for a coroutine context element that stores its key at construction and returns it
 * from getKey. fold, plus, get and minusKey all delegate to the standard CoroutineContext.Element
 * defaults, so a subclass only has to supply the key.
 */
package dn;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public abstract class a_2 implements CoroutineContext.Element {
    public final CoroutineContext.Key a;

    public a_2(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.a = key;
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }

    /**
     * The default get returns this element when the key matches its own key, and null otherwise.
     */
    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext.Key getKey() {
        return this.a;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }
}
