/*
 * Sets up two message-channel paths: Dart calls readyToHandler on the Java side, and Java sends a
 * link string to Dart through sendLink. FileLinkerHostApi.setUp registers the single handler,
 * which replies with [null] on success or with wrapError's three-element list on failure.
 * FileLinkerApi.sendLink reports the Dart side's answer through a Reply callback. Both use
 * FileLinkerPigeonCodec, which adds no custom types, and the optional suffix is appended with a
 * leading dot to each channel name, so both ends need the same one.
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

/** 文件链接平台接口 */
public class FileLinkerPigeon {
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
    // Three slots in fixed order, matching what the sender reads back at indices 0, 1 and 2.
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      // Throwables other than FlutterError are described from the exception itself: its toString,
      // its simple class name, then its cause and stack trace.
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  protected static FlutterError createConnectionError(String channelName) {
    // Returned when the reply is not a list, meaning nobody answered on that channel.
    return new FlutterError("channel-error", "Unable to establish connection on channel: " + channelName + ".", "");
  }

  /** Asynchronous result of sendLink. */
  public interface Reply {
    /**
     * Runs when the reply list has at most one element.
     */
    void success();

    void error(Throwable error);
  }

/** Handler of messages from Flutter. */
public interface FileLinkerHostApi {
  /**
   * Takes no arguments and returns nothing, but the handler still replies so the Dart call
   * completes.
   */
  void readyToHandler();

  /** The codec used by FileLinkerHostApi. */
  static MessageCodec<Object> getCodec() {
      return FileLinkerPigeonCodec.INSTANCE;
  }

  /** Sets up an instance of `FileLinkerHostApi` to handle messages through the `binaryMessenger`. */
  static void setUp(BinaryMessenger binaryMessenger, FileLinkerHostApi api) {
      setUp(binaryMessenger, "", api);
  }

  static void setUp(BinaryMessenger binaryMessenger, String messageChannelSuffix, FileLinkerHostApi api) {
      // "" stays "", and any other suffix becomes "." plus the suffix.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.FileLinkerHostApi.readyToHandler" + messageChannelSuffix,
                getCodec());
        // A null api clears the handler, so messages on this channel are no longer served.
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  api.readyToHandler();
                  // Void call, so the success reply is a one-element list holding null.
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  // Any throwable from readyToHandler, including runtime errors, becomes an error
                  // reply.
                  wrapped = FileLinkerPigeon.wrapError(exception);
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
public static class FileLinkerApi {
  public final BinaryMessenger binaryMessenger;
  public final String messageChannelSuffix;

  public FileLinkerApi(BinaryMessenger argBinaryMessenger) {
    this(argBinaryMessenger, "");
  }

  public FileLinkerApi(BinaryMessenger argBinaryMessenger, String messageChannelSuffix) {
    this.binaryMessenger = argBinaryMessenger;
    // Normalised once here, so sendLink can append it directly.
    this.messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
  }

  public static MessageCodec<Object> getCodec() {
    return FileLinkerPigeonCodec.INSTANCE;
  }

  /**
   * Opens the channel on each call and returns at once; the callback fires later with the outcome.
   */
  public void sendLink(String urlArg, Reply callback) {
    final String channelName = "dev.flutter.pigeon.flutter_sdk_base.FileLinkerApi.sendLink" + messageChannelSuffix;
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
    // urlArg goes as the only list element, and null is sent as it is.
    ArrayList<Object> channelArgs = new ArrayList<Object>(Arrays.asList(urlArg));
    channel.send(channelArgs, channelReply -> {
      if (channelReply instanceof List) {
        List<Object> listReply = (List<Object>) channelReply;
        // Dart's error form; slots 0 and 1 must be strings or the cast throws.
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
 * Hands every read and write to StandardMessageCodec, so only the standard types can cross.
 */
private static class FileLinkerPigeonCodec extends StandardMessageCodec {
  public static final FileLinkerPigeonCodec INSTANCE = new FileLinkerPigeonCodec();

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
