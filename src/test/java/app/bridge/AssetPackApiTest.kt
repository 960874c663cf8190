/*
 * Checks that ResourceApi resolves an asset of an asset pack to its file under
 * filesDir/assetpacks/<pack>/assets, and answers null when that file does not exist.
 */
package app.bridge

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** ResourceApi → AssetPackCache → AssetPackLoader → AssetPackLocator and the asset-pack stand-in. */
@RunWith(RobolectricTestRunner::class)
class AssetPackApiTest : ApiTest() {
    @Test
    fun anAssetOfADeliveredPackIsFoundOnDisk() {
        // The file is written before the lookup, so its path is returned only because it exists on
        // disk.
        val asset = File(app.filesDir, "assetpacks/voices/assets/en/a.ogg").apply { parentFile!!.mkdirs(); writeText("ogg") }
        assertEquals(asset.absolutePath, value("ResourceApi", "getAssetPackFilePath", "voices", "en/a.ogg"))
        assertEquals(null, value("ResourceApi", "getAssetPackFilePath", "voices", "en/missing.ogg"))
    }
}
