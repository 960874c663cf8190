/*
 * Gathers diagnostic facts about the app and device and writes them as one line through AppLogger.
 * The facts are the version name and code, the installer, SHA-256 digests of the signing
 * certificates, the SDK level, the manufacturer and model, and the Play Store and Play services
 * versions. logOnce gates logEnvironment by source string. Each package query catches Throwable
 * and falls back to null, "unknown" or "missing", so a failed lookup weakens the message instead
 * of throwing. SignatureDigester hashes each certificate and formats each byte through the nested
 * HexFormatter.
 */
package billing;

import kotlin.collections.ArraysKt;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.security.MessageDigest;
import java.util.LinkedHashSet;
import java.util.Set;

import app.upload.AppLogger;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function1;


/**
 * Logs the app, device and Google Play environment for Google Play Billing.
 */
public final class BillingEnvironmentLogger {
    /**
     * Set.add returns false for a source already present, which is how logOnce skips repeats. This
     * class never removes entries, so each source is logged at most once for the life of the
     * instance.
     */
    public final Set<String> loggedSources = new LinkedHashSet<>();
    
    public final void logEnvironment(String source, Context context) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(context, "context");
        
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo info;
        // A failed lookup, such as an unknown package, leaves info null, and both version fields
        // then read "unknown".
        try {
            info = pm.getPackageInfo(packageName, 0);
        } catch (Throwable th) {
            info = null;
        }
        String versionName = info == null ? null : info.versionName;
        if (versionName == null) {
            versionName = "unknown";
        }
        
        String versionCode = info == null ? "unknown" : getVersionCode(info);
        String installerName = getInstallerName(pm, packageName);
        String installer = installerName == null ? "unknown" : installerName;
        String certSha256 = getSigningCertSha256(pm, packageName);
        String cert = certSha256 == null ? "unknown" : certSha256;
        // Play Store and Play services are looked up by package name through getVersionInfo, so
        // each appears as versionName(versionCode) or as missing.
        String message = "GoogleBilling environment: source=" + source + ", package=" + packageName + ", version=" + versionName + ", versionCode=" + versionCode + ", installer=" + installer + ", signingCertSha256=" + cert + ", sdk=" + Build.VERSION.SDK_INT + ", device=" + Build.MANUFACTURER + '/' + Build.MODEL + ", playStore=" + getVersionInfo(pm, "com.android.vending") + ", " + "playServices=" + getVersionInfo(pm, "com.google.android.gms");
        logMessage(message);
    }
    
    public final void logOnce(String source, Context context) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(context, "context");
        if (loggedSources.add(source)) {
            logEnvironment(source, context);
        }
    }
    
    public final void logMessage(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        AppLogger.INSTANCE.log(message, true);
    }
    
    /** Returns the installer package name, or null if it cannot be read. */
    public final String getInstallerName(PackageManager pm, String packageName) {
        String result;
        try {
            // getInstallSourceInfo is available from Android 11 (API 30, R); older releases use
            // getInstallerPackageName. Any exception, including a package that is not found,
            // yields null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                result = pm.getInstallSourceInfo(packageName).getInstallingPackageName();
            } else {
                result = pm.getInstallerPackageName(packageName);
            }
        } catch (Throwable th) {
            result = null;
        }
        return result;
    }
    
    /** Returns "versionName(versionCode)" of the package, or "missing" if it is not installed. */
    public final String getVersionInfo(PackageManager pm, String packageName) {
        PackageInfo info;
        try {
            info = pm.getPackageInfo(packageName, 0);
        } catch (Throwable th) {
            info = null;
        }
        // A lookup that threw gives "missing". A package that is installed but has a null
        // versionName shows as, for example, unknown(123).
        if (info == null) {
            return "missing";
        }
        StringBuilder sb = new StringBuilder();
        String str = info.versionName;
        if (str == null) {
            str = "unknown";
        }
        return sb.append(str).append('(').append(getVersionCode(info)).append(')').toString();
    }
    
    /** Returns the comma-separated SHA-256 digests of the signing certificates, or null. */
    public final String getSigningCertSha256(PackageManager pm, String packageName) {
        String obj;
        try {
            Signature[] apkContentsSigners;
            // From Android 9 (P) the signers come from GET_SIGNING_CERTIFICATES through
            // getApkContentsSigners; earlier releases read the GET_SIGNATURES array. A null signer
            // array yields null, not an empty string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SigningInfo signingInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                if (signingInfo != null) {
                    apkContentsSigners = signingInfo.getApkContentsSigners();
                } else {
                    apkContentsSigners = null;
                }
            } else {
                apkContentsSigners = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            }
            // Each signer becomes a 64-character lowercase hex SHA-256 string, and the strings are
            // joined with commas, so two signers give two digests separated by one comma.
            obj = apkContentsSigners != null
                    ? ArraysKt.joinToString(apkContentsSigners, ",", null, null, 0, null, SignatureDigester.INSTANCE) : null;
        } catch (Throwable th) {
            obj = null;
        }
        return obj;
    }
    
    public final String getVersionCode(PackageInfo info) {
        // getLongVersionCode is available from API 28 (P) and also carries the major version in
        // its upper bits; older releases read the int versionCode field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return String.valueOf(info.getLongVersionCode());
        }
        return String.valueOf(info.versionCode);
    }
    
    public static final class SignatureDigester extends Lambda implements Function1 {
        public static final SignatureDigester INSTANCE = new SignatureDigester();
        
        public SignatureDigester() {
            super(1);
        }
        
        /**
         * Hashes the signature's encoded bytes with SHA-256, then joins the 32 two-digit hex pairs
         * with no separator.
         */
        public final CharSequence digest(Signature signature) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                Intrinsics.checkNotNullExpressionValue(digest, "getInstance(\"SHA-256\")\n \u2026(signature.toByteArray())");
                return ArraysKt.joinToString(digest, "", null, null, 0, null, HexFormatter.INSTANCE);
            } catch (Throwable e) {
                // Exceptions from MessageDigest are rethrown unchanged through sneakyThrow;
                // getSigningCertSha256 catches them and returns null.
                throw sneakyThrow(e);
            }
        }
        
        /** Rethrows any throwable without declaring it. */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
        
        public static final class HexFormatter extends Lambda implements Function1 {
            public static final HexFormatter INSTANCE = new HexFormatter();
            
            public HexFormatter() {
                super(1);
            }
            
            public final CharSequence formatHexByte(byte b) {
                // %02x pads to two digits and prints a negative byte as its unsigned value, so
                // (byte)-1 becomes ff and 10 becomes 0a.
                String format = String.format("%02x", b);
                Intrinsics.checkNotNullExpressionValue(format, "format(this, *args)");
                return format;
            }
            
            @Override
            public Object invoke(Object obj) {
                // joinToString over a byte array passes each element boxed, so it arrives as a
                // Number and is narrowed back to a byte.
                return formatHexByte(((Number) obj).byteValue());
            }
        }
        
        @Override
        public Object invoke(Object obj) {
            // Called by joinToString once per signer; the argument must be a Signature.
            return digest((Signature) obj);
        }
    }
}
