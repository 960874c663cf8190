/*
 * Exposes eleven host calls to Flutter, each on its own BasicMessageChannel named after a
 * CommonHostApi method. setUp installs a handler on every channel. The handler unpacks the
 * argument list, calls the implementation and replies with a list. On success that list holds the
 * result, or null, as its single entry. If the call throws, it holds the three entries from
 * wrapError. openSystemFileSharing and saveFileToUser do not reply inside the handler; the
 * FileSharingReply or SaveFileReply passed to the implementation sends the answer. All channels
 * share CommonApiCodec.INSTANCE, and the optional suffix gives several registrations distinct
 * channel names.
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

/** 通用平台接口 */
public abstract class CommonApi {
  /**
   * Builds the error reply: toString() at index 0, the simple class name at index 1, and the cause
   * plus stack trace at index 2. For new IllegalStateException("busy") with no cause, that is
   * ["java.lang.IllegalStateException: busy", "IllegalStateException", "Cause: null, Stacktrace:
   * ..."]. Its three entries set it apart from the one-entry success lists.
   */
  public static ArrayList wrapError(Throwable exception) {
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    errorList.add(exception.toString());
    errorList.add(exception.getClass().getSimpleName());
    errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    return errorList;
  }

  /**
   * Asynchronous return type for Objects.
   */
  public interface ObjectResult {
    /**
     * The implementation calls this with the result. For saveFileToUser it is a SaveFileReply,
     * which sends the value as the reply's single entry.
     */
    void onValue(Object result);
  }

  /**
   * Asynchronous return type for void.
   */
  public interface VoidResult {
    /**
     * Carries no value, so FileSharingReply answers with [null] when this is called.
     */
    void onSuccess();
  }

/** Handler of messages from Flutter.*/
public interface CommonHostApi {
  /**
   * Every method here except openSystemFileSharing and saveFileToUser runs inside its channel
   * handler. A normal return replies [null], or the result, at once, and any Throwable is caught
   * and sent as wrapError's list.
   */
  void agreePrivacy();
  /**
   * The Boolean returned, null included, becomes the reply's single entry.
   */
  Boolean showPrivacy();
  void showGoodComment();
  void goAppStore(String iosAppId);
  void jumpToMarket(String androidPackageName);
  void jumpToApp(String uri);
  void jumpToBrowser(String url);
  void jumpToMarketComment();
  /**
   * The handler sends nothing itself, so the implementation must call result.onSuccess() for this
   * message to be answered.
   */
  void openSystemFileSharing(String path, VoidResult result);
  /**
   * The implementation must pass a Boolean or null to result.onValue, which SaveFileReply casts
   * and sends. No other reply is made for this message.
   */
  void saveFileToUser(String path, ObjectResult result);
  void checkAndOpeniOSBluetoothSetting();

  /** The codec used by CommonHostApi. */
  static MessageCodec<Object> getCodec() {
      // Every channel set up below uses this one shared instance.
      return CommonApiCodec.INSTANCE;
  }

  /**Sets up an instance of `CommonHostApi` to handle messages through the `binaryMessenger`. */
  static void setUp(BinaryMessenger binaryMessenger, CommonHostApi api) {
      // An empty suffix keeps the bare channel names.
      setUp(binaryMessenger, "", api);
  }

  /**
   * Passing null for api clears the handler on all eleven channels instead of installing them.
   * messageChannelSuffix must not be null, since isEmpty() is called on it.
   */
  static void setUp(BinaryMessenger binaryMessenger, String messageChannelSuffix, CommonHostApi api) {
      // With suffix "main" the first channel is
      // "dev.flutter.pigeon.flutter_sdk_base.CommonApi.agreePrivacy.main", so setUp calls with
      // different suffixes register under different names.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        BasicMessageChannel channel =
            new BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.CommonApi.agreePrivacy" + messageChannelSuffix,
                getCodec());
        // The else branch sets a null handler, so calling setUp with api null undoes an earlier
        // registration on the same name.
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // A new list for each message, filled with the result only after the call returns.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  api.agreePrivacy();
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  // The error list replaces the result list outright, so a reply is either one
                  // result entry or three error entries.
                  wrapped = CommonApi.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.CommonApi.showPrivacy" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // If showPrivacy throws, nothing is added and the catch supplies the error list
                  // instead.
                  wrapped.add(0, api.showPrivacy());
                }
                catch (Throwable exception) {
                  wrapped = CommonApi.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.CommonApi.showGoodComment" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  api.showGoodComment();
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = CommonApi.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.CommonApi.goAppStore" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // Flutter's arguments arrive as a list in parameter order. This call has one: a
                // String at index 0, which may be null.
                ArrayList<Object> args = (ArrayList<Object>) message;
                String iosAppIdArg = (String) args.get(0);
                try {
                  api.goAppStore(iosAppIdArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = CommonApi.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.CommonApi.jumpToMarket" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String androidPackageNameArg = (String) args.get(0);
                try {
                  api.jumpToMarket(androidPackageNameArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = CommonApi.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.CommonApi.jumpToApp" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String uriArg = (String) args.get(0);
                try {
                  api.jumpToApp(uriArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = CommonApi.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.CommonApi.jumpToBrowser" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String urlArg = (String) args.get(0);
                try {
                  api.jumpToBrowser(urlArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = CommonApi.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.CommonApi.jumpToMarketComment" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  api.jumpToMarketComment();
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = CommonApi.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.CommonApi.openSystemFileSharing" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String pathArg = (String) args.get(0);
                // No try and no reply here. FileSharingReply keeps wrapped and reply and answers
                // only when the implementation calls onSuccess.
                VoidResult resultCallback = new FileSharingReply(wrapped, reply);

                api.openSystemFileSharing(pathArg, resultCallback);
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
                "dev.flutter.pigeon.flutter_sdk_base.CommonApi.saveFileToUser" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String pathArg = (String) args.get(0);
                // SaveFileReply replies with the Boolean the implementation passes to onValue, so
                // onValue(false) sends [false].
                ObjectResult resultCallback = new SaveFileReply(wrapped, reply);

                api.saveFileToUser(pathArg, resultCallback);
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
                "dev.flutter.pigeon.flutter_sdk_base.CommonApi.checkAndOpeniOSBluetoothSetting" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                try {
                  // Same shape as agreePrivacy: [null] after a normal return, wrapError's list
                  // after a throw.
                  api.checkAndOpeniOSBluetoothSetting();
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = CommonApi.wrapError(exception);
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
 * Registers no extra types. Both overrides just call the superclass, so values encode as with
 * StandardMessageCodec.
 */
public static class CommonApiCodec extends StandardMessageCodec {
  /**
   * The single instance that getCodec() returns.
   */
  public static final CommonApiCodec INSTANCE = new CommonApiCodec();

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
