/*
 * Dialog shown in its own style that fills its window with the WechatTipsBinding layout and cannot
 * be dismissed by the user. binding stays null until onCreate runs.
 */
package fl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dorrerix.flutter.sdk.flutter_sdk_base.R;

import databinding.WechatTipsBinding;

public final class WechatTipsDialog extends Dialog {
    public WechatTipsBinding binding;

    public WechatTipsDialog(Context context) {
        super(context, R.style.wechat_tips_dialog);
    }

    // Clicks on the root view are consumed without any action
    public static final void onDismissClick(View view) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.binding = WechatTipsBinding.inflate(getLayoutInflater());
        // The content fills the dialog window.
        setContentView(binding.getRoot(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Back presses and outside touches do not close the dialog, so only a dismiss call from
        // code removes it.
        setCancelable(false);
        binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WechatTipsDialog.onDismissClick(view);
            }
        });
    }
}
