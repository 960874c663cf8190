/*
 * Bridges the Flutter engine's lifecycle to a single PayPlugin held for this object's lifetime.
 * Attaching to the engine registers it as the PayHostApi handler, and each activity event is
 * forwarded to it unchanged.
 */
package pay

import flutter.pay.PayPigeon
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

/** The engine's entry to flutter_sdk_pay: PayHostApi served by PayPlugin, which hears the activity calls. */
class FlutterSdkPayPlugin : FlutterPlugin, ActivityAware {
    private val pay = PayPlugin()

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) = PayPigeon.PayHostApi.setUp(binding.binaryMessenger, pay)

    /**
     * Registering null removes the handlers, so messages arriving after detach no longer reach
     * PayPlugin.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) = PayPigeon.PayHostApi.setUp(binding.binaryMessenger, null)

    override fun onAttachedToActivity(binding: ActivityPluginBinding) = pay.onAttachedToActivity(binding)

    override fun onDetachedFromActivityForConfigChanges() = pay.onDetachedFromActivityForConfigChanges()

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = pay.onReattachedToActivityForConfigChanges(binding)

    override fun onDetachedFromActivity() = pay.onDetachedFromActivity()
}
