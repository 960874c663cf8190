package dn;

public interface f_2 {
    j_2 getContext();

    void f(Object result);
}
