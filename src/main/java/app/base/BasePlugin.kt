/*
 * Wires a set of Flutter host APIs onto the engine's shared binary messenger and relays activity
 * lifecycle events to the objects that serve them. onAttachedToEngine builds each handler through
 * registerPlugin, which appends it to plugins, and passes it to the matching setUp call. Several
 * bridge holders get only the messenger. Activity attach, detach and config-change callbacks walk
 * plugins in registration order. Attach and reattach first put result listeners on the binding.
 * onDetachedFromEngine unregisters the host APIs, notifies the BasePigeon handlers and then
 * empties plugins.
 */
package app.base

import android.util.Log
import app.bridge.AppStateApiImpl
import app.bridge.AssetPackCache
import app.bridge.AudioPlayerPigeonImpl
import app.bridge.DeviceBridgeHolder
import app.bridge.UploaderBridgeHolder
import app.bridge.LifecycleBridgeHolder
import app.bridge.CrashLogPlugin
import app.bridge.FileUploadImpl
import app.bridge.FlagPigeonImpl
import app.bridge.LifecycleHandler
import app.bridge.PushLinkerBridgeHolder
import app.bridge.FileLinkerBridgeHolder
import app.bridge.NativeUtilsHandler
import app.bridge.PreferencesPigeonImpl
import app.bridge.SceneFileApiImpl
import app.bridge.SecurityPluginHandler
import app.bridge.SecurityStatusHandler
import app.bridge.SystemPigeonImpl
import app.bridge.ToastPigeonImpl
import app.bridge2.OneClickLogin
import app.bridge2.OneClickLoginPigeon
import base.BasePigeon
import app.launch.AppLaunchObserver
import app.link.ScreenCaptureUtil
import app.permission.PermissionUtil
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.AnalyticsPigeon
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.BaseValuePigeons
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.CommonApi
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.DevicePigeonUtils
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.FileLinkerPigeon
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.LogReporterPigeon
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.MediaCaptureApi
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.PigeonUtils
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.PushLinkerApi
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.ResourceApi
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.SecurityApi
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.StorePigeon
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.ToastApi
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.UploaderPigeonUtils
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeonsimpl.MediaCapturePigeonImpl
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import pigeon.UploadMessages
import upload.UploadChannelHandler

/**
 * Both interfaces are implemented so that one registration covers engine and activity events; the
 * activity callbacks are only forwarded, never handled here.
 */
class BasePlugin : FlutterPlugin, ActivityAware {

    /**
     * Handlers in registration order; every forwarded call visits them in that order. Filled by
     * onAttachedToEngine and emptied by onDetachedFromEngine.
     */
    @JvmField
    val plugins = mutableListOf<ActivityAware>()

    // Creates a handler and keeps it so activity callbacks reach it
    fun <T : ActivityAware> registerPlugin(create: () -> T): T {
        // The factory runs exactly once per call, and T keeps the concrete type, so the result can
        // go straight into a setUp that expects a specific API interface.
        val plugin = create()
        plugins += plugin
        return plugin
    }

