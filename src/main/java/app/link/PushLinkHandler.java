/*
 * Routes incoming links to Flutter through the push-link bridge. handleIntent takes the URI from
 * an Intent, and dispatchUri rewrites it with resolveUrl, then either sends it or, before
 * setEnabled has run, keeps it in pendingUri, where only the latest survives. setEnabled marks the
 * handler ready and flushes that URI; when enabled it also fires the ready callback, which
 * notifyReady and setReadyCallback let be registered before or after the notification. All state
 * is static.
 */
package app.link;

import kotlin.text.StringsKt;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import app.bridge.PushLinkerBridgeHolder;

import app.upload.AppLogger;


import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;
import timber.log.Timber;

public final class PushLinkHandler {
    public static final PushLinkHandler INSTANCE = new PushLinkHandler();
    /**
     * Set true by setEnabled whatever value it is given; until then nothing is sent and the log
     * lines are skipped.
     */
    public static boolean ready;
    public static boolean enabled;
    public static String pendingUri = "";
    public static Function0 readyCallback;
    /**
     * Records a ready notification that arrived with no callback registered, so setReadyCallback
     * can deliver it later.
     */
    public static boolean pendingNotify;

    public static final boolean isReady() {
        return ready;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * 处理外部 Intent，提取 URI 并交给 Flutter。
     */
    public final void handleIntent(Intent intent) {
        Uri uri;
        Intrinsics.checkNotNullParameter(intent, "intent");
        try {
            // 记录接收到的intent信息（仅在Flutter ready后）
            if (isReady()) {
                try {
                    AppLogger.INSTANCE.log("[pushLinkLog] received intent: action=" + intent.getAction() + " data=" + intent.getDataString() + " categories=" + intent.getCategories() + " component=" + intent.getComponent() + " flags=" + intent.getFlags());
                } catch (Exception e) {
                    // 日志记录失败不影响主流程
                }
            }

            if (isReady()) {
                try {
                    AppLogger.INSTANCE.log("[pushLinkLog] intent extras=" + intent.getExtras());
                } catch (Exception e) {
                }
            }

            // For SEND the URI comes from the first ClipData item, otherwise from the Intent data;
            // a share without a URI item ends in the skipped branch.
            if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.SEND")) {
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    ClipData.Item item = clipData.getItemAt(0);
                    if (item != null) {
                        uri = item.getUri();
                    } else {
                        uri = null;
                    }
                } else {
                    uri = null;
                }
            } else {
                uri = intent.getData();
            }
            if (uri != null) {
                String uriString = uri.toString();
                Intrinsics.checkNotNullExpressionValue(uriString, "toString(...)");
                dispatchUri(uriString);
            } else {
                // 记录没有有效URI的情况
                if (isReady()) {
                    try {
                        AppLogger.INSTANCE.log("[pushLinkLog] skipped intent: no URI in data/clipData");
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            // 记录异常，但不影响主流程
            if (isReady()) {
                try {
                    AppLogger.INSTANCE.log("[pushLinkLog] handle intent failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                } catch (Exception logException) {
                    // 忽略日志异常
                }
            }
            // Any Exception raised inside the try ends up here and is reported to Timber even
            // before readiness.
            Timber.e(e);
        }
    }

    /**
     * 判断 URI 是否为 https 且属于受信域名。
     */
    public final boolean isTrustedHost(URI uri) {
        String it = uri.getHost();
        if (it != null) {
            // Trailing dots are trimmed first, so a fully qualified host with a final dot matches
            // the same as one without it.
            String host = getHost(it);
            if (host != null) {
                // Only https counts; the scheme and host comparisons ignore case, and a URI with
                // no host is never trusted.
                if (!StringsKt.equals(uri.getScheme(), "https", true)) {
                    return false;
                }
                return StringsKt.equals(host, "linkhost.example", true) || StringsKt.endsWith(host, ".linkhost.example", true);
            }
        }
        return false;
    }

    /**
     * 从受信域名 URI 的 appPagePath 参数中提取嵌入的非 http(s) deep link。
     */
    public final String extractEmbeddedUri(URI uri) {
        if (!isTrustedHost(uri)) {
            return null;
        }
        String query = uri.getRawQuery();
        if (query == null) {
            return null;
        }
        // For example, the query appPagePath=a%3Ab&k=1 decodes to a:b, whose scheme a is neither
        // http nor https, so a:b is returned.
        String appPagePath = extractAppPagePath(query);
        if (appPagePath == null) {
            return null;
        }
        try {
            URI embeddedUri = new URI(appPagePath);
            String scheme = embeddedUri.getScheme();
            if (scheme == null) {
                return null;
            }
            // An embedded http or https link, or one without a scheme, is refused, so only links
            // with another scheme are returned.
            if (StringsKt.equals(scheme, "http", true) || StringsKt.equals(scheme, "https", true)) {
                return null;
            }
            return embeddedUri.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 将原始链接解析为可直接交给 Flutter 的最终 URI；受信域名但没有嵌入链接时返回 null。
     */
    public final String resolveUrl(String raw) {
        try {
            URI parsed = new URI(raw);
            String embedded = extractEmbeddedUri(parsed);
            if (embedded != null) {
                return embedded;
            }
            // A trusted https link without a usable embedded link yields null, and dispatchUri
            // drops it; any other host, an http link on the trusted host, or an unparsable string
            // passes through as given.
            if (isTrustedHost(parsed)) {
                return null;
            }
            return raw;
        } catch (Exception e) {
            return raw;
        }
    }

    public final String extractAppPagePath(String query) {
        int index = StringsKt.indexOf(query, "appPagePath=", 0, false);
        if (index == -1) {
            return null;
        }
        // Skips the 12 characters of the key text appPagePath= to reach its value; the key is
        // matched case-sensitively.
        int start = index + 12;
        String value = query.substring(start);
        Intrinsics.checkNotNullExpressionValue(value, "this as java.lang.String).substring(startIndex)");
        // The value ends where the next parameter begins; the embedded link's own '&' is encoded.
        int end = value.indexOf('&');
        if (end != -1) {
            value = value.substring(0, end);
        }
        if (value.length() == 0) {
            return null;
        }
        try {
            // URLDecoder also turns + into a space; a malformed percent escape throws and gives
            // null.
            return URLDecoder.decode(value, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return null;
        }
    }

    public final void setEnabled(boolean enabled) {
        // ready is set before the flush, so dispatchUri sends the pending URI instead of caching
        // it again, even when enabled is false.
        ready = true;
        PushLinkHandler.enabled = enabled;
        // pendingUri is cleared as it is dispatched, so a later setEnabled does not send it again.
        String pending = pendingUri;
        pendingUri = "";
        if (pending.length() > 0) {
            dispatchUri(pending);
        }
        if (enabled) {
            notifyReady();
        } else {
            pendingNotify = false;
        }
    }

    public final void dispatchUri(String uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        // resolveUrl may replace the link with its embedded deep link; null means the link is
        // dropped.
        String resolved = resolveUrl(uri);
        if (resolved == null) {
            if (isReady()) {
                try {
                    AppLogger.INSTANCE.log("[pushLinkLog] ignored URI: " + uri);
                } catch (Exception e) {
                }
            }
            return;
        }
        String target = resolved;
        if (ready) {
            if (isReady()) {
                try {
                    AppLogger.INSTANCE.log("[pushLinkLog] dispatch to Flutter: uri=" + target);
                } catch (Exception e) {
                }
            }
            PushLinkerBridgeHolder.Companion.getBridge().onReceivedUri(target, new FlutterUriCallback(target));
            return;
        }
        // Overwrites any earlier cached URI, so only the last link before setEnabled is delivered.
        pendingUri = target;
        if (isReady()) {
            try {
                AppLogger.INSTANCE.log("[pushLinkLog] cached URI until Flutter ready: uri=" + target);
            } catch (Exception e2) {
            }
        }
    }

    public final void setReadyCallback(Function0 callback) {
        readyCallback = callback;
        // A notification that came before the callback is delivered once, now, and the flag is
        // cleared so it is not repeated.
        if (callback != null && pendingNotify) {
            pendingNotify = false;
            callback.invoke();
        }
    }

    public final void notifyReady() {
        Function0 callback = readyCallback;
        if (callback == null) {
            pendingNotify = true;
            return;
        }
        pendingNotify = false;
        callback.invoke();
    }

    public final String getHost(String domain) {
        // For example, a.b. becomes a.b.
        return StringsKt.trimEnd(domain, '.');
    }


}
