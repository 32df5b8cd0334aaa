/*
 * Decides whether an ad of a given type may show now. The answer is never for subscribers or
 * premium users; otherwise the type must be remotely enabled and at least its gap in minutes must
 * have passed since pointsProvider's last recorded time.
 */
package com.ss.berris.ads

import com.ss.berris.impl.AppInfo
import com.ss.berris.impl.PointsProvider
import com.ss.common.Logger
import app.remoteconfig.RemoteConfigManager

class InterstitialAvailability {
    companion object {
        fun isAvailable(pointsProvider: PointsProvider, type: Int): Boolean {
            if (AppInfo.isSubscribed()) {
                return false
            }
            val rc = RemoteConfigManager()
            val lastShownAt = pointsProvider.lastShownAt(type)
            // A reward interstitial never shown (0) is treated as shown resumeAdFreezeMinute
            // minutes ago, so length is about that setting. With freeze 10 and gap 15, 10 < 15
            // makes it unavailable. Other types at 0 measure from the epoch and pass any gap.
            val lastShownAtOrFreeze = if (lastShownAt == 0L && type == AdType.rewardInterstitialId()) {
                val minute = rc.getInt(RemoteConfigManager.ConfigKeys.resumeAdFreezeMinute())
                System.currentTimeMillis() - minute * 60000L
            } else {
                lastShownAt
            }
            // Integer division truncates, so 119999 ms counts as 1 minute.
            val length = (System.currentTimeMillis() - lastShownAtOrFreeze) / (1000 * 60)
            val adGap = AdType.adGapFor(type)
            val isPremium = pointsProvider.isPremium()
            val remoteEnabled = AdType.isEnabled(type)

            val available = !isPremium && remoteEnabled && length >= adGap

            Logger.d("Interstitial", "ad available: " +
                    "isPremium[$isPremium], " +
                    "type[$type], " +
                    "enabled[$remoteEnabled], " +
                    "length[$length], " +
                    "interval[$adGap] -> $available"
            )

            return available
        }
    }
}
