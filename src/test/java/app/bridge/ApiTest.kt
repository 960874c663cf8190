package app.bridge

import android.app.Application
import example.ExampleHost
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.io.File
import app.upload.BlogDecoder

/** Calls flutter_sdk_base's channels through the example host, as Dart would. */
abstract class ApiTest {
    private val dart = ByteArrayOutputStream()
    lateinit var host: ExampleHost
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startHost() {
        host = ExampleHost(PrintStream(dart, true))
    }

    fun call(api: String, method: String, vararg args: Any?) =
        host.call("dev.flutter.pigeon.flutter_sdk_base.$api.$method", args.toList()) as List<*>

    fun value(api: String, method: String, vararg args: Any?) = call(api, method, *args)[0]

    /** The fields of the pigeon class value that a pending reply carries. */
    fun result(pending: ExampleHost.Pending): List<*> = ((pending.await() as List<*>)[0] as ExampleHost.Tagged).fields as List<*>

    /** What the plugins sent to Dart so far, one "dart <- channel args" line a message. */
    fun sentToDart() = dart.toString()

    /** Lets the app run until check holds, for at most timeoutMs; whether it held. */
    fun until(timeoutMs: Long = 5_000, check: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (!check() && System.currentTimeMillis() < end) host.idle(10)
        return check()
    }

    /** The app log (AppLogger's .blog) as text. */
    fun appLog(): String {
        val blog = File(app.filesDir, "app_log/app.blog").readBytes()
        val text = File(app.cacheDir, "app.log.txt")
        BlogDecoder.decode(blog, blog.size, text, false)
        return text.readText()
    }
}
