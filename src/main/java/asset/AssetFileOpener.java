/*
 * Opens a Flutter asset as an AssetFileDescriptor. The path is first rewritten to its density
 * folder, then mapped through the Flutter loader to the key of the packaged asset, and that key is
 * opened through the context's AssetManager. One shared instance, holding no state, serves every
 * caller.
 */
package asset;

import kotlin.text.StringsKt;
import android.content.Context;
import android.content.res.AssetFileDescriptor;


import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;
import io.flutter.FlutterInjector;

public final class AssetFileOpener {
    public static final AssetFileOpener INSTANCE = new AssetFileOpener();

    public final AssetFileDescriptor openAssetFd(Context context, String filePath) throws IOException {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        // The density rewrite must come first because the key is built from the rewritten path;
        // for example "assets/image/a.png" is looked up as "assets/image/2.0x/a.png".
        String lookupKey = FlutterInjector.instance().flutterLoader().getLookupKeyForAsset(resolveDensityPath(filePath));
        Intrinsics.checkNotNullExpressionValue(lookupKey, "getLookupKeyForAsset(...)");
        AssetFileDescriptor openFd = context.getAssets().openFd(lookupKey);
        Intrinsics.checkNotNullExpressionValue(openFd, "openFd(...)");
        return openFd;
    }

    // Image assets are read from their 2.0x variant
    public final String resolveDensityPath(String filePath) {
        if (!StringsKt.startsWith(filePath, "assets/image/", false)) {
            return filePath;
        }
        return StringsKt.replace(filePath, "assets/image/", "assets/image/2.0x/", false);
    }
}
