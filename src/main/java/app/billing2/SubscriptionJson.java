/*
 * Serialises a list of subscriptions into the text {"subscriptions":[...]}, joining the objects
 * written by SubscriptionJsonWriter with commas. Every string value goes through
 * toJsonStringLiteral, which adds the quotes and escapes. An empty list gives
 * {"subscriptions":[]}.
 */
package app.billing2;

import kotlin.collections.CollectionsKt;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;


// Builds the subscriptions JSON by hand instead of using org.json.
public abstract class SubscriptionJson {
    public static final String quoteJson(String s) {
        return toJsonStringLiteral(s);
    }

    public static final String subscriptionsToJson(List list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        // A limit of -1 means no truncation, so the "..." marker is never emitted and every
        // element is written.
        return CollectionsKt.joinToString(list, ",", "{\"subscriptions\":[", "]}", -1, "...", SubscriptionJsonWriter.INSTANCE);
    }

    // Wraps the string in quotes and escapes it as a JSON string literal.
    public static final String toJsonStringLiteral(String s) {
        StringBuilder builder = new StringBuilder();
        builder.append('"');
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char ch = s.charAt(i);
            if (ch == '"') {
                builder.append("\\\"");
            } else if (ch == '\\') {
                builder.append("\\\\");
            } else if (ch == '\b') {
                builder.append("\\b");
            } else if (ch == '\f') {
                builder.append("\\f");
            } else if (ch == '\n') {
                builder.append("\\n");
            } else if (ch == '\r') {
                builder.append("\\r");
            } else if (ch == '\t') {
                builder.append("\\t");
            } else if (ch < ' ') {
                String escaped = String.format("\\u%04x", (int) ch);
                Intrinsics.checkNotNullExpressionValue(escaped, "format(this, *args)");
                builder.append(escaped);
            } else {
                builder.append(ch);
            }
        }
        String result = builder.append('"').toString();
        Intrinsics.checkNotNullExpressionValue(result, "StringBuilder().apply(builderAction).toString()");
        return result;
    }
}
