package app.ads;

import on.m_2;

/**
 * 检测广点通（GDT）SDK 是否存在。
 */
public final class GdtSdkChecker extends m_2 implements nn.a_2 {
    public static final GdtSdkChecker INSTANCE = new GdtSdkChecker();

    public GdtSdkChecker() {
        super(0);
    }

    @Override
    public final Boolean c() {
        try {
            // True means the provider class could not be loaded. Unlike the global checker,
            // nothing is logged.
            Class.forName("com.dorrerix.adplatform.providers.GDTFileProvider");
            return false;
        } catch (ClassNotFoundException e) {
            return true;
        }
    }
}
