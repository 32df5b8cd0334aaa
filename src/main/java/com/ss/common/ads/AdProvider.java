package com.ss.common.ads;

import android.content.Context;

/**
 * The app's ads. No ad network is part of this build, so a rewarded video never fills: loading
 * reports the no-fill error, nothing is shown and no reward is ever granted.
 */
public class AdProvider {

    /** The ad networks' error code for "no ad to show". */
    public static final int ERROR_NO_FILL = 3;

    public static RewardVideo getRewardVideo() {
        return new RewardVideo();
    }

    public static class RewardVideo {

        public void load(Context context, String adUnitId, RewardVideoListener listener) {
            listener.onRewardedVideoAdFailedToLoad(ERROR_NO_FILL);
        }

        /** Shows the loaded video. */
        public void show() {
        }
    }
}
