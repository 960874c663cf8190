package app.ads;

import java.util.HashMap;

import app.platform.AdPlatform;

import on.m_2;

import ym.s_2;

import zm.k0_2;

/**
 * 各广告平台对应的渠道 id 映射。
 */
public final class PlatformIdsProvider extends m_2 implements nn.a_2 {
    public static final PlatformIdsProvider INSTANCE = new PlatformIdsProvider();

    public PlatformIdsProvider() {
        super(0);
    }

    @Override
    public final HashMap c() {
        // The map has a single entry, so every platform other than AdPlatform.US gets no channel
        // id.
        return k0_2.k(s_2.a(AdPlatform.US, "YOUR_CHANNEL_ID"));
    }
}
