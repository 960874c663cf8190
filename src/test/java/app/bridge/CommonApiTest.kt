/*
 * Checks CommonApi's privacy consent and SDK start, its rating and store dialogs, and the intents
 * that market, app and browser jumps start, as read from Robolectric's record of started
 * activities. Dialog buttons are clicked by their label through host.run.
 */
package app.bridge

import android.content.Intent
import android.content.pm.PackageInfo
import app.crash.CrashReporter
import app.prefs.AppSettings
import app.privacy.DeviceSecurity
import com.dorrerix.flutter.sdk.flutter_sdk_base.DorrerixFlutterApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** CommonApi → NativeUtilsHandler, the market helpers and FileSharer; the started intents and dialogs. */
@RunWith(RobolectricTestRunner::class)
class CommonApiTest : ApiTest() {
    /**
     * nextStartedActivity removes the intent it returns, so each call reads the next activity that
     * was started.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    /**
     * Registers a bare PackageInfo so the package counts as installed.
     */
    private fun install(packageName: String) =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { this.packageName = packageName })

    @Test
    fun agreeingToPrivacyStartsTheSdks() {
        // showPrivacy answers false before agreePrivacy and true after it.
        assertEquals(false, value("CommonApi", "showPrivacy"))
        call("CommonApi", "agreePrivacy")
        assertEquals(true, value("CommonApi", "showPrivacy"))
        // agreePrivacy initialises the crash reporter and fills in the device id.
        assertTrue(CrashReporter.instance.isInitialized() && AppSettings.getDeviceId().isNotEmpty())
    }

    @Test
    fun aLaunchAfterThePrivacyWasAgreedStartsTheSdks() {
        assertEquals("", AppSettings.getDeviceId())
        DeviceSecurity.acceptPrivacy()
        (app as DorrerixFlutterApplication).onCreate()
        assertTrue(AppSettings.getDeviceId().isNotEmpty())
    }

    @Test
    fun theRatingDialogLeadsToTheStorePage() {
        call("CommonApi", "showGoodComment")
        host.run(listOf("click 没问题"))
        host.idle(0)
        assertEquals("market://details?id=${app.packageName}", started().dataString)
    }

    @Test
    fun onTheXiaomiChannelTheStoreLinkIsSignedByTheBackEnd() {
        // With the store channel set and its market app installed, jumpToMarket fetches a signed
        // link from the test server.
        AppSettings.instance.putValue("key_channel", "xiaomi")
        install("com.xiaomi.market")
        call("CommonApi", "jumpToMarket", "com.other.app")
        // The signed link arrives asynchronously, so the test waits until an activity has been
        // started.
        until { shadowOf(app).peekNextStartedActivity() != null }
        val link = started().dataString!!
        assertTrue(link.startsWith("mimarket://details?id=com.other.app&senderPackageName=${app.packageName}"))
        assertTrue(link.contains("&sign="))
        // Without the back end there is no signed link: nothing opens, and nothing crashes.
        val crashes = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // The thread's handler is swapped to collect any uncaught throwable during the failed
        // request, and it is restored afterwards.
        thread.setUncaughtExceptionHandler { _, e -> crashes += e }
        host.server.stop()
        call("CommonApi", "jumpToMarket", "com.other.app")
        host.idle(500)
        thread.uncaughtExceptionHandler = handler
        assertEquals(null, shadowOf(app).peekNextStartedActivity())
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun jumpToAppOpensAnInstalledAppOrItsStorePage() {
        call("CommonApi", "jumpToApp", "com.absent.app")
        // For an app that is not installed, a dialog is shown first; clicking its 确定 button opens
        // the store page.
        host.run(listOf("click 确定"))
        host.idle(0)
        assertEquals("market://details?id=com.absent.app", started().dataString)
        install("com.present.app")
        call("CommonApi", "jumpToApp", "com.present.app")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun jumpToBrowserOpensTheUrlOrTheStorePageOfAMissingApp() {
        call("CommonApi", "jumpToBrowser", "https://example.org/page")
        assertEquals("https://example.org/page", started().dataString)
        // The packageName query parameter names an app that is not installed, so the store page
        // opens instead of the URL.
        call("CommonApi", "jumpToBrowser", "https://example.org/p?packageName=com.absent.app")
        host.idle(0)
        assertEquals("market://details?id=com.absent.app", started().dataString)
    }
}
