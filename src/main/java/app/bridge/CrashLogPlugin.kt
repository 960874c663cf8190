/*
 * Serves the Flutter analytics and error API on Android. Event calls go to the application object.
 * Error reports from Dart are rebuilt into a FlutterError carrying a Java stack trace and handed
 * to CrashReporter. The methods whose names end in IOS have empty bodies here. Both error entry
 * points share reportError, and the user id goes straight to CrashReporter.
 */
package app.bridge

import app.base.PluginBase
import app.crash.CrashReporter
import app.prefs.AppSettings
import utils.DeviceUtils
import com.dorrerix.flutter.sdk.flutter_sdk_base.DorrerixFlutterApplication
import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.AnalyticsPigeon
import com.dorrerix.flutter.sdk.flutter_sdk_base.util.FlutterError
import io.flutter.embedding.engine.plugins.FlutterPlugin

class CrashLogPlugin(private val flutterPluginBinding: FlutterPlugin.FlutterPluginBinding): PluginBase(),
    AnalyticsPigeon.AnalyticsApi {
    override fun setUpUMIOS(appKey: String, channel: String) {
    }

    override fun startEventIOS(eventName: String) {
    }

    override fun endEventIOS(eventName: String) {
    }

    override fun onEventParameters(
        eventName: String,
        eventParameters: Map<String?, String?>
    ) {
        // Events are forwarded only while an activity is attached and are dropped otherwise. The
        // cast requires the application class to be DorrerixFlutterApplication.
        if(activity != null) {
            (flutterPluginBinding.applicationContext as DorrerixFlutterApplication).onEventParameters(eventName,eventParameters)
        }
    }

    /**
     * Turns one Dart frame map with the keys file, line, class and method into a
     * StackTraceElement. A missing class becomes an empty string and a missing line becomes 0. A
     * non-numeric line makes toInt throw, and a missing method is rejected by the
     * StackTraceElement constructor. Either case returns null.
     */
    private fun parseStackTrace(trace: Map<String, String?>): StackTraceElement? {
        return try {
            val file = trace["file"]
            val line = trace["line"]
            val className = trace["class"] ?: ""
            val method = trace["method"]
            StackTraceElement(
                className,
                method,
                file,
                line?.toInt() ?: 0
            )
        } catch (e: Exception) {
            null
        }
    }

    private fun reportError(exception: String, stackTraceElements: List<Map<String, String?>>, reason: String, information: String) {
        if (AppSettings.isDebugEnabled() && !CrashReporter.instance.isInitialized()) {
            activity?.let {
                DeviceUtils.showToast(it,"没有初始化XihangCrash")
            }
        }
        // 创建自定义异常对象
        val message = "$exception. Error thrown $reason. information: $information"
        // The Dart frames replace the trace FlutterError would otherwise carry from this native
        // call site, and frames that fail to parse are skipped rather than failing the report.
        val customThrowable = FlutterError(message)
        // 转换 StackTraceElement
        val customStack = stackTraceElements.mapNotNull { parseStackTrace(it) }.toTypedArray()
        // 替换异常堆栈
        customThrowable.stackTrace = customStack
        CrashReporter.instance.report(customThrowable)
    }


    /**
     * Uses the same activity check and application cast as onEventParameters.
     */
    override fun onEvent(eventName: String) {
        if(activity != null) {
            (flutterPluginBinding.applicationContext as DorrerixFlutterApplication).onEvent(eventName)
        }
    }

    /**
     * Does the same as reportFlutterError, so both entry points produce identical reports.
     */
    override fun reportErrorAndroid(
        exception: String,
        stackTraceElements: MutableList<MutableMap<String, String>>,
        reason: String,
        information: String
    ) {
        reportError(exception,stackTraceElements,reason,information)
    }

    override fun setBuglyUserIdAndroid(userId: String) {
        CrashReporter.instance.setUserId(userId)
    }

    override fun reportErrorIOS(errorMsg: String) {
    }

    override fun reportFlutterError(
        exception: String,
        stackTraceElements: MutableList<MutableMap<String, String>>,
        reason: String,
        information: String
    ) {
        reportError(exception,stackTraceElements,reason,information)
    }
}
