/*
 * Serves CommonHostApi calls from Flutter by acting on Android: recording privacy consent and
 * starting the SDKs, opening browser, store and app links, saving and sharing files, and showing a
 * rating dialog. Most methods first take an activity from BasePlugin and return quietly when there
 * is none, so Flutter gets no sign that nothing happened. The two calls that take a result object
 * differ. saveFileToUser replies false on a missing activity, while openSystemFileSharing reports
 * success either way.
 */
package app.bridge

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import base.BasePlugin
import app.market.launchOrDownloadApp
import app.market.openMarketDeeplink
import app.market.openStoreForComment
import app.market.showRatingDialog
import app.privacy.DeviceSecurity
import app.util.FileSharer
import utils.DeviceUtils
import com.dorrerix.flutter.sdk.flutter_sdk_base.DorrerixFlutterApplication
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.CommonApi
import io.flutter.embedding.engine.plugins.FlutterPlugin
import kotlinx.coroutines.launch

internal class NativeUtilsHandler(
    val flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
) : BasePlugin(), CommonApi.CommonHostApi {

    /**
     * Privacy acceptance is recorded before the SDKs start; the cast requires the application
     * context to be a DorrerixFlutterApplication.
     */
    override fun agreePrivacy() {
        // Consent is stored before initSdk runs, so SDK start-up can already see it.
        DeviceSecurity.acceptPrivacy()
        (flutterPluginBinding.applicationContext as DorrerixFlutterApplication).initSdk()
    }

    override fun jumpToBrowser(url: String) {
        val activity = getPrimaryActivity()?:return
        // The target package is read from the URL's query, e.g. a URL ending in
        // ?id=1&packageName=a.b gives a.b, and a URL without it gives an empty string.
        val packageName = getQueryParam(url, "packageName")
        // Only a named app that is not installed sends the user to its store page; with no
        // packageName, or the app present, the URL itself opens through ACTION_VIEW.
        if (packageName.isNotEmpty() && !DeviceUtils.isAppInstalled(activity, packageName)) {
            activity.openMarketDeeplink(packageName)
            return
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        activity.startActivity(intent)

    }

    /**
     * Store and app jumps use getSecondaryActivity, while browser, file and rating calls use
     * getPrimaryActivity.
     */
    override fun jumpToApp(packageName: String) {
        val activity = getSecondaryActivity()?:return
        activity.launchOrDownloadApp(packageName)
    }

    override fun saveFileToUser(path: String, result: CommonApi.ObjectResult) {
        // With no activity or lifecycle owner nothing is saved, and result receives false.
        val activity = getPrimaryActivity() ?: return result.onValue(false)
        // The save runs inside the lifecycle coroutine and replies with whatever saveToUserDir
        // returned, so the call returns before the file is written.
        lifecycleOwner()?.lifecycleScope?.launch {
            val saveFile = FileSharer.saveToUserDir(activity, path)
            result.onValue(saveFile)
        } ?: result.onValue(false)
    }

    override fun jumpToMarketComment() {
        val activity = getSecondaryActivity()?:return
        activity.openStoreForComment()
    }

    override fun jumpToMarket(packageName: String) {
        val activity = getSecondaryActivity()?:return
        activity.openMarketDeeplink(packageName)
    }

    override fun goAppStore(url: String) {
    }

    override fun checkAndOpeniOSBluetoothSetting() {
    }

    /**
     * result.onSuccess is called whether or not an activity was found and sharing was started.
     */
    override fun openSystemFileSharing(path: String, result: CommonApi.VoidResult) {
        val activity = getPrimaryActivity()
        if (activity != null) {
            FileSharer.shareFile(activity, path)
        }
        result.onSuccess()
    }

    override fun showGoodComment() {
        val activity = getPrimaryActivity()?:return
        activity.showRatingDialog()
    }


    /**
     * Splits everything after the first '?' on '&' and returns the value of the first pair whose
     * key matches exactly, with no URL decoding. For example, 'a?x=1&packageName=b' with
     * 'packageName' gives 'b'. No '?' or no match gives an empty string.
     */
    private fun getQueryParam(url: String, paramName: String): String {
        if (!url.contains("?")) return ""
        val queryPart = url.substringAfter("?")
        val params = queryPart.split("&")
        for (param in params) {
            if (param.substringBefore("=") == paramName) {
                return param.substringAfter("=")
            }
        }
        return ""
    }

    /**
     * Flutter's showPrivacy answer is the DeviceSecurity.isSecure flag, taken through
     * isSecureDevice.
     */
    override fun showPrivacy(): Boolean {
        return isSecureDevice()
    }

    fun isSecureDevice(): Boolean {
        return DeviceSecurity.isSecure()
    }


}
