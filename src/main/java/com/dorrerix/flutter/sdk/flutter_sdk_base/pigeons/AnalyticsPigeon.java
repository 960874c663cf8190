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

/** 统计与崩溃上报平台接口 */
public class AnalyticsPigeon {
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
    return new FlutterError("channel-error", "Unable to establish connection on channel: " + channelName + ".", "");
  }

/** Handler of messages from Flutter. */
public interface AnalyticsApi {
  void setUpUMIOS(String appKey, String channel);
  void startEventIOS(String eventName);
  void endEventIOS(String eventName);
  void onEventParameters(String eventName, Map<String, String> eventParameters);
  void onEvent(String eventName);
  void reportErrorAndroid(String exception, List<Map<String, String>> stackTraceElements, String reason, String information);
  void reportFlutterError(String exception, List<Map<String, String>> stackTraceElements, String reason, String information);
  void setBuglyUserIdAndroid(String userId);
  void reportErrorIOS(String errorMsg);

  /** The codec used by AnalyticsApi. */
  static MessageCodec<Object> getCodec() {
      return AnalyticsPigeonCodec.INSTANCE;
  }

  /** Sets up an instance of `AnalyticsApi` to handle messages through the `binaryMessenger`. */
  static void setUp(BinaryMessenger binaryMessenger, AnalyticsApi api) {
      setUp(binaryMessenger, "", api);
  }

  static void setUp(BinaryMessenger binaryMessenger, String messageChannelSuffix, AnalyticsApi api) {
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.AnalyticsApi.setUpUMIOS" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String appKeyArg = (String) args.get(0);
                String channelArg = (String) args.get(1);
                try {
                  api.setUpUMIOS(appKeyArg, channelArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = AnalyticsPigeon.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.AnalyticsApi.startEventIOS" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String eventNameArg = (String) args.get(0);
                try {
                  api.startEventIOS(eventNameArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = AnalyticsPigeon.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.AnalyticsApi.endEventIOS" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String eventNameArg = (String) args.get(0);
                try {
                  api.endEventIOS(eventNameArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = AnalyticsPigeon.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.AnalyticsApi.onEventParameters" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String eventNameArg = (String) args.get(0);
                Map<String, String> eventParametersArg = (Map<String, String>) args.get(1);
                try {
                  api.onEventParameters(eventNameArg, eventParametersArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = AnalyticsPigeon.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.AnalyticsApi.onEvent" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String eventNameArg = (String) args.get(0);
                try {
                  api.onEvent(eventNameArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = AnalyticsPigeon.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.AnalyticsApi.reportErrorAndroid" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String exceptionArg = (String) args.get(0);
                List<Map<String, String>> stackTraceElementsArg = (List<Map<String, String>>) args.get(1);
                String reasonArg = (String) args.get(2);
                String informationArg = (String) args.get(3);
                try {
                  api.reportErrorAndroid(exceptionArg, stackTraceElementsArg, reasonArg, informationArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = AnalyticsPigeon.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.AnalyticsApi.reportFlutterError" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String exceptionArg = (String) args.get(0);
                List<Map<String, String>> stackTraceElementsArg = (List<Map<String, String>>) args.get(1);
                String reasonArg = (String) args.get(2);
                String informationArg = (String) args.get(3);
                try {
                  api.reportFlutterError(exceptionArg, stackTraceElementsArg, reasonArg, informationArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = AnalyticsPigeon.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.AnalyticsApi.setBuglyUserIdAndroid" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String userIdArg = (String) args.get(0);
                try {
                  api.setBuglyUserIdAndroid(userIdArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = AnalyticsPigeon.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.AnalyticsApi.reportErrorIOS" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String errorMsgArg = (String) args.get(0);
                try {
                  api.reportErrorIOS(errorMsgArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = AnalyticsPigeon.wrapError(exception);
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

private static class AnalyticsPigeonCodec extends StandardMessageCodec {
  public static final AnalyticsPigeonCodec INSTANCE = new AnalyticsPigeonCodec();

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