    /**
     * Handlers hear about the config-change teardown in the same order they were registered.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        plugins.forEach { it.onDetachedFromActivityForConfigChanges() }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Log.d("BasePluginLog", "onAttachedToActivity")
        // The listeners go onto the binding before any handler is handed that binding.
        addResultListeners(binding)
        plugins.forEach { it.onAttachedToActivity(binding) }
    }

    private fun addResultListeners(binding: ActivityPluginBinding) {
        // ScreenCaptureUtil sees each result first; when it returns true the lambda returns true
        // and PermissionUtil is skipped. Otherwise PermissionUtil always gets the result and the
        // lambda returns false.
        binding.addActivityResultListener { requestCode, resultCode, data ->
            if (ScreenCaptureUtil.handleActivityResult(binding.activity, requestCode, resultCode, data)) {
                return@addActivityResultListener true
            }
            // The result is only passed to PermissionUtil when ScreenCaptureUtil did not claim it.
            PermissionUtil.INSTANCE.onActivityResult(binding.activity, requestCode, resultCode, data)
            false
        }
        // Every permission result is passed to PermissionUtil, and false reports it to Flutter as
        // not consumed by this listener.
        binding.addRequestPermissionsResultListener { requestCode, permissions, grantResults ->
            PermissionUtil.INSTANCE.onRequestPermissionsResult(binding.activity, requestCode, permissions, grantResults)
            false
        }
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // The recreated activity comes with a new binding, which needs the result listeners too.
        addResultListeners(binding)
        plugins.forEach { it.onReattachedToActivityForConfigChanges(binding) }
    }

    override fun onDetachedFromActivity() {
        // The listeners added in addResultListeners stay on the old binding; nothing here removes
        // them.
        plugins.forEach { it.onDetachedFromActivity() }
    }

    /**
     * Every API below shares this one messenger. Running onAttachedToEngine again without
     * onDetachedFromEngine in between would add each handler to plugins a second time.
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        Log.d("BasePluginLog", "onAttachedToEngine")
        val messenger = flutterPluginBinding.binaryMessenger // 公用一个Messenger

        // Each of these handlers both answers calls from Dart through its host API and gets
        // activity callbacks through plugins.
        BaseValuePigeons.BaseValueApi.setUp(messenger, registerPlugin { createPreferences() })
        ToastApi.ToastHostApi.setUp(messenger, registerPlugin { createToast() })
        SecurityApi.setUp(messenger, registerPlugin { createSecurityPlugin() })
        // The crash log and native utils handlers get the full plugin binding, not just the
        // messenger.
        AnalyticsPigeon.AnalyticsApi.setUp(
            messenger,
            registerPlugin { createCrashLog(flutterPluginBinding) }
        )
        CommonApi.CommonHostApi.setUp(
            messenger,
            registerPlugin { createNativeUtils(flutterPluginBinding) }
        )
        PigeonUtils.AudioHostApi.setUp(
            messenger,
            registerPlugin { createAudioPlayer() }
        )
        StorePigeon.StoreApi.setUp(
            messenger,
            registerPlugin { createSecurityStatus() }
        )

        LogReporterPigeon.LogReporterApi.setUp(
            messenger,
            registerPlugin { createSceneFileApi() }
        )

        DevicePigeonUtils.DeviceApi.setUp(
            messenger,
            registerPlugin { createSystem() }
        )

        // These holders get the messenger directly and never enter plugins, so activity callbacks
        // do not reach them.
        DeviceBridgeHolder.initialize(messenger)
        LifecycleBridgeHolder.init(messenger)
        // LifecycleHandler has no host API here and takes part in this class only through the
        // forwarded activity callbacks.
        registerPlugin { createLifecycleHandler() }
        FileLinkerPigeon.FileLinkerHostApi.setUp(
            messenger,
            registerPlugin { createAppStateApi() }
        )
        FileLinkerBridgeHolder.init(messenger)

        // Like LifecycleHandler, AppLaunchObserver is registered only to receive activity
        // callbacks.
        registerPlugin { createAppLaunchObserver() }
        // FlagPigeonImpl is built directly rather than through registerPlugin. It is therefore
        // absent from plugins, gets no activity callbacks and is skipped by the BasePigeon detach
        // loop.
        PushLinkerApi.PushLinkerHostApi.setUp(messenger, FlagPigeonImpl())
        PushLinkerBridgeHolder.setBridge(messenger)

        MediaCaptureApi.MediaCaptureHostApi.setUp(
            messenger,
            registerPlugin { createMediaCapture() }
        )

        // AssetPackCache is given the application context, which does not change when activities
        // are recreated.
        ResourceApi.setUp(
            messenger,
            registerPlugin { createContextHandler(flutterPluginBinding) }
        )

        UploaderPigeonUtils.UploaderHostApi.setUp(
            messenger,
            registerPlugin { createFileUpload() }
        )

        UploaderBridgeHolder.init(messenger)

        // UploadChannelHandler also receives the messenger itself, on top of being registered as
        // the upload host API.
        UploadMessages.UploadHostApi.setUp(messenger, registerPlugin { UploadChannelHandler(messenger) })
        OneClickLoginPigeon.LoginHostApi.setUp(messenger, registerPlugin { OneClickLogin() })
        app.bridge2.LoginBridgeHolder.initBridge(messenger)
    }

    override fun onDetachedFromEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        Log.d("BasePluginLog", "onDetachedFromEngine")
        val messenger = flutterPluginBinding.binaryMessenger
        // Passing null to setUp unregisters that API's handler, so Dart calls stop reaching
        // objects that are about to be dropped from plugins.
        BaseValuePigeons.BaseValueApi.setUp(messenger, null)
        ToastApi.ToastHostApi.setUp(messenger, null)
        SecurityApi.setUp(messenger, null)
        AnalyticsPigeon.AnalyticsApi.setUp(messenger, null)
        CommonApi.CommonHostApi.setUp(messenger, null)
        PigeonUtils.AudioHostApi.setUp(messenger, null)
        StorePigeon.StoreApi.setUp(messenger, null)
        DevicePigeonUtils.DeviceApi.setUp(messenger, null)
        FileLinkerPigeon.FileLinkerHostApi.setUp(messenger, null)
        MediaCaptureApi.MediaCaptureHostApi.setUp(messenger, null)
        ResourceApi.setUp(messenger, null)
        UploaderPigeonUtils.UploaderHostApi.setUp(messenger, null)
        LogReporterPigeon.LogReporterApi.setUp(messenger, null)
        PushLinkerApi.PushLinkerHostApi.setUp(messenger, null)
        UploadMessages.UploadHostApi.setUp(messenger, null)
        OneClickLoginPigeon.LoginHostApi.setUp(messenger, null)
        // This must run before plugins.clear(), because afterwards the list no longer holds the
        // handlers. Only handlers that are BasePigeon get this engine-detach notice.
        plugins.filterIsInstance<BasePigeon>().forEach { it.onDetachedFromEngine() }
        // Until onAttachedToEngine runs again, forwarded calls reach no handler.
        plugins.clear()
    }

    /**
     * Each factory returns a new instance on every call, and nothing is cached between engine
     * attachments.
     */
    companion object {
        private fun createFileUpload(): FileUploadImpl = FileUploadImpl()
        private fun createSecurityPlugin(): SecurityPluginHandler = SecurityPluginHandler()
        private fun createCrashLog(binding: FlutterPlugin.FlutterPluginBinding) =
            CrashLogPlugin(binding)

        private fun createNativeUtils(binding: FlutterPlugin.FlutterPluginBinding) =
            NativeUtilsHandler(binding)

        private fun createAudioPlayer(): AudioPlayerPigeonImpl = AudioPlayerPigeonImpl()

        private fun createSecurityStatus(): SecurityStatusHandler = SecurityStatusHandler()

        private fun createSceneFileApi(): SceneFileApiImpl = SceneFileApiImpl()

        private fun createSystem(): SystemPigeonImpl = SystemPigeonImpl()

        private fun createLifecycleHandler(): LifecycleHandler = LifecycleHandler()

        private fun createAppStateApi(): AppStateApiImpl = AppStateApiImpl()

        private fun createAppLaunchObserver(): AppLaunchObserver = AppLaunchObserver()
        private fun createMediaCapture(): MediaCapturePigeonImpl = MediaCapturePigeonImpl()
        private fun createContextHandler(binding: FlutterPlugin.FlutterPluginBinding) =
            AssetPackCache(binding.applicationContext)

        private fun createPreferences() = PreferencesPigeonImpl()
        private fun createToast() = ToastPigeonImpl()
    }
}
