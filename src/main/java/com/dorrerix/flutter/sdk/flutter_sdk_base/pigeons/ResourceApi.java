/*
 * Forwards a pack name and an asset path from a Flutter message to a ResourceApi implementation
 * and sends back whatever value it reports. setUp registers the single channel, unpacks both
 * strings by position and hands them over together with a callback. The callback's onValue answers
 * with a one-element list, and an exception thrown during the call is answered with wrapError's
 * three-element list. A null api clears the handler.
 */
package com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons;

import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

/** Play Asset Delivery 资源包文件路径 */
public interface ResourceApi {
  void getAssetPackFilePath(String packName, String assetPath, ObjectCallback result);

  /** The codec used by ResourceApi. */
  static MessageCodec<Object> getCodec() {
      // Returns the shared StandardMessageCodec.INSTANCE directly, so only the standard message
      // types can cross this channel.
      return StandardMessageCodec.INSTANCE;
  }

  /** Sets up an instance of `ResourceApi` to handle messages through the `binaryMessenger`. */
  static void setUp(BinaryMessenger binaryMessenger, ResourceApi api) {
      setUp(binaryMessenger, "", api);
  }

  static void setUp(BinaryMessenger binaryMessenger, String messageChannelSuffix, ResourceApi api) {
      // An empty suffix keeps the base channel name; "x" appends ".x". A null suffix would throw
      // here.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.ResourceApi.getAssetPackFilePath" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                String packNameArg = (String) args.get(0);
                String assetPathArg = (String) args.get(1);
                // The callback has only onValue, so an asynchronous result always goes back as
                // [value]. The only error reply comes from the catch below, when the call itself
                // throws.
                ObjectCallback resultCallback =
                    new ObjectCallback() {
                      public void onValue(Object result) {
                        wrapped.add(0, result);
                        reply.reply(wrapped);
                      }
                    };

                try {
                  api.getAssetPackFilePath(packNameArg, assetPathArg, resultCallback);
                }
                catch (Throwable exception) {
                  reply.reply(ResourceApi.wrapError(exception));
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
    // Unlike PigeonUtils.wrapError, there is no FlutterError branch: every Throwable is reported
    // by its text, its simple class name and its cause with stack trace.
    ArrayList<Object> errorList = new ArrayList<Object>(3);
    errorList.add(exception.toString());
    errorList.add(exception.getClass().getSimpleName());
    errorList.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    return errorList;
  }
}
