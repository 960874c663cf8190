/*
 * Binds layout activity_wx_qrcode by hand: inflate creates the root view without a parent and
 * looks up the close and QR-code images once. A layout that lacks either id throws
 * NullPointerException when the binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.dorrerix.flutter.sdk.flutter_sdk_base.R

/** The views of layout activity_wx_qrcode, as view binding names them. */
class ActivityWxQrcodeBinding private constructor(val root: View) {
    val ivClose: ImageView = root.findViewById<ImageView>(R.id.iv_close)!!
    val ivQrcode: ImageView = root.findViewById<ImageView>(R.id.iv_qrcode)!!

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityWxQrcodeBinding(inflater.inflate(R.layout.activity_wx_qrcode, null))
    }
}
