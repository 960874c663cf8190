package com.dorrerix.base.utils.moshi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import zh.j_2;

/**
 * Runtime retention lets the fallback constant name be read reflectively while the program runs.
 */
@Retention(RetentionPolicy.RUNTIME)
@j_2
public @interface FallbackEnum {
    /** Name of the enum constant to fall back to. */
    String value();
}
