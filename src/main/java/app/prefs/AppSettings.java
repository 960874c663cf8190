/*
 * Keeps app-wide settings in two places. Static fields are filled once by init from the bundled
 * config.properties asset and the caller's arguments. Typed values live in MMKV and are read and
 * written through getValue and putValue. init must run first, because it calls MMKV.initialize
 * before seeding channel, version, language, time zone and device type. Every write lands in the
 * multi-process "base_value" store; a key still found in the default MMKV store is moved there on
 * its next read or dropped on its next write.
 */
package app.prefs;

import android.content.Context;

import androidx.annotation.NonNull;

import com.tencent.mmkv.MMKV;

import java.io.InputStream;
import java.util.Properties;

import utils.AppUtils;
import utils.DeviceUtils;
import utils.LocaleUtils;
import utils.TimeZoneUtils;
import timber.log.Timber;

/**
 * App 全局配置，基于 MMKV 做 KV 存储（多进程）。
 */
public final class AppSettings {
    public static final AppSettings instance = new AppSettings();

    public static boolean debugEnabled = false;
    public static boolean hostDebug = false;
    public static boolean showUmengToast = false;
    public static String appName = "";
    public static String oldTokenKey = "";
    public static int envType = 0;

    /**
     * Reads three boolean flags from config.properties, then stores the caller's values and seeds
     * the shared keys. Calling it again overwrites every static field and seeded key.
     */
    public static final void init(@NonNull Context context,
                                  @NonNull String name,
                                  @NonNull String channel,
                                  @NonNull String oldTokenKeyStr,
                                  int defaultColor,
                                  int env) {
        // envType is set before the asset is read, so it changes even when init then throws.
        envType = env;
        boolean isDebug;
        boolean isHostDebug;
        boolean isShowUmengToast;
        try {
            Properties properties = new Properties();
            try (InputStream inputStream = context.getAssets().open("config.properties")) {
                properties.load(inputStream);
            }
            // A property missing from the file parses as false, because Boolean.parseBoolean(null)
            // returns false.
            isDebug = Boolean.parseBoolean(properties.getProperty("isDebug"));
            isHostDebug = Boolean.parseBoolean(properties.getProperty("hostDebug"));
            isShowUmengToast = Boolean.parseBoolean(properties.getProperty("showUmengToast"));
        } catch (Exception e) {
            // Any failure opening or parsing the asset ends init here, before MMKV is initialized
            // or any flag is assigned.
            throw new RuntimeException("找不到config.properties");
        }
        ColorConfig.instance.setColor(defaultColor);
        // Must come before the putValue calls below, since MMKV cannot be used until it is
        // initialized.
        MMKV.initialize(context);
        appName = name;
        oldTokenKey = oldTokenKeyStr;
        debugEnabled = isDebug;
        hostDebug = isHostDebug;
        showUmengToast = isShowUmengToast;
        if (isDebug) {
            Timber.plant(new Timber.DebugTree());
        }
        // An empty channel is stored as "android", the same value getChannel falls back to.
        instance.putValue("key_channel", channel.length() == 0 ? "android" : channel);
        instance.putValue("key_version", AppUtils.getVersion(context));
        instance.putValue("key_language", LocaleUtils.getLanguage(context));
        instance.putValue("key_time_zone", TimeZoneUtils.instance.getTimeZone());
        // Stored as an Integer, 2 for a tablet and 1 otherwise, so it must be read back with an
        // Integer default, as getDeviceType does.
        instance.putValue("key_device_type", DeviceUtils.isTablet(context) ? 2 : 1);
    }

    // mask 含 8 时 oldTokenKey 取 ""，含 0x10 时颜色取默认黑色
    public static void initWithDefaults(Context context, String name, String channel,
                                          String oldTokenKeyStr, int defaultColor, int env, int mask, Object marker) {
        // Only bits 8 and 0x10 of mask are tested. With mask 0x18 both apply, so init gets
        // oldTokenKey "" and color 0xFF000000, and getTokenKey later falls back to "key_token".
        init(context, name, channel, (mask & 8) != 0 ? "" : oldTokenKeyStr,
                (mask & 0x10) != 0 ? 0xFF000000 : defaultColor, env);
    }

    public final String getBaseUrl() {
        boolean isCouple = isCouple();
        StringBuilder sb = new StringBuilder();
        sb.append("https://base");
        if (hostDebug) {
            sb.append("-d");
        }
        sb.append(".");
        sb.append(isCouple ? "coupleapp" : "mainapp");
        sb.append(".example");
        return sb.toString();
    }

