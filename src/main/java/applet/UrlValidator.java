package applet;

import kotlin.text.StringsKt;
import java.net.URI;

import kotlin.jvm.internal.Intrinsics;

/** Validates and normalizes base URL (scheme/host). */
public final class UrlValidator {
    public static final UrlValidator INSTANCE = new UrlValidator();

    /** Returns true if [value] is a valid http/https URL with a non-blank host. */
    public boolean isValidHttpUrl(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        try {
            URI baseUrl = new URI(StringsKt.trim(value).toString());
            boolean isHttp = StringsKt.equals(baseUrl.getScheme(), "http", true) || StringsKt.equals(baseUrl.getScheme(), "https", true);
            String host = baseUrl.getHost();
            return isHttp && host != null && !StringsKt.isBlank(host);
        } catch (Exception e) {
            return false;
        }
    }

    /** Trim and strip trailing slashes; returns null if result is not a valid http/https URL. */
    public String normalizeBaseUrl(String baseUrl, String defaultBaseUrl) {
        Intrinsics.checkNotNullParameter(defaultBaseUrl, "defaultBaseUrl");
        // Only a null baseUrl falls back to defaultBaseUrl. An invalid baseUrl is not replaced,
        // and the method returns null instead.
        String raw = StringsKt.trim(baseUrl != null ? baseUrl : defaultBaseUrl).toString();
        String normalized = StringsKt.trimEnd(raw, '/');
        return isValidHttpUrl(normalized) ? normalized : null;
    }
}
