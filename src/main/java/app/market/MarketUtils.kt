/*
 * Sends the user to an app store page, either to rate this app or to get or launch another
 * package. Each store is chosen by the build channel from AppSettings, and only when that store's
 * package is installed; debug builds may use any of these vendor stores. openStoreForComment and
 * launchOrDownloadApp both fall back to openMarketDeeplink. That function builds a store URI, and
 * for the Xiaomi store it first suspends on a POST whose reply carries the signed link;
 * ResponseCallback parses that reply and CallCancelHandler ties the call to the coroutine.
 */
@file:JvmName("MarketUtils")

package app.market

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.appstore.HuaweiAppLink
import app.crash.CrashReporter
import request.HttpRequest
import request.PostRequest
import request.RequestOptions
import network.ResponseException
import app.prefs.AppSettings
import app.utils.AppLabelHelper
import utils.DeviceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.plus
import kotlinx.coroutines.suspendCancellableCoroutine
import ui.ConfirmDialog
import ui.ConfirmCancelDialog
import util.launchSafely
import kotlin.coroutines.resumeWithException

/**
 * Shows a two-button confirm dialog; only the confirm button leads on to openStoreForComment.
 */
fun Context.showRatingDialog() {
    ConfirmDialog(this, "给个五星好评犒劳下程序员小哥哥可以吗？", "没问题", "先不了", onConfirm = {
        openStoreForComment()
    }).show()
}

/**
 * The dialog depends on whether packageName is installed: an installed app is started through its
 * launch intent after confirmation, and any other package is sent to its store page through
 * openMarketDeeplink.
 */
fun Context.launchOrDownloadApp(packageName: String) {
    if (DeviceUtils.isAppInstalled(this, packageName)) {
        ConfirmCancelDialog(this, "此功能需要打开${AppLabelHelper.getAppName(packageName)}App") {
            val intent = this@launchOrDownloadApp.packageManager.getLaunchIntentForPackage(packageName)
            this@launchOrDownloadApp.startActivity(intent)
        }.show()
    } else {
        ConfirmCancelDialog(this, "此功能需跳转应用商店\n下载${AppLabelHelper.getAppName(packageName)}App") {
            this@launchOrDownloadApp.openMarketDeeplink(packageName)
        }.show()
    }
}

/**
 * The vivo store path runs only on the vivo channel or in debug builds, and only when the vivo
 * store package is installed; every other case opens this app's own page through
 * openMarketDeeplink.
 */
fun Context.openStoreForComment() {
    if ((AppSettings.isDebugEnabled() || AppSettings.getChannel() == "vivo")
        && DeviceUtils.isAppInstalled(this, "com.bbk.appstore")
    ) {
        try {
            // The query names this app's own package, so the store opens on its page; the new-task
            // flag is needed because this Context need not be an Activity.
            val uri = Uri.parse("market://details?id=${packageName}&th_name=need_comment")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setPackage("com.bbk.appstore")
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            DeviceUtils.showToast(this, "您的手机没有安装Android应用市场")
        }
    } else {
        val pkgName = packageName
        openMarketDeeplink(pkgName)
    }
}

fun Context.openMarketDeeplink(packageName: String) {
    // Runs on Main so startActivity and the toast run on the UI thread after the suspended Xiaomi
    // request. A failed request or a reply without a deeplink is reported, and nothing opens.
    (GlobalScope + Dispatchers.Main).launchSafely(onError = { e ->
        CrashReporter.instance.report(Exception("跳转应用市场失败", e))
    }) {
        // When both flags are true, such as in a debug build with both stores installed, the
        // Xiaomi branch wins because it is tested first.
        val isRedirectXiaomi = ((AppSettings.isDebugEnabled() || AppSettings.getChannel() == "xiaomi")
                && DeviceUtils.isAppInstalled(this@openMarketDeeplink, "com.xiaomi.market"))
        val isRedirectHuawei = ((AppSettings.isDebugEnabled() || AppSettings.getChannel() == "huawei")
                && DeviceUtils.isAppInstalled(this@openMarketDeeplink, "com.huawei.appmarket"))
        val deeplink = if (isRedirectXiaomi) {
            val url =
                "${AppSettings.instance.baseUrl}/base/market/sign/deeplink/xiaomi"
            val map = mapOf(
                "appClientId" to "YOUR_APP_CLIENT_ID",
                "detailStyle" to "1",
                "targetPackageName" to packageName,
                "senderPackageName" to this@openMarketDeeplink.packageName
            )
            val request: HttpRequest = PostRequest(RequestOptions(url, map, true, false))
            // Signed Xiaomi deeplink comes from the server
            val resp: Map<String, String> = suspendCancellableCoroutine { continuation ->
                try {
                    val call = request.newCall()
                    call.enqueue(ResponseCallback(continuation, request))
                    // Registered after enqueue, so cancelling the coroutine also cancels the
                    // running OkHttp call; if newCall or enqueue throws, the coroutine fails with
                    // a ResponseException instead.
                    continuation.invokeOnCancellation(CallCancelHandler(call))
                } catch (e: Exception) {
                    continuation.resumeWithException(ResponseException(e.message ?: ""))
                }
            }
            resp["deeplink"]
        } else {
            if (isRedirectHuawei) {
                // A package with no Huawei link entry gives an empty id, so the URI ends in
                // appId=C.
                val appId = HuaweiAppLink.fromPackageName(packageName)?.appId ?: ""
                "market://com.huawei.appmarket.applink?appId=C$appId"
            } else {
                "market://details?id=$packageName"
            }
        }
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deeplink))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            DeviceUtils.showToast(this@openMarketDeeplink, "您的手机没有安装Android应用市场")
            CrashReporter.instance.report(Exception("跳转应用市场失败，是否跳转小米市场：$isRedirectXiaomi", ex))
        }
    }
}
