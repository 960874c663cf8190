package app.bridge

import example.ExampleHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** Foreground and background (LifecycleHandler through LifecycleBridgeHolder to LifecycleFlutterApi). */
@RunWith(RobolectricTestRunner::class)
class LifecycleApiTest {
    @Test
    fun foregroundAndBackgroundGoToDart() {
        val dart = ByteArrayOutputStream()
        val host = ExampleHost(PrintStream(dart, true))
        host.controller.pause().stop()
        // The background event comes after the process lifecycle's delay; a busy machine idles slower.
        val end = System.currentTimeMillis() + 5_000
        while (!dart.toString().contains("lifecycleDidChange [1]") && System.currentTimeMillis() < end) host.idle(10)
        assertTrue(dart.toString().contains("LifecycleFlutterApi.lifecycleDidChange [1]"))
        host.controller.start().resume()
        host.idle(0)
        assertTrue(dart.toString().contains("LifecycleFlutterApi.lifecycleDidChange [0]"))
    }
}
