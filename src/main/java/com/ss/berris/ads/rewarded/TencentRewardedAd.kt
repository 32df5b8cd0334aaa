/*
 * Adapts the SDK's RewardVideoAD to the RewardedAdProvider interface. loadAd must run before show:
 * it builds a new ad object, keeps it in the single rewardVideoAd field and forwards the SDK's
 * load, show, reward, error, video-complete and close callbacks to the caller's listener. show
 * plays the stored ad only when the SDK reports it valid.
 */
package com.ss.berris.ads.rewarded

import android.content.Context

import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError
import com.ss.common.Logger
import com.ss.common.ads.RewardedAdListener
import com.ss.common.ads.RewardedAdProvider

class TencentRewardedAd : RewardedAdProvider {
    private var rewardVideoAd: RewardVideoAD? = null

    override fun init(context: Context) {
        
    }

    override fun loadAd(context: Context, id: String, listener: RewardedAdListener?) {
        log("loadAd-> $id")
        // Each call replaces the stored ad, so show only plays the most recently loaded one.
        rewardVideoAd = RewardVideoAD(context, id, object : RewardVideoADListener {
            override fun onADLoad() {
                log("onADLoad -> $id")
                listener?.onLoaded()
            }

            override fun onADShow() {
                log("onADShow -> $id")
                listener?.onShown()
            }

            override fun onADClick() {

            }

            override fun onADExpose() {

            }

            override fun onReward(reward: MutableMap<String, Any>?) {
                // The reward amount is always 10; the reward map from the SDK is ignored.
                listener?.onReward(10)
            }

            override fun onError(error: AdError?) {
                log("onError -> ${error?.errorMsg}")
                // Every error is reported with code 0, whatever the AdError holds.
                listener?.onError(0)
            }

            override fun onVideoComplete() {
                listener?.onComplete()
            }

            override fun onVideoCached() {

            }

            override fun onADClose() {
                listener?.onClosed()
            }

        })

        rewardVideoAd?.loadAD()
    }

    override fun show(): Boolean {
        // Returns false when loadAd has never run or the loaded ad is not yet valid.
        rewardVideoAd?.run {
            return if (isValid) {
                showAD()
                true
            } else {
                false
            }
        }

        return false
    }

    private fun log(msg: String) = Logger.d("TencentRewardedAd", msg)

}
