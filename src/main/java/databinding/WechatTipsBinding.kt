package databinding

import android.view.LayoutInflater
import android.view.View
import com.dorrerix.flutter.sdk.flutter_sdk_base.R

/** The views of layout wechat_tips, as view binding names them. */
class WechatTipsBinding private constructor(val root: View) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = WechatTipsBinding(inflater.inflate(R.layout.wechat_tips, null))
    }
}
