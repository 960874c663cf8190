package applet;

import java.net.URI;

import on.k_2;

/** Validates and normalizes base URL (scheme/host). */
public final class UrlValidator {
    public static final UrlValidator INSTANCE = new UrlValidator();

    /** Returns true if [value] is a valid http/https URL with a non-blank host. */
    public boolean isValidHttpUrl(String value) {
        k_2.g(value, "value");
        try {
            URI baseUrl = new URI(iq.y_2.F0(value).toString());
            boolean isHttp = iq.w_2.s(baseUrl.getScheme(), "http", true) || iq.w_2.s(baseUrl.getScheme(), "https", true);
            String host = baseUrl.getHost();
            return isHttp && host != null && !iq.y_2.T(host);
        } catch (Exception e) {
            return false;
        }
    }

    /** Trim and strip trailing slashes; returns null if result is not a valid http/https URL. */
    public String normalizeBaseUrl(String baseUrl, String defaultBaseUrl) {
        k_2.g(defaultBaseUrl, "defaultBaseUrl");
        // Only a null baseUrl falls back to defaultBaseUrl. An invalid baseUrl is not replaced,
        // and the method returns null instead.
        String raw = iq.y_2.F0(baseUrl != null ? baseUrl : defaultBaseUrl).toString();
        String normalized = iq.y_2.G0(raw, '/');
        return isValidHttpUrl(normalized) ? normalized : null;
    }
}
