/*
 * Bridges Flutter's audio calls to an Android handler: setUp registers one BasicMessageChannel per
 * AudioHostApi method, named by a fixed prefix, the method name and an optional suffix. Each
 * incoming message is a list of arguments that the channel handler unpacks by position and passes,
 * with a reply object, to the AudioHostApi implementation. The handler then answers with a
 * one-element list holding the result (null for VoidReply), or with the three-element list built
 * by wrapError when the call throws or ResultReply.error is used. Passing a null api to setUp
 * clears every handler instead of installing one.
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

/** 音频播放平台接口 */
public class PigeonUtils {
  /** Error from Flutter: its code, message and details. */
  public static class FlutterError extends RuntimeException {
    /**
     * First slot of the error list that wrapError builds, ahead of the message and the details.
     */
    public final String code;
    /**
     * Third slot of the error list, sent as is, so it has to be a value the channel codec can
     * encode.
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
    // Capacity 3 matches the fixed error shape. A FlutterError keeps its own code, message and
    // details; any other Throwable is described by its text, class and stack trace. For example,
    // new IllegalStateException("busy") becomes ["java.lang.IllegalStateException: busy",
    // "IllegalStateException", "Cause: null, Stacktrace: ..."].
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

  /**
   * Builds a FlutterError with code "channel-error" and empty-string details; for the channel name
   * "a.b" the message reads "Unable to establish connection on channel: a.b.".
   */
  protected static FlutterError createConnectionError(String channelName) {
    return new FlutterError("channel-error", "Unable to establish connection on channel: " + channelName + ".", "");
  }

  /** Replies with a value, or with the error it failed with. */
  public interface ResultReply {
    /**
     * Used by getAudioDuration: success sends [value] back to Flutter, and error sends the three
     * slots from wrapError. Each call sends a reply, so one of them should be called once per
     * request.
     */
    void success(Object value);

    void error(Throwable error);
  }

  /** Replies once the call has finished (a play: when playback completes). */
  public interface VoidReply {
    /**
     * Sends [null] back. The play methods receive this object, so the Dart call completes only
     * when the implementation calls reply(), not when the play method returns.
     */
    void reply();
  }

/** Handler of messages from Flutter. */
public interface AudioHostApi {
  /**
   * The duration comes back through ResultReply, so the implementation may answer after this
   * method has returned. Whatever object it gives to success is sent unchanged.
   */
  void getAudioDuration(String path, ResultReply result);
  /**
   * A thrown IOException, like any Throwable from these methods, is caught by the channel handler
   * and sent to Flutter as a wrapError list.
   */
  void play(String path, VoidReply result) throws java.io.IOException;
  void playAssets(String path, VoidReply result) throws java.io.IOException;
  void playAssetsPackage(String path, String packageName, VoidReply result) throws java.io.IOException;
  void playAssetsTime(String path, Long time, VoidReply result) throws java.io.IOException;
  void playTime(String path, Long time, VoidReply result) throws java.io.IOException;
  /**
   * The only synchronous member: its handler replies [null] right after stop returns, or sends the
   * error list if stop throws.
   */
  void stop();

  /** The codec used by AudioHostApi. */
  static MessageCodec<Object> getCodec() {
      // All channels share the single PigeonUtilsCodec instance, which encodes exactly as
      // StandardMessageCodec does.
      return PigeonUtilsCodec.INSTANCE;
  }

  /** Sets up an instance of `AudioHostApi` to handle messages through the `binaryMessenger`. */
  static void setUp(BinaryMessenger binaryMessenger, AudioHostApi api) {
      // An empty suffix keeps the bare channel names, so this overload registers the same channels
      // as setUp(messenger, "", api).
      setUp(binaryMessenger, "", api);
  }

