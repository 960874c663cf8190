/*
 * Exercises the smaller flutter_sdk_base APIs through the example host: preference round trips,
 * app and device info, the toast and loading dialog, and analytics and error reports read back
 * from the Robolectric log. It also covers the store-named risk checks and link delivery to Dart.
 * Links are cached on the native side until Dart calls readyToHandler, and each test clears that
 * shared state first. Several tests detach the activity to show that activity-bound calls still
 * answer.
 */
package app.bridge

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.provider.Settings
import android.widget.Toast
import app.link.LinkBridge
import app.link.PushLinkHandler
import app.prefs.AppSettings
import app.privacy.DeviceSecurity
import com.dorrerix.flutter.sdk.flutter_sdk_base.DorrerixFlutterApplication
import com.dorrerix.flutter.sdk.flutter_sdk_base.util.FlutterError
import example.ExampleHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import ui.LoadingDialog

/** The flutter_sdk_base APIs of preferences, toast, analytics, device, lifecycle, store checks and links. */
@RunWith(RobolectricTestRunner::class)
class BaseApisTest : ApiTest() {
    /**
     * PushLinkHandler and LinkBridge keep ready flags and a pending link in fields of objects that
     * are not recreated for each test; setting them back stops a link cached in one test from
     * being delivered in another.
     */
    @Before
    fun resetLinks() {
        PushLinkHandler.ready = false
        PushLinkHandler.enabled = false
        PushLinkHandler.pendingUri = ""
        LinkBridge.flutterReady = false
        LinkBridge.pendingUrl = ""
    }

    @Test
    fun preferencesAndAppInfo() {
        call("BaseValueApi", "saveString", "s", "text")
        call("BaseValueApi", "saveBool", "b", true)
        call("BaseValueApi", "saveDouble", "d", 1.5)
        call("BaseValueApi", "saveInt", "i", 7)
        call("BaseValueApi", "saveToken", "tok")
        // Ints cross the channel as Long, so the saved 7 reads back as 7L; each getter's second
        // argument is its default.
        assertEquals(listOf("text", true, 1.5, 7L, "tok"), listOf(value("BaseValueApi", "getString", "s", ""),
            value("BaseValueApi", "getBool", "b", false), value("BaseValueApi", "getDouble", "d", 0.0),
            value("BaseValueApi", "getInt", "i", 0), value("BaseValueApi", "getToken")))
        assertEquals("fallback", value("BaseValueApi", "getString", "none", "fallback"))
        (app as DorrerixFlutterApplication).initSdk()
        assertEquals(listOf("main", app.packageName, "android", 1L, false, false, ""),
            listOf("getAppName", "getAppPackage", "getChannel", "getDevicesType", "isDebug", "isHostDebug", "getPushToken")
                .map { value("BaseValueApi", it) })
        assertTrue((value("BaseValueApi", "getDevicesId") as String).isNotEmpty())
        // Language type 1 is stored as the "en-US" language setting.
        call("BaseValueApi", "setLanguageType", 1)
        assertEquals("en-US", AppSettings.getLanguage())
    }

