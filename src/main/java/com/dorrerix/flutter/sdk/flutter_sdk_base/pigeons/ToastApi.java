/*
 * Forwards four Flutter calls (toast, toastWithDuration, showLoading and hideLoading) to a
 * ToastHostApi implementation, one BasicMessageChannel each. Every handler runs synchronously: it
 * unpacks the argument list and calls the implementation. It replies [null] on return, or
 * wrapError's three-entry list if the call throws. setUp installs or clears all four handlers
 * together, and the channels share ToastApiCodec.INSTANCE.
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

/** Toast 平台接口 */
public abstract class ToastApi {
  /**
   * Builds the error reply: toString(), then the simple class name, then "Cause: " with the cause
   * and stack trace. A RuntimeException("x") without a cause gives ["java.lang.RuntimeException:
   * x", "RuntimeException", "Cause: null, Stacktrace: ..."].
   */
  public static ArrayList wrapError(Throwable exception) {
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    errorList.add(exception.toString());
    errorList.add(exception.getClass().getSimpleName());
    errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    return errorList;
  }

/** 通用 Toast 方法 */
public interface ToastHostApi {
  /**
   * A normal return replies [null]. Any Throwable is caught and replied as wrapError's list.
   */
  void toast(String text);
  /**
   * duration is the Double Flutter sent, passed through unchanged and possibly null.
   */
  void toastWithDuration(String text, Double duration);
  void showLoading();
  void hideLoading();

  /** The codec used by ToastHostApi. */
  static MessageCodec<Object> getCodec() {
      // Shared by all four channels.
      return ToastApiCodec.INSTANCE;
  }

  /**Sets up an instance of `ToastHostApi` to handle messages through the `binaryMessenger`. */
  static void setUp(BinaryMessenger binaryMessenger, ToastHostApi api) {
      setUp(binaryMessenger, "", api);
  }

  /**
   * Passing null for api clears all four handlers. The suffix must not be null, because isEmpty()
   * is called on it.
   */
  static void setUp(BinaryMessenger binaryMessenger, String messageChannelSuffix, ToastHostApi api) {
      // With suffix "main" the first channel is
      // "dev.flutter.pigeon.flutter_sdk_base.ToastApi.toast.main".
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        BasicMessageChannel channel =
            new BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.ToastApi.toast" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // Fresh for each message. It ends up as [null] after a normal return.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The text is the first and only argument, and null passes through.
                String textArg = (String) args.get(0);
                try {
                  api.toast(textArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  // The error list replaces the result list, so the reply holds either one entry
                  // or three.
                  wrapped = ToastApi.wrapError(exception);
                }
                reply.reply(wrapped);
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
                "dev.flutter.pigeon.flutter_sdk_base.ToastApi.toastWithDuration" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String textArg = (String) args.get(0);
                // StandardMessageCodec decodes a Dart double as Double, so this cast matches it.
                Double durationArg = (Double) args.get(1);
                try {
                  api.toastWithDuration(textArg, durationArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = ToastApi.wrapError(exception);
                }
                reply.reply(wrapped);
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
                "dev.flutter.pigeon.flutter_sdk_base.ToastApi.showLoading" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // No arguments are read, and the message is ignored.
                  api.showLoading();
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = ToastApi.wrapError(exception);
                }
                reply.reply(wrapped);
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
                "dev.flutter.pigeon.flutter_sdk_base.ToastApi.hideLoading" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // Same pattern as showLoading: [null] on return, wrapError's list on a throw.
                  api.hideLoading();
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = ToastApi.wrapError(exception);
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
 * Both overrides only call the superclass, so encoding matches StandardMessageCodec.
 */
public static class ToastApiCodec extends StandardMessageCodec {
  /**
   * Single shared instance returned by getCodec().
   */
  public static final ToastApiCodec INSTANCE = new ToastApiCodec();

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
