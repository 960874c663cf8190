// Stand-in for the ad SDKs (GDT, Pangle TT and PAG, AdMob): ad services, which are not rebuilt.
// Any unit id fills except a blank one. A splash ad is a placeholder in its container that closes
// when tapped or after five seconds; a rewarded ad counts as watched once it has played.
package adsdk

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

object AdSdk {
    private val main = Handler(Looper.getMainLooper())

    fun showSplash(activity: Activity, platform: String, unitId: String, container: ViewGroup,
                   onShow: () -> Unit, onDismiss: () -> Unit, onError: (Int, String) -> Unit) {
        if (unitId.isBlank()) return noFill(platform, onError)
        val ad = TextView(activity).apply {
            text = "AD $platform"
            gravity = Gravity.CENTER
            textSize = 32f
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(0x1E, 0x5A, 0xA8))
        }
        var open = true
        val close = Runnable {
            if (open) {
                open = false
                container.removeView(ad)
                onDismiss()
            }
        }
        ad.setOnClickListener { close.run() }
        main.post {
            container.addView(ad, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            onShow()
            main.postDelayed(close, 5_000)
        }
    }

    fun showReward(activity: Activity, platform: String, unitId: String, onReward: () -> Unit, onError: (Int, String) -> Unit) {
        if (unitId.isBlank()) return noFill(platform, onError)
        main.postDelayed(onReward, 1_000)
    }

    private fun noFill(platform: String, onError: (Int, String) -> Unit) {
        main.post { onError(5004, "$platform: no ad for this unit") }
    }
}
