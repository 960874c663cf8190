/*
 * Robolectric tests that drive the host app's SplashActivity and RewardExample against
 * host.server. Its splash, thirdSplashes and adUnits maps feed the ad responses. Its adReports and
 * received lists record what the app sent. Each test first accepts privacy. Afterwards it removes
 * the GDT and TT position ids, because the gate is a shared singleton.
 */
package ads

import admodel.AdReportEvent
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import app.ads.AdPlatformGate
import app.bridge.ApiTest
import app.platform.AdPlatform
import app.privacy.DeviceSecurity
import com.dorrerix.ad.R
import example.HostActivity
import example.RewardExample
import example.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Ads as the host app shows them: its splash Activity and a rewarded ad, on the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AdsTest : ApiTest() {
    private val gate = AdPlatformGate.INSTANCE

    @Before
    fun agree() = DeviceSecurity.acceptPrivacy()

    /**
     * Ids that a test sets would otherwise stay in the singleton gate and affect later tests.
     */
    @After
    fun clearIds() {
        gate.platformIds.remove(AdPlatform.GDT)
        gate.platformIds.remove(AdPlatform.TT)
    }

    /**
     * One splash item as the server returns it. imageUrl points at host.server's image path,
     * clickUrl at a page per adId, and the duration of 3000 shows on the skip label as 3S.
     */
    private fun item(id: Int, adId: String, color: String, showable: Boolean = true) = mapOf("id" to id, "adId" to adId, "adSlot" to "launch",
        "imageUrl" to "${host.server.url}/base/ad/image/$color.png", "clickUrl" to "https://shop.example/$adId", "duration" to 3000, "isShowable" to showable)

    /**
     * A report matches when its action field equals the event's code.
     */
    private fun reported(event: AdReportEvent) = until { host.server.adReports.any { it.optInt("action") == event.code } }

    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    @Test
    fun theSplashShowsTheServersImageReportsItsClickAndClosesOnSkip() {
        // One showable item with id 7 and adId a1. The SUCCESS report carries a1 under adPlatform,
        // 7 under adId, an empty adSlot and launch under adTitle.
        host.server.splash["splashes"] = listOf(item(7, "a1", "1E5AA8"))
        val page = splash()
        assertTrue(reported(AdReportEvent.SUCCESS))
        val report = host.server.adReports[0]
        assertEquals(listOf("a1", "7", "", "launch"), listOf("adPlatform", "adId", "adSlot", "adTitle").map { report.optString(it) })
        // The splash request must carry a non-empty size param.
        assertTrue(host.server.received.any { it.path == "/base/ad/splash" && it.params.optString("size").isNotEmpty() })
        val image = page.findViewById<ImageView>(R.id.splash_image)!!
        assertTrue(image.isShown && image.drawable != null)
        host.idle(0)
        assertEquals("跳过 3S", page.findViewById<TextView>(R.id.tv_skip)!!.text.toString())

        // A click on the image reports CLICK and starts an Activity whose data is the item's
        // clickUrl.
        image.performClick()
        assertTrue(reported(AdReportEvent.CLICK))
        assertEquals("https://shop.example/a1", shadowOf(app).nextStartedActivity.dataString)
        // Skipping reports CLOSE and finishes the splash, and HostActivity is started next.
        page.findViewById<TextView>(R.id.tv_skip)!!.performClick()
        assertTrue(reported(AdReportEvent.CLOSE))
        assertTrue(page.isFinishing)
        host.idle(0)
        assertTrue(host.startedActivities.any { it.get() is HostActivity })
    }

    @Test
    fun withoutImagesThePlatformsAreTriedInOrderAndAFailedOneGivesWayToTheNext() {
        // US has a configured channel id and GDT has none; neither SDK is reported missing.
        assertEquals("YOUR_CHANNEL_ID", gate.getChannelId(AdPlatform.US))
        assertNull(gate.getChannelId(AdPlatform.GDT))
        assertFalse(gate.isGdtSdkMissing || gate.isGlobalAdSdkMissing)
        // The platforms are configured as admob, gdt, tt. GDT gets a blank position id and TT a
        // real one, so the splash ends up showing tt's view and reporting tt on CLOSE.
        gate.platformIds[AdPlatform.GDT] = " "
        gate.platformIds[AdPlatform.TT] = "pos-tt"
        host.server.splash["adPlatformConfigs"] = listOf(mapOf("name" to "admob"), mapOf("name" to "gdt"), mapOf("name" to "tt"))
        val page = splash()
        // With no image items, the countdown starts at 5S.
        assertTrue(until { page.findViewById<TextView>(R.id.tv_skip)!!.text.toString() == "跳过 5S" })
        val container = page.findViewById<android.view.ViewGroup>(R.id.rl_container)!!
        assertEquals("AD tt", (container.getChildAt(0) as TextView).text.toString())
        page.findViewById<TextView>(R.id.tv_skip)!!.performClick()
        assertTrue(reported(AdReportEvent.CLOSE))
        assertEquals("tt", host.server.adReports.last().optString("adPlatform"))
        assertTrue(page.isFinishing)
    }

    @Test
    fun theAppsOwnPlatformShowsOnlyAShowableItemOfItsList() {
        host.server.splash["adPlatformConfigs"] = listOf(mapOf("name" to "us"))
        // Item 1 is not showable, so the single SUCCESS report is for id 2.
        host.server.thirdSplashes += listOf(item(1, "hidden", "A81E1E", showable = false), item(2, "t1", "1EA85A"))
        splash()
        assertTrue(reported(AdReportEvent.SUCCESS))
        assertEquals("2", host.server.adReports.single().optString("adId"))
    }

    @Test
    fun aRewardedAdTriesEachUnitUntilOnePlays() {
        // For coins, unit 1 has an empty unitId, so unit 2 on admob plays and gives true. none has
        // only an empty-unitId unit and unknown has no units, so both give false.
        host.server.adUnits["coins"] = listOf(mapOf("id" to "1", "adSlot" to "coins", "unitId" to "", "adPlatform" to "pag"),
            mapOf("id" to "2", "adSlot" to "coins", "unitId" to "u2", "adPlatform" to "admob"))
        host.server.adUnits["none"] = listOf(mapOf("id" to "3", "adSlot" to "none", "unitId" to "", "adPlatform" to "gdt"))
        val results = mutableMapOf<String, Boolean>()
        for (key in listOf("coins", "none", "unknown")) RewardExample.watch(host.activity, key) { results[key] = it }
        assertTrue(until { results.size == 3 })
        assertEquals(mapOf("coins" to true, "none" to false, "unknown" to false), results)
    }
}
