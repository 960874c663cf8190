/*
 * Reports true when a fixed marker class cannot be loaded, and logs that no global ad SDK is
 * present; otherwise it reports false. When read through AdPlatformGate's lazy value, the check
 * and its log run once.
 */
package app.ads;

import app.upload.AppLogger;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * 检测海外广告 SDK（AdMob）是否存在。
 */
public final class GlobalAdSdkChecker extends Lambda implements Function0 {
    public static final GlobalAdSdkChecker INSTANCE = new GlobalAdSdkChecker();

    public GlobalAdSdkChecker() {
        super(0);
    }

    @Override
    public final Boolean invoke() {
        try {
            Class.forName("com.dorrerix.adglobal.admob.GoogleAd");
            return false;
        } catch (ClassNotFoundException e) {
            AppLogger.INSTANCE.log("no global ad sdk", true);
            return true;
        }
    }
}
