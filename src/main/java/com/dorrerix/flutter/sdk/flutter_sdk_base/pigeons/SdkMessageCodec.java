package com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import km.n_2;

/** 通用 MessageCodec */
public class SdkMessageCodec extends n_2 {
    /**
     * One shared instance. Both overrides only call super, so encoding matches its base class
     * exactly.
     */
    public static final SdkMessageCodec INSTANCE = new SdkMessageCodec();

    @Override
    public Object g(byte type, ByteBuffer buffer) {
        return super.g(type, buffer);
    }

    @Override
    public void p(ByteArrayOutputStream stream, Object value) {
        super.p(stream, value);
    }
}
