/*
 * Defines the Android side of a pay API that Dart calls over six BasicMessageChannels.
 * PayHostApi.setUp binds each channel name to a handler that unpacks the positional argument list
 * and calls the matching method of impl. The reply is a list whose element 0 is the result; a
 * three-element list from wrapError signals failure, and only manageSubscriptions produces one.
 * PayResult values travel through PayCodec, which tags them with type byte 128 followed by a
 * four-item field list. Passing a null impl to setUp removes all six handlers.
 */
package flutter.pay;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

public abstract class PayPigeon {
    /**
     * Payment outcome sent to Dart. All four fields are declared non-null, and each setter throws
     * IllegalStateException when given null.
     */
    public static final class PayResult {
        public @NonNull String channel;

        public void setChannel(@NonNull String setterArg) {
            if (setterArg == null) throw new IllegalStateException("Nonnull field \"channel\" is null.");
            this.channel = setterArg;
        }

        public @NonNull Boolean result;

        public void setResult(@NonNull Boolean setterArg) {
            if (setterArg == null) throw new IllegalStateException("Nonnull field \"result\" is null.");
            this.result = setterArg;
        }

        public @NonNull String message;

        public void setMessage(@NonNull String setterArg) {
            if (setterArg == null) throw new IllegalStateException("Nonnull field \"message\" is null.");
            this.message = setterArg;
        }

        public @NonNull String code;

        public void setCode(@NonNull String setterArg) {
            if (setterArg == null) throw new IllegalStateException("Nonnull field \"code\" is null.");
            this.code = setterArg;
        }

        /**
         * Accepts nulls while fields are being set. build then throws at the first null it
         * reaches, checked in the order channel, result, message, code.
         */
        public static final class Builder {
            public @Nullable String channel;
            public @NonNull Builder setChannel(@NonNull String setterArg) { this.channel = setterArg; return this; }
            public @Nullable Boolean result;
            public @NonNull Builder setResult(@NonNull Boolean setterArg) { this.result = setterArg; return this; }
            public @Nullable String message;
            public @NonNull Builder setMessage(@NonNull String setterArg) { this.message = setterArg; return this; }
            public @Nullable String code;
            public @NonNull Builder setCode(@NonNull String setterArg) { this.code = setterArg; return this; }
            public @NonNull PayResult build() {
                PayResult o = new PayResult();
                o.setChannel(channel);
                o.setResult(result);
                o.setMessage(message);
                o.setCode(code);
                return o;
            }
        }

        @NonNull
        public ArrayList toList() {
            ArrayList list = new ArrayList(4);
            list.add(channel);
            list.add(result);
            list.add(message);
            list.add(code);
            return list;
        }

        /**
         * Reads by position, so a list shorter than four items throws IndexOutOfBoundsException,
         * and a null item fails its setter.
         */
        public static @NonNull PayResult fromList(@NonNull ArrayList list) {
            PayResult result = new PayResult();
            Object channel = list.get(0);
            result.setChannel((String) channel);
            Object result1 = list.get(1);
            result.setResult((Boolean) result1);
            Object message = list.get(2);
            result.setMessage((String) message);
            Object code = list.get(3);
            result.setCode((String) code);
            return result;
        }
    }

    /**
     * Callback through which PayHostApi implementations hand back a result, possibly later, after
     * the channel handler has already returned.
     */
    public interface Reply<T> { public void reply(T data); }
    @NonNull
    public static ArrayList wrapError(@NonNull Throwable exception) {
        ArrayList errorList = new ArrayList(3);
        errorList.add(exception.toString());
        errorList.add(exception.getClass().getSimpleName());
        errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
        return errorList;
    }

