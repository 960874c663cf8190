package com.dorrerix.base.ad;

/**
 * A rewarded ad reports that it was watched to the reward (onReward), or a failure as a numeric
 * code plus a message.
 */
public interface RewardAdListener {
    void onReward();

    void onError(int code, String message);
}
