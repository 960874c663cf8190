/*
 * Carries one-click login messages both ways between Dart and Android over Flutter message
 * channels. Dart calls into Android through the two handlers that LoginHostApi.setUp registers;
 * each handler decodes its argument list, calls the supplied LoginHostApi, and replies with a
 * one-slot list on success or wrapError's three-slot list on failure. Android calls into Dart
 * through LoginFlutterApi, which sends each event on its own channel. Both directions share
 * OneClickLoginPigeonCodec, which carries LoginConfig as type byte 128 followed by its field list,
 * so both sides must agree on that byte and on the field order.
 */
package app.bridge2;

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

/** 一键登录平台接口 */
public class OneClickLoginPigeon {
  /** Error from Flutter: its code, message and details. */
  public static class FlutterError extends RuntimeException {
    /**
     * This machine-readable code becomes the first slot of the error reply that wrapError builds.
     */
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
    // For example, an IllegalStateException("busy") with no cause becomes
    // ["java.lang.IllegalStateException: busy", "IllegalStateException", "Cause: null, Stacktrace:
    // ..."].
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
   * Builds the error for a channel that cannot be reached; its details are an empty string, not
   * null.
   */
  protected static FlutterError createConnectionError(String channelName) {
    return new FlutterError("channel-error", "Unable to establish connection on channel: " + channelName + ".", "");
  }

  /** Receives the reply of a Flutter call. */
  public interface Reply<T> {
    void reply(T reply);
  }


/** Generated class from Pigeon that represents data sent in messages. */
public static final class LoginConfig {
  private String secretKey;

  public String getSecretKey() {
    return secretKey;
  }

  public void setSecretKey(String setterArg) {
    this.secretKey = setterArg;
  }

  private Long timeoutMs;

  public Long getTimeoutMs() {
    return timeoutMs;
  }

  public void setTimeoutMs(Long setterArg) {
    this.timeoutMs = setterArg;
  }

  /** Builds LoginConfig field by field. */
  public static final class LoginConfigBuilder {
    private String secretKey;

    public LoginConfigBuilder setSecretKey(String setterArg) {
      this.secretKey = setterArg;
      return this;
    }

    private Long timeoutMs;

    public LoginConfigBuilder setTimeoutMs(Long setterArg) {
      this.timeoutMs = setterArg;
      return this;
    }

    public LoginConfig build() {
      LoginConfig pigeonReturn = new LoginConfig();
      pigeonReturn.setSecretKey(secretKey);
      pigeonReturn.setTimeoutMs(timeoutMs);
      return pigeonReturn;
    }
  }

  /**
   * The field order here is the wire order: slot 0 holds secretKey and slot 1 holds timeoutMs, and
   * fromList reads the same slots back.
   */
  ArrayList<Object> toList() {
    ArrayList<Object> toListResult = new ArrayList<Object>(2);
    toListResult.add(secretKey);
    toListResult.add(timeoutMs);
    return toListResult;
  }

  /**
   * Expects a list of at least two slots; a shorter list throws IndexOutOfBoundsException, and a
   * wrong element type throws ClassCastException.
   */
  static LoginConfig fromList(ArrayList<Object> list) {
    LoginConfig pigeonResult = new LoginConfig();
    pigeonResult.setSecretKey((String) list.get(0));
    // The standard codec decodes a small number as Integer rather than Long, so the value is
    // widened through Number; a missing timeout stays null.
    pigeonResult.setTimeoutMs(list.get(1) == null ? null : ((Number) list.get(1)).longValue());
    return pigeonResult;
  }
}
/** Handler of messages from Flutter. */
public interface LoginHostApi {
  void startLogin(LoginConfig config);
  void cancelLogin(Boolean cancel);

  /** The codec used by LoginHostApi. */
  static MessageCodec<Object> getCodec() {
      return OneClickLoginPigeonCodec.INSTANCE;
  }

  /** Sets up an instance of `LoginHostApi` to handle messages through the `binaryMessenger`. */
  static void setUp(BinaryMessenger binaryMessenger, LoginHostApi api) {
      setUp(binaryMessenger, "", api);
  }

