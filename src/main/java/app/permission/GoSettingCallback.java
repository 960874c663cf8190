/*
 * Two-argument callback bound to a PermissionUtil receiver. invoke casts its arguments to the
 * permission list and the activity, throws if either is null, then has the receiver open the
 * settings screen for that list. It is handed to a custom rationale callback as its way to open
 * settings.
 */
package app.permission;

import android.app.Activity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

public final class GoSettingCallback extends FunctionReferenceImpl implements Function2 {

    public GoSettingCallback(Object obj) {
        super(2, obj, PermissionUtil.class, "goSetting", "goSetting(Ljava/util/List;Landroid/app/Activity;)V", 0);
    }


    public final void goSetting(List list, Activity activity) {
        Intrinsics.checkNotNullParameter(list, "p0");
        Intrinsics.checkNotNullParameter(activity, "p1");
        PermissionUtil.openSettings((PermissionUtil) this.receiver, list, activity);
    }

    @Override
    public Object invoke(Object param1, Object param2) {
        goSetting((List)param1, (Activity)param2);
        return Unit.INSTANCE;
    }
}
