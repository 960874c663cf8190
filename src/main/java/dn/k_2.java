package dn;

import java.io.Serializable;

import nn.p_2;

/**
 * Empty context: combining returns the other context, lookups return null, removal returns itself,
 * and J returns initial without calling operation.
 */
public final class k_2 implements j_2, Serializable {
    private static final long serialVersionUID = 0;
    public static final k_2 a = new k_2();

    // Keeps the singleton on deserialization
    private final Object readResolve() {
        return a;
    }

    @Override
    public Object J(Object initial, p_2 operation) {
        on.k_2.g(operation, "operation");
        return initial;
    }

    @Override
    public j_2 S(j_2 context) {
        on.k_2.g(context, "context");
        return context;
    }

    @Override
    public j_2.b_2 a(j_2.c_2 key) {
        on.k_2.g(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        // There is only one instance, so a constant hash is consistent with identity equality.
        return 0;
    }

    @Override
    public j_2 s(j_2.c_2 key) {
        on.k_2.g(key, "key");
        return this;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
