package ui

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dorrerix.flutter.sdk.flutter_sdk_base.R

/**
 * A message with a confirm button and, when cancelText is given, a cancel button. Each button
 * closes the dialog, then runs its action; cancelling the dialog (Back) runs onCancel too.
 */
open class ConfirmDialog @JvmOverloads constructor(
    context: Context,
    content: String,
    confirmText: String = "确定",
    cancelText: String? = null,
    cancelable: Boolean = true,
    gravity: Int = android.view.Gravity.CENTER,
    onCancel: () -> Unit = {},
    onConfirm: () -> Unit = {},
) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_confirm)
        setCancelable(cancelable)
        setOnCancelListener { onCancel() }
        findViewById<TextView>(R.id.dialog_content)!!.apply {
            text = content
            this.gravity = gravity
        }
        findViewById<Button>(R.id.dialog_confirm)!!.apply {
            text = confirmText
            setOnClickListener { dismiss(); onConfirm() }
        }
        findViewById<Button>(R.id.dialog_cancel)!!.apply {
            if (cancelText == null) {
                visibility = View.GONE
            } else {
                text = cancelText
                setOnClickListener { dismiss(); onCancel() }
            }
        }
    }
}

/** A message with 取消 and 确定; 确定 runs action. */
class ConfirmCancelDialog(context: Context, message: String, action: () -> Unit) :
    ConfirmDialog(context, message, "确定", "取消", onConfirm = action)
