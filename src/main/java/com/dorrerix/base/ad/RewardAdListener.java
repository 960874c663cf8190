package com.dorrerix.base.ad;

/**
 * Only failure is reported here, as a numeric code plus a message.
 */
public interface RewardAdListener {
    void onError(int code, String message);
}
