/*
 * A StandardMessageCodec whose overrides only delegate to the superclass, so it encodes and
 * decodes the same standard types. INSTANCE is one shared copy.
 */
package com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import io.flutter.plugin.common.StandardMessageCodec;

/** 通用 MessageCodec */
public class SdkMessageCodec extends StandardMessageCodec {
    public static final SdkMessageCodec INSTANCE = new SdkMessageCodec();

    @Override
    public Object readValueOfType(byte type, ByteBuffer buffer) {
        return super.readValueOfType(type, buffer);
    }

    @Override
    public void writeValue(ByteArrayOutputStream stream, Object value) {
        super.writeValue(stream, value);
    }
}
