package com.ss.common.ads;

import android.content.Context;

/**
 * An interstitial ad: {@link #load} fetches one and reports to the listener, {@link #reload}
 * fetches again with the same listener, {@link #show} displays a loaded ad.
 */
public abstract class AbsInterstitialAd {

    public interface AbsInterstitialAdListener {
        void onLoaded(AbsInterstitialAd ad);

        void onError(String error);

        void onClosed(AbsInterstitialAd ad);
    }

    public interface AbsInterstitialEventListener {
        void onShown(AbsInterstitialAd ad);
    }

    protected Context context;
    protected AbsInterstitialAdListener listener;

    public void load(Context context, AbsInterstitialAdListener listener) {
        this.context = context;
        this.listener = listener;
        reload();
    }

    public abstract void reload();

    public abstract void show(AbsInterstitialEventListener listener);
}
