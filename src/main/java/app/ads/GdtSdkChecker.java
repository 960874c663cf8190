/*
 * Reports true when a fixed marker class of the non-global ad SDK cannot be loaded and false when
 * it can; AdPlatformGate caches this answer lazily.
 */
package app.ads;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

/**
 * 检测广点通（GDT）SDK 是否存在。
 */
public final class GdtSdkChecker extends Lambda implements Function0 {
    public static final GdtSdkChecker INSTANCE = new GdtSdkChecker();

    public GdtSdkChecker() {
        super(0);
    }

    @Override
    public final Boolean invoke() {
        try {
            Class.forName("com.dorrerix.adplatform.providers.GDTFileProvider");
            return false;
        } catch (ClassNotFoundException e) {
            return true;
        }
    }
}
