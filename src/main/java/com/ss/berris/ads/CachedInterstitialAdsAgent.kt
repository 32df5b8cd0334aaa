/*
 * Wraps an agent taken from AgentCache so a new ArisInterstitialAdsAgent can reuse it. init and
 * setListener do nothing, and every other call delegates to the wrapped ad.
 */
package com.ss.berris.ads

import android.content.Context
import com.ss.common.Logger
import com.ss.common.i.AdAgent

class CachedInterstitialAdsAgent(private val ad: AdAgent) : AdAgent {

    private fun log(message: String) {
        Logger.d("IEIAd@CacheAgent", message)
    }

    override fun init(context: Context, id: String) {}

    override fun setListener(listener: AdAgent.Listener?) {}

    override fun load(listener: AdAgent.Listener?) {
        if (ad.isReady()) {
            log("ad is ready")
            listener?.onLoaded(this)
        } else {
            log("ad is not ready")
            // A still-loading cached ad gets the caller's listener, so its pending result reaches
            // the new caller.
            ad.setListener(listener)
        }
    }

    override fun isReady() = ad.isReady()

    override fun destroy() {
        ad.destroy()
    }

    override fun show(listener: AdAgent.ShowListener?) = ad.show(listener)

    fun getAd() = ad
}
