package base

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

/**
 * The base of the API handlers: keeps the activity that the engine attaches and offers it under
 * the names the handlers use. Subclasses override the activity calls they need and call super.
 */
open class BasePigeon : ActivityAware {
    private var binding: ActivityPluginBinding? = null

    val activity: Activity? get() = binding?.activity
    val currentActivity: Activity? get() = activity
    val lifecycleOwner: LifecycleOwner? get() = activity as? LifecycleOwner

    fun currentActivity(): Activity? = activity
    fun getPrimaryActivity(): Activity? = activity
    fun getSecondaryActivity(): Activity? = activity
    fun contextActivity(): Context? = activity
    fun lifecycleOwner(): LifecycleOwner? = lifecycleOwner

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        this.binding = binding
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        this.binding = binding
    }

    override fun onDetachedFromActivityForConfigChanges() {
        binding = null
    }

    override fun onDetachedFromActivity() {
        binding = null
    }

    /** Called when the engine lets the plugin go. */
    open fun onDetachedFromEngine() {
    }
}

/** A handler that also hears the attach of an activity as onAttachedToEngine and its detach as onDestroy. */
open class BasePlugin : BasePigeon() {
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        super.onAttachedToActivity(binding)
        onAttachedToEngine(binding)
    }

    override fun onDetachedFromActivity() {
        super.onDetachedFromActivity()
        onDestroy()
    }

    open fun onAttachedToEngine(binding: ActivityPluginBinding) {
    }

    open fun onDestroy() {
    }
}

/** A handler that only observes the activity; onDetach ends its observation. */
open class BaseObserver : BasePigeon() {
    open fun onDetach() {
    }
}
