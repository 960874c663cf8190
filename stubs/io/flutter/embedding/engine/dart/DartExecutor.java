// Stand-in for the Flutter embedding's DartExecutor: an in-process messenger with two sides. The
// platform side (this object) is what plugins get; getDartMessenger() is the side a Dart program
// would use. A message sent on one side reaches the handler that the other side set for that
// channel; with no handler the reply is null, as in Flutter, unless a Dart fallback is set, which
// then answers every platform message that no Dart handler takes.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new ConcurrentHashMap<>();
    private volatile BiFunction<String, ByteBuffer, ByteBuffer> dartFallback;
    private final BinaryMessenger dartMessenger = new BinaryMessenger() {
        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            deliver(platformHandlers, channel, message, callback);
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            register(dartHandlers, channel, handler);
        }
    };

    public BinaryMessenger getDartMessenger() {
        return dartMessenger;
    }

    public void setDartFallback(BiFunction<String, ByteBuffer, ByteBuffer> fallback) {
        dartFallback = fallback;
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        BiFunction<String, ByteBuffer, ByteBuffer> fallback = dartFallback;
        if (fallback != null && !dartHandlers.containsKey(channel)) {
            ByteBuffer reply = fallback.apply(channel, message);
            if (callback != null) {
                callback.reply(reply);
            }
            return;
        }
        deliver(dartHandlers, channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        register(platformHandlers, channel, handler);
    }

    private static void register(Map<String, BinaryMessageHandler> handlers, String channel,
            BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    private static void deliver(Map<String, BinaryMessageHandler> handlers, String channel,
            ByteBuffer message, BinaryReply callback) {
        BinaryReply reply = callback == null ? ignored -> { } : callback;
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
            return;
        }
        try {
            handler.onMessage(message, reply);
        } catch (RuntimeException e) {
            // As Flutter does: a handler that throws is logged and the sender gets an empty reply.
            android.util.Log.e("DartExecutor", "Uncaught exception in binary message listener", e);
            reply.reply(null);
        }
    }
}
