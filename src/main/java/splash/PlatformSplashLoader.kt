package splash

import adsdk.AdSdk
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import app.platform.AdPlatform
import com.dorrerix.base.ad.SplashAdListener

/**
 * Loads one platform's splash ad for posId into container through its SDK; the SDK's show,
 * dismiss and failure go to listener's onAdSuccess, onAdFinished and onError.
 */
class PlatformSplashLoader(
    private val activity: AppCompatActivity,
    private val posId: String,
    private val container: RelativeLayout,
    private val listener: SplashAdListener,
) {
    fun loadGdt() = load(AdPlatform.GDT)

    fun loadTt() = load(AdPlatform.TT)

    fun loadAdMob() = load(AdPlatform.AdMob)

    fun loadPag() = load(AdPlatform.PAG)

    private fun load(platform: AdPlatform) {
        AdSdk.showSplash(activity, platform.value, posId, container, listener::onAdSuccess, listener::onAdFinished, listener::onError)
    }
}
