/*
 * Connects a file upload between Dart and Android over Flutter message channels. Dart's uploadFile
 * message reaches the handler that UploaderHostApi.setUp installs. That handler unpacks a
 * five-item argument list, calls the registered implementation, and replies through an
 * ObjectResult with either a one-item list holding UploadInfo or the three-item list from
 * wrapError. Progress and error reports go the other way through UploaderFlutterApi: each sends a
 * two-item list and reads a reply of more than one item as an error. UploaderPigeonUtilsCodec
 * carries UploadInfo as type byte 128 followed by its two fields as a list, so both ends must
 * share channel names, suffix and codec.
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

/** 文件上传平台接口 */
public class UploaderPigeonUtils {
  /** Error from Flutter: its code, message and details. */
  public static class FlutterError extends RuntimeException {
    /**
     * Goes into the first slot of an error reply; connection failures use "channel-error".
     */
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
    // Both branches add exactly three entries, so the receiver can read code, message and details
    // by position.
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    // A FlutterError, including an UploadError, keeps its own code and details; any other
    // throwable is described by its text, its simple class name, and its cause and stack trace.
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

  /**
   * Used when a send to Dart gets back something other than a list, for example null when no
   * handler answers on that channel.
   */
  protected static FlutterError createConnectionError(String channelName) {
    return new FlutterError("channel-error", "Unable to establish connection on channel: " + channelName + ".", "");
  }

  /** Replies to uploadFile with the uploaded file, or with the error it failed with. */
  public interface ObjectResult {
    void success(UploadInfo result);

    void error(Throwable error);
  }

  /** Asynchronous result of a void Flutter call. */
  public interface UploaderVoidResult {
    void success();

    void error(Throwable error);
  }

  /** A failed upload: its code, message and details, sent to Dart as the error reply. */
  public static class UploadError extends FlutterError {
    public UploadError(String code, String message, String details) {
      super(code, message, details);
    }
  }

/** Generated class from Pigeon that represents data sent in messages. */
public static final class UploadInfo {
  private String first;

  public String getFirst() {
    return first;
  }

  public void setFirst(String setterArg) {
    this.first = setterArg;
  }

  private String second;

  public String getSecond() {
    return second;
  }

  public void setSecond(String setterArg) {
    this.second = setterArg;
  }

  /** Builds UploadInfo field by field. */
  public static final class UploadInfoBuilder {
    private String first;

    public UploadInfoBuilder setFirst(String setterArg) {
      this.first = setterArg;
      return this;
    }

    private String second;

    public UploadInfoBuilder setSecond(String setterArg) {
      this.second = setterArg;
      return this;
    }

    /**
     * Fields never set on the builder stay null in the built UploadInfo.
     */
    public UploadInfo build() {
      UploadInfo pigeonReturn = new UploadInfo();
      pigeonReturn.setFirst(first);
      pigeonReturn.setSecond(second);
      return pigeonReturn;
    }
  }

  /**
   * The order (first, then second) must match the indexes fromList reads, since the codec
   * round-trips UploadInfo through this list.
   */
  ArrayList<Object> toList() {
    ArrayList<Object> toListResult = new ArrayList<Object>(2);
    toListResult.add(first);
    toListResult.add(second);
    return toListResult;
  }

  /**
   * A list shorter than two items throws IndexOutOfBoundsException, and a non-String entry throws
   * ClassCastException.
   */
  static UploadInfo fromList(ArrayList<Object> list) {
    UploadInfo pigeonResult = new UploadInfo();
    pigeonResult.setFirst((String) list.get(0));
    pigeonResult.setSecond((String) list.get(1));
    return pigeonResult;
  }
}
/** Handler of messages from Flutter. */
public interface UploaderHostApi {
  /**
   * The call passes result to the implementation, and each use of success or error sends one reply
   * for this message; an exception thrown directly from here is answered by the handler instead.
   */
  void uploadFile(String path, String uuid, String group, String biz, Long maxChunkSize, ObjectResult result);

  /** The codec used by UploaderHostApi. */
  static MessageCodec<Object> getCodec() {
      return UploaderPigeonUtilsCodec.INSTANCE;
  }

  /** Sets up an instance of `UploaderHostApi` to handle messages through the `binaryMessenger`. */
  static void setUp(BinaryMessenger binaryMessenger, UploaderHostApi api) {
      // An empty suffix leaves the base channel name unchanged.
      setUp(binaryMessenger, "", api);
  }

