/*
 * Shows toasts and a single loading dialog on the activity Flutter is currently attached to. The
 * dialog field holds at most one dialog. showLoading creates one only when none is showing, and
 * hideLoading dismisses it and drops the reference. Both activity-detach hooks call hideLoading.
 * With no current activity, toasts and the dialog are skipped without an error.
 */
package app.bridge;

import android.app.Activity;
import android.util.Log;

import base.BasePigeon;

import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.ToastApi;

import kotlin.jvm.internal.Intrinsics;

import ui.LoadingDialog;

import utils.DeviceUtils;

/**
 * 负责显示 Toast 和加载框的方法通道实现类。
 *
 * <p>该类实现与 Flutter 侧通过 Pigeon 协议交互的原生接口，
 * 处理 Toast 消息显示、加载中对话框的展示与销毁。</p>
 */
public final class ToastPigeonImpl extends BasePigeon implements ToastApi.ToastHostApi {
    public LoadingDialog dialog;

    @Override
    public void hideLoading() {
        LoadingDialog shownDialog = this.dialog;
        if (shownDialog != null) {
            shownDialog.dismiss();
        }
        this.dialog = null;
    }

    @Override
    public void showLoading() {
        LoadingDialog shownDialog = this.dialog;
        // A dialog that exists but is no longer showing is replaced by a new one rather than shown
        // again.
        if (shownDialog == null || !shownDialog.isShowing()) {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity == null) {
                return;
            }
            LoadingDialog loadingDialog = new LoadingDialog(currentActivity);
            loadingDialog.show();
            this.dialog = loadingDialog;
        }
    }

    /** The loading dialog goes with the activity that shows it. */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
        hideLoading();
        super.onDetachedFromActivityForConfigChanges();
    }

    @Override
    public void onDetachedFromActivity() {
        hideLoading();
        super.onDetachedFromActivity();
    }

    @Override
    public void toast(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // The log line records the message and the current activity, which may be null.
        Log.d("ToastPigeonImpl", " message: " + message + " " + getCurrentActivity());
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            DeviceUtils.showToast(currentActivity, message);
        }
    }

    @Override
    public void toastWithDuration(String message, Double duration) {
        showToast(message, duration.doubleValue());
    }

    /**
     * Durations of 2.0 and above pass false to DeviceUtils.showToast, and shorter ones pass true;
     * for example 1.5 passes true and 2.0 passes false. Nothing is shown when no activity is
     * attached.
     */
    public void showToast(String message, double duration) {
        Intrinsics.checkNotNullParameter(message, "message");
        if (duration >= 2.0d) {
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                DeviceUtils.showToast(currentActivity, message, false);
                return;
            }
            return;
        }
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            DeviceUtils.showToast(currentActivity, message, true);
        }
    }
}