  static void setUp(BinaryMessenger binaryMessenger, String messageChannelSuffix, LoginHostApi api) {
      // A suffix "alt" turns the channel into
      // "dev.flutter.pigeon.flutter_sdk_base.LoginHostApi.startLogin.alt", while an empty suffix
      // keeps the bare names; a null suffix throws here.
      messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
      {
        BasicMessageChannel<Object> channel =
            new BasicMessageChannel<>(
                binaryMessenger,
                "dev.flutter.pigeon.flutter_sdk_base.LoginHostApi.startLogin" + messageChannelSuffix,
                getCodec());
        // Passing a null api removes both handlers, so later messages on these channels find no
        // handler here.
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                // Dart sends its arguments as a list, and slot 0 holds the LoginConfig that the
                // codec has already decoded from type 128.
                ArrayList<Object> args = (ArrayList<Object>) message;
                LoginConfig configArg = (LoginConfig) args.get(0);
                try {
                  api.startLogin(configArg);
                  // The success reply is the one-slot list [null], because startLogin returns
                  // nothing.
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  // Any throwable from the api, runtime errors included, is caught here and turned
                  // into the three-slot error list, so it never escapes the handler.
                  wrapped = OneClickLoginPigeon.wrapError(exception);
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
                "dev.flutter.pigeon.flutter_sdk_base.LoginHostApi.cancelLogin" + messageChannelSuffix,
                getCodec());
        if (api != null) {
          channel.setMessageHandler(
              (message, reply) -> {
                ArrayList<Object> wrapped = new ArrayList<Object>();
                ArrayList<Object> args = (ArrayList<Object>) message;
                // A null in slot 0 reaches cancelLogin as null, because the cast does not reject
                // it.
                Boolean cancelArg = (Boolean) args.get(0);
                try {
                  api.cancelLogin(cancelArg);
                  wrapped.add(0, null);
                }
                catch (Throwable exception) {
                  wrapped = OneClickLoginPigeon.wrapError(exception);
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
/** Flutter messages that can be called from Java. */
public static class LoginFlutterApi {
  public final BinaryMessenger binaryMessenger;

  public LoginFlutterApi(BinaryMessenger argBinaryMessenger) {
    this.binaryMessenger = argBinaryMessenger;
  }

  public static MessageCodec<Object> getCodec() {
    return OneClickLoginPigeonCodec.INSTANCE;
  }

  /**
   * Each call builds a new channel object on the same messenger; the channel name, not the object,
   * decides where the message goes.
   */
  public void onTokenReceived(String tokenArg, Reply<Void> callback) {
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.flutter_sdk_base.LoginFlutterApi.onTokenReceived", getCodec());
    // The token travels as a one-element list, and the callback receives null when the channel
    // answers, whatever the answer holds, an error list included.
    channel.send(new ArrayList<Object>(Arrays.asList(tokenArg)), channelReply -> callback.reply(null));
  }

  public void onLoginFailed(String messageArg, Reply<Void> callback) {
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.flutter_sdk_base.LoginFlutterApi.onLoginFailed", getCodec());
    channel.send(new ArrayList<Object>(Arrays.asList(messageArg)), channelReply -> callback.reply(null));
  }

  public void onPhoneAuthRequested(Reply<Void> callback) {
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.flutter_sdk_base.LoginFlutterApi.onPhoneAuthRequested", getCodec());
    // Events that carry no data send null instead of an empty argument list.
    channel.send(null, channelReply -> callback.reply(null));
  }

  public void onAuthRefreshRequested(Reply<Void> callback) {
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.flutter_sdk_base.LoginFlutterApi.onAuthRefreshRequested", getCodec());
    channel.send(null, channelReply -> callback.reply(null));
  }

  public void onPreLoginRequested(Reply<Void> callback) {
    BasicMessageChannel<Object> channel =
        new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.flutter_sdk_base.LoginFlutterApi.onPreLoginRequested", getCodec());
    channel.send(null, channelReply -> callback.reply(null));
  }
}

private static class OneClickLoginPigeonCodec extends StandardMessageCodec {
  public static final OneClickLoginPigeonCodec INSTANCE = new OneClickLoginPigeonCodec();

  @Override
  protected Object readValueOfType(byte type, ByteBuffer buffer) {
    // Only type byte 128 is custom here; every other type falls through to standard decoding.
    switch (type) {
      case (byte) 128:
        return LoginConfig.fromList((ArrayList<Object>) readValue(buffer));
      default:
        return super.readValueOfType(type, buffer);
    }
  }

  @Override
  protected void writeValue(ByteArrayOutputStream stream, Object value) {
    if (value instanceof LoginConfig) {
      // Writes the tag byte before the field list, the reverse of readValueOfType above.
      stream.write(128);
      writeValue(stream, ((LoginConfig) value).toList());
    } else {
      super.writeValue(stream, value);
    }
  }
}
}
