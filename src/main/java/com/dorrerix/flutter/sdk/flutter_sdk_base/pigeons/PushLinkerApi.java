/*
 * Carries calls in both directions between native code and Flutter. PushLinkerHostApi.setUp
 * installs one handler that passes Flutter's readyToHandler flag to the implementation and replies
 * [null] or an error list. PushLinkerFlutterApi.onReceivedUri sends a URI string to Flutter and
 * turns the reply into onSuccess or onError. ChannelException lets errors carry a chosen code each
 * way. Both directions encode with PushLinkerApiCodec.INSTANCE.
 */
package com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

/** 推送链接平台接口 */
public abstract class PushLinkerApi {
  /**
   * A ChannelException keeps its own code, message and details, so throwing new
   * ChannelException("denied", "no", null) replies ["denied", "no", null]. Any other Throwable
   * gets toString(), the simple class name, and the cause plus stack trace.
   */
  public static ArrayList wrapError(Throwable exception) {
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    if (exception instanceof ChannelException) {
      ChannelException exc = (ChannelException) exception;
      errorList.add(exc.code);
      errorList.add(exc.getMessage());
      errorList.add(exc.details);
    } else {
      errorList.add(exception.toString());
      errorList.add(exception.getClass().getSimpleName());
      errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }
    return errorList;
  }

  /**
   * Asynchronous error handling return type for void.
   */
  public interface VoidResult {
    void onSuccess();
    void onError(Throwable exception);
  }

  /**
   * Carries a code and details besides the message. wrapError sends them to Flutter as they are,
   * and onReceivedUri builds one from an error reply.
   */
  public static class ChannelException extends RuntimeException {
    public ChannelException(String code, String message, Object details) {
      super(message);
      this.code = code;
      this.details = details;
    }

    public final String code;
    public final Object details;
  }

  /**
   * For channel "c" this gives code "channel-error", message "Unable to establish connection on
   * channel: c." and empty-string details.
   */
  public static ChannelException channelError(String channelName) {
    return new ChannelException(
            "channel-error",
            "Unable to establish connection on channel: " + channelName + ".",
            "");
  }

/** Handler of messages from Flutter.*/
public interface PushLinkerHostApi {
  /**
   * The Boolean is passed as sent and may be null.
   */
  void readyToHandler(Boolean confirm);

  /** The codec used by PushLinkerHostApi. */
  static MessageCodec<Object> getCodec() {
      return PushLinkerApiCodec.INSTANCE;
  }

  /**Sets up an instance of `PushLinkerHostApi` to handle messages through the `binaryMessenger`. */
  static void setUp(BinaryMessenger binaryMessenger, PushLinkerHostApi api) {
      setUp(binaryMessenger, "", api);
  }

  /**
   * A null api clears the handler. The suffix must not be null.
   */
  static void setUp(BinaryMessenger binaryMessenger, String messageChannelSuffix, PushLinkerHostApi api) {
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        BasicMessageChannel channel =
            new BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.PushLinkerHostApi.readyToHandler" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                Boolean confirmArg = (Boolean) args.get(0);
                try {
                  api.readyToHandler(confirmArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = PushLinkerApi.wrapError(exception);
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

/** Flutter messages that can be called from Java.*/
public static class PushLinkerFlutterApi {
  public final BinaryMessenger binaryMessenger;
  public final String messageChannelSuffix;
  public PushLinkerFlutterApi(BinaryMessenger argBinaryMessenger){
    this(argBinaryMessenger, "");
  }
  public PushLinkerFlutterApi(BinaryMessenger argBinaryMessenger, String messageChannelSuffix){
    this.binaryMessenger = argBinaryMessenger;
    // Stored already dot-prefixed: "main" becomes ".main", and an empty suffix stays empty.
    this.messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
  }
  public static MessageCodec<Object> getCodec() {
      return PushLinkerApiCodec.INSTANCE;
  }

  public void onReceivedUri(String uriArg, VoidResult callback) {
    final String channelName = "dev.flutter.pigeon.flutter_sdk_base.PushLinkerApi.onReceivedUri" + messageChannelSuffix;
    BasicMessageChannel channel =
        new BasicMessageChannel(binaryMessenger, channelName, getCodec());
    // The single argument travels as a one-entry list, the same shape the host handlers unpack.
    ArrayList<Object> channelReply = new ArrayList<Object>(Collections.singletonList(uriArg));
    channel.send(channelReply, channelReply_ -> {
      // A null or any other non-list reply becomes channelError(channelName).
      if (channelReply_ instanceof List) {
        List<Object> listReply = (List<Object>) channelReply_;
        // More than one entry marks an error, read as code, message and details from entries 0 to
        // 2. A one-entry reply such as [null] means success.
        if (listReply.size() > 1) {
          callback.onError(new ChannelException((String) listReply.get(0), (String) listReply.get(1), listReply.get(2)));
        } else {
          callback.onSuccess();
        }
      } else {
        callback.onError(channelError(channelName));
      }
    });
  }
}
/**
 * Delegates to StandardMessageCodec in both directions and is shared by the host and Flutter-side
 * APIs.
 */
public static class PushLinkerApiCodec extends StandardMessageCodec {
  public static final PushLinkerApiCodec INSTANCE = new PushLinkerApiCodec();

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
