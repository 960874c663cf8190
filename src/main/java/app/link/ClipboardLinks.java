/*
 * Reads a link from the clipboard or an Intent and accepts it only when its lowercased host is the
 * fixed link host or a subdomain of it. openClipboardLink uses readClipboardLink for that check,
 * passes the accepted link to PushLinkHandler as a VIEW Intent, then empties the clipboard.
 * normalizeUrl and isSameNormalizedUrl compare links after lowercasing scheme and host and
 * dropping port, user info and fragment.
 */
package app.link;

import kotlin.text.StringsKt;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;


import java.net.URI;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;


public final class ClipboardLinks {
    public static final ClipboardLinks INSTANCE = new ClipboardLinks();

    /**
     * 读取剪贴板链接，只有在域名合法时才打开。
     */
    public final boolean openClipboardLink(Context context) {
        ClipboardManager manager;
        String raw;
        Intrinsics.checkNotNullParameter(context, "context");
        Object service = context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (service instanceof ClipboardManager) {
            manager = (ClipboardManager) service;
        } else {
            manager = null;
        }
        ClipboardManager cm = manager;
        // readClipboardLink fetches the clipboard service again itself; this manager is kept only
        // to clear the clip afterwards.
        if (cm == null || (raw = readClipboardLink(context)) == null) {
            return false;
        }
        // handleIntent reads the data of a non-SEND Intent, so the link goes on to
        // PushLinkHandler.dispatchUri.
        PushLinkHandler.INSTANCE.handleIntent(new Intent("android.intent.action.VIEW", Uri.parse(raw)));
        // Replacing the primary clip with empty text means a later call finds no link and returns
        // false instead of opening the same one again.
        cm.setPrimaryClip(ClipData.newPlainText("", ""));
        return true;
    }

    /**
     * 判断两个 URL 经过规范化后是否视为同一链接。
     */
    public final boolean isSameNormalizedUrl(String first, String second) {
        // Only two nulls count as equal; a null or blank on one side normalizes to null and gives
        // false, and so do two blank strings.
        if (first == null && second == null) {
            return true;
        }
        String normalizedFirst = normalizeUrl(first);
        if (normalizedFirst == null) {
            return false;
        }
        String normalizedSecond = normalizeUrl(second);
        if (normalizedSecond == null) {
            return false;
        }
        return Intrinsics.areEqual(normalizedFirst, normalizedSecond);
    }

    /**
     * 将 URL 规范化为 `scheme://host + path + query` 形式；为空时返回 null，无法解析时返回去掉首尾空白的原串。
     */
    public final String normalizeUrl(String raw) {
        String query;
        if (raw == null) {
            return null;
        }
        String candidate = StringsKt.trim(raw).toString();
        if (candidate.length() <= 0) {
            candidate = null;
        }
        if (candidate == null) {
            return null;
        }
        Object result;
        // A parse failure leaves uri null, so the trimmed text is returned as is.
        try {
            result = new URI(candidate);
        } catch (Throwable error) {
            result = null;
        }
        URI uri = (URI) result;
        if (uri != null) {
            String scheme = uri.getScheme();
            String lowerScheme = null;
            if (scheme != null) {
                lowerScheme = scheme.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerScheme, "this as java.lang.String).toLowerCase(Locale.ROOT)");
            }
            String host = uri.getHost();
            String lowerHost = null;
            if (host != null) {
                lowerHost = host.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerHost, "this as java.lang.String).toLowerCase(Locale.ROOT)");
            }
            // Without both a scheme and a host, as in relative or opaque URIs, the trimmed text is
            // kept unchanged.
            if (lowerScheme != null && !StringsKt.isBlank(lowerScheme) && lowerHost != null && !StringsKt.isBlank(lowerHost)) {
                String rawPath = uri.getRawPath();
                if (rawPath == null) {
                    rawPath = "";
                }
                String rawQuery = uri.getRawQuery();
                if (rawQuery != null) {
                    query = "?" + rawQuery;
                } else {
                    query = null;
                }
                if (query == null) {
                    query = "";
                }
                // Port, user info and fragment are dropped, so two links that differ only in those
                // compare equal; path and query stay in their raw, still-encoded form.
                candidate = lowerScheme + "://" + lowerHost + rawPath + query;
            }
        }
        return candidate;
    }

    /**
     * 读取剪贴板中属于受信域名的链接，否则返回 null。
     */
    public final String readClipboardLink(Context context) {
        ClipData clip;
        CharSequence coerced;
        Intrinsics.checkNotNullParameter(context, "context");
        Object service = context.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = null;
        ClipboardManager manager = service instanceof ClipboardManager ? (ClipboardManager) service : null;
        if (manager == null) {
            return null;
        }
        boolean hasClip = manager.hasPrimaryClip();
        ClipData primaryClip = manager.getPrimaryClip();
        if (primaryClip != null) {
            // A clip counts only when the manager reports one and it has at least one item; only
            // the first item is read.
            if (!hasClip || primaryClip.getItemCount() <= 0) {
                primaryClip = null;
            }
            clip = primaryClip;
        } else {
            clip = null;
        }
        if (clip != null) {
            ClipData.Item item = clip.getItemAt(0);
            // coerceToText also turns a URI or Intent item into text, so non-text clips can still
            // yield a link.
            if (item != null && (coerced = item.coerceToText(context)) != null) {
                text = coerced.toString();
            }
        }
        String candidate = text;
        if (candidate == null || (candidate = StringsKt.trim(candidate).toString()).length() <= 0) {
            candidate = null;
        }
        if (candidate == null) {
            return null;
        }
        Object result;
        try {
            // The host comes from java.net.URI; a parse failure or a text with no host yields
            // null, and the clip is refused.
            String hostRaw = new URI(candidate).getHost();
            String lowerHost = null;
            if (hostRaw != null) {
                lowerHost = hostRaw.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerHost, "this as java.lang.String).toLowerCase(Locale.ROOT)");
            }
            result = lowerHost;
        } catch (Throwable error) {
            result = null;
        }
        String host = (String) result;
        if (host == null) {
            return null;
        }
        // The leading dot in the suffix means only true subdomains match, not hosts that merely
        // end in the same letters.
        if (!Intrinsics.areEqual(host, "linkhost.example") && !StringsKt.endsWith(host, ".linkhost.example", false)) {
            return null;
        }
        // The trimmed text is returned, not a normalized form, and its scheme is not checked here.
        return candidate;
    }

    /**
     * 取 Intent 中属于受信域名的链接，否则返回 null。
     */
    public final String getLinkFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        Uri data = intent.getData();
        if (data == null) {
            return null;
        }
        // The Intent data goes through the same trim, parse and host rules as the clipboard text.
        String candidate = data.toString();
        Intrinsics.checkNotNullExpressionValue(candidate, "toString(...)");
        String trimmed = StringsKt.trim(candidate).toString();
        if (trimmed.length() <= 0) trimmed = null;
        if (trimmed == null) {
            return null;
        }
        Object result;
        try {
            String hostRaw = new URI(trimmed).getHost();
            String lowerHost = null;
            if (hostRaw != null) {
                lowerHost = hostRaw.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerHost, "this as java.lang.String).toLowerCase(Locale.ROOT)");
            }
            result = lowerHost;
        } catch (Throwable error) {
            result = null;
        }
        String host = (String) result;
        if (host == null) {
            return null;
        }
        if (!Intrinsics.areEqual(host, "linkhost.example") && !StringsKt.endsWith(host, ".linkhost.example", false)) {
            return null;
        }
        return trimmed;
    }


}
