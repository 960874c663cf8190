/*
 * Connects Dart calls on named Flutter message channels to a BaseValueApi implementation on
 * Android, covering language choice, app and device facts, tokens, keychain text and typed
 * key-value preferences. setUp registers one BasicMessageChannel per interface method, each named
 * by a fixed prefix, the method name and an optional suffix, and all sharing one codec. Each
 * handler reads its arguments from the incoming list by position, calls the api and replies with a
 * one-element list holding the result, or null for void methods. A thrown exception is turned by
 * wrapError into a three-element error list instead. Calling setUp with a null api removes every
 * handler on those names.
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

/** 基础数据（偏好、应用信息）平台接口 */
public class BaseValuePigeons {
  /** Error from Flutter: its code, message and details. */
  public static class FlutterError extends RuntimeException {
    /**
     * Sent back as the first slot of the error list built by wrapError.
     */
    public final String code;
    /**
     * Sent back as the third slot, so it must be a value the channel codec can encode when the
     * reply is written.
     */
    public final Object details;

    /**
     * The message goes to the RuntimeException superclass, which is where wrapError reads it back
     * through getMessage.
     */
    public FlutterError(String code, String message, Object details) {
      super(message);
      this.code = code;
      this.details = details;
    }
  }

  /** Error reply in three slots: code or exception text, message or class name, details or cause with stack trace. */
  protected static ArrayList<Object> wrapError(Throwable exception) {
    // Capacity three matches the error layout; a success reply from setUp's handlers has one
    // element, so list size tells the two apart.
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    // A FlutterError keeps the code, message and details the implementation chose, passed through
    // unchanged.
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      // Other throwables are described from the exception itself, e.g. an IllegalStateException
      // with message "x" gives "java.lang.IllegalStateException: x" here and
      // "IllegalStateException" in the second slot.
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      // With no cause, string concatenation prints "null" for it; the full stack trace text from
      // Android's Log utility follows.
      errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  /**
   * Builds an error with code "channel-error" and empty details, e.g. channel "a.b" gives the
   * message "Unable to establish connection on channel: a.b.".
   */
  protected static FlutterError createConnectionError(String channelName) {
    return new FlutterError("channel-error", "Unable to establish connection on channel: " + channelName + ".", "");
  }

  /**
   * Constant order is part of the wire format: setLanguageType turns the received integer into
   * values()[n], so 0 is ZH, 1 is EN and 2 is AUTO, and reordering or inserting constants changes
   * which language a given number selects.
   */
  public enum Language {
    ZH,
    EN,
    AUTO
  }

/** Handler of messages from Flutter. */
public interface BaseValueApi {
  /**
   * Receives null when Dart sends null, since the handler only maps a non-null index to a
   * constant.
   */
  void setLanguageType(Language type);
  String getAppName();
  String getAppPackage();
  String getChannel();
  /**
   * Returned as Long and written back by the codec as it is.
   */
  Long getDevicesType();
  String getDevicesId();
  String getPushToken();
  String getToken();
  String getVersion();
  void saveToken(String token);
  void saveToIOSKeychain(String group, String body);
  String getIOSKeychainContent(String group);
  Boolean isHostDebug();
  Boolean isDebug();
  /**
   * The default value is handed over exactly as received and may be null.
   */
  String getString(String key, String defaultValue);
  Boolean getBool(String key, Boolean defaultValue);
  Double getDouble(String key, Double defaultValue);
  /**
   * The handler widens any numeric default to long before this call, so implementations always see
   * a Long or null.
   */
  Long getInt(String key, Long defaultValue);
  void saveBool(String key, Boolean value);
  void saveDouble(String key, Double value);
  void saveInt(String key, Long value);
  void saveString(String key, String value);

  /** The codec used by BaseValueApi. */
  static MessageCodec<Object> getCodec() {
      // All channels set up below use this one shared codec instance.
      return BaseValuePigeonsCodec.INSTANCE;
  }

  /** Sets up an instance of `BaseValueApi` to handle messages through the `binaryMessenger`. */
  static void setUp(BinaryMessenger binaryMessenger, BaseValueApi api) {
      // An empty suffix keeps the base channel names with nothing appended.
      setUp(binaryMessenger, "", api);
  }

  /**
   * Calling this again for the same names and suffix replaces the earlier handlers, since each
   * channel name holds a single handler on the messenger.
   */
  static void setUp(BinaryMessenger binaryMessenger, String messageChannelSuffix, BaseValueApi api) {
      // A non-empty suffix gets a leading dot, e.g. "x" makes the getAppName channel
      // "dev.flutter.pigeon.flutter_sdk_base.BaseValueApi.getAppName.x", letting several instances
      // run side by side.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.BaseValueApi.setLanguageType" + messageChannelSuffix,
                getCodec());
        // Registers a handler only when an api is given; otherwise the else branch clears any
        // handler left on this name.
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // A one-element success list is built here; a failure replaces it wholesale with
                // the error list.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // Arguments arrive as a list in the order the Dart side passes them, so index 0 is
                // the first parameter.
                ArrayList<Object> args = (ArrayList<Object>) message;
                // Going through Number.intValue accepts whichever integer box the codec decoded,
                // e.g. 1 becomes EN.
                Language typeArg = args.get(0) == null ? null : Language.values()[((Number) args.get(0)).intValue()];
                try {
                  api.setLanguageType(typeArg);
                  // Void methods still reply with a single null slot, so the reply shape matches
                  // that of value-returning calls.
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  // Catching Throwable means errors as well as exceptions become an error list
                  // rather than escaping the handler.
                  wrapped = BaseValuePigeons.wrapError(exception);
                }
                // One reply is sent per message, on success and on failure alike.
                reply.reply(wrapped);
              });
        }
        else {
          // Clearing the handler stops this side from answering messages on this channel name.
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.BaseValueApi.getAppName" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // No arguments are read, so whatever message body arrives is ignored.
                  String output = api.getAppName();
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = BaseValuePigeons.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.BaseValueApi.getAppPackage" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  String output = api.getAppPackage();
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = BaseValuePigeons.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.BaseValueApi.getChannel" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  String output = api.getChannel();
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = BaseValuePigeons.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.BaseValueApi.getDevicesType" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // The result is passed through as a Long or null, with no conversion.
                  Long output = api.getDevicesType();
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = BaseValuePigeons.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.BaseValueApi.getDevicesId" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  String output = api.getDevicesId();
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = BaseValuePigeons.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.BaseValueApi.getPushToken" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  String output = api.getPushToken();
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = BaseValuePigeons.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.BaseValueApi.getToken" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  String output = api.getToken();
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = BaseValuePigeons.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.BaseValueApi.getVersion" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  String output = api.getVersion();
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = BaseValuePigeons.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.BaseValueApi.saveToken" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // A plain cast keeps null as null, so the implementation must accept a null token.
                String tokenArg = (String) args.get(0);
                try {
                  api.saveToken(tokenArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = BaseValuePigeons.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.BaseValueApi.saveToIOSKeychain" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The group comes first and the body second, matching the parameter order of
                // saveToIOSKeychain.
                String groupArg = (String) args.get(0);
                String bodyArg = (String) args.get(1);
                try {
                  api.saveToIOSKeychain(groupArg, bodyArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = BaseValuePigeons.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.BaseValueApi.getIOSKeychainContent" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // Only the group is sent; the stored text comes back as the single reply slot.
                String groupArg = (String) args.get(0);
                try {
                  String output = api.getIOSKeychainContent(groupArg);
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = BaseValuePigeons.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.BaseValueApi.isHostDebug" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // A null Boolean from the implementation is sent back as null, not as false.
                  Boolean output = api.isHostDebug();
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = BaseValuePigeons.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.BaseValueApi.isDebug" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  Boolean output = api.isDebug();
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = BaseValuePigeons.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.BaseValueApi.getString" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The key is cast as it arrives; a missing key reaches getString as null.
                String keyArg = (String) args.get(0);
                // The default is forwarded untouched, so the implementation decides what an absent
                // key yields.
                String defaultValueArg = (String) args.get(1);
                try {
                  String output = api.getString(keyArg, defaultValueArg);
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = BaseValuePigeons.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.BaseValueApi.getBool" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String keyArg = (String) args.get(0);
                // Booleans need no conversion because the codec decodes them straight to Boolean.
                Boolean defaultValueArg = (Boolean) args.get(1);
                try {
                  Boolean output = api.getBool(keyArg, defaultValueArg);
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = BaseValuePigeons.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.BaseValueApi.getDouble" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String keyArg = (String) args.get(0);
                // Doubles need no widening because the codec decodes them straight to Double.
                Double defaultValueArg = (Double) args.get(1);
                try {
                  Double output = api.getDouble(keyArg, defaultValueArg);
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = BaseValuePigeons.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.BaseValueApi.getInt" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String keyArg = (String) args.get(0);
                // The standard codec decodes integers that fit in 32 bits as Integer and larger
                // ones as Long, so both are widened through Number, e.g. a default of 5 arrives as
                // Integer 5 and is passed as 5L.
                Long defaultValueArg = args.get(1) == null ? null : ((Number) args.get(1)).longValue();
                try {
                  Long output = api.getInt(keyArg, defaultValueArg);
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = BaseValuePigeons.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.BaseValueApi.saveBool" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String keyArg = (String) args.get(0);
                // Cast directly, so a null value reaches saveBool as null.
                Boolean valueArg = (Boolean) args.get(1);
                try {
                  api.saveBool(keyArg, valueArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = BaseValuePigeons.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.BaseValueApi.saveDouble" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String keyArg = (String) args.get(0);
                // A Dart double is decoded as Double, so this cast needs no conversion.
                Double valueArg = (Double) args.get(1);
                try {
                  api.saveDouble(keyArg, valueArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = BaseValuePigeons.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.BaseValueApi.saveInt" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String keyArg = (String) args.get(0);
                // Widened the same way as getInt's default, so saveInt always receives a Long or
                // null whatever box the codec produced.
                Long valueArg = args.get(1) == null ? null : ((Number) args.get(1)).longValue();
                try {
                  api.saveInt(keyArg, valueArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = BaseValuePigeons.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.BaseValueApi.saveString" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String keyArg = (String) args.get(0);
                // Both key and value are plain casts, so either may reach saveString as null.
                String valueArg = (String) args.get(1);
                try {
                  api.saveString(keyArg, valueArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = BaseValuePigeons.wrapError(exception);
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
 * Every value read or written goes through StandardMessageCodec unchanged, since no custom types
 * are registered; enums therefore travel as integer indexes and are converted in the handlers.
 */
private static class BaseValuePigeonsCodec extends StandardMessageCodec {
  /**
   * One stateless instance is enough, and getCodec hands out this same object to every channel.
   */
  public static final BaseValuePigeonsCodec INSTANCE = new BaseValuePigeonsCodec();

  @Override
  protected Object readValueOfType(byte type, ByteBuffer buffer) {
    // Any type byte is left to the standard codec, which handles all the built-in value kinds.
    return super.readValueOfType(type, buffer);
  }

  @Override
  protected void writeValue(ByteArrayOutputStream stream, Object value) {
    // Writing likewise defers to the standard codec, so returned values must be standard types
    // such as String, Boolean, Long, Double, lists or maps.
    super.writeValue(stream, value);
  }
}
}
