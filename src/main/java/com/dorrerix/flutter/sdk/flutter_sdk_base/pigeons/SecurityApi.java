/*
 * Routes nine Flutter calls to a SecurityApi implementation over one channel each, named by the
 * SecurityApi prefix, the method name and an optional suffix. For each message the handler unpacks
 * the arguments by position and passes them on together with a callback. The callback's success
 * sends [value] and its error sends the three-element list from wrapError, and an exception thrown
 * during the call is sent in the same error form. Replies are asynchronous, so an implementation
 * may answer after its method returns. A null api clears all nine handlers.
 */
package com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons;

import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

/** 加解密、签名与验证码平台接口 */
public interface SecurityApi {
  /**
   * isAsset comes from index 0 and path from index 1 of the message. Both are cast without a null
   * check, so a null sent from Flutter arrives here as null.
   */
  void decryptTfLite(Boolean isAsset, String path, ObjectReply result);
  void decryptString(String str, ObjectReply result);
  void encryptString(String str, ObjectReply result);
  /**
   * The only method here that uses VoidCallback: reply() signals success and sends [null], while
   * error(Throwable) sends the wrapError list.
   */
  void decryptFileWithPath(String encryptedFilePath, String decryptedFilePath, VoidCallback result);
  /**
   * params is the map decoded from index 0 and is passed on as is; its keys and values are
   * whatever types the standard codec produced.
   */
  void requestSign(Map<Object, Object> params, ObjectReply result);
  void verifyRequest(String content, String sign, ObjectReply result);
  void captchaSMS(String phoneNumber, Boolean isBind, ObjectReply result);
  /**
   * Takes no arguments, and its handler does not read the incoming message.
   */
  void destroyAccountKey(ObjectReply result);
  /**
   * bytes is the byte[] that the standard codec decodes from a Dart Uint8List.
   */
  void decryptSmartScore(byte[] bytes, ObjectReply result);

  /** The codec used by SecurityApi. */
  static MessageCodec<Object> getCodec() {
      // Uses StandardMessageCodec.INSTANCE directly, so only the standard types cross these
      // channels: null, booleans, numbers, strings, typed arrays, lists and maps.
      return StandardMessageCodec.INSTANCE;
  }

  /** Sets up an instance of `SecurityApi` to handle messages through the `binaryMessenger`. */
  static void setUp(BinaryMessenger binaryMessenger, SecurityApi api) {
      // An empty suffix means the channel names get no extra part.
      setUp(binaryMessenger, "", api);
  }