  static void setUp(BinaryMessenger binaryMessenger, String messageChannelSuffix, UploaderHostApi api) {
      // A non-empty suffix is appended after a dot; for example, "a" gives the channel
      // ...UploaderHostApi.uploadFile.a, so several instances can register separately.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.UploaderHostApi.uploadFile" + messageChannelSuffix,
                getCodec());
        // Passing a null api removes the handler, so this channel stops answering uploadFile.
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // A success reply is a one-item list holding the UploadInfo, which the codec
                // writes with its 128 tag.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String pathArg = (String) args.get(0);
                String uuidArg = (String) args.get(1);
                String groupArg = (String) args.get(2);
                String bizArg = (String) args.get(3);
                // The standard codec decodes a Dart int as Integer or Long depending on its size,
                // so the value is read through Number; for example, 1048576 arrives as an Integer
                // and becomes 1048576L.
                Long maxChunkSizeArg = args.get(4) == null ? null : ((Number) args.get(4)).longValue();
                ObjectResult resultCallback =
                    new ObjectResult() {
                      public void success(UploadInfo result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                      public void error(Throwable error) {
                        ArrayList<Object> wrappedError = UploaderPigeonUtils.wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // An exception thrown while starting the upload becomes an error reply through
                // wrapError, the same shape the callback's error path sends.
                try {
                  api.uploadFile(pathArg, uuidArg, groupArg, bizArg, maxChunkSizeArg, resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(UploaderPigeonUtils.wrapError(exception));
                }
              });
        }
        else {
          // Clearing the handler stops this side from answering uploadFile on this channel name.
          channel.setMessageHandler(null);
        }
      }
  }
}
/** Flutter messages that can be called from Java. */
public static class UploaderFlutterApi {
  public final BinaryMessenger binaryMessenger;
  public final String messageChannelSuffix;

  public UploaderFlutterApi(BinaryMessenger argBinaryMessenger) {
    this(argBinaryMessenger, "");
  }

  public UploaderFlutterApi(BinaryMessenger argBinaryMessenger, String messageChannelSuffix) {
    this.binaryMessenger = argBinaryMessenger;
    // Uses the same dot rule as the host setUp, so both directions can share one suffix.
    this.messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
  }

  public static MessageCodec<Object> getCodec() {
    return UploaderPigeonUtilsCodec.INSTANCE;
  }

  public void reportProgress(Double progressArg, String uuidArg, UploaderVoidResult callback) {
    final String channelName = "dev.flutter.pigeon.flutter_sdk_base.UploaderFlutterApi.reportProgress" + messageChannelSuffix;
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
    // Arguments go in a fixed order: progress, then uuid.
    ArrayList<Object> channelArgs = new ArrayList<Object>(Arrays.asList(progressArg, uuidArg));
    channel.send(channelArgs, channelReply -> {
      // A reply that is not a list, including null, is treated as a failed connection on this
      // channel.
      if (channelReply instanceof List) {
        List<Object> listReply = (List<Object>) channelReply;
        // More than one item means an error laid out as code, message and details; an empty or
        // one-item reply means success.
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

  /**
   * Works like reportProgress, but sends message and uuid instead of progress and uuid.
   */
  public void reportError(String messageArg, String uuidArg, UploaderVoidResult callback) {
    final String channelName = "dev.flutter.pigeon.flutter_sdk_base.UploaderFlutterApi.reportError" + messageChannelSuffix;
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
    ArrayList<Object> channelArgs = new ArrayList<Object>(Arrays.asList(messageArg, uuidArg));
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
 * A single shared instance serves both API directions, because the encoding carries no per-channel
 * state.
 */
private static class UploaderPigeonUtilsCodec extends StandardMessageCodec {
  public static final UploaderPigeonUtilsCodec INSTANCE = new UploaderPigeonUtilsCodec();

  @Override
  protected Object readValueOfType(byte type, ByteBuffer buffer) {
    switch (type) {
      // Tag 128 is what writeValue writes for UploadInfo; the payload after it is the two-item
      // list from toList.
      case (byte) 128:
        return UploadInfo.fromList((ArrayList<Object>) readValue(buffer));
      default:
        return super.readValueOfType(type, buffer);
    }
  }

  @Override
  protected void writeValue(ByteArrayOutputStream stream, Object value) {
    if (value instanceof UploadInfo) {
      // Writes the tag first, then the field list in the standard list encoding, so
      // readValueOfType reverses the steps exactly.
      stream.write(128);
      writeValue(stream, ((UploadInfo) value).toList());
    } else {
      super.writeValue(stream, value);
    }
  }
}
}
