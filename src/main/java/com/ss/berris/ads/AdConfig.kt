package com.ss.berris.ads

import android.content.Context
import general.RemoteConfig

/**
 * Ad placements; their ad unit ids come from the remote config ("adId_<placement>").
 */
object AdConfig {

    const val rewardVideoPro2 = "rewardVideoPro2"

    fun getAdUnitId(context: Context, placement: String) = RemoteConfig.getInstance().getString("adId_$placement")
}
