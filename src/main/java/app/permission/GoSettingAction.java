/*
 * Zero-argument callback that captures a permission list and an activity when it is built. When
 * invoked, it asks the PermissionUtil singleton to open the settings screen for that list, and the
 * request later resumes through onActivityResult.
 */
package app.permission;

import android.app.Activity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class GoSettingAction extends Lambda implements Function0 {

    public final List<String> list;
    public final Activity activity;

    public GoSettingAction(List<String> list, Activity activity) {
        super(0);
        this.list = list;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        runGoSettings();
        return Unit.INSTANCE;
    }

    public final void runGoSettings() {
        PermissionUtil.openSettings(PermissionUtil.INSTANCE, list, activity);
    }
}
