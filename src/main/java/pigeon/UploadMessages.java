/*
 * Connects Dart and Android for uploads over Flutter message channels. UploadHostApi.setUp
 * installs one handler per upload method, each on its own channel. Each incoming message is a
 * positional argument list. Each reply is either a one-element list holding the result or the
 * three-element error list from wrapError. UploadMessagesCodec carries UploadResult and
 * ServerUploadResult as tagged two-element lists, so toList and fromList must keep the same field
 * order. UploadFlutterApi works the other way, sending progress and failure notices to Dart.
 */
package pigeon;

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

/** 上传平台接口（第二套） */
public class UploadMessages {
  /** Error from Flutter: its code, message and details. */
  public static class FlutterError extends RuntimeException {
    /**
     * First slot of an error reply; getMessage supplies the second slot.
     */
    public final String code;
    /**
     * Third slot of an error reply, so it must be a value the channel codec can write.
     */
    public final Object details;

    /**
     * The message is passed to RuntimeException, which is where getMessage reads it back from.
     */
    public FlutterError(String code, String message, Object details) {
      super(message);
      this.code = code;
      this.details = details;
    }
  }

  /** Error reply in three slots: code or exception text, message or class name, details or cause with stack trace. */
  protected static ArrayList<Object> wrapError(Throwable exception) {
    // Slot order is the same on both branches: code, message, details.
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    // A FlutterError passes its own three fields through unchanged, so its code and details reach
    // Dart as given.
    if (exception instanceof FlutterError) {
      FlutterError error = (FlutterError) exception;
      errorList.add(error.code);
      errorList.add(error.getMessage());
      errorList.add(error.details);
    } else {
      // For any other exception, such as IllegalStateException("busy"), the slots become
      // "java.lang.IllegalStateException: busy", "IllegalStateException", and the cause and
      // stack-trace text.
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      // getCause() may be null, which appears as "Cause: null" in the text.
      errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  /**
   * Builds a FlutterError with code channel-error naming the given channel. Its details is an
   * empty string.
   */
  protected static FlutterError createConnectionError(String channelName) {
    return new FlutterError("channel-error", "Unable to establish connection on channel: " + channelName + ".", "");
  }

  /** Replies with a value, or with the error it failed with. */
  public interface Result<T> {
    /**
     * An UploadHostApi implementation calls this with the upload outcome, and the handler turns it
     * into the reply [result].
     */
    void success(T result);

    /**
     * The throwable goes through wrapError, so a FlutterError keeps its own code and details.
     */
    void error(Throwable error);
  }

  /** Receives the reply of a Flutter call. */
  public interface Reply<T> {
    /**
     * UploadFlutterApi calls this with null once Dart has answered, whatever the answer held.
     */
    void reply(T reply);
  }


/** Generated class from Pigeon that represents data sent in messages. */
public static final class UploadResult {
  /**
   * First element of the encoded list; may be null.
   */
  private String url;

  public String getUrl() {
    return url;
  }

  /**
   * The setter accepts null, and nothing here checks the value.
   */
  public void setUrl(String setterArg) {
    this.url = setterArg;
  }

  /**
   * Second element of the encoded list.
   */
  private String key;

  public String getKey() {
    return key;
  }

  public void setKey(String setterArg) {
    this.key = setterArg;
  }

  /** Builds UploadResult field by field. */
  public static final class UploadResultBuilder {
    /**
     * Unset builder fields stay null and are copied as null by build.
     */
    private String url;

    public UploadResultBuilder setUrl(String setterArg) {
      this.url = setterArg;
      return this;
    }

    private String key;

    public UploadResultBuilder setKey(String setterArg) {
      this.key = setterArg;
      return this;
    }

    /**
     * Each build returns a new object, so one builder can produce several results.
     */
    public UploadResult build() {
      UploadResult pigeonReturn = new UploadResult();
      pigeonReturn.setUrl(url);
      pigeonReturn.setKey(key);
      return pigeonReturn;
    }
  }

  /**
   * The order url, then key, must match fromList's indices 0 and 1. The codec writes this list
   * after tag 128.
   */
  ArrayList<Object> toList() {
    ArrayList<Object> toListResult = new ArrayList<Object>(2);
    toListResult.add(url);
    toListResult.add(key);
    return toListResult;
  }

  /**
   * Expects at least two elements, each a String or null; a shorter list or another element type
   * throws.
   */
  static UploadResult fromList(ArrayList<Object> list) {
    // Goes through the setters just as build does, so both routes give the same object state.
    UploadResult pigeonResult = new UploadResult();
    pigeonResult.setUrl((String) list.get(0));
    pigeonResult.setKey((String) list.get(1));
    return pigeonResult;
  }
}

/** Generated class from Pigeon that represents data sent in messages. */
public static final class ServerUploadResult {
  /**
   * Has the same two fields as UploadResult but is a separate type, so the codec gives it its own
   * tag and uploadFileToServer's reply decodes to this class.
   */
  private String url;

  public String getUrl() {
    return url;
  }

  public void setUrl(String setterArg) {
    this.url = setterArg;
  }

  private String key;

  public String getKey() {
    return key;
  }

  public void setKey(String setterArg) {
    this.key = setterArg;
  }

  /** Builds ServerUploadResult field by field. */
  public static final class ServerUploadResultBuilder {
    private String url;

    public ServerUploadResultBuilder setUrl(String setterArg) {
      this.url = setterArg;
      return this;
    }

    private String key;

    public ServerUploadResultBuilder setKey(String setterArg) {
      this.key = setterArg;
      return this;
    }

    public ServerUploadResult build() {
      ServerUploadResult pigeonReturn = new ServerUploadResult();
      pigeonReturn.setUrl(url);
      pigeonReturn.setKey(key);
      return pigeonReturn;
    }
  }

  /**
   * Written after tag 129, in the same url-then-key order that fromList reads back.
   */
  ArrayList<Object> toList() {
    ArrayList<Object> toListResult = new ArrayList<Object>(2);
    toListResult.add(url);
    toListResult.add(key);
    return toListResult;
  }

  /**
   * Casts the same way as UploadResult.fromList, so a list of the wrong shape throws.
   */
  static ServerUploadResult fromList(ArrayList<Object> list) {
    ServerUploadResult pigeonResult = new ServerUploadResult();
    pigeonResult.setUrl((String) list.get(0));
    pigeonResult.setKey((String) list.get(1));
    return pigeonResult;
  }
}
/** Handler of messages from Flutter. */
public interface UploadHostApi {
  /**
   * Each method must eventually call result. The Dart call gets its reply only from result or from
   * an exception thrown by the method.
   */
  void uploadPath(String path, String biz, Result<UploadResult> result);
  /**
   * length arrives as a Long converted from whichever Number the codec decoded, or null when Dart
   * sent none.
   */
  void uploadAttachmentData(byte[] data, String uuid, String group, String biz, Long length, Result<UploadResult> result);
  void uploadData(byte[] data, String biz, Result<UploadResult> result);
  /**
   * The only method whose reply carries a ServerUploadResult.
   */
  void uploadFileToServer(String path, String uuid, String group, String biz, Long length, Result<ServerUploadResult> result);
  /**
   * uploadFile and uploadPdf reply with a plain String instead of a result object.
   */
  void uploadFile(String path, String uuid, String group, String biz, Long length, Result<String> result);
  void uploadPdf(String path, String uuid, String group, String biz, Long length, Result<String> result);
  void uploadAsset(String path, String uuid, String group, String biz, Long length, Result<UploadResult> result);
  void uploadAttachment(String path, String uuid, String group, String biz, Long length, Result<UploadResult> result);
  void uploadVideo(String path, String uuid, String group, String biz, Long length, Result<UploadResult> result);

  /** The codec used by UploadHostApi. */
  static MessageCodec<Object> getCodec() {
      // One shared codec instance serves every channel of both APIs.
      return UploadMessagesCodec.INSTANCE;
  }

  /** Sets up an instance of `UploadHostApi` to handle messages through the `binaryMessenger`. */
  static void setUp(BinaryMessenger binaryMessenger, UploadHostApi api) {
      // An empty suffix keeps the base channel names.
      setUp(binaryMessenger, "", api);
  }

  static void setUp(BinaryMessenger binaryMessenger, String messageChannelSuffix, UploadHostApi api) {
      // A suffix is joined with a dot: suffix "a" gives ...UploadHostApi.uploadPath.a. The Dart
      // side must use the same name for messages to reach this handler.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        // Channel for uploadPath, whose args are [path, biz].
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.UploadHostApi.uploadPath" + messageChannelSuffix,
                getCodec());
        // A null api removes this channel's handler; the same happens for each channel below, so
        // passing null detaches every method.
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // Reply list for success, holding [result]. It is created per message, so separate
                // calls never share it.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String pathArg = (String) args.get(0);
                String bizArg = (String) args.get(1);
                Result<UploadResult> resultCallback =
                    new Result<UploadResult>() {
                      public void success(UploadResult result) {
                        // A null result still sends a reply, as [null].
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                      public void error(Throwable error) {
                        ArrayList<Object> wrappedError = UploadMessages.wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                try {
                  // The api may call result after this call returns; the reply is sent whenever it
                  // does.
                  api.uploadPath(pathArg, bizArg, resultCallback);
                }
                catch (Throwable exception) {
                  // A synchronous throw becomes the error reply, with the same three slots that
                  // result.error produces.
                  reply.reply(UploadMessages.wrapError(exception));
                }
              });
        }
        else {
          channel.setMessageHandler(null);
        }
      }
      {
        // Channel for uploadAttachmentData, whose args are [data, uuid, group, biz, length].
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.UploadHostApi.uploadAttachmentData" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // Each channel builds its own reply list and callback per message, with no state
                // kept across messages.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The byte payload arrives as byte[], the standard codec's form for Dart's
                // Uint8List.
                byte[] dataArg = (byte[]) args.get(0);
                String uuidArg = (String) args.get(1);
                String groupArg = (String) args.get(2);
                String bizArg = (String) args.get(3);
                // The standard codec decodes integers that fit in 32 bits as Integer and larger
                // ones as Long, so both go through Number. For example, 1024 arrives as an Integer
                // and becomes 1024L.
                Long lengthArg = args.get(4) == null ? null : ((Number) args.get(4)).longValue();
                Result<UploadResult> resultCallback =
                    new Result<UploadResult>() {
                      public void success(UploadResult result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                      public void error(Throwable error) {
                        ArrayList<Object> wrappedError = UploadMessages.wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                try {
                  api.uploadAttachmentData(dataArg, uuidArg, groupArg, bizArg, lengthArg, resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(UploadMessages.wrapError(exception));
                }
              });
        }
        else {
          channel.setMessageHandler(null);
        }
      }
      {
        // Channel for uploadData, whose args are only [data, biz], with no uuid, group or length.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.UploadHostApi.uploadData" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                byte[] dataArg = (byte[]) args.get(0);
                String bizArg = (String) args.get(1);
                Result<UploadResult> resultCallback =
                    new Result<UploadResult>() {
                      public void success(UploadResult result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                      public void error(Throwable error) {
                        ArrayList<Object> wrappedError = UploadMessages.wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                try {
                  api.uploadData(dataArg, bizArg, resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(UploadMessages.wrapError(exception));
                }
              });
        }
        else {
          channel.setMessageHandler(null);
        }
      }
      {
        // Channel for uploadFileToServer: the same five arguments as uploadFile, but success sends
        // a ServerUploadResult.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.UploadHostApi.uploadFileToServer" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String pathArg = (String) args.get(0);
                String uuidArg = (String) args.get(1);
                String groupArg = (String) args.get(2);
                String bizArg = (String) args.get(3);
                Long lengthArg = args.get(4) == null ? null : ((Number) args.get(4)).longValue();
                Result<ServerUploadResult> resultCallback =
                    new Result<ServerUploadResult>() {
                      public void success(ServerUploadResult result) {
                        // The ServerUploadResult inside [result] is written by the codec as tag
                        // 129 followed by [url, key].
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                      public void error(Throwable error) {
                        ArrayList<Object> wrappedError = UploadMessages.wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                try {
                  api.uploadFileToServer(pathArg, uuidArg, groupArg, bizArg, lengthArg, resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(UploadMessages.wrapError(exception));
                }
              });
        }
        else {
          channel.setMessageHandler(null);
        }
      }
      {
        // Channel for uploadFile, whose args are [path, uuid, group, biz, length]; success sends
        // [string].
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.UploadHostApi.uploadFile" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String pathArg = (String) args.get(0);
                String uuidArg = (String) args.get(1);
                String groupArg = (String) args.get(2);
                String bizArg = (String) args.get(3);
                Long lengthArg = args.get(4) == null ? null : ((Number) args.get(4)).longValue();
                Result<String> resultCallback =
                    new Result<String>() {
                      public void success(String result) {
                        // A String result needs no custom tag; the standard encoding writes it.
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                      public void error(Throwable error) {
                        ArrayList<Object> wrappedError = UploadMessages.wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                try {
                  api.uploadFile(pathArg, uuidArg, groupArg, bizArg, lengthArg, resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(UploadMessages.wrapError(exception));
                }
              });
        }
        else {
          channel.setMessageHandler(null);
        }
      }
      {
        // Channel for uploadPdf, with the same arguments and String reply as uploadFile.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.UploadHostApi.uploadPdf" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String pathArg = (String) args.get(0);
                String uuidArg = (String) args.get(1);
                String groupArg = (String) args.get(2);
                String bizArg = (String) args.get(3);
                Long lengthArg = args.get(4) == null ? null : ((Number) args.get(4)).longValue();
                Result<String> resultCallback =
                    new Result<String>() {
                      public void success(String result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                      public void error(Throwable error) {
                        ArrayList<Object> wrappedError = UploadMessages.wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                try {
                  api.uploadPdf(pathArg, uuidArg, groupArg, bizArg, lengthArg, resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(UploadMessages.wrapError(exception));
                }
              });
        }
        else {
          channel.setMessageHandler(null);
        }
      }
      {
        // Channel for uploadAsset: path-based, five arguments and an UploadResult reply.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.UploadHostApi.uploadAsset" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String pathArg = (String) args.get(0);
                String uuidArg = (String) args.get(1);
                String groupArg = (String) args.get(2);
                String bizArg = (String) args.get(3);
                Long lengthArg = args.get(4) == null ? null : ((Number) args.get(4)).longValue();
                Result<UploadResult> resultCallback =
                    new Result<UploadResult>() {
                      public void success(UploadResult result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                      public void error(Throwable error) {
                        ArrayList<Object> wrappedError = UploadMessages.wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                try {
                  api.uploadAsset(pathArg, uuidArg, groupArg, bizArg, lengthArg, resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(UploadMessages.wrapError(exception));
                }
              });
        }
        else {
          channel.setMessageHandler(null);
        }
      }
      {
        // Channel for uploadAttachment: the same shape as uploadAsset, with its own channel name
        // and api method.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.UploadHostApi.uploadAttachment" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String pathArg = (String) args.get(0);
                String uuidArg = (String) args.get(1);
                String groupArg = (String) args.get(2);
                String bizArg = (String) args.get(3);
                Long lengthArg = args.get(4) == null ? null : ((Number) args.get(4)).longValue();
                Result<UploadResult> resultCallback =
                    new Result<UploadResult>() {
                      public void success(UploadResult result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                      public void error(Throwable error) {
                        ArrayList<Object> wrappedError = UploadMessages.wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                try {
                  api.uploadAttachment(pathArg, uuidArg, groupArg, bizArg, lengthArg, resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(UploadMessages.wrapError(exception));
                }
              });
        }
        else {
          channel.setMessageHandler(null);
        }
      }
      {
        // Channel for uploadVideo, the last of the nine channels, each installed or cleared in the
        // same way.
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.UploadHostApi.uploadVideo" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String pathArg = (String) args.get(0);
                String uuidArg = (String) args.get(1);
                String groupArg = (String) args.get(2);
                String bizArg = (String) args.get(3);
                Long lengthArg = args.get(4) == null ? null : ((Number) args.get(4)).longValue();
                Result<UploadResult> resultCallback =
                    new Result<UploadResult>() {
                      public void success(UploadResult result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                      public void error(Throwable error) {
                        ArrayList<Object> wrappedError = UploadMessages.wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                try {
                  api.uploadVideo(pathArg, uuidArg, groupArg, bizArg, lengthArg, resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(UploadMessages.wrapError(exception));
                }
              });
        }
        else {
          channel.setMessageHandler(null);
        }
      }
  }
}
/** Flutter messages that can be called from Java. */
public static class UploadFlutterApi {
  /**
   * Used to open a new channel on every send; no channel is kept between calls.
   */
  public final BinaryMessenger binaryMessenger;

  /**
   * Every message this object sends goes over argBinaryMessenger.
   */
  public UploadFlutterApi(BinaryMessenger argBinaryMessenger) {
    this.binaryMessenger = argBinaryMessenger;
  }

  /**
   * The same shared codec as UploadHostApi, so the two custom result types also encode on these
   * channels.
   */
  public static MessageCodec<Object> getCodec() {
    return UploadMessagesCodec.INSTANCE;
  }

  /**
   * Sends [progress, uuid]. callback gets null when Dart replies, and the reply's content,
   * including any error, is not inspected.
   */
  public void onProgress(Double progressArg, String uuidArg, Reply<Void> callback) {
    // A fresh channel per call, and its name takes no suffix, unlike the names set up by
    // UploadHostApi.setUp.
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.flutter_sdk_base.UploadFlutterApi.onProgress", getCodec());
    // Arguments travel in this order, and the receiving side must read them by the same positions.
    channel.send(new ArrayList<Object>(Arrays.asList(progressArg, uuidArg)), channelReply -> callback.reply(null));
  }

  /**
   * Same pattern as onProgress, with the failure message first and the uuid second.
   */
  public void onFailure(String messageArg, String uuidArg, Reply<Void> callback) {
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.flutter_sdk_base.UploadFlutterApi.onFailure", getCodec());
    channel.send(new ArrayList<Object>(Arrays.asList(messageArg, uuidArg)), channelReply -> callback.reply(null));
  }
}

/**
 * Extends the standard codec with two custom types; every other value keeps the standard encoding.
 */
private static class UploadMessagesCodec extends StandardMessageCodec {
  public static final UploadMessagesCodec INSTANCE = new UploadMessagesCodec();

  @Override
  protected Object readValueOfType(byte type, ByteBuffer buffer) {
    // Reads the value that follows a custom type byte and rebuilds the object from that list.
    switch (type) {
      case (byte) 128:
        // Tag 128: the following value is the two-element list from UploadResult.toList.
        return UploadResult.fromList((ArrayList<Object>) readValue(buffer));
      case (byte) 129:
        // Tag 129: the same layout, read into a ServerUploadResult.
        return ServerUploadResult.fromList((ArrayList<Object>) readValue(buffer));
      default:
        // Any other type byte goes to the standard decoder.
        return super.readValueOfType(type, buffer);
    }
  }

  @Override
  protected void writeValue(ByteArrayOutputStream stream, Object value) {
    // Writes the type byte first, then the object's list, which is the order readValueOfType
    // expects.
    if (value instanceof UploadResult) {
      // The list itself goes back through writeValue, so the url and key strings use the standard
      // encoding.
      stream.write(128);
      writeValue(stream, ((UploadResult) value).toList());
    } else if (value instanceof ServerUploadResult) {
      stream.write(129);
      writeValue(stream, ((ServerUploadResult) value).toList());
    } else {
      // Other values, including the reply and argument lists themselves, use the standard
      // encoding.
      super.writeValue(stream, value);
    }
  }
}
}
