/*
 * Lets Dart drive scene logging and uploads on the Android side over four message channels.
 * LogReporterApi.setUp registers one handler per method. Each handler unpacks positional arguments
 * from the incoming list and calls the implementation. It replies with a one-element list holding
 * the result or null, or with wrapError's three-element list when the call throws. Arguments are
 * unpacked before the try block, so only exceptions raised inside the implementation become error
 * replies.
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

/** 场景日志与日志上传平台接口 */
public class LogReporterPigeon {
  /** Error from Flutter: its code, message and details. */
  public static class FlutterError extends RuntimeException {
    public final String code;
    public final Object details;

    public FlutterError(String code, String message, Object details) {
      super(message);
      this.code = code;
      this.details = details;
    }
  }

  /** Error reply in three slots: code or exception text, message or class name, details or cause with stack trace. */
  protected static ArrayList<Object> wrapError(Throwable exception) {
    // Slot order is code, message, details, and Dart reads an error back by those indices.
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      // For an exception that is not a FlutterError, the code slot carries its toString and the
      // message slot its simple class name.
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  protected static FlutterError createConnectionError(String channelName) {
    // Built with the channel name so the message says which channel failed; details is an empty
    // string.
    return new FlutterError("channel-error", "Unable to establish connection on channel: " + channelName + ".", "");
  }

/** Handler of messages from Flutter. */
public interface LogReporterApi {
  /**
   * Each method's parameters arrive in this order as elements of the message list.
   */
  String getSceneLogFilePath(String sceneName);
  void info(String log);
  void uploadFile(String filePath, String userId, String businessType, Long maxChunkSize);
  void uploadLog(String userId, Long maxFileSize);

  /** The codec used by LogReporterApi. */
  static MessageCodec<Object> getCodec() {
      return LogReporterPigeonCodec.INSTANCE;
  }

  /** Sets up an instance of `LogReporterApi` to handle messages through the `binaryMessenger`. */
  static void setUp(BinaryMessenger binaryMessenger, LogReporterApi api) {
      setUp(binaryMessenger, "", api);
  }

  static void setUp(BinaryMessenger binaryMessenger, String messageChannelSuffix, LogReporterApi api) {
      // A non-empty suffix gets a leading dot: "x" gives "...LogReporterApi.info.x".
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.LogReporterApi.getSceneLogFilePath" + messageChannelSuffix,
                getCodec());
        // A null api clears all four handlers.
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // The message is the argument list sent by Dart; a missing list or a wrong element
                // type throws here, outside the try block.
                ArrayList<Object> args = (ArrayList<Object>) message;
                String sceneNameArg = (String) args.get(0);
                try {
                  String output = api.getSceneLogFilePath(sceneNameArg);
                  // The result goes in slot 0, and a null path is replied as [null].
                  wrapped.add(0, output);
                }
                catch (Throwable exception) {
                  wrapped = LogReporterPigeon.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.LogReporterApi.info" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String logArg = (String) args.get(0);
                try {
                  api.info(logArg);
                  // Void methods reply with [null], so Dart still sees a one-element success.
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = LogReporterPigeon.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.LogReporterApi.uploadFile" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String filePathArg = (String) args.get(0);
                // userId, businessType and the chunk size follow at indices 1 to 3.
                String userIdArg = (String) args.get(1);
                String businessTypeArg = (String) args.get(2);
                // Converted through Number because a small integer can arrive as Integer: an
                // Integer 500 becomes Long 500, and null stays null.
                Long maxChunkSizeArg = args.get(3) == null ? null : ((Number) args.get(3)).longValue();
                try {
                  api.uploadFile(filePathArg, userIdArg, businessTypeArg, maxChunkSizeArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  // Any throwable from uploadFile becomes the three-slot error reply.
                  wrapped = LogReporterPigeon.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.LogReporterApi.uploadLog" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String userIdArg = (String) args.get(0);
                // Same Number widening as in uploadFile, applied to index 1.
                Long maxFileSizeArg = args.get(1) == null ? null : ((Number) args.get(1)).longValue();
                try {
                  api.uploadLog(userIdArg, maxFileSizeArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = LogReporterPigeon.wrapError(exception);
                }
                // Each message gets one reply, success or error.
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
 * Passes everything through to StandardMessageCodec; every argument here is a string, an integer
 * or null.
 */
private static class LogReporterPigeonCodec extends StandardMessageCodec {
  public static final LogReporterPigeonCodec INSTANCE = new LogReporterPigeonCodec();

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
