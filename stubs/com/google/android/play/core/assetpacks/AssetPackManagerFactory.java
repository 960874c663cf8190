// Stand-in for Play Asset Delivery (not served): packs are folders on disk,
// <filesDir>/assetpacks/<pack>/assets/<path>, as delivered packs lie in the app's storage.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class AssetPackManagerFactory {
    public static AssetPackManager getInstance(Context context) {
        return new AssetPackManager(context);
    }
}
