package asset;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import iq.w_2;
import iq.y_2;

import java.io.IOException;

import on.k_2;

public final class AssetFileOpener {
    public static final AssetFileOpener INSTANCE = new AssetFileOpener();

    public final AssetFileDescriptor openAssetFd(Context context, String filePath) throws IOException {
        k_2.g(context, "context");
        k_2.g(filePath, "filePath");
        // The density rewrite runs before the key lookup, so image paths are opened under their
        // 2.0x key.
        String lookupKey = yl.a_2.e().c().i(resolveDensityPath(filePath));
        k_2.f(lookupKey, "getLookupKeyForAsset(...)");
        // AssetManager.openFd throws an IOException when the key names no openable asset, and it
        // propagates to the caller.
        AssetFileDescriptor openFd = context.getAssets().openFd(lookupKey);
        k_2.f(openFd, "openFd(...)");
        return openFd;
    }

    // Image assets are read from their 2.0x variant
    public final String resolveDensityPath(String filePath) {
        if (!y_2.G(filePath, "assets/image/", false, 2, null)) {
            // When the check fails, the path is returned as given.
            return filePath;
        }
        return w_2.z(filePath, "assets/image/", "assets/image/2.0x/", false, 4, null);
    }
}
