package com.dorrerix.base.ad;

/**
 * A splash ad reports that it shows (onAdSuccess), that it is over (onAdFinished), or a failure
 * as a numeric code plus a message.
 */
public interface SplashAdListener {
    void onAdSuccess();

    void onAdFinished();

    void onError(int code, String message);
}
