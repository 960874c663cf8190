package com.dorrerix.flutter.sdk.flutter_sdk_base.pigeons;

/** Replies to a void SecurityApi call, or with the error it failed with. */
public interface VoidCallback {
    void reply();

    void error(Throwable error);
}
