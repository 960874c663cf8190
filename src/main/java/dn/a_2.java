package dn;

import nn.p_2;

/**
 * Base element that stores only its key. All other operations delegate to the shared default
 * implementations.
 */
public abstract class a_2 implements j_2.b_2 {
    public final j_2.c_2 a;

    public a_2(j_2.c_2 key) {
        on.k_2.g(key, "key");
        this.a = key;
    }

    @Override
    public Object J(Object initial, p_2 operation) {
        return j_2.b_2.a_2.a(this, initial, operation);
    }

    @Override
    public j_2 S(j_2 context) {
        return j_2.b_2.a_2.d(this, context);
    }

    @Override
    public j_2.b_2 a(j_2.c_2 key) {
        return j_2.b_2.a_2.b(this, key);
    }

    @Override
    public j_2.c_2 getKey() {
        return this.a;
    }

    @Override
    public j_2 s(j_2.c_2 key) {
        return j_2.b_2.a_2.c(this, key);
    }
}
