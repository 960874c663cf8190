/*
 * Builds the platform-to-channel-id map, which has a single entry for AdPlatform.US. Each invoke
 * returns a new mutable HashMap, but AdPlatformGate's lazy holder keeps and shares the first one.
 */
package app.ads;

import java.util.HashMap;

import app.platform.AdPlatform;

import kotlin.jvm.internal.Lambda;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;

/**
 * 各广告平台对应的渠道 id 映射。
 */
public final class PlatformIdsProvider extends Lambda implements Function0 {
    public static final PlatformIdsProvider INSTANCE = new PlatformIdsProvider();

    public PlatformIdsProvider() {
        super(0);
    }

    @Override
    public final HashMap invoke() {
        return MapsKt.hashMapOf(TuplesKt.to(AdPlatform.US, "YOUR_CHANNEL_ID"));
    }
}
