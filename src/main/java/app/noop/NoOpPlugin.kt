/*
 * Satisfies both Flutter plugin interfaces with empty bodies, so registering it sets up no host
 * API, adds no listeners, holds no state and returns at once from every engine and activity
 * callback.
 */
package app.noop

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware

class NoOpPlugin : FlutterPlugin, ActivityAware {
    override fun onDetachedFromActivityForConfigChanges() = Unit

    override fun onAttachedToActivity(binding: ActivityPluginBinding) = Unit

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = Unit

    override fun onDetachedFromActivity() = Unit

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) = Unit

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) = Unit
}
