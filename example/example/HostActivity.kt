package example

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import io.flutter.embedding.engine.FlutterEngine

/**
 * The host app's Activity, as a FlutterActivity would be: it hands activity results, permission
 * results and new intents to the engine, which passes them on to the plugins.
 */
class HostActivity : AppCompatActivity() {
    var engine: FlutterEngine? = null

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        engine?.activityControlSurface?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        engine?.activityControlSurface?.onRequestPermissionsResult(requestCode, arrayOf(*permissions), grantResults)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        engine?.activityControlSurface?.onNewIntent(intent)
    }
}
