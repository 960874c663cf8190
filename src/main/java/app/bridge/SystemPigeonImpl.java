/*
 * Answers Flutter's device queries: SDK level, device info, output sample rate, tracker state and
 * recording state. While an activity is attached, it keeps up to three watchers running: a
 * RecordingStateTracker, plus screenshot and screen-recording observers on new enough Android.
 * Attach and reattach start them with the current activity. Activity or engine detach stops them
 * and resets the observer fields to null, so the next attach creates new ones. Tracker values
 * reach Flutter through notifyFlutter, while the observers make their own bridge calls.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import app.bridge.DeviceBridgeHolder;

import base.BasePigeon;

import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.DevicePigeonUtils;

import app.link.RecordingStateTracker;

import kotlin.jvm.internal.Intrinsics;

import app.prefs.AppSettings;
import kotlin.Unit;
import kotlin.text.StringsKt;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/**
 * 方法通道实现：处理系统和设备的基础信息与状态查询。
 *
 * <p>该类负责与原生层交互，提供设备类型、系统 SDK 版本、音频采样率等基础信息。
 * 同时管理折叠状态的监听 ({@link RecordingStateTracker}) 以及截屏、录屏观察器。</p>
 */
public final class SystemPigeonImpl extends BasePigeon implements DevicePigeonUtils.DeviceApi {
    public ScreenCaptureObserver captureObserver;
    public ScreenRecordingObserver recordingObserver;
    /**
     * Created with the instance and only started and stopped afterwards; each value it emits is
     * cast to Long and passed to notifyFlutter.
     */
    public final RecordingStateTracker notifier = new RecordingStateTracker(value -> notifyFlutter((Long) value));

    /**
     * Returns Unit so the tracker's callback lambda has a result to return; reply errors are
     * absorbed by NotifierErrorCallback.
     */
    public static final Unit notifyFlutter(final long value) {
        DeviceBridgeHolder.getBridge().notifyValue(value, new NotifierErrorCallback());
        return Unit.INSTANCE;
    }

    @Override
    public Long getAndroidSDKInt() {
        return Long.valueOf(getSdkVersion());
    }

    @Override
    public DevicePigeonUtils.DeviceInfo getDeviceInfo() {
        // os joins Build.DEVICE and the SDK level, so a device code D on API 34 gives D_34. The
        // model goes to dm, the brand goes to deviceName, and the stored device type is widened to
        // Long.
        DevicePigeonUtils.DeviceInfo deviceInfoBuild = new DevicePigeonUtils.DeviceInfo.DeviceInfoBuilder().setOs(Build.DEVICE + "_" + Build.VERSION.SDK_INT).setDm(Build.MODEL).setDeviceName(Build.BRAND).setDeviceType(Long.valueOf((long) AppSettings.instance.getDeviceType())).build();
        Intrinsics.checkNotNullExpressionValue(deviceInfoBuild, "build(...)");
        return deviceInfoBuild;
    }

    @Override
    public Double getSampleRate() {
        return Double.valueOf(readSampleRate());
    }

    /**
     * Both foldable queries read the tracker: this one asks whether it has an active recording,
     * and getFoldableState returns its last state.
     */
    @Override
    public Boolean isFoldableDevice() {
        return Boolean.valueOf(isNotifierEnabled());
    }

    @Override
    public Long getFoldableState() {
        return Long.valueOf(getNotifierValue());
    }

    /**
     * Always false, because isSecureWindowSupported returns a constant.
     */
    @Override
    public Boolean isDeviceRoot() {
        return Boolean.valueOf(isSecureWindowSupported());
    }

    /**
     * False whenever no recording observer exists, which includes SDK levels below 35 and any time
     * after detach.
     */
    @Override
    public Boolean isCaptured() {
        return Boolean.valueOf(isScreenRecording());
    }

    /**
     * The watchers are stopped before the base class handles the detach.
     */
    @Override
    public void onDetachedFromEngine() {
        stopRecordingObserver();
        stopCaptureObserver();
        this.notifier.stop();
        super.onDetachedFromEngine();
    }

    /**
     * Nothing starts without a current activity. The start helpers skip observers that already
     * exist, so attaching again does not register a second callback.
     */
    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        super.onAttachedToActivity(binding);
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            this.notifier.start(currentActivity);
            startCaptureObserver(currentActivity);
            startRecordingObserver(currentActivity);
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        super.onReattachedToActivityForConfigChanges(binding);
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            this.notifier.start(currentActivity);
            startCaptureObserver(currentActivity);
            startRecordingObserver(currentActivity);
        }
    }

    @Override
    public void onDetachedFromActivity() {
        stopRecordingObserver();
        stopCaptureObserver();
        this.notifier.stop();
        super.onDetachedFromActivity();
    }

    public long getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns -1.0 when no activity is attached, the service is not an AudioManager, the property
     * is missing or not a number, or anything throws. Otherwise it returns the parsed value, so a
     * property string of 48000 gives 48000.0.
     */
    public double readSampleRate() {
        String property;
        Double doubleOrNull;
        double d = -1.0d;
        try {
            Activity activity = getActivity();
            AudioManager audioManager = null;
            Object systemService = activity != null ? activity.getSystemService(Context.AUDIO_SERVICE) : null;
            if (systemService instanceof AudioManager) {
                audioManager = (AudioManager) systemService;
            }
            if (audioManager != null && (property = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)) != null && (doubleOrNull = StringsKt.toDoubleOrNull(property)) != null) {
                d = doubleOrNull.doubleValue();
            }
        } catch (Exception unused) {
        }
        return d;
    }

    public boolean isNotifierEnabled() {
        return this.notifier.getHasActiveRecording();
    }

    public long getNotifierValue() {
        return this.notifier.getLastState();
    }

    public boolean isSecureWindowSupported() {
        return false;
    }

    public boolean isScreenRecording() {
        ScreenRecordingObserver screenRecordingObserver = this.recordingObserver;
        if (screenRecordingObserver != null) {
            return screenRecordingObserver.getRecording();
        }
        return false;
    }

    /**
     * Runs only on API 35 and up, where WindowManager offers screen-recording callbacks, and only
     * when no observer is held. The observer is kept even if its start() logged a failure, so no
     * new one is built until stopRecordingObserver clears the field.
     */
    public final void startRecordingObserver(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && this.recordingObserver == null) {
            ScreenRecordingObserver screenRecordingObserver = new ScreenRecordingObserver(context);
            screenRecordingObserver.start();
            this.recordingObserver = screenRecordingObserver;
        }
    }

    /**
     * Setting the field to null unconditionally lets the next attach build a new observer.
     */
    public final void stopRecordingObserver() {
        ScreenRecordingObserver screenRecordingObserver = this.recordingObserver;
        if (screenRecordingObserver != null) {
            screenRecordingObserver.stop();
        }
        this.recordingObserver = null;
    }

    /**
     * Same pattern for screenshots, from API 34, where Activity offers screen-capture callbacks.
     */
    public final void startCaptureObserver(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && this.captureObserver == null) {
            ScreenCaptureObserver screenCaptureObserver = new ScreenCaptureObserver(activity);
            screenCaptureObserver.start();
            this.captureObserver = screenCaptureObserver;
        }
    }

    public final void stopCaptureObserver() {
        ScreenCaptureObserver screenCaptureObserver = this.captureObserver;
        if (screenCaptureObserver != null) {
            screenCaptureObserver.stop();
        }
        this.captureObserver = null;
    }
}
