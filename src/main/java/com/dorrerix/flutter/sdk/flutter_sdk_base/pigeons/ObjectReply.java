package com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons;

/** Replies to a SecurityApi call with a value, or with the error it failed with. */
public interface ObjectReply {
    void success(Object value);

    void error(Throwable error);
}
