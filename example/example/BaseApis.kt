package example

import app.bridge.AppStateApiImpl
import app.bridge.AssetPackCache
import app.bridge.AudioPlayerPigeonImpl
import app.bridge.BridgeHolder
import app.bridge.ChannelHolder
import app.bridge.CrashLogPlugin
import app.bridge.FlagPigeonImpl
import app.bridge.LifecycleHandler
import app.bridge.MessengerBridge
import app.bridge.MessengerHolder
import app.bridge.NativeUtilsHandler
import app.bridge.PreferencesPigeonImpl
import app.bridge.SecurityPluginHandler
import app.bridge.SecurityStatusHandler
import app.bridge.SystemPigeonImpl
import app.bridge.ToastPigeonImpl
import app.launch.AppLaunchObserver
import app.link.ScreenCaptureUtil
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.AnalyticsPigeon
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.BaseValuePigeons
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.CommonApi
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.DevicePigeonUtils
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.FileLinkerPigeon
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.MediaCaptureApi
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.PigeonUtils
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.PushLinkerApi
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.ResourceApi
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.SecurityApi
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.StorePigeon
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.ToastApi
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeonsimpl.MediaCapturePigeonImpl
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

/**
 * Until app.base.BasePlugin compiles, this does its part for the flutter_sdk_base APIs whose
 * handlers are in the build: it sets each up on the engine's messenger, as BasePlugin does, and
 * forwards the activity calls to the handlers.
 */
class BaseApis : FlutterPlugin, ActivityAware {
    private val handlers = mutableListOf<ActivityAware>()

    private fun <T : ActivityAware> keep(handler: T): T = handler.also { handlers += it }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = binding.binaryMessenger
        BaseValuePigeons.BaseValueApi.setUp(messenger, keep(PreferencesPigeonImpl()))
        ToastApi.ToastHostApi.setUp(messenger, keep(ToastPigeonImpl()))
        SecurityApi.setUp(messenger, keep(SecurityPluginHandler()))
        AnalyticsPigeon.AnalyticsApi.setUp(messenger, keep(CrashLogPlugin(binding)))
        CommonApi.CommonHostApi.setUp(messenger, keep(NativeUtilsHandler(binding)))
        StorePigeon.StoreApi.setUp(messenger, keep(SecurityStatusHandler()))
        DevicePigeonUtils.DeviceApi.setUp(messenger, keep(SystemPigeonImpl()))
        BridgeHolder.initialize(messenger)
        ChannelHolder.init(messenger)
        keep(LifecycleHandler())
        FileLinkerPigeon.FileLinkerHostApi.setUp(messenger, keep(AppStateApiImpl()))
        MessengerHolder.init(messenger)
        keep(AppLaunchObserver())
        PushLinkerApi.PushLinkerHostApi.setUp(messenger, FlagPigeonImpl())
        MessengerBridge.setBridge(messenger)
        ResourceApi.setUp(messenger, keep(AssetPackCache(binding.applicationContext)))
        PigeonUtils.AudioHostApi.setUp(messenger, keep(AudioPlayerPigeonImpl()))
        MediaCaptureApi.MediaCaptureHostApi.setUp(messenger, keep(MediaCapturePigeonImpl()))
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        handlers.clear()
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // The screen-capture consent comes back as an activity result, as BasePlugin routes it.
        binding.addActivityResultListener { requestCode, resultCode, data ->
            ScreenCaptureUtil.handleActivityResult(binding.activity, requestCode, resultCode, data)
        }
        handlers.forEach { it.onAttachedToActivity(binding) }
    }

    override fun onDetachedFromActivityForConfigChanges() = handlers.forEach { it.onDetachedFromActivityForConfigChanges() }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) =
        handlers.forEach { it.onReattachedToActivityForConfigChanges(binding) }

    override fun onDetachedFromActivity() = handlers.forEach { it.onDetachedFromActivity() }
}
