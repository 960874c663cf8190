/*
 * AssetLocator that finds nothing: each lookup returns null after its null checks, and the one
 * shared instance holds no state.
 */
package asset;

import kotlin.jvm.internal.Intrinsics;

public final class EmptyAssetLocator implements AssetLocator {
    public static final EmptyAssetLocator INSTANCE = new EmptyAssetLocator();

    @Override
    public AssetPackFileLocation locate(String packName, String assetPath) {
        Intrinsics.checkNotNullParameter(packName, "packName");
        Intrinsics.checkNotNullParameter(assetPath, "assetPath");
        return null;
    }
}
