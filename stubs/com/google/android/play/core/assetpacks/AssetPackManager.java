// Stand-in for Play Asset Delivery's AssetPackManager: finds an asset of a pack on disk.
package com.google.android.play.core.assetpacks;

import android.content.Context;
import java.io.File;

public final class AssetPackManager {
    private final File root;

    AssetPackManager(Context context) {
        root = new File(context.getFilesDir(), "assetpacks");
    }

    /** Where assetPath of packName lies, or null when the pack or the asset is not there. */
    public AssetLocation getAssetLocation(String packName, String assetPath) {
        File file = new File(new File(new File(root, packName), "assets"), assetPath);
        return file.isFile() ? new AssetLocation(file.getAbsolutePath(), 0, file.length()) : null;
    }
}