    public final int getDeviceType() {
        // The Integer default routes readValue to getInt, so the cast to int holds; 1 comes back
        // when the key is absent.
        return (int) getValue("key_device_type", 1);
    }

    /**
     * A non-empty oldTokenKey from init becomes the storage key for getToken and setToken; an
     * empty one selects "key_token".
     */
    public final String getTokenKey() {
        String oldKey = oldTokenKey;
        return oldKey.length() > 0 ? oldKey : "key_token";
    }

    public final boolean isCouple() {
        return "couple".equals(appName);
    }

    public static final boolean isDebugEnabled() {
        return debugEnabled;
    }

    public final boolean isHostDebug() {
        return hostDebug;
    }

    @NonNull
    public static final String getAppName() {
        return appName;
    }

    @NonNull
    public static final String getAndroidAppName() {
        return appName + "_android";
    }

    public final int getEnvType() {
        return envType;
    }

    @NonNull
    public static final String getDeviceId() {
        // The static accessors go through the shared instance, so they get the same migration out
        // of the default store.
        return (String) instance.getValue("key_device_id", "");
    }

    @NonNull
    public static final String getToken() {
        return (String) instance.getValue(instance.getTokenKey(), "");
    }

    public static final void setToken(@NonNull String value) {
        instance.putValue(instance.getTokenKey(), value);
    }

    @NonNull
    public static final String getChannel() {
        return (String) instance.getValue("key_channel", "android");
    }

    @NonNull
    public static final String getVersion() {
        return (String) instance.getValue("key_version", "");
    }

    @NonNull
    public static final String getLanguage() {
        return (String) instance.getValue("key_language", "");
    }

    @NonNull
    public static final String getTimeZone() {
        return (String) instance.getValue("key_time_zone", "");
    }

    @NonNull
    public final String getPushToken() {
        return (String) getValue("key_push_token", "");
    }

    public final void initDeviceId(Context context) {
        // Writes only when no id is stored yet, so an id once saved is kept on later calls.
        if (getDeviceId().length() == 0) {
            putValue("key_device_id", AppUtils.getDeviceId(context));
        }
    }

    public final MMKV getDefaultStore() {
        return MMKV.defaultMMKV();
    }

    public final MMKV getValueStore() {
        return MMKV.mmkvWithID("base_value", MMKV.MULTI_PROCESS_MODE);
    }

    // 旧值还在默认存储里时，读出后迁移到 base_value
    public final Object getValue(String key, Object defaultValue) {
        MMKV defaultStore = getDefaultStore();
        if (defaultStore.containsKey(key)) {
            // The value is read with the type of defaultValue, then removed and rewritten by
            // putValue, so later reads skip this branch and go to base_value.
            Object v = readValue(defaultStore, key, defaultValue);
            defaultStore.removeValueForKey(key);
            putValue(key, v);
            return v;
        }
        return readValue(getValueStore(), key, defaultValue);
    }

    /**
     * The runtime class of defaultValue picks the getter, so a key written as a Long must be read
     * with a Long default, not an Integer. A null default, or a type such as Short, matches no
     * branch and throws.
     */
    public final Object readValue(MMKV store, String key, Object defaultValue) {
        if (defaultValue instanceof String) return store.getString(key, (String) defaultValue);
        if (defaultValue instanceof Long) return store.getLong(key, (Long) defaultValue);
        if (defaultValue instanceof Boolean) return store.getBoolean(key, (Boolean) defaultValue);
        if (defaultValue instanceof Float) return store.getFloat(key, (Float) defaultValue);
        // Double goes through decodeDouble because the SharedPreferences-style getters have no
        // double variant.
        if (defaultValue instanceof Double) return store.decodeDouble(key, (Double) defaultValue);
        if (defaultValue instanceof Integer) return store.getInt(key, (Integer) defaultValue);
        throw new IllegalArgumentException("MMKV get Unknown Type");
    }

    public final void putValue(String key, Object value) {
        MMKV defaultStore = getDefaultStore();
        // Removing the default-store copy first keeps a later getValue from migrating that stale
        // copy over this write.
        if (defaultStore.containsKey(key)) {
            defaultStore.removeValueForKey(key);
        }
        MMKV store = getValueStore();
        if (value instanceof String) {
            store.putString(key, (String) value);
        } else if (value instanceof Long) {
            store.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            store.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            store.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            store.encode(key, (Double) value);
        } else if (value instanceof Integer) {
            store.putInt(key, (Integer) value);
        } else {
            // Reached for a null value or an unsupported type, after any default-store copy of the
            // key has already been removed.
            throw new IllegalArgumentException("MMKV put Unknown Type");
        }
    }
}
