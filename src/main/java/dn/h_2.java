package dn;

import nn.p_2;

import ym.n_2;
import ym.v_2;

public abstract class h_2 {
    /** Creates the coroutine from block and starts it immediately. */
    public static final void a(p_2 block, Object receiver, f_2 completion) {
        on.k_2.g(block, "<this>");
        on.k_2.g(completion, "completion");
        f_2 intercepted = en.b_2.c(en.b_2.a(block, receiver, completion));
        intercepted.f(n_2.b(v_2.a));
    }
}
