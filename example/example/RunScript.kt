package example

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Runs the script named by -Dexample.script (README gives the command). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunScript {
    @Test
    fun run() {
        val script = System.getProperty("example.script") ?: return
        ExampleHost().run(File(script).readLines())
    }
}
