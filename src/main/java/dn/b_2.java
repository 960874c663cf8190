package dn;

import nn.l_2;

public abstract class b_2 implements j_2.c_2 {
    public final l_2 a;
    public final j_2.c_2 b;

    public b_2(j_2.c_2 baseKey, l_2 safeCast) {
        on.k_2.g(baseKey, "baseKey");
        on.k_2.g(safeCast, "safeCast");
        this.a = safeCast;
        // Nested keys share the topmost base key
        this.b = baseKey instanceof b_2 ? ((b_2) baseKey).b : baseKey;
    }

    public final boolean a(j_2.c_2 key) {
        on.k_2.g(key, "key");
        // Matches either this key itself or the shared topmost base key.
        return key == this || this.b == key;
    }

    public final j_2.b_2 b(j_2.b_2 element) {
        on.k_2.g(element, "element");
        // The cast throws ClassCastException if safeCast returns something that is not an element.
        return (j_2.b_2) this.a.a(element);
    }
}