    public interface PayHostApi {
        /**
         * Registers or clears every channel. Each name must match the one the Dart side sends to,
         * and all channels share PayCodec so PayResult decodes the same way on both ends.
         */
        static void setUp(@NonNull BinaryMessenger binaryMessenger, @Nullable PayHostApi impl) {
            final BasicMessageChannel<Object> basicMessageChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.flutter_sdk_pay.PayHostApi.isSupport", getCodec());
            if (impl != null) {
                // Index 0 of the arguments is the channel and index 1 the feature. The reply is
                // sent not here but when impl calls the BoolReplyHandler, so impl may answer
                // asynchronously.
                basicMessageChannel.setMessageHandler((message, reply) -> {
                    ArrayList wrapped = new ArrayList();
                    ArrayList args = (ArrayList) message;
                    String channelArg = (String) args.get(0);
                    String featureArg = (String) args.get(1);
                    BoolReplyHandler resultCallback = new BoolReplyHandler(wrapped, reply);
                    try {
                        impl.isSupport(channelArg, featureArg, resultCallback);
                    } catch (ClassNotFoundException e) {
                        throw new RuntimeException(e);
                    }
                });
            } else {
                basicMessageChannel.setMessageHandler(null);
            }
            final BasicMessageChannel<Object> basicMessageChannel2 = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.flutter_sdk_pay.PayHostApi.payOrder", getCodec());
            if (impl != null) {
                basicMessageChannel2.setMessageHandler((message, reply) -> {
                    ArrayList wrapped = new ArrayList();
                    ArrayList args = (ArrayList) message;
                    // Argument order is request, url, orderId, productId, matching payOrder's
                    // parameters.
                    String requestArg = (String) args.get(0);
                    String urlArg = (String) args.get(1);
                    String orderIdArg = (String) args.get(2);
                    String productIdArg = (String) args.get(3);
                    PayOrderReplyHandler resultCallback = new PayOrderReplyHandler(wrapped, reply);
                    try {
                        impl.payOrder(requestArg, urlArg, orderIdArg, productIdArg, resultCallback);
                    } catch (ClassNotFoundException e) {
                        throw new RuntimeException(e);
                    }
                });
            } else {
                basicMessageChannel2.setMessageHandler(null);
            }
            final BasicMessageChannel<Object> basicMessageChannel3 = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.flutter_sdk_pay.PayHostApi.payGoods", getCodec());
            if (impl != null) {
                basicMessageChannel3.setMessageHandler((message, reply) -> {
                    ArrayList wrapped = new ArrayList();
                    ArrayList args = (ArrayList) message;
                    // Argument order is token, url, autoRestore, orderId, productId.
                    String tokenArg = (String) args.get(0);
                    String urlArg = (String) args.get(1);
                    // Dart integers decode as Integer or Long depending on size, so the value is
                    // taken as a Number and widened. For example, Integer 3 becomes 3L, and null
                    // stays null.
                    Number autoRestoreArg = (Number) args.get(2);
                    String orderIdArg = (String) args.get(3);
                    String productIdArg = (String) args.get(4);
                    PayGoodsReplyHandler resultCallback = new PayGoodsReplyHandler(wrapped, reply);
                    impl.payGoods(tokenArg, urlArg, autoRestoreArg == null ? null : Long.valueOf(autoRestoreArg.longValue()), orderIdArg, productIdArg, resultCallback);
                });
            } else {
                basicMessageChannel3.setMessageHandler(null);
            }
            final BasicMessageChannel<Object> basicMessageChannel4 = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.flutter_sdk_pay.PayHostApi.restore", getCodec());
            if (impl != null) {
                basicMessageChannel4.setMessageHandler((message, reply) -> {
                    ArrayList wrapped = new ArrayList();
                    // restore and getStoreCountryCode take no arguments, so the incoming message
                    // is ignored.
                    RestoreReplyHandler resultCallback = new RestoreReplyHandler(wrapped, reply);
                    impl.restore(resultCallback);
                });
            } else {
                basicMessageChannel4.setMessageHandler(null);
            }
            final BasicMessageChannel<Object> basicMessageChannel5 = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.flutter_sdk_pay.PayHostApi.getStoreCountryCode", getCodec());
            if (impl != null) {
                basicMessageChannel5.setMessageHandler((message, reply) -> {
                    ArrayList wrapped = new ArrayList();
                    StoreCountryReplyHandler resultCallback = new StoreCountryReplyHandler(wrapped, reply);
                    impl.getStoreCountryCode(resultCallback);
                });
            } else {
                basicMessageChannel5.setMessageHandler(null);
            }
            final BasicMessageChannel<Object> basicMessageChannel6 = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.flutter_sdk_pay.PayHostApi.manageSubscriptions", getCodec());
            if (impl != null) {
                basicMessageChannel6.setMessageHandler((message, reply) -> {
                    ArrayList wrapped = new ArrayList();
                    try {
                        // This is the only synchronous call. Success replies [null], and any
                        // Throwable from impl replaces the list with the three-element wrapError
                        // list.
                        impl.manageSubscriptions();
                        wrapped.add(0, null);
                    } catch (Throwable exception) {
                        wrapped = PayPigeon.wrapError(exception);
                    }
                    reply.reply(wrapped);
                });
            } else {
                basicMessageChannel6.setMessageHandler(null);
            }
        }

        /**
         * Dart's call completes only once resultCallback is invoked.
         */
        void isSupport(@NonNull String arg, @NonNull String arg2, @NonNull Reply<Boolean> resultCallback) throws ClassNotFoundException;
        void payOrder(@NonNull String arg, @NonNull String arg2, @NonNull String arg3, @NonNull String arg4, @NonNull Reply<PayResult> resultCallback) throws ClassNotFoundException;
        /**
         * arg3 is the nullable autoRestore value, already widened to Long by setUp.
         */
        void payGoods(@NonNull String arg, @NonNull String arg2, @Nullable Long arg3, @NonNull String arg4, @NonNull String arg5, @NonNull Reply<PayResult> resultCallback);
        void restore(@NonNull Reply<PayResult> resultCallback);
        void getStoreCountryCode(@NonNull Reply<String> resultCallback);
        void manageSubscriptions();

        @NonNull
        static MessageCodec<Object> getCodec() { return PayCodec.instance; }
    }

    public static class PayCodec extends StandardMessageCodec {
        public static final PayCodec instance = new PayCodec();
        @Override
        public Object readValueOfType(byte type, ByteBuffer buffer) {
            switch (type) {
                // The byte written as 128 reads back as (byte) 128, that is -128, hence the same
                // cast on the label.
                case (byte) 128:
                    return PayResult.fromList((ArrayList) readValue(buffer));
                default:
                    return super.readValueOfType(type, buffer);

            }
        }
        @Override
        public void writeValue(ByteArrayOutputStream stream, Object value) {
            if (value instanceof PayResult) {
                // stream.write keeps only the low eight bits, so 128 is emitted as the single byte
                // 0x80.
                stream.write(128);
                // The field list goes back through writeValue, which hands it to the standard
                // codec since it is not a PayResult.
                writeValue(stream, ((PayResult) value).toList());
            } else {
                super.writeValue(stream, value);
            }
        }
    }
}
