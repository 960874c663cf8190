package app.bridge

import example.ExampleHost
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** Foreground and background (LifecycleHandler through ChannelHolder to LifecycleFlutterApi). */
@RunWith(RobolectricTestRunner::class)
class LifecycleApiTest {
    @Test
    fun foregroundAndBackgroundGoToDart() {
        val dart = ByteArrayOutputStream()
        val host = ExampleHost(PrintStream(dart, true))
        host.controller.pause().stop()
        host.idle(1000)
        assertTrue(dart.toString().contains("LifecycleFlutterApi.lifecycleDidChange [1]"))
        host.controller.start().resume()
        host.idle(0)
        assertTrue(dart.toString().contains("LifecycleFlutterApi.lifecycleDidChange [0]"))
    }
}
