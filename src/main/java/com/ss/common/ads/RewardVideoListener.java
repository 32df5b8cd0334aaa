package com.ss.common.ads;

/**
 * Hears a rewarded video ad: loaded or failed, started, completed, the reward, closed.
 */
public interface RewardVideoListener {

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoStarted();

    void onRewardedVideoCompleted();

    /** The user earned the reward (num points). */
    void onRewarded(int num);

    void onRewardedVideoAdClosed();
}