    @Test
    fun toastAndLoadingDialog() {
        call("ToastApi", "toast", "hi")
        // idle(0) runs the main-looper work that was posted; before that runs, the toast has not
        // been shown.
        host.idle(0)
        assertEquals("hi", ShadowToast.getTextOfLatestToast())
        // A duration of 3.0 seconds comes out as Toast.LENGTH_LONG.
        call("ToastApi", "toastWithDuration", "long one", 3.0)
        host.idle(0)
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
        call("ToastApi", "showLoading")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is LoadingDialog && dialog.isShowing)
        call("ToastApi", "hideLoading")
        assertFalse(dialog.isShowing)
        // A detached activity takes its loading dialog along; without one, loading is skipped.
        call("ToastApi", "showLoading")
        val again = ShadowDialog.getLatestDialog()
        host.engine.activityControlSurface.detachFromActivity()
        assertFalse(again.isShowing)
        // With no activity, showLoading answers with a single entry and opens no dialog.
        assertEquals(1, call("ToastApi", "showLoading").size)
    }

    @Test
    fun analyticsEventsAndFlutterErrorReports() {
        ShadowLog.clear()
        call("AnalyticsApi", "onEvent", "open_home")
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").any { it.msg == "event open_home" })
        call("AnalyticsApi", "setBuglyUserIdAndroid", "u1")
        // Each Dart frame is a map of strings; its line "12" becomes the int line number of the
        // first StackTraceElement.
        val frames = listOf(mapOf("file" to "main.dart", "line" to "12", "class" to "HomePage", "method" to "build"))
        call("AnalyticsApi", "reportErrorAndroid", "StateError", frames, "in build", "none")
        // The report is the last entry under the app's tag whose throwable is a FlutterError. Its
        // message joins the error type, the context and the information, and its log text carries
        // the user id set just before.
        val report = ShadowLog.getLogsForTag("Dorrerix").last { it.throwable is FlutterError }
        assertEquals("StateError. Error thrown in build. information: none", report.throwable.message)
        assertEquals(StackTraceElement("HomePage", "build", "main.dart", 12), report.throwable.stackTrace[0])
        assertTrue(report.msg.contains("user=u1"))
    }

    @Test
    fun deviceInfoAndRecordingNotice() {
        assertEquals(35L, value("DeviceApi", "getAndroidSDKInt"))
        val info = value("DeviceApi", "getDeviceInfo") as ExampleHost.Tagged
        // Device info arrives as a pigeon class; its first field joins Build.DEVICE with SDK level
        // 35, the level this test runs on.
        assertEquals(listOf("${android.os.Build.DEVICE}_35", android.os.Build.MODEL, android.os.Build.BRAND, 1L), info.fields)
        assertEquals(listOf(false, 0L, false), listOf("isFoldableDevice", "getFoldableState", "isCaptured").map { value("DeviceApi", it) })
        // On attach the screen-recording state goes to Dart.
        assertTrue(sentToDart().contains("DeviceFlutterApi.notifyRecording [false]"))
        // On a device the screenshot and recording observers start only with these permissions.
        val requested = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions!!
        // The manifest must request both screen-capture and screen-recording detection
        // permissions.
        assertTrue(requested.toList().containsAll(listOf("android.permission.DETECT_SCREEN_CAPTURE", "android.permission.DETECT_SCREEN_RECORDING")))
    }

    @Test
    fun deviceRiskChecksAnswerUnderStoreNames() {
        // With developer options enabled and the app flagged debuggable, checkAndroid reports
        // true.
        Settings.Global.putInt(app.contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1)
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        assertEquals(true, value("StoreApi", "checkAndroid"))
        // Under these settings, only the first two store-named checks answer true.
        assertEquals(listOf(true, true, false, false, false, false),
            listOf("isXiaomiCheck", "isHuaweiCheck", "isOppoCheck", "isVivoCheck", "isBubugaoCheck", "isYingyongbaoCheck")
                .map { value("StoreApi", it) })
        // Without an activity nothing is checked, and the check still answers.
        host.engine.activityControlSurface.detachFromActivity()
        // After the activity is detached, checkAndroid answers false.
        assertEquals(false, value("StoreApi", "checkAndroid"))
    }

    @Test
    fun linksWaitUntilDartIsReady() {
        host.run(listOf("intent https://linkhost.example/open?appPagePath=myapp%3A%2F%2Forder%2F7"))
        assertFalse(sentToDart().contains("onReceivedUri"))
        call("PushLinkerHostApi", "readyToHandler", true)
        // Messages to Dart are printed as JSON, so each slash in the link appears as \/.
        assertTrue(sentToDart().contains("PushLinkerApi.onReceivedUri [\"myapp:\\/\\/order\\/7\"]"))
        // The cached link goes once, and an app page ends where the next parameter begins.
        call("PushLinkerHostApi", "readyToHandler", true)
        // "order.{2}7" matches the escaped "order\/7", so a single match shows that the second
        // readyToHandler did not send the cached link again.
        assertEquals(1, Regex("order.{2}7").findAll(sentToDart()).count())
        host.run(listOf("intent https://linkhost.example/open?appPagePath=myapp%3A%2F%2Fpage&from=push"))
        assertTrue(sentToDart().contains("onReceivedUri [\"myapp:\\/\\/page\"]"))
        // A trusted link without an app page is dropped; other links pass unchanged.
        host.run(listOf("intent https://linkhost.example/plain", "intent https://other.example/a"))
        assertFalse(sentToDart().contains("linkhost.example\\/plain"))
        assertTrue(sentToDart().contains("onReceivedUri [\"https:\\/\\/other.example\\/a\"]"))

        // A file link dispatched before FileLinkerHostApi is ready is kept, and it is sent when
        // readyToHandler is called.
        LinkBridge.INSTANCE.dispatchUrl("content://files/report.pdf")
        call("FileLinkerHostApi", "readyToHandler")
        assertTrue(sentToDart().contains("FileLinkerApi.sendLink [\"content:\\/\\/files\\/report.pdf\"]"))
    }

    @Test
    fun aClipboardLinkOpensOnceThePrivacyTermsAreAgreed() {
        // Privacy is accepted and Dart is marked ready, both before the clipboard is read.
        DeviceSecurity.acceptPrivacy()
        call("PushLinkerHostApi", "readyToHandler", true)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://linkhost.example/s?appPagePath=myapp%3A%2F%2Fclip"))
        // Pausing and resuming the activity triggers the clipboard read, and idle(0) lets the
        // delivery run.
        host.controller.pause().resume()
        host.idle(0)
        assertTrue(sentToDart().contains("onReceivedUri [\"myapp:\\/\\/clip\"]"))
        // Once the link has been taken, the clipboard is left holding empty text.
        assertEquals("", clipboard.primaryClip?.getItemAt(0)?.text.toString())
    }
}
