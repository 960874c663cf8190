/*
 * Bridges device queries between Dart and Android over named message channels, in both directions.
 * DeviceApi.setUp registers one handler per query, and each handler calls the Java implementation.
 * It replies with a one-element list holding the result, or with the three-element list from
 * wrapError when the call throws. DeviceFlutterApi goes the other way: it sends notifications to
 * Dart and reports the outcome through a VoidResult callback. Both sides share
 * DevicePigeonUtilsCodec, which lets DeviceInfo travel as a tagged four-element list, and both
 * append the same optional suffix to every channel name, so the two ends must agree on it.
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

/** 设备信息平台接口 */
public class DevicePigeonUtils {
  /** Error from Flutter: its code, message and details. */
  public static class FlutterError extends RuntimeException {
    /**
     * Error code string. wrapError puts it in slot 0 of the error reply, and the Java senders fill
     * it from slot 0 of a reply from Dart.
     */
    public final String code;
    /**
     * Free-form extra data, passed through as slot 2 of the error list; it must be a value the
     * codec can write.
     */
    public final Object details;

    /**
     * The message is kept as the exception message, so getMessage returns it for slot 1.
     */
    public FlutterError(String code, String message, Object details) {
      super(message);
      this.code = code;
      this.details = details;
    }
  }

  /** Error reply in three slots: code or exception text, message or class name, details or cause with stack trace. */
  protected static ArrayList<Object> wrapError(Throwable exception) {
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    // A FlutterError keeps its own code, message and details, so Dart sees exactly what the Java
    // side chose.
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      // Any other throwable is reported with its toString as the code and its simple class name as
      // the message. For example, IllegalStateException("x") gives code
      // "java.lang.IllegalStateException: x" and message "IllegalStateException".
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      // Details is one string joining the cause, which prints as "null" when absent, with the full
      // stack trace from Log.getStackTraceString.
      errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  protected static FlutterError createConnectionError(String channelName) {
    // Used when the reply from Dart is not a list, which the senders treat as no listener on that
    // channel; details is an empty string.
    return new FlutterError("channel-error", "Unable to establish connection on channel: " + channelName + ".", "");
  }

  /** Asynchronous result of a void Flutter call. */
  public interface VoidResult {
    /**
     * Called once the Dart side replies with a list of at most one element.
     */
    void success();

    /**
     * Receives either the FlutterError decoded from a multi-element reply or the error from
     * createConnectionError.
     */
    void error(Throwable error);
  }

/** Generated class from Pigeon that represents data sent in messages. */
public static final class DeviceInfo {
  /**
   * Written to and read from slot 0 of the list form.
   */
  private String os;

  public String getOs() {
    return os;
  }

  public void setOs(String setterArg) {
    this.os = setterArg;
  }

  /**
   * Slot 1 of the list form.
   */
  private String dm;

  public String getDm() {
    return dm;
  }

  public void setDm(String setterArg) {
    this.dm = setterArg;
  }

  /**
   * Slot 2 of the list form.
   */
  private String deviceName;

  public String getDeviceName() {
    return deviceName;
  }

  public void setDeviceName(String setterArg) {
    this.deviceName = setterArg;
  }

  /**
   * Slot 3 of the list form; a Long so that it can be null.
   */
  private Long deviceType;

  public Long getDeviceType() {
    return deviceType;
  }

  public void setDeviceType(Long setterArg) {
    this.deviceType = setterArg;
  }

  /** Builds DeviceInfo field by field. */
  public static final class DeviceInfoBuilder {
    private String os;

    public DeviceInfoBuilder setOs(String setterArg) {
      this.os = setterArg;
      return this;
    }

    private String dm;

    public DeviceInfoBuilder setDm(String setterArg) {
      this.dm = setterArg;
      return this;
    }

    private String deviceName;

    public DeviceInfoBuilder setDeviceName(String setterArg) {
      this.deviceName = setterArg;
      return this;
    }

    private Long deviceType;

    public DeviceInfoBuilder setDeviceType(Long setterArg) {
      this.deviceType = setterArg;
      return this;
    }

    /**
     * Copies each builder field into a new DeviceInfo, so later builder calls do not change an
     * object already built; unset fields stay null.
     */
    public DeviceInfo build() {
      DeviceInfo pigeonReturn = new DeviceInfo();
      pigeonReturn.setOs(os);
      pigeonReturn.setDm(dm);
      pigeonReturn.setDeviceName(deviceName);
      pigeonReturn.setDeviceType(deviceType);
      return pigeonReturn;
    }
  }

  /**
   * Fixed order os, dm, deviceName, deviceType. fromList reads the same indices, so reordering one
   * means reordering both.
   */
  ArrayList<Object> toList() {
    ArrayList<Object> toListResult = new ArrayList<Object>(4);
    toListResult.add(os);
    toListResult.add(dm);
    toListResult.add(deviceName);
    toListResult.add(deviceType);
    return toListResult;
  }

  /**
   * Expects at least four elements: a shorter list throws IndexOutOfBoundsException, and a wrong
   * element type throws ClassCastException.
   */
  static DeviceInfo fromList(ArrayList<Object> list) {
    DeviceInfo pigeonResult = new DeviceInfo();
    pigeonResult.setOs((String) list.get(0));
    pigeonResult.setDm((String) list.get(1));
    pigeonResult.setDeviceName((String) list.get(2));
    // Goes through Number because the standard codec can decode a small integer as Integer rather
    // than Long. longValue widens it, and null stays null.
    pigeonResult.setDeviceType(list.get(3) == null ? null : ((Number) list.get(3)).longValue());
    return pigeonResult;
  }
}
/** Handler of messages from Flutter. */
public interface DeviceApi {
  /**
   * Each method below maps to one channel whose name ends in the method name plus the suffix. A
   * thrown exception becomes an error reply.
   */
  Long getAndroidSDKInt();
  DeviceInfo getDeviceInfo();
  Double getSampleRate();
  Boolean isFoldableDevice();
  Long getFoldableState();
  Boolean isDeviceRoot();
  Boolean isCaptured();

  /** The codec used by DeviceApi. */
  static MessageCodec<Object> getCodec() {
      // Returns the shared codec instance, so every DeviceApi channel encodes DeviceInfo the same
      // way.
      return DevicePigeonUtilsCodec.INSTANCE;
  }

  /** Sets up an instance of `DeviceApi` to handle messages through the `binaryMessenger`. */
  static void setUp(BinaryMessenger binaryMessenger, DeviceApi api) {
      // An empty suffix leaves channel names unchanged.
      setUp(binaryMessenger, "", api);
  }

  static void setUp(BinaryMessenger binaryMessenger, String messageChannelSuffix, DeviceApi api) {
      // A non-empty suffix gains a leading dot: "main" turns "...DeviceApi.getDeviceInfo" into
      // "...DeviceApi.getDeviceInfo.main". isEmpty throws on a null suffix.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.DeviceApi.getAndroidSDKInt" + messageChannelSuffix,
                getCodec());
        // With a null api, each channel's handler is cleared instead, which unregisters a previous
        // setUp on the same names.
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // The incoming message is not read, because these queries take no arguments.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  Long output = api.getAndroidSDKInt();
                  // A success reply is a one-element list whose slot 0 is the result, possibly
                  // null; the single-element shape is what separates it from a three-element
                  // error.
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  // Replaces the list outright, so a partial result never mixes with error slots.
                  wrapped = DevicePigeonUtils.wrapError(exception);
                }
                // Exactly one reply is sent per message, whether success or error.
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
                "dev.flutter.pigeon.flutter_sdk_base.DeviceApi.getDeviceInfo" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // The DeviceInfo result is written by DevicePigeonUtilsCodec in its tagged list
                  // form.
                  DeviceInfo output = api.getDeviceInfo();
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = DevicePigeonUtils.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.DeviceApi.getSampleRate" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  Double output = api.getSampleRate();
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = DevicePigeonUtils.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.DeviceApi.isFoldableDevice" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  Boolean output = api.isFoldableDevice();
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = DevicePigeonUtils.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.DeviceApi.getFoldableState" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  Long output = api.getFoldableState();
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = DevicePigeonUtils.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.DeviceApi.isDeviceRoot" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  Boolean output = api.isDeviceRoot();
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = DevicePigeonUtils.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.DeviceApi.isCaptured" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  Boolean output = api.isCaptured();
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = DevicePigeonUtils.wrapError(exception);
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
/** Flutter messages that can be called from Java. */
public static class DeviceFlutterApi {
  /**
   * The messenger on which every outgoing channel is built.
   */
  public final BinaryMessenger binaryMessenger;
  /**
   * Stored already dotted, or empty, so it can be appended straight to a channel name.
   */
  public final String messageChannelSuffix;

  public DeviceFlutterApi(BinaryMessenger argBinaryMessenger) {
    this(argBinaryMessenger, "");
  }

  public DeviceFlutterApi(BinaryMessenger argBinaryMessenger, String messageChannelSuffix) {
    this.binaryMessenger = argBinaryMessenger;
    // Same suffix rule as DeviceApi.setUp, so matching suffixes on both sides give matching
    // channel names.
    this.messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
  }

  public static MessageCodec<Object> getCodec() {
    return DevicePigeonUtilsCodec.INSTANCE;
  }

  /**
   * Builds a fresh channel on each call; the callback runs when Dart answers, not before this
   * method returns.
   */
  public void notifyValue(Long valueArg, VoidResult callback) {
    final String channelName = "dev.flutter.pigeon.flutter_sdk_base.DeviceFlutterApi.notifyValue" + messageChannelSuffix;
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
    // The argument goes as a one-element list, the shape the receiving side unpacks; a null
    // valueArg is sent as [null].
    ArrayList<Object> channelArgs = new ArrayList<Object>(Arrays.asList(valueArg));
    channel.send(channelArgs, channelReply -> {
      // A List reply means a listener answered; anything else, including null, is reported as a
      // connection error.
      if (channelReply instanceof List) {
        List<Object> listReply = (List<Object>) channelReply;
        // More than one element means the error form: code, message, details.
        if (listReply.size() > 1) {
          callback.error(new FlutterError((String) listReply.get(0), (String) listReply.get(1), listReply.get(2)));
        } else {
          // A one-element or empty list counts as success, and its content is ignored because the
          // call returns nothing.
          callback.success();
        }
      } else {
        callback.error(createConnectionError(channelName));
      }
    });
  }

  /**
   * Same send and reply handling as notifyValue, carrying a Boolean.
   */
  public void notifyRecording(Boolean isRecordingArg, VoidResult callback) {
    final String channelName = "dev.flutter.pigeon.flutter_sdk_base.DeviceFlutterApi.notifyRecording" + messageChannelSuffix;
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
    ArrayList<Object> channelArgs = new ArrayList<Object>(Arrays.asList(isRecordingArg));
    channel.send(channelArgs, channelReply -> {
      if (channelReply instanceof List) {
        List<Object> listReply = (List<Object>) channelReply;
        if (listReply.size() > 1) {
          callback.error(new FlutterError((String) listReply.get(0), (String) listReply.get(1), listReply.get(2)));
        } else {
          callback.success();
        }
      } else {
        callback.error(createConnectionError(channelName));
      }
    });
  }

  public void notifyCapture(VoidResult callback) {
    final String channelName = "dev.flutter.pigeon.flutter_sdk_base.DeviceFlutterApi.notifyCapture" + messageChannelSuffix;
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
    // No arguments, so the message itself is null rather than an empty list.
    ArrayList<Object> channelArgs = null;
    channel.send(channelArgs, channelReply -> {
      if (channelReply instanceof List) {
        List<Object> listReply = (List<Object>) channelReply;
        if (listReply.size() > 1) {
          callback.error(new FlutterError((String) listReply.get(0), (String) listReply.get(1), listReply.get(2)));
        } else {
          callback.success();
        }
      } else {
        callback.error(createConnectionError(channelName));
      }
    });
  }
}

/**
 * Extends the standard codec with one custom type; every other value falls back to the standard
 * encoding.
 */
private static class DevicePigeonUtilsCodec extends StandardMessageCodec {
  /**
   * Holds no state, so one instance is shared by every channel in this file.
   */
  public static final DevicePigeonUtilsCodec INSTANCE = new DevicePigeonUtilsCodec();

  @Override
  protected Object readValueOfType(byte type, ByteBuffer buffer) {
    switch (type) {
      // Tag 128 is the byte writeValue emits before a DeviceInfo, which keeps reads and writes
      // symmetric. The value after it is decoded as a list and handed to fromList.
      case (byte) 128:
        return DeviceInfo.fromList((ArrayList<Object>) readValue(buffer));
      default:
        return super.readValueOfType(type, buffer);
    }
  }

  @Override
  protected void writeValue(ByteArrayOutputStream stream, Object value) {
    if (value instanceof DeviceInfo) {
      // Writes the tag byte, then the four-element list from toList.
      stream.write(128);
      writeValue(stream, ((DeviceInfo) value).toList());
    } else {
      // The list from toList also lands here, and the superclass writes each of its elements back
      // through this override.
      super.writeValue(stream, value);
    }
  }
}
}
