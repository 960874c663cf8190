/*
 * Static helpers that turn loosely typed purchase data into GooglePayResult values and JSON-ready
 * maps. parseResult reads a result map whose fields may be strings, numbers or booleans,
 * normalising them through toStringValue and isZeroValue. toFailureResult maps a throwable, taking
 * its code from getErrorCode by reflection. filterValidPurchases flattens PurchaseRecord entries
 * into one PurchaseItem per product id and drops incomplete items, and toPurchasesJson wraps such
 * items as JSONObjects under a "purchases" key.
 */
package app.billing2;

import kotlin.text.StringsKt;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

import app.billing.GooglePayResult;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

public abstract class PurchaseResultMapper {

    /**
     * Fixed failure result with code "-1", a set message and an empty last field.
     */
    public static final GooglePayResult noRestorableResult() {
        return new GooglePayResult(false, "-1", "No restorable Google Play purchases", "");
    }

    /**
     * Numbers count as zero when their double value equals 0.0, so 0, 0L and 0.0 all match.
     * Strings count only when they parse as a double equal to 0.0, so "0" and "0.00" match but ""
     * and "abc" do not. A null value counts as zero, and any other type does not.
     */
    public static final boolean isZeroValue(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue() == 0.0;
        }
        if (value instanceof String) {
            Double parsed = StringsKt.toDoubleOrNull((String) value);
            return Intrinsics.areEqual(parsed, 0.0);
        }
        return value == null;
    }

    // Reads an optional no-arg getCode() from the throwable by reflection.
    public static final String getErrorCode(Throwable throwable) {
        Method[] methods = throwable.getClass().getMethods();
        Intrinsics.checkNotNullExpressionValue(methods, "this::class.java.methods");
        Method method = null;
        // Takes the first public method, inherited ones included, named getCode with no
        // parameters, in whatever order getMethods returns them.
        for (Method candidate : methods) {
            if (Intrinsics.areEqual(candidate.getName(), "getCode")
                    && candidate.getParameterCount() == 0) {
                method = candidate;
                break;
            }
        }
        if (method == null) return null;
        Object result;
        // Any failure during the call, including an exception thrown by getCode itself, becomes a
        // null result instead of propagating.
        try {
            result = method.invoke(throwable, new Object[0]);
        } catch (Throwable failure) {
            result = null;
        }
        Object value = result;
        // A String is returned as is and a Number through its toString, so Integer 7 gives "7".
        // Any other return type, or null, gives null.
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Number) {
            return ((Number) value).toString();
        }
        return null;
    }

    public static final String getStringValue(Map map, String key) {
        return toStringValue(map.get(key));
    }

    public static final GooglePayResult toFailureResult(Throwable throwable) {
        Intrinsics.checkNotNullParameter(throwable, "<this>");
        // A throwable without a usable code falls back to "-1", and a null or blank message is
        // replaced by the fixed recovery text.
        String errorCode = getErrorCode(throwable);
        if (errorCode == null) errorCode = "-1";
        String message = throwable.getMessage();
        String msg;
        if (message == null || StringsKt.isBlank(message)) {
            msg = "Google Play purchase recovery verification failed";
        } else {
            msg = message;
        }
        return new GooglePayResult(false, errorCode, msg, "");
    }

    public static final GooglePayResult parseResult(Map map) {
        Intrinsics.checkNotNullParameter(map, "<this>");
        Object resultCode = map.get("resultCode");
        Object successValue = map.get("success");

        // An explicit Boolean "success" wins. If that key is absent, success follows whether
        // resultCode is zero, so {resultCode=0} succeeds and so does an empty map, since a missing
        // resultCode is null. A non-Boolean value such as the string "true" gives false.
        boolean success;
        if (successValue instanceof Boolean) {
            success = (Boolean) successValue;
        } else if (successValue == null) {
            success = isZeroValue(resultCode);
        } else {
            success = false;
        }

        // Prefers the "code" entry, and if that is empty or missing, uses the string form of
        // resultCode, so resultCode 0.0 gives "0".
        String code = getStringValue(map, "code");
        if (code.length() == 0) {
            code = toStringValue(resultCode);
        }

        Object messageValue = map.get("message");
        // A non-string or missing "message" counts as empty, and "resultMessage" is then used
        // under the same rule.
        String message = messageValue instanceof String ? (String) messageValue : null;
        if (message == null) message = "";
        if (message.length() == 0) {
            Object resultMessageValue = map.get("resultMessage");
            String resultMsg = resultMessageValue instanceof String ? (String) resultMessageValue : null;
            message = resultMsg != null ? resultMsg : "";
        }

        return new GooglePayResult(success, code, message, "");
    }

    /**
     * Whole-valued numbers print without a fraction through a long cast, so 3.0 gives "3", while
     * 2.5 keeps its own toString "2.5". Strings pass through, and everything else, null included,
     * becomes "".
     */
    public static final String toStringValue(Object value) {
        if (value instanceof String) return (String) value;
        if (value instanceof Number) {
            double dValue = ((Number) value).doubleValue();
            if (dValue % 1.0 == 0.0) return String.valueOf((long) dValue);
            return value.toString();
        }
        return "";
    }

    /**
     * Each record expands to one item per product id, all sharing the record's token and type; a
     * record with no product ids adds nothing.
     */
    public static final List filterValidPurchases(List list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        ArrayList combined = new ArrayList();
        for (PurchaseRecord record : (List<PurchaseRecord>) list) {
            Iterable productIds = record.getProductIds();
            Collection items = new ArrayList(CollectionsKt.collectionSizeOrDefault(productIds, 10));
            for (String productId : (Iterable<String>) productIds) {
                items.add(new PurchaseItem(record.getPurchaseToken(), productId, record.getProductType()));
            }
            CollectionsKt.addAll(combined, items);
        }
        Collection filtered = new ArrayList();
        for (PurchaseItem item : (List<PurchaseItem>) combined) {
            // Keeps an item only when token, product id and product type are all non-empty.
            if (item.getPurchaseToken().length() > 0 && item.getProductId().length() > 0 && item.getProductType().length() > 0) {
                filtered.add(item);
            }
        }
        return (List) filtered;
    }

    /**
     * Item order is kept, and payFail is passed through unchanged beside the list in the returned
     * map.
     */
    public static final Map toPurchasesJson(List list, boolean payFail) throws JSONException {
        Intrinsics.checkNotNullParameter(list, "<this>");
        Collection purchases = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (PurchaseItem item : (List<PurchaseItem>) list) {
            purchases.add(new JSONObject()
                    .put("purchaseToken", item.getPurchaseToken())
                    .put("productId", item.getProductId())
                    .put("productType", item.getProductType()));
        }
        return MapsKt.mapOf(TuplesKt.to("purchases", purchases), TuplesKt.to("payFail", payFail));
    }
}
