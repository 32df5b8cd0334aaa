// Stand-in for the news ads library's AdmobInterstitialAd (an AdMob interstitial): there is no ad
// network here, so every load reports "no fill" and no ad is ever shown.
package intellije.com.news.ads.impl;

import com.ss.common.ads.AbsInterstitialAd;

public class AdmobInterstitialAd extends AbsInterstitialAd {

    @Override
    public void reload() {
        listener.onError("no fill");
    }

    @Override
    public void show(AbsInterstitialEventListener listener) {
    }
}
