/*
 * Answers Flutter queries from a StoreApi implementation over eight channels, one per method,
 * named by the StoreApi prefix and an optional suffix. Seven of the methods are synchronous: the
 * handler calls the method, wraps the returned value as [value] and sends it, or replaces that
 * list with wrapError's three slots if the call throws. checkAndroid instead receives a
 * ReplyCallback and may answer later, although a throw during the call is still reported through
 * wrapError. Passing a null api to setUp clears every handler.
 */
package com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

/** 商店与设备风险检查平台接口 */
public class StorePigeon {
  /** Error from Flutter: its code, message and details. */
  public static class FlutterError extends RuntimeException {
    /**
     * Sent as the first slot of the error list built by wrapError.
     */
    public final String code;
    /**
     * Sent unchanged as the third slot, so it has to be encodable by the channel codec.
     */
    public final Object details;

    public FlutterError(String code, String message, Object details) {
      super(message);
      this.code = code;
      this.details = details;
    }
  }

  /** Error reply in three slots: code or exception text, message or class name, details or cause with stack trace. */
  protected static ArrayList<Object> wrapError(Throwable exception) {
    // A FlutterError keeps its own fields. For example, FlutterError("denied", "No access", null)
    // becomes ["denied", "No access", null], while other Throwables are described by their text,
    // class and stack trace.
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  protected static FlutterError createConnectionError(String channelName) {
    // Code "channel-error" with empty-string details; for the channel "x.y" the message reads
    // "Unable to establish connection on channel: x.y.".
    return new FlutterError("channel-error", "Unable to establish connection on channel: " + channelName + ".", "");
  }

  /** Replies to checkAndroid. */
  public interface ReplyCallback {
    /**
     * Each call sends [result] to Flutter, and a null result goes back as [null].
     */
    void reply(Boolean result);
  }

/** Handler of messages from Flutter. */
public interface StoreApi {
  /**
   * The returned string, null included, is sent as the only element of the reply list.
   */
  String getAppStoreCountryCode();
  /**
   * The only asynchronous member: the reply goes out when the implementation calls
   * ReplyCallback.reply, not when this method returns.
   */
  void checkAndroid(ReplyCallback result);
  /**
   * Like the five other is...Check methods, the Boolean is returned directly and may be null, in
   * which case Flutter receives [null].
   */
  Boolean isXiaomiCheck();
  Boolean isHuaweiCheck();
  Boolean isOppoCheck();
  Boolean isVivoCheck();
  Boolean isBubugaoCheck();
  Boolean isYingyongbaoCheck();

  /** The codec used by StoreApi. */
  static MessageCodec<Object> getCodec() {
      // All eight channels share the single StorePigeonCodec instance.
      return StorePigeonCodec.INSTANCE;
  }

  /** Sets up an instance of `StoreApi` to handle messages through the `binaryMessenger`. */
  static void setUp(BinaryMessenger binaryMessenger, StoreApi api) {
      // An empty suffix keeps the bare channel names.
      setUp(binaryMessenger, "", api);
  }

  static void setUp(BinaryMessenger binaryMessenger, String messageChannelSuffix, StoreApi api) {
      // A non-empty suffix gets a leading dot: "cn" gives
      // "dev.flutter.pigeon.flutter_sdk_base.StoreApi.getAppStoreCountryCode.cn". A null suffix
      // would throw on isEmpty.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.StoreApi.getAppStoreCountryCode" + messageChannelSuffix,
                getCodec());
        // A null api makes this block and each later one clear its handler, which detaches the
        // implementation from all eight channels.
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // This method takes no arguments, so the incoming message is not read.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  String output = api.getAppStoreCountryCode();
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  // The success list is dropped and replaced, so exactly one list is sent below.
                  wrapped = StorePigeon.wrapError(exception);
                }
                reply.reply(wrapped);
              });
        }
        else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.StoreApi.checkAndroid" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // ReplyCallback has no error method, so an asynchronous result always returns as
                // [result]. Only a throw during checkAndroid itself produces an error reply.
                ReplyCallback resultCallback =
                    new ReplyCallback() {
                      public void reply(Boolean result) {
                        // Inserting into the empty per-message list gives the one-element success
                        // shape.
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                    };

                try {
                  api.checkAndroid(resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(StorePigeon.wrapError(exception));
                }
              });
        }
        else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.StoreApi.isXiaomiCheck" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // Same synchronous pattern as getAppStoreCountryCode: the returned Boolean
                  // becomes the single reply element.
                  Boolean output = api.isXiaomiCheck();
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = StorePigeon.wrapError(exception);
                }
                reply.reply(wrapped);
              });
        }
        else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.StoreApi.isHuaweiCheck" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  Boolean output = api.isHuaweiCheck();
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = StorePigeon.wrapError(exception);
                }
                reply.reply(wrapped);
              });
        }
        else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.StoreApi.isOppoCheck" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  Boolean output = api.isOppoCheck();
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = StorePigeon.wrapError(exception);
                }
                reply.reply(wrapped);
              });
        }
        else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.StoreApi.isVivoCheck" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  Boolean output = api.isVivoCheck();
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = StorePigeon.wrapError(exception);
                }
                reply.reply(wrapped);
              });
        }
        else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.StoreApi.isBubugaoCheck" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  Boolean output = api.isBubugaoCheck();
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = StorePigeon.wrapError(exception);
                }
                reply.reply(wrapped);
              });
        }
        else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.StoreApi.isYingyongbaoCheck" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  Boolean output = api.isYingyongbaoCheck();
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = StorePigeon.wrapError(exception);
                }
                reply.reply(wrapped);
              });
        }
        else {
          channel.setMessageHandler(null);
        }
      }
  }
}

/**
 * Passes reading and writing straight to StandardMessageCodec, so it adds no types of its own.
 * getCodec hands out its single INSTANCE.
 */
private static class StorePigeonCodec extends StandardMessageCodec {
  public static final StorePigeonCodec INSTANCE = new StorePigeonCodec();

  @Override
  protected Object readValueOfType(byte type, ByteBuffer buffer) {
    return super.readValueOfType(type, buffer);
  }

  @Override
  protected void writeValue(ByteArrayOutputStream stream, Object value) {
    super.writeValue(stream, value);
  }
}
}
