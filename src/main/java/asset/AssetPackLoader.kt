package asset

import android.content.Context

/**
 * Yields EmptyAssetLocator when the factory class or the provider class is missing, or when the
 * provider cannot be constructed.
 */
object AssetPackLoader {
    // Loads the Play asset delivery provider reflectively; falls back to an empty provider when it is unavailable.
    fun createProvider(context: Context): AssetLocator {
        return try {
            val classLoader = AssetPackLoader::class.java.classLoader
            // Only checks that the class is present. Passing false means it is not initialized.
            Class.forName("com.google.android.play.core.assetpacks.AssetPackManagerFactory", false, classLoader)
            Class.forName("asset.AssetPackLocator", true, classLoader)
                .getConstructor(Context::class.java)
                .newInstance(context) as AssetLocator
        } catch (e: LinkageError) {
            EmptyAssetLocator.INSTANCE
        } catch (e: ReflectiveOperationException) {
            EmptyAssetLocator.INSTANCE
        }
    }
}
