package com.talsavia.piping.home

import android.content.Context
import general.analystics.Analystics

/**
 * Reports each step of the interstitial ad (loading, loaded, error, show...) as an analytics event.
 */
class InterstitialAdReportHelper {
    companion object {
        fun report(context: Context, step: String) = Analystics.logEvent(context, "InterstitialAd", step)
    }
}
