package com.dorrerix.base.ad;

/**
 * Only failure is reported here, as a numeric code plus a message.
 */
public interface SplashAdListener {
    void onError(int code, String message);
}
