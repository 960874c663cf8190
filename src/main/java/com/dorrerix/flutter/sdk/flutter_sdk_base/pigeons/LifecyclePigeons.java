/*
 * Sends app state changes from Android to Dart over a single message channel and returns the
 * outcome through LifecycleReply. LifecycleFlutterApi holds the messenger and the normalised
 * suffix. Each lifecycleDidChange call wraps the state in a one-element list, and the reply is
 * sorted into success, a Dart-side error, or a connection error. The codec adds no custom types.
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

/** 前后台切换通知（0 前台，1 后台） */
public class LifecyclePigeons {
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
    // Slot order is code, message, details, the same order the sender in this file reads back.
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
    // Details is empty; only the channel name in the message identifies what failed.
    return new FlutterError("channel-error", "Unable to establish connection on channel: " + channelName + ".", "");
  }

  /** Asynchronous result of lifecycleDidChange. */
  public interface LifecycleReply {
    /**
     * Called when Dart replied with a list of at most one element.
     */
    void onSuccess();

    /**
     * Gets a FlutterError, either decoded from Dart's reply or built by createConnectionError.
     */
    void onError(Throwable error);
  }

/** Flutter messages that can be called from Java. */
public static class LifecycleFlutterApi {
  public final BinaryMessenger binaryMessenger;
  public final String messageChannelSuffix;

  public LifecycleFlutterApi(BinaryMessenger argBinaryMessenger) {
    this(argBinaryMessenger, "");
  }

  public LifecycleFlutterApi(BinaryMessenger argBinaryMessenger, String messageChannelSuffix) {
    this.binaryMessenger = argBinaryMessenger;
    // A suffix "a" makes channel names end in ".a"; isEmpty throws on a null suffix.
    this.messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
  }

  public static MessageCodec<Object> getCodec() {
    return LifecyclePigeonsCodec.INSTANCE;
  }

  /**
   * Does not block: a new channel is built on each call, and the callback runs when Dart answers.
   */
  public void lifecycleDidChange(Long stateArg, LifecycleReply callback) {
    final String channelName = "dev.flutter.pigeon.flutter_sdk_base.LifecycleFlutterApi.lifecycleDidChange" + messageChannelSuffix;
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(binaryMessenger, channelName, getCodec());
    // stateArg travels as the only list element, so a null state is sent as [null].
    ArrayList<Object> channelArgs = new ArrayList<Object>(Arrays.asList(stateArg));
    channel.send(channelArgs, channelReply -> {
      if (channelReply instanceof List) {
        List<Object> listReply = (List<Object>) channelReply;
        // A size above one is Dart's error triple; a one-element list is the void success.
        if (listReply.size() > 1) {
          callback.onError(new FlutterError((String) listReply.get(0), (String) listReply.get(1), listReply.get(2)));
        } else {
          callback.onSuccess();
        }
      } else {
        // A null or non-list reply means no listener on the channel.
        callback.onError(createConnectionError(channelName));
      }
    });
  }
}

/**
 * Passes everything through to StandardMessageCodec, so the Long state is encoded as a standard
 * integer.
 */
private static class LifecyclePigeonsCodec extends StandardMessageCodec {
  public static final LifecyclePigeonsCodec INSTANCE = new LifecyclePigeonsCodec();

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
