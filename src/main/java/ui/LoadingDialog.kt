/*
 * Builds a modal loading dialog from the dialog_loading layout. Neither Back nor an outside tap
 * closes it, so whoever shows it must dismiss it.
 */
package ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.dorrerix.flutter.sdk.flutter_sdk_base.R

/** A modal spinner that the user cannot dismiss. */
class LoadingDialog(context: Context) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_loading)
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
