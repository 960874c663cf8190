/*
 * Decides whether an ad platform may be used and which channel id it gets. Three lazy values, each
 * computed once on first read and then cached, record whether each SDK family's marker class is
 * absent and hold the platform-to-id map. getChannelId rejects a platform whose SDK family is
 * missing before it looks the platform up.
 */
package app.ads;

import java.util.HashMap;

import app.platform.AdPlatform;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * 广告平台可用性的“门禁”检查：判断某个平台当前环境是否具备可用能力。
 */
public final class AdPlatformGate {
    public static final AdPlatformGate INSTANCE = new AdPlatformGate();
    public static final Lazy gdtSdkMissing = LazyKt.lazy(GdtSdkChecker.INSTANCE);
    public static final Lazy globalAdSdkMissing = LazyKt.lazy(GlobalAdSdkChecker.INSTANCE);
    public static final Lazy platformIds = LazyKt.lazy(PlatformIdsProvider.INSTANCE);

    /**
     * 平台与渠道 id 的映射表。
     */
    public final HashMap getPlatformIds() {
        return (HashMap) platformIds.getValue();
    }

    public final boolean isGlobalAdSdkMissing() {
        return ((Boolean) globalAdSdkMissing.getValue()).booleanValue();
    }

    public final boolean isGdtSdkMissing() {
        return ((Boolean) gdtSdkMissing.getValue()).booleanValue();
    }

    /**
     * 根据平台可用性返回对应的渠道 id，不可用时为 null。
     */
    public final String getChannelId(AdPlatform platform) {
        Intrinsics.checkNotNullParameter(platform, "platform");
        if (!platform.isGlobal() && isGdtSdkMissing()) {
            return null;
        }
        if (platform.isGlobal() && isGlobalAdSdkMissing()) {
            return null;
        }
        // Platforms without an entry in the map, which holds only US, also get null.
        return (String) getPlatformIds().get(platform);
    }
}
