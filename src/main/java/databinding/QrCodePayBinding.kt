/*
 * Wraps an inflated qr_code_pay view tree and looks up its five child views once, when the binding
 * is built. inflate creates the tree without a parent. Each !! makes a missing id throw an
 * exception at that point rather than later.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.dorrerix.flutter.sdk.flutter_sdk_base.R

/** The views of layout qr_code_pay, as view binding names them. */
class QrCodePayBinding private constructor(val root: View) {
    val titleText: TextView = root.findViewById<TextView>(R.id.title_text)!!
    val priceText: TextView = root.findViewById<TextView>(R.id.price_text)!!
    val qrImage: ImageView = root.findViewById<ImageView>(R.id.qr_image)!!
    val tipsText: TextView = root.findViewById<TextView>(R.id.tips_text)!!
    val confirmButton: Button = root.findViewById<Button>(R.id.confirm_button)!!

    companion object {
        fun inflate(inflater: LayoutInflater) = QrCodePayBinding(inflater.inflate(R.layout.qr_code_pay, null))
    }
}
