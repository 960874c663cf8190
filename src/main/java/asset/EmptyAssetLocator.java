package asset;

import on.k_2;

/**
 * Locator that never finds anything: every call returns null after the argument checks.
 */
public final class EmptyAssetLocator implements AssetLocator {
    public static final EmptyAssetLocator INSTANCE = new EmptyAssetLocator();

    @Override
    public AssetPackFileLocation locate(String packName, String assetPath) {
        k_2.g(packName, "packName");
        k_2.g(assetPath, "assetPath");
        return null;
    }
}
