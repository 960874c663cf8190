/*
 * Answers AssetLocator lookups through the Play asset pack manager and converts each location it
 * reports into an AssetPackFileLocation holding the file, offset and size.
 */
package asset;

import android.content.Context;

import com.google.android.play.core.assetpacks.AssetLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class AssetPackLocator implements AssetLocator {
    public final AssetPackManager assetPackManager;

    public AssetPackLocator(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The manager is obtained for the application context, and the passed context itself is
        // not stored by this class, so an Activity can be passed here.
        AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(context.getApplicationContext());
        Intrinsics.checkNotNullExpressionValue(assetPackManager, "getInstance(...)");
        this.assetPackManager = assetPackManager;
    }

    @Override
    public AssetPackFileLocation locate(String packName, String assetPath) {
        Intrinsics.checkNotNullParameter(packName, "packName");
        Intrinsics.checkNotNullParameter(assetPath, "assetPath");
        AssetLocation assetLocation = this.assetPackManager.getAssetLocation(packName, assetPath);
        // An unknown pack or asset is passed on to the caller as null instead of as a location
        // object.
        if (assetLocation == null) {
            return null;
        }
        return new AssetPackFileLocation(new File(assetLocation.path()), assetLocation.offset(), assetLocation.size());
    }
}
