package com.dorrerix.base.utils.moshi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import com.squareup.moshi.JsonQualifier;

/**
 * Runtime retention lets the fallback constant name be read reflectively while the program runs.
 */
@Retention(RetentionPolicy.RUNTIME)
@JsonQualifier
public @interface FallbackEnum {
    /** Name of the enum constant to fall back to. */
    String value();
}
