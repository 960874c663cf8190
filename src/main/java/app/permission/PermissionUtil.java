/*
 * Runs runtime-permission requests for an Activity one label group at a time, keeping the whole
 * request in static fields so one request is in flight at a time. requestWithFunction or
 * requestWithReason stores the callbacks and the ungranted list, then requestNext either shows an
 * explanation dialog and asks the system, or offers to open settings. The host activity must
 * forward onRequestPermissionsResult and onActivityResult here. Each pass drops permissions
 * already granted and moves to the next group until none remain, which runs the success callback;
 * a denial runs the failure callback instead.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;

import logging.Logger;

import ui.ConfirmDialog;
import ui.PermissionDialog;

public final class PermissionUtil {

    public static final PermissionUtil INSTANCE = new PermissionUtil();
    /**
     * Request codes tie system callbacks back to this helper: 111 for the permission prompt and
     * 112 for the settings screen. Results carrying any other code are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 111;
    private static final int SETTING_REQUEST_CODE = 112;
    /**
     * Maps each supported permission to the label shown in dialogs. The label is also the group
     * key, so permissions sharing a label (read and write external storage, for example) are
     * requested in one prompt.
     */
    public static final Map<String, String> permissionMap = MapsKt.mapOf(
        TuplesKt.to(Manifest.permission.CAMERA, "相机"),

        TuplesKt.to(Manifest.permission.RECORD_AUDIO, "麦克风"),

        TuplesKt.to(Manifest.permission.READ_EXTERNAL_STORAGE, "存储"),
        TuplesKt.to(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储"),
        TuplesKt.to(Manifest.permission.READ_MEDIA_IMAGES, "照片和视频"),
        TuplesKt.to(Manifest.permission.READ_MEDIA_VIDEO, "照片和视频"),

        TuplesKt.to(Manifest.permission.BLUETOOTH, "蓝牙"),
        TuplesKt.to(Manifest.permission.BLUETOOTH_SCAN, "蓝牙"),
        TuplesKt.to(Manifest.permission.BLUETOOTH_ADVERTISE, "蓝牙"),
        TuplesKt.to(Manifest.permission.BLUETOOTH_CONNECT, "蓝牙"),

        TuplesKt.to(Manifest.permission.ACCESS_MEDIA_LOCATION, "位置信息"),
        TuplesKt.to(Manifest.permission.ACCESS_FINE_LOCATION, "定位"),
        TuplesKt.to(Manifest.permission.ACCESS_COARSE_LOCATION, "定位"),
        TuplesKt.to(Manifest.permission.ACCESS_BACKGROUND_LOCATION, "后台定位"),

        TuplesKt.to(Manifest.permission.POST_NOTIFICATIONS, "通知"),
        TuplesKt.to(Manifest.permission.SYSTEM_ALERT_WINDOW, "悬浮窗"),

        TuplesKt.to(Manifest.permission.CALL_PHONE, "打电话"),
        TuplesKt.to(Manifest.permission.READ_CONTACTS, "通讯录")

    );

    /**
     * Callbacks of the request in flight. failedPermission clears only the failure one and
     * finishSuccess only the success one; the result handlers stop once either is null.
     */
    public static Function0 pendingFailure;
    public static Function0 pendingSuccess;
    public static String reason = "";
    /**
     * When false, any permission that would need the settings screen fails the request instead.
     */
    public static boolean goSettingEnabled = true;
    /**
     * Optional replacement for the built-in settings prompt. It is invoked with the permissions,
     * the activity, a callback that fails the request and one that opens settings.
     */
    public static Function4 rationale;
    public static PermissionDialog dialog;
    /**
     * Rebuilt by prepareGroups from pendingPermissions, keyed by label in first-seen order.
     */
    public static Map<String, List<String>> permissionGroups = new LinkedHashMap<>();
    public static List<String> pendingPermissions = new ArrayList<>();

    /**
     * Static bridges that let the callback classes reach failedPermission and goSetting on a given
     * instance.
     */
    public static final void cancelRequest(PermissionUtil permissionUtil) {
        permissionUtil.failedPermission();
    }

    public static final void openSettings(PermissionUtil permissionUtil, List list, Activity activity) {
        permissionUtil.goSetting(list, activity);
    }

    public final void onRequestPermissionsResult(Activity activity, int requestCode,
        String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        // Only results for this helper's request code are handled, and only while both callbacks
        // are still set. An empty permissions or results array is ignored.
        if (requestCode == PERMISSION_REQUEST_CODE
            &&

            pendingSuccess != null && pendingFailure != null
        ) {
            String[] requested = permissions;
            int[] results = grantResults;
            if (requested.length != 0) {
                if (results.length != 0) {
                    if (dialog != null) {
                        Dialog current = dialog;
                        current.cancel();
                    }

                    // Each result is paired with the permission at the same index. A denial the
                    // system can still prompt for again fails the whole request at once. Other
                    // denials are collected for the settings prompt, and granted permissions leave
                    // the pending list.
                    List<String> rationalePermissions = new ArrayList<>();
                    int length = results.length;
                    for (int i = 0; i < length; i++) {
                        String permission = requested[i];
                        if (results[i] == PackageManager.PERMISSION_DENIED) {
                            if (!shouldShowRationale(activity, permission, true)) {
                                failedPermission();
                                return;
                            } else {
                                rationalePermissions.add(permission);
                            }
                        } else {
                            // A reported grant that isGranted disagrees with is only logged; the
                            // permission is still removed.
                            if (!isGranted(permission, activity)) {
                                Logger.d("PermissionUtil error: " + permission + " onRequestPermissionsResult is PERMISSION_GRANTED, but isGranted == false");
                            }

                            pendingPermissions.remove(permission);
                        }
                    }

                    if (!rationalePermissions.isEmpty()) {
                        showGoSettingDialog(activity, rationalePermissions);
                    } else {
                        requestNext(activity);
                    }

                    return;
                }
            }
        }
    }

    public final void onActivityResult(Activity activity, int requestCode, int resultCode,
        Intent data) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Only a return from the settings screen opened by goSetting resumes the flow. requestNext
        // re-checks every pending permission, so changes the user made in settings are picked up.
        if (requestCode != SETTING_REQUEST_CODE
            || pendingSuccess == null
            || pendingFailure == null) {
            return;
        }

        requestNext(activity);
    }

    /**
     * Handles the group of the first pending permission, so groups run in the order their first
     * permission appears. With checkBackground false, shouldShowRationale is true only for the
     * overlay permission, or for notifications below API 33, so only such a group goes straight to
     * the settings prompt.
     */
    public final void requestNext(Activity activity) {
        if (prepareGroups(activity)) {
            finishSuccess();
            return;
        }

        Object nextPermission = CollectionsKt.first(pendingPermissions);
        String permissionLabel = permissionMap.get(nextPermission);
        List<String> permissions = permissionGroups.get(permissionLabel);
        // Not null here: requestWithReason only queues permissions that have a label, and
        // prepareGroups filed each one under its label.
        Intrinsics.checkNotNull(permissions);
        List<String> list = permissions;
        boolean needGoSetting = false;
        for (Object permission : list) {
            if (shouldShowRationale(activity, (String) permission, false)) {
                needGoSetting = true;
                break;
            }
        }

        if (needGoSetting) {
            showGoSettingDialog(activity, list);
        } else {
            showRequestDialog(activity, list);
        }
    }

    /**
     * Cancels any explanation dialog, runs the failure callback once and clears it. pendingSuccess
     * is left set.
     */
    public final void failedPermission() {
        if (dialog != null) {
            Dialog current = dialog;
            current.cancel();
        }

        if (pendingFailure != null) {
            Function0 action = pendingFailure;
            action.invoke();
        }

        pendingFailure = null;
    }

    public final void finishSuccess() {
        if (pendingSuccess != null) {
            Function0 action = pendingSuccess;
            action.invoke();
        }

        pendingSuccess = null;
    }

    /**
     * Returns true when nothing is left to grant; otherwise regroups what remains. For example,
     * pending CAMERA, READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE give two groups: camera
     * first, then one storage group holding both storage permissions.
     */
    public final boolean prepareGroups(Activity activity) {
        pendingPermissions = CollectionsKt.toMutableList(filterUngranted(activity, pendingPermissions));
        if (pendingPermissions.isEmpty()) {
            return true;
        }

        permissionGroups.clear();
        List<String> permissions = pendingPermissions;
        for (String permissionName : permissions) {
            String groupName = permissionMap.get(permissionName);
            if (groupName != null) {
                Map<String, List<String>> map = permissionGroups;
                List<String> groupList = map.get(groupName);
                if (groupList == null) {
                    groupList = new ArrayList<>();
                }

                List<String> names = groupList;
                names.add(permissionName);
                map.put(groupName, names);
            }

        }

        return false;
    }

    /**
     * Shows the explanation dialog, titled with the group's label and holding the stored reason,
     * then asks the system for the whole group with code 111. The dialog stays up until a result
     * arrives or the request fails.
     */
    public final void showRequestDialog(Activity activity, List<String> permissions) {
        Logger.info("PermissionUtil showRequestDialog " + CollectionsKt.joinToString(permissions, ", ", "", "", -1, "...", null));
        String groupName = permissionMap.get(CollectionsKt.first(permissions));
        PermissionDialog permissionDialog = new PermissionDialog(activity, groupName + "权限使用说明", reason);
        permissionDialog.show();
        dialog = permissionDialog;
        activity.requestPermissions(permissions.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    /**
     * Fails the request when settings prompts are disabled. Otherwise it hands the choice to the
     * custom rationale callback, or shows a confirm dialog whose cancel button fails the request
     * and whose confirm button calls goSetting.
     */
    public final void showGoSettingDialog(Activity activity, List<String> permissions) {
        Logger.info("PermissionUtil showGoSettingDialog " + CollectionsKt.joinToString(permissions, ", ", "", "", -1, "...", null));
        if (!goSettingEnabled) {
            failedPermission();
            return;
        }

        String groupName = permissionMap.get(CollectionsKt.first(permissions));
        Function4 rationaleCallback = rationale;
        if (rationaleCallback != null) {
            rationaleCallback.invoke(permissions, activity, new FailedCallback(this), new GoSettingCallback(this));
        } else {
            String detail = reason + "，您需要去应用程序设置当中手动开启\n\n" + groupName + "权限";
            ConfirmDialog confirmDialog = new ConfirmDialog(activity, detail, "去设置", "取消", true, Gravity.START, CancelCallback.INSTANCE, new GoSettingAction(permissions, activity));
            confirmDialog.show();
        }
    }

    /**
     * True means the permission is handled through settings. That is always the case for the
     * overlay permission, and for notifications before API 33. For any other permission it needs
     * checkBackground set and the system reporting no rationale to show.
     */
    public final boolean shouldShowRationale(Activity activity, String name, boolean checkBackground) {
        if (Intrinsics.areEqual(name, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            return true;
        }

        if (Intrinsics.areEqual(name, Manifest.permission.POST_NOTIFICATIONS) && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }

        return checkBackground && !ActivityCompat.shouldShowRequestPermissionRationale(activity, name);
    }

    public final List<String> filterUngranted(Activity activity, List<String> permissions) {
        List<String> result = new ArrayList<>();
        Iterator<String> iterator = permissions.iterator();
        while (iterator.hasNext()) {
            String item = iterator.next();
            if (!INSTANCE.isGranted(item, activity)) {
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Overlay and notification access are checked through their own system APIs, everything else
     * through checkSelfPermission.
     */
    public final boolean isGranted(String name, Activity activity) {
        if (Intrinsics.areEqual(name, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            return Settings.canDrawOverlays(activity);
        } else if (Intrinsics.areEqual(name, Manifest.permission.POST_NOTIFICATIONS)) {
            return NotificationManagerCompat.from(activity).areNotificationsEnabled();
        } else {
            return ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED;
        }
    }

    // Fills in the default arguments for the bits set in mask.
    public static void requestDefault(PermissionUtil permissionUtil, Activity activity, String function, List permissions, boolean goSetting, Function4 rationaleCallback,  Function0 failed, Function0 success, int mask, Object object) {
        // E.g. mask 48 keeps the passed goSetting but uses no rationale callback and a no-op
        // failure callback; bit 8 would force goSetting to true.
        permissionUtil.requestWithFunction(activity, function, permissions, (mask & 8) != 0 ? true : goSetting, (mask & 16) != 0 ? null : rationaleCallback, (mask & 32) != 0 ? NoOpCallback.INSTANCE : failed, success);
    }

    /**
     * Opens a settings screen with code 112 so onActivityResult resumes the request. That is the
     * overlay screen if the list holds the overlay permission, the app's notification screen on
     * API 26+ if it holds notifications, and otherwise the app details screen.
     */
    public final void goSetting(List<String> permissions, Activity activity) {
        try {
            Intent intent;
            if (permissions.contains(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            } else {
                if (permissions.contains(Manifest.permission.POST_NOTIFICATIONS) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // No new-task flag: a result from a new task comes back cancelled at once.
                    intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_uid", activity.getApplicationInfo().uid);

                } else {
                    intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");

                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());

                }
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
            }
            activity.startActivityForResult(intent, SETTING_REQUEST_CODE);

        } catch (ActivityNotFoundException e) {
            // If the chosen screen is missing on the device, the app details screen opens instead,
            // still with code 112.
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, SETTING_REQUEST_CODE);

        }
    }

    /**
     * Builds the reason by appending a fixed sentence to the function name, then delegates.
     */
    public final void requestWithFunction(Activity activity, String function, List<String> permissions, boolean goSetting, Function4 rationaleCallback,  Function0 failed, Function0 success) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(function, "function");
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(failed, "failed");
        Intrinsics.checkNotNullParameter(success, "success");
        requestWithReason(activity, function + "需要开启以下权限才能正常使用", permissions, goSetting, rationaleCallback, failed, success);
    }

    /**
     * Replaces any earlier request's callbacks first, so every outcome below runs the new
     * callbacks: success for an already-granted list, failure for an empty reason or an
     * unregistered permission. The ungranted list, reason and options are stored only once all
     * checks pass.
     */
    public final void requestWithReason(Activity activity, String reason, List<String> permissions, boolean goSetting, Function4 rationaleCallback,  Function0 failed, Function0 success) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(reason, "reason");
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(failed, "failed");
        Intrinsics.checkNotNullParameter(success, "success");
        Logger.d("testccc   requestWithReason:" + reason);
        pendingFailure = failed;
        pendingSuccess = success;
        List ungranted = filterUngranted(activity, permissions);
        if (ungranted.isEmpty()) {
            finishSuccess();
            return;
        } else if (reason.length() == 0) {
            Logger.d("PermissionUtil error: reason is empty");
            failedPermission();
            return;
        }


        Collection unregistered = new ArrayList();
        for (Object permission : ungranted) {
            String label = permissionMap.get(permission);
            if (label == null) {
                unregistered.add(permission);
            }
        }

        if (!((List) unregistered).isEmpty()) {
            Logger.d("PermissionUtil error: " + CollectionsKt.joinToString((List) unregistered, ", ", "", "", -1, "...", null) + " is not registered in the permissionMap");
            failedPermission();
            return;
        }

        pendingPermissions.clear();
        pendingPermissions.addAll(ungranted);
        PermissionUtil.reason = reason;
        goSettingEnabled = goSetting;
        rationale = rationaleCallback;
        requestNext(activity);
    }
}