  static void setUp(BinaryMessenger binaryMessenger, String messageChannelSuffix, AudioHostApi api) {
      // A non-empty suffix gets a leading dot. For example, "tablet" turns the getAudioDuration
      // channel into "dev.flutter.pigeon.flutter_sdk_base.AudioHostApi.getAudioDuration.tablet".
      // The suffix cannot be null, because isEmpty is called on it.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.AudioHostApi.getAudioDuration" + messageChannelSuffix,
                getCodec());
        // With a null api, the else branch removes the handler from this channel. Each of the
        // seven blocks below repeats this check, so one setUp call attaches or detaches all of
        // them together.
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // A fresh list for every message, captured by the callback, so overlapping
                // requests never share reply state.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // Arguments arrive as a positional list; for getAudioDuration, index 0 holds the
                // path.
                ArrayList<Object> args = (ArrayList<Object>) message;
                String pathArg = (String) args.get(0);
                ResultReply resultCallback =
                    new ResultReply() {
                      public void success(Object result) {
                        // Inserting at index 0 of the empty list yields [result], the success
                        // shape, and the result itself may be null.
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                      public void error(Throwable error) {
                        ArrayList<Object> wrappedError = PigeonUtils.wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // Only exceptions thrown while getAudioDuration runs reach this catch. Failures
                // found later have to be passed to resultCallback.error.
                try {
                  api.getAudioDuration(pathArg, resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(PigeonUtils.wrapError(exception));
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
                "dev.flutter.pigeon.flutter_sdk_base.AudioHostApi.play" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String pathArg = (String) args.get(0);
                VoidReply resultCallback =
                    new VoidReply() {
                      public void reply() {
                        // [null] is the success shape for a call that returns no value.
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                      }
                    };

                try {
                  api.play(pathArg, resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(PigeonUtils.wrapError(exception));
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
                "dev.flutter.pigeon.flutter_sdk_base.AudioHostApi.playAssets" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String pathArg = (String) args.get(0);
                VoidReply resultCallback =
                    new VoidReply() {
                      public void reply() {
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                      }
                    };

                try {
                  api.playAssets(pathArg, resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(PigeonUtils.wrapError(exception));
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
                "dev.flutter.pigeon.flutter_sdk_base.AudioHostApi.playAssetsPackage" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String pathArg = (String) args.get(0);
                // The package name sits at index 1, after the path at index 0.
                String packageNameArg = (String) args.get(1);
                VoidReply resultCallback =
                    new VoidReply() {
                      public void reply() {
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                      }
                    };

                try {
                  api.playAssetsPackage(pathArg, packageNameArg, resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(PigeonUtils.wrapError(exception));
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
                "dev.flutter.pigeon.flutter_sdk_base.AudioHostApi.playAssetsTime" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String pathArg = (String) args.get(0);
                // The standard codec decodes an integer as Integer or Long depending on its size,
                // so the value is read as a Number and widened, and a null time stays null. For
                // example, 1500 may arrive as Integer 1500 and becomes Long 1500L.
                Long timeArg = args.get(1) == null ? null : ((Number) args.get(1)).longValue();
                VoidReply resultCallback =
                    new VoidReply() {
                      public void reply() {
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                      }
                    };

                try {
                  api.playAssetsTime(pathArg, timeArg, resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(PigeonUtils.wrapError(exception));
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
                "dev.flutter.pigeon.flutter_sdk_base.AudioHostApi.playTime" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String pathArg = (String) args.get(0);
                // Widened the same way as in playAssetsTime: an Integer or a Long both become a
                // Long, and null stays null.
                Long timeArg = args.get(1) == null ? null : ((Number) args.get(1)).longValue();
                VoidReply resultCallback =
                    new VoidReply() {
                      public void reply() {
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                      }
                    };

                try {
                  api.playTime(pathArg, timeArg, resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(PigeonUtils.wrapError(exception));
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
                "dev.flutter.pigeon.flutter_sdk_base.AudioHostApi.stop" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // stop takes no arguments, so the incoming message is never read.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  api.stop();
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  // On failure the success list is replaced by the error list, so exactly one list
                  // is sent below.
                  wrapped = PigeonUtils.wrapError(exception);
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
 * Passes both reading and writing straight to StandardMessageCodec, so no extra types are added.
 * getCodec hands out its single INSTANCE.
 */
private static class PigeonUtilsCodec extends StandardMessageCodec {
  public static final PigeonUtilsCodec INSTANCE = new PigeonUtilsCodec();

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
