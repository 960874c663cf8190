package example

import android.app.Activity
import android.app.Service
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import app.base.BasePlugin
import app.noop.NoOpPlugin
import pay.FlutterSdkPayPlugin
import backend.BackendServer
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.StandardMessageCodec
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.ByteBuffer
import java.util.Base64
import java.time.Duration
import network.ApiConfig

/**
 * Does the engine's and Dart's part for the plugins, under Robolectric: starts the host Activity,
 * attaches every FlutterPlugin through the stand-in engine, sends messages as Dart would and
 * answers the plugins' messages to Dart with success.
 */
class ExampleHost(private val out: PrintStream = System.out) {
    val server = BackendServer().start()
    val controller: ActivityController<HostActivity> = Robolectric.buildActivity(HostActivity::class.java)
    val activity: HostActivity = controller.get()
    val engine = FlutterEngine(activity)

    init {
        // What Android does when the app starts: it creates the providers that the manifest names.
        val app = activity.applicationContext
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
        }
        // This host decodes no media: its MediaPlayer plays any source for 200 ms.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) }
        ApiConfig.redirect = server.url
        activity.engine = engine
        controller.setup()
        engine.dartExecutor.setDartFallback { channel, message ->
            out.println("dart <- $channel ${toJson(CODEC.decodeMessage(message))}")
            CODEC.encodeMessage(listOf(null))
        }
        for (plugin in listOf(NoOpPlugin(), BasePlugin(), FlutterSdkPayPlugin())) {
            engine.plugins.add(plugin)
        }
        engine.activityControlSurface.attachToActivity(activity)
    }

    /** A message sent as Dart would; its reply may come later. */
    inner class Pending(private val channel: String) {
        @Volatile var replied = false
        @Volatile var reply: ByteBuffer? = null
        @Volatile var waited = false

        fun receive(bytes: ByteBuffer?) {
            reply = bytes
            replied = true
            if (waited) out.println("late reply $channel ${toJson(CODEC.decodeMessage(bytes))}")
        }

        /** The decoded reply, or NO_REPLY when none came within timeoutMs. */
        fun await(timeoutMs: Long = 10_000): Any? {
            val end = System.currentTimeMillis() + timeoutMs
            while (!replied && System.currentTimeMillis() < end) {
                idle(5)
            }
            waited = !replied
            return if (replied) CODEC.decodeMessage(reply) else NO_REPLY
        }
    }

    fun send(channel: String, args: Any?): Pending =
        Pending(channel).also { pending -> engine.dartExecutor.dartMessenger.send(channel, CODEC.encodeMessage(args)) { pending.receive(it) } }

    /** Sends args to channel as Dart would and returns the decoded reply (NO_REPLY when none came). */
    fun call(channel: String, args: Any?, timeoutMs: Long = 10_000): Any? = send(channel, args).await(timeoutMs)

    /** Lets background threads and the main looper (its clock too) run for about ms milliseconds. */
    fun idle(ms: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + ms
        looper.idle()
        runStartedServices()
        runStartedActivities()
        while (System.currentTimeMillis() < end) {
            Thread.sleep(5)
            looper.idleFor(Duration.ofMillis(5))
            runStartedServices()
            runStartedActivities()
        }
    }

    fun run(script: List<String>) {
        for (raw in script) {
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("#")) continue
            val command = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "").trim()
            out.println("> $line")
            when (command) {
                "call" -> {
                    val channel = rest.substringBefore(' ')
                    // \$files and \$cache stand for the app's folders, as Dart finds them with path_provider.
                    val json = rest.substringAfter(' ', "null").replace("\$files", activity.filesDir.path).replace("\$cache", activity.cacheDir.path)
                    val args = fromJson(JSONTokener(json).nextValue())
                    val reply = call(channel, args, 3_000)
                    out.println(if (reply === NO_REPLY) "no reply yet" else "reply ${toJson(reply)}")
                }
                "wait" -> idle(rest.toLong())
                "intent" -> controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(rest)))
                "click" -> out.println(if (click(rest)) "clicked $rest" else "no view shows $rest")
                "back" -> out.println(if (back()) "pressed Back" else "no window to leave")
                "result" -> {
                    val started = shadowOf(activity).nextStartedActivityForResult
                    if (started == null) {
                        out.println("no activity waits for a result")
                    } else {
                        shadowOf(activity).receiveResult(started.intent, rest.toInt(), Intent())
                    }
                }
                "screenshot" -> screenshot(File(rest))
                else -> out.println("unknown command $command")
            }
            idle(0)
        }
    }

    private val services = HashMap<String, ServiceController<out Service>>()
    val startedActivities = ArrayList<ActivityController<out Activity>>()

    /**
     * Opens the app's own activities that were started and destroys those that finished, as Android
     * would; other intents stay recorded.
     */
    fun runStartedActivities() {
        startedActivities.removeAll { controller ->
            controller.get().isFinishing.also { if (it) controller.pause().stop().destroy() }
        }
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            val intent = shadowOf(app).peekNextStartedActivity() ?: return
            val component = intent.component?.takeIf { it.packageName == app.packageName } ?: return
            shadowOf(app).nextStartedActivity
            startedActivities += Robolectric.buildActivity(Class.forName(component.className).asSubclass(Activity::class.java), intent).setup()
        }
    }

    /** Runs the services that the app started, as Android would: each intent goes to its one instance. */
    fun runStartedServices() {
        while (true) {
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: return
            val name = intent.component?.className ?: continue
            val controller = services.getOrPut(name) {
                Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java), intent).create()
            }
            controller.withIntent(intent).startCommand(0, services.size)
        }
    }

    private fun rootViews(): List<View> {
        val global = WindowManagerGlobal.getInstance()
        return global.viewRootNames.mapNotNull { global.getRootView(it) }.filter { it.isShown }.reversed()
    }

    private fun click(text: String): Boolean {
        for (root in rootViews()) {
            val view = find(root, text) ?: continue
            view.performClick()
            return true
        }
        return false
    }

    /**
     * Back on the topmost window: a dialog, else the topmost activity. The key's release is marked
     * as tracked, as the window's dispatcher state would mark it once the window is laid out.
     */
    private fun back(): Boolean {
        val root = rootViews().firstOrNull() ?: return false
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        return root.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, -1, 0, KeyEvent.FLAG_TRACKING))
    }

    private fun find(view: View, text: String): View? {
        if (view is TextView && view.text?.toString() == text && view.isShown) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        }
        return null
    }

    private fun screenshot(file: File) {
        val root = rootViews().firstOrNull() ?: activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        out.println("saved ${file.path}")
    }

    /** A pigeon class value (type byte 128 and up) and its field list, as {"#128": [...]} in scripts; bytes are {"#bytes": "<base64>"}. */
    data class Tagged(val type: Int, val fields: Any?)

    companion object {
        val NO_REPLY = Any()

        val CODEC = object : StandardMessageCodec() {
            override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
                val tag = type.toInt() and 0xff
                return if (tag >= 128) Tagged(tag, readValue(buffer)) else super.readValueOfType(type, buffer)
            }

            override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
                if (value is Tagged) {
                    stream.write(value.type)
                    writeValue(stream, value.fields)
                } else {
                    super.writeValue(stream, value)
                }
            }
        }

        fun fromJson(value: Any?): Any? = when (value) {
            JSONObject.NULL, null -> null
            is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
            is JSONObject -> {
                val keys = value.keys().asSequence().toList()
                if (keys == listOf("#bytes")) {
                    Base64.getDecoder().decode(value.getString("#bytes"))
                } else if (keys.size == 1 && keys[0].startsWith("#")) {
                    Tagged(keys[0].substring(1).toInt(), fromJson(value.get(keys[0])))
                } else {
                    keys.associateWith { fromJson(value.get(it)) }
                }
            }
            else -> value
        }

        fun toJson(value: Any?): String = when (value) {
            null -> "null"
            is String -> JSONObject.quote(value)
            is ByteArray -> "bytes(${value.size})"
            is List<*> -> value.joinToString(",", "[", "]") { toJson(it) }
            is Map<*, *> -> value.entries.joinToString(",", "{", "}") { "${toJson(it.key.toString())}:${toJson(it.value)}" }
            is Tagged -> "{\"#${value.type}\":${toJson(value.fields)}}"
            else -> value.toString()
        }
    }
}
