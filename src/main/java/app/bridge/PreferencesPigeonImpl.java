/*
 * Serves Flutter's settings and device-info calls from AppSettings and LanguageManager. The typed
 * getters and savers box or unbox the value and delegate to the readX and writeX helpers, which
 * store the value under the key. On read, these helpers pass a boxed default to
 * AppSettings.getValue and cast the result. Numeric reads go through Number, so a value written as
 * one numeric type can be read back as another.
 */
package app.bridge;

import android.content.Context;

import base.BasePigeon;

import com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons.BaseValuePigeons;

import kotlin.jvm.internal.Intrinsics;

import app.prefs.AppSettings;

import util.LanguageManager;

import util.LanguageType;
import kotlin.NoWhenBranchMatchedException;

/**
 * 负责处理设备信息和本地键值对存储的方法通道实现类。
 *
 * <p>提供读写 String、Boolean、Double、Int 以及保存 Token、设置语言等基础能力，
 * 具体的存储由 AppSettings 管理。同时也用于获取应用和设备基本信息。</p>
 */
public final class PreferencesPigeonImpl extends BasePigeon implements BaseValuePigeons.BaseValueApi {
    @Override
    public void setLanguageType(BaseValuePigeons.Language type) {
        LanguageType languageType;
        Intrinsics.checkNotNullParameter(type, "type");
        LanguageManager languageManager = LanguageManager.INSTANCE;
        // AUTO maps to LanguageType.DEFAULT; any other constant throws NoWhenBranchMatchedException.
        switch (type) {
            case ZH:
                languageType = LanguageType.ZH;
                break;
            case EN:
                languageType = LanguageType.EN;
                break;
            case AUTO:
                languageType = LanguageType.DEFAULT;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        languageManager.setLanguage(languageType);
    }

    @Override
    public String getAppName() {
        return AppSettings.instance.getAppName();
    }

    /**
     * Returns an empty string instead of null when no activity is attached or the activity reports
     * no package name.
     */
    @Override
    public String getAppPackage() {
        String packageName;
        Context activity = getActivity();
        return (activity == null || (packageName = activity.getPackageName()) == null) ? "" : packageName;
    }

    @Override
    public String getChannel() {
        return AppSettings.getChannel();
    }

    @Override
    public Long getDevicesType() {
        return Long.valueOf(readStoredLong());
    }

    @Override
    public String getDevicesId() {
        return AppSettings.getDeviceId();
    }

    @Override
    public String getPushToken() {
        return AppSettings.instance.getPushToken();
    }

    @Override
    public String getToken() {
        return AppSettings.getToken();
    }

    @Override
    public String getVersion() {
        return AppSettings.getVersion();
    }

    @Override
    public void saveToken(String token) {
        Intrinsics.checkNotNullParameter(token, "token");
        AppSettings.setToken(token);
    }

    /** Android 端不做处理。 */
    @Override
    public void saveToIOSKeychain(String group, String body) {
        Intrinsics.checkNotNullParameter(group, "key");
        Intrinsics.checkNotNullParameter(body, "value");
    }

    /** Android 端始终返回空字符串。 */
    @Override
    public String getIOSKeychainContent(String group) {
        Intrinsics.checkNotNullParameter(group, "key");
        return "";
    }

    /**
     * Reads the flag on the AppSettings instance through readFlag. isDebug below instead reads the
     * static isDebugEnabled through readBooleanFlag.
     */
    @Override
    public Boolean isHostDebug() {
        return Boolean.valueOf(readFlag());
    }

    @Override
    public Boolean isDebug() {
        return Boolean.valueOf(readBooleanFlag());
    }

    /**
     * The cast expects AppSettings to return a String for this key; any other stored type makes it
     * throw ClassCastException.
     */
    @Override
    public String getString(String key, String defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(defaultValue, "defaultValue");
        return (String) AppSettings.instance.getValue(key, defaultValue);
    }

    @Override
    public Boolean getBool(String key, Boolean defaultValue) {
        return Boolean.valueOf(readBoolean(key, defaultValue.booleanValue()));
    }

    @Override
    public Double getDouble(String key, Double defaultValue) {
        return Double.valueOf(readDouble(key, defaultValue.doubleValue()));
    }

    @Override
    public Long getInt(String key, Long defaultValue) {
        return Long.valueOf(readLong(key, defaultValue.longValue()));
    }

    /**
     * The argument named defaultValue is the value written, not a fallback.
     */
    @Override
    public void saveBool(String key, Boolean defaultValue) {
        writeBoolean(key, defaultValue.booleanValue());
    }

    @Override
    public void saveDouble(String key, Double value) {
        writeDouble(key, value.doubleValue());
    }

    @Override
    public void saveInt(String key, Long value) {
        writeLong(key, value.longValue());
    }

    @Override
    public void saveString(String key, String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");
        AppSettings.instance.putValue(key, value);
    }

    /**
     * The value returned for key must be a Boolean, or the cast throws ClassCastException.
     */
    public boolean readBoolean(String key, boolean defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        return ((Boolean) AppSettings.instance.getValue(key, Boolean.valueOf(defaultValue))).booleanValue();
    }

    public void writeBoolean(String key, boolean value) {
        Intrinsics.checkNotNullParameter(key, "key");
        AppSettings.instance.putValue(key, Boolean.valueOf(value));
    }

    /**
     * Casts to Number rather than Double, so a whole number stored as Long 3 is read back as 3.0.
     */
    public double readDouble(String key, double defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        return ((Number) AppSettings.instance.getValue(key, Double.valueOf(defaultValue))).doubleValue();
    }

    public void writeDouble(String key, double value) {
        Intrinsics.checkNotNullParameter(key, "key");
        AppSettings.instance.putValue(key, Double.valueOf(value));
    }

    /**
     * Also reads through Number: a stored Double 2.7 is read back as 2, because longValue
     * truncates toward zero.
     */
    public long readLong(String key, long defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        return ((Number) AppSettings.instance.getValue(key, Long.valueOf(defaultValue))).longValue();
    }

    public void writeLong(String key, long value) {
        Intrinsics.checkNotNullParameter(key, "key");
        AppSettings.instance.putValue(key, Long.valueOf(value));
    }

    public long readStoredLong() {
        return AppSettings.instance.getDeviceType();
    }

    public boolean readBooleanFlag() {
        return AppSettings.isDebugEnabled();
    }

    public boolean readFlag() {
        return AppSettings.instance.isHostDebug();
    }
}
