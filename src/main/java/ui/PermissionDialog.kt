package ui

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.dorrerix.flutter.sdk.flutter_sdk_base.R

/** Explains, at the top of the screen, why permissions are asked for while the system prompt shows. */
class PermissionDialog(activity: Activity, title: String, message: String) : Dialog(activity) {
    init {
        setContentView(R.layout.dialog_permission)
        findViewById<TextView>(R.id.permission_title)!!.text = title
        findViewById<TextView>(R.id.permission_message)!!.text = message
        window?.apply {
            setGravity(Gravity.TOP)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }
}