  static void setUp(BinaryMessenger binaryMessenger, String messageChannelSuffix, SecurityApi api) {
      // For example, "v2" yields channel names ending in ".SecurityApi.decryptTfLite.v2". A null
      // suffix would throw here.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.SecurityApi.decryptTfLite" + messageChannelSuffix,
                getCodec());
        // A null api makes this block and each one below clear its handler, so setUp(messenger,
        // null) detaches the whole interface.
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                // Created for every message and captured by the callback, so replies to
                // overlapping calls do not mix.
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                Boolean isAssetArg = (Boolean) args.get(0);
                String pathArg = (String) args.get(1);
                ObjectReply resultCallback =
                    new ObjectReply() {
                      public void success(Object result) {
                        // Inserting into the empty list gives [result], and a null result is sent
                        // as [null].
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                      public void error(Throwable error) {
                        // The error path sends wrapError's three slots in place of the one-element
                        // success list.
                        ArrayList<Object> wrappedError = SecurityApi.wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                // Only a throw while decryptTfLite runs reaches this catch. Errors found later
                // have to go through resultCallback.error.
                try {
                  api.decryptTfLite(isAssetArg, pathArg, resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(SecurityApi.wrapError(exception));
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
                "dev.flutter.pigeon.flutter_sdk_base.SecurityApi.decryptString" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The single string argument sits at index 0.
                String strArg = (String) args.get(0);
                ObjectReply resultCallback =
                    new ObjectReply() {
                      public void success(Object result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                      public void error(Throwable error) {
                        ArrayList<Object> wrappedError = SecurityApi.wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                try {
                  api.decryptString(strArg, resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(SecurityApi.wrapError(exception));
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
                "dev.flutter.pigeon.flutter_sdk_base.SecurityApi.encryptString" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String strArg = (String) args.get(0);
                ObjectReply resultCallback =
                    new ObjectReply() {
                      public void success(Object result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                      public void error(Throwable error) {
                        ArrayList<Object> wrappedError = SecurityApi.wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                try {
                  api.encryptString(strArg, resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(SecurityApi.wrapError(exception));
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
                "dev.flutter.pigeon.flutter_sdk_base.SecurityApi.decryptFileWithPath" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String encryptedFilePathArg = (String) args.get(0);
                // encryptedFilePath is read from index 0 and decryptedFilePath from index 1.
                String decryptedFilePathArg = (String) args.get(1);
                VoidCallback resultCallback =
                    new VoidCallback() {
                      public void reply() {
                        // [null] is the success shape for a call that returns no value.
                        wrapped.add(0, null);
                        reply.reply(wrapped);
                      }
                      public void error(Throwable error) {
                        ArrayList<Object> wrappedError = SecurityApi.wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                try {
                  api.decryptFileWithPath(encryptedFilePathArg, decryptedFilePathArg, resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(SecurityApi.wrapError(exception));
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
                "dev.flutter.pigeon.flutter_sdk_base.SecurityApi.requestSign" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // The map is passed on exactly as decoded, with Object keys and values.
                Map<Object, Object> paramsArg = (Map<Object, Object>) args.get(0);
                ObjectReply resultCallback =
                    new ObjectReply() {
                      public void success(Object result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                      public void error(Throwable error) {
                        ArrayList<Object> wrappedError = SecurityApi.wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                try {
                  api.requestSign(paramsArg, resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(SecurityApi.wrapError(exception));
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
                "dev.flutter.pigeon.flutter_sdk_base.SecurityApi.verifyRequest" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String contentArg = (String) args.get(0);
                // content comes from index 0 and sign from index 1. The value given to success
                // goes back unchanged.
                String signArg = (String) args.get(1);
                ObjectReply resultCallback =
                    new ObjectReply() {
                      public void success(Object result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                      public void error(Throwable error) {
                        ArrayList<Object> wrappedError = SecurityApi.wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                try {
                  api.verifyRequest(contentArg, signArg, resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(SecurityApi.wrapError(exception));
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
                "dev.flutter.pigeon.flutter_sdk_base.SecurityApi.captchaSMS" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String phoneNumberArg = (String) args.get(0);
                // isBind is taken from index 1 as a Boolean, after the phone number at index 0.
                Boolean isBindArg = (Boolean) args.get(1);
                ObjectReply resultCallback =
                    new ObjectReply() {
                      public void success(Object result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                      public void error(Throwable error) {
                        ArrayList<Object> wrappedError = SecurityApi.wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                try {
                  api.captchaSMS(phoneNumberArg, isBindArg, resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(SecurityApi.wrapError(exception));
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
                "dev.flutter.pigeon.flutter_sdk_base.SecurityApi.destroyAccountKey" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // No arguments are read; this handler ignores the message and only builds the
                // callback.
                ObjectReply resultCallback =
                    new ObjectReply() {
                      public void success(Object result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                      public void error(Throwable error) {
                        ArrayList<Object> wrappedError = SecurityApi.wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                try {
                  api.destroyAccountKey(resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(SecurityApi.wrapError(exception));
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
                "dev.flutter.pigeon.flutter_sdk_base.SecurityApi.decryptSmartScore" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // Dart Uint8List data arrives as a byte[] under the standard codec.
                byte[] bytesArg = (byte[]) args.get(0);
                ObjectReply resultCallback =
                    new ObjectReply() {
                      public void success(Object result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                      public void error(Throwable error) {
                        ArrayList<Object> wrappedError = SecurityApi.wrapError(error);
                        reply.reply(wrappedError);
                      }
                    };

                try {
                  api.decryptSmartScore(bytesArg, resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(SecurityApi.wrapError(exception));
                }
              });
        }
        else {
          channel.setMessageHandler(null);
        }
      }
  }

  /** Error reply in three slots: exception text, simple class name, then cause with stack trace. */
  static ArrayList<Object> wrapError(Throwable exception) {
    // Every Throwable is reported the same way. For example, new IOException("no file") gives
    // ["java.io.IOException: no file", "IOException", "Cause: null, Stacktrace: ..."].
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    errorList.add(exception.toString());
    errorList.add(exception.getClass().getSimpleName());
    errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    return errorList;
  }
}
