package ad.reward

import adsdk.AdSdk
import androidx.activity.ComponentActivity
import app.upload.AppLogger
import com.dorrerix.base.ad.RewardAdListener

/**
 * One rewarded ad unit: execute loads and plays it on the named platform's SDK; the reward and a
 * failure go to listener. logUnitId and logAdUnitId name the unit in the app log.
 */
class AdRequest(
    private val activity: ComponentActivity,
    private val adUnitId: String,
    private val logUnitId: String,
    private val logAdUnitId: String,
    private val listener: RewardAdListener,
) {
    fun execute(adPlatform: String) {
        AppLogger.log("AdRequest execute: platform=$adPlatform, slot=$logUnitId, id=$logAdUnitId", true)
        AdSdk.showReward(activity, adPlatform, adUnitId, listener::onReward, listener::onError)
    }
}
