/*
 * Exposes four capture calls to Flutter, one BasicMessageChannel per MediaCaptureHostApi method,
 * and none of them replies inside its handler. Each handler unpacks the argument list and wraps a
 * fresh empty list and the channel's reply in a callback object. It hands that object to the
 * implementation, which answers through onSuccess, onValue or onError. The start calls use
 * ScreenCaptureReply and AudioCaptureReply, and the stop calls use StringReply and AudioStopReply.
 * Error replies come from wrapError. Duration arguments may arrive as any Number and are turned
 * into a Long before the call.
 */
package com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

/** 媒体捕获相关平台接口.*/
public abstract class MediaCaptureApi {
  /**
   * Same three-entry layout as CommonApi.wrapError: toString(), simple class name, then cause and
   * stack trace. The capture reply classes call it from onError.
   */
  public static ArrayList wrapError(Throwable exception) {
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    errorList.add(exception.toString());
    errorList.add(exception.getClass().getSimpleName());
    errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    return errorList;
  }

  /**
   * Asynchronous error handling return type for Objects.
   */
  public interface ResultCallback {
    /**
     * The value becomes the reply's single entry. Both stop replies cast it to String, so it must
     * be a String or null.
     */
    void onValue(Object result);
    /**
     * Replies with wrapError's list rather than a value.
     */
    void onError(Throwable exception);
  }

  /**
   * Asynchronous error handling return type for void.
   */
  public interface VoidResult {
    void onSuccess();
    void onError(Throwable exception);
  }

/** 捕获相关方法 */
public interface MediaCaptureHostApi {
  /**
   * A null delay is passed as 0, which the implementation raises to its minimum.
   */
  void startScreenCapture(String audioSource, String filePath, Long delay, VoidResult result);
  void stopScreenCapture(ResultCallback result);
  void startAudioCapture(String filePath, Long delay, VoidResult result);
  void stopAudioCapture(ResultCallback result);

  /** The codec used by MediaCaptureHostApi. */
  static MessageCodec<Object> getCodec() {
      return MediaCaptureApiCodec.INSTANCE;
  }

  /**Sets up an instance of `MediaCaptureHostApi` to handle messages through the `binaryMessenger`. */
  static void setUp(BinaryMessenger binaryMessenger, MediaCaptureHostApi api) {
      setUp(binaryMessenger, "", api);
  }

  /**
   * A null api clears the handler on all four channels. The suffix must not be null.
   */
  static void setUp(BinaryMessenger binaryMessenger, String messageChannelSuffix, MediaCaptureHostApi api) {
      // With suffix "main", startScreenCapture listens on
      // "dev.flutter.pigeon.flutter_sdk_base.MediaCaptureApi.startScreenCapture.main".
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        BasicMessageChannel channel =
            new BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.MediaCaptureApi.startScreenCapture" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String destinationArg = (String) args.get(0);
                String notificationTitleArg = (String) args.get(1);
                // Taken as Number because StandardMessageCodec decodes integers that fit in 32
                // bits as Integer and larger ones as Long. For example, 5000 arrives as Integer
                // 5000 and reaches the implementation as 5000L.
                Number maxDurationMsArg = (Number) args.get(2);
                // The handler itself never replies. The callback answers through onSuccess or
                // onError whenever the implementation calls it.
                VoidResult resultCallback = new ScreenCaptureReply(wrapped, reply);

                api.startScreenCapture(destinationArg, notificationTitleArg, maxDurationMsArg == null ? 0L : Long.valueOf(maxDurationMsArg.longValue()), resultCallback);
              });
        }
        else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel channel =
            new BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.MediaCaptureApi.stopScreenCapture" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // This call takes no arguments, so the message is not read.
                ResultCallback resultCallback = new StringReply(wrapped, reply);

                api.stopScreenCapture(resultCallback);
              });
        }
        else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel channel =
            new BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.MediaCaptureApi.startAudioCapture" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String destinationArg = (String) args.get(0);
                Number maxDurationMsArg = (Number) args.get(1);
                VoidResult resultCallback = new AudioCaptureReply(wrapped, reply);

                // Same conversion as for screen capture: null gives 0L and any other Number gives
                // its longValue(), so 2.5 would give 2L.
                api.startAudioCapture(destinationArg, maxDurationMsArg == null ? 0L : Long.valueOf(maxDurationMsArg.longValue()), resultCallback);
              });
        }
        else {
          channel.setMessageHandler(null);
        }
      }
      {
        BasicMessageChannel channel =
            new BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.MediaCaptureApi.stopAudioCapture" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // AudioStopReply answers like StringReply: a String value replies [value], and an
                // error replies wrapError's list.
                ResultCallback resultCallback = new AudioStopReply(wrapped, reply);

                api.stopAudioCapture(resultCallback);
              });
        }
        else {
          channel.setMessageHandler(null);
        }
      }
  }
}
/**
 * Both overrides only delegate, so this codec handles exactly the standard types.
 */
public static class MediaCaptureApiCodec extends StandardMessageCodec {
  public static final MediaCaptureApiCodec INSTANCE = new MediaCaptureApiCodec();

  @Override
  public Object readValueOfType(byte type, ByteBuffer buffer) {
      return super.readValueOfType(type, buffer);
  }

  @Override
  public void writeValue(ByteArrayOutputStream stream, Object value) {
      super.writeValue(stream, value);
  }
}
}
