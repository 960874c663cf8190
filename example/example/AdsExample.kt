package example

import ad.reward.RewardAdLoader
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import app.platform.AdPlatform
import splash.SplashManager

/**
 * What a host app writes for ads: its splash Activity, whose SplashManager shows the splash ad and
 * then opens the app's main page (HostActivity), and a rewarded ad before a reward.
 */
class SplashActivity : AppCompatActivity() {
    lateinit var splash: SplashManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = FrameLayout(this)
        setContentView(root)
        splash = object : SplashManager(this@SplashActivity, true) {
            override fun testAdChannel(): AdPlatform? = null
            override fun skipFirstSplashAd() = false
            override fun isAllAdsMode() = false
            override fun shouldShowInfo() = true
            override val topOffset = 0
            override fun openSplashUrl(url: String?) = open(url ?: "")
            override fun openClickUrl(url: String) = open(url)
            override fun closeSplash() = startActivity(Intent(this@SplashActivity, HostActivity::class.java))
        }
        splash.bindViews(root)
        splash.requestSplashAd()
    }

    private fun open(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

object RewardExample {
    /** Plays a rewarded ad of adKey; rewarded tells whether the user earned the reward. */
    fun watch(activity: ComponentActivity, adKey: String, rewarded: (Boolean) -> Unit) =
        RewardAdLoader().requestAds(activity, adKey, rewarded)
}
