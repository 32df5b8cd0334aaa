/*
 * Maps integer ad type codes to ad unit ids, minimum display gaps and enabled flags, all read
 * through RemoteConfigManager. For an id, adIdFor builds a config key from a per-type key plus "_"
 * and the app flavor and reads it remotely. If that gives null or empty, it falls back to a string
 * resource or to a helper that picks a pro or non-pro resource. adGapFor and isEnabled map a type
 * to a config key and return its int or boolean. The xxxId() accessors expose the private codes,
 * so callers compare against functions rather than literals.
 */
package com.ss.berris.ads

import android.content.Context
import com.ss.berris.impl.AppInfo
import com.ss.common.Logger
import com.ss.common.R
import app.remoteconfig.RemoteConfigManager
import app.remoteconfig.RemoteConfigManager.ConfigKeys

class AdType {
    companion object {

        /**
         * Codes are distinct but not contiguous: 2, 5 and 9 are unused, and rewardVideoPro2 sits
         * apart at 100. Each is read only through its matching accessor below, and every when
         * branch in this class compares against those accessors.
         */
        private const val feedWallpaper = 1
        private const val rewardInterstitial = 3
        private const val goPremium = 4
        private const val vpnStarted = 6
        private const val window = 7
        private const val windowAdmob = 8
        private const val windowFb = 10
        private const val secondary = 11
        private const val appDrawer = 12
        private const val appOpen = 13
        private const val premium = 14
        private const val exitBanner = 15
        private const val main = 16
        private const val banner = 17
        private const val feed = 18
        private const val extra = 19
        private const val third = 20
        private const val goPremiumAlt = 21
        private const val goPremiumFb = 22
        private const val rewardInterstitialPro = 25
        private const val rewardVideo = 23
        private const val rewardVideoPro = 24

        private const val rewardVideoPro2 = 100

        /**
         * Resolves in two steps: first a remote config key for the type, then a local fallback
         * when the remote value is null or empty. goPremiumFb and goPremiumAlt have no branch in
         * this first when, so they get an empty key, as do unknown types.
         */
        fun adIdFor(context: Context, type: Int): String {
            val key = when (type) {
                // Key example: with flavor F, the feed wallpaper type looks up defaultAdId()
                // followed by "_F". Several types share defaultAdId(), so they share one remote
                // value per flavor.
                feedWallpaperId() -> ConfigKeys.defaultAdId() + "_${AppInfo.flavor(context)}"
                rewardInterstitialProId() -> ConfigKeys.rewardInterstitialProAdId() + "_${AppInfo.flavor(context)}"
                rewardInterstitialId() -> ConfigKeys.rewardInterstitialAdId() + "_${AppInfo.flavor(context)}"
                windowFbId() -> ConfigKeys.defaultAdId() + "_${AppInfo.flavor(context)}"
                goPremiumId() -> ConfigKeys.goPremiumAdId() + "_${AppInfo.flavor(context)}"
                vpnStartedId() -> ConfigKeys.rewardAdId() + "_${AppInfo.flavor(context)}"
                windowId() -> ConfigKeys.windowAdId() + "_${AppInfo.flavor(context)}"
                windowAdmobId() -> ConfigKeys.windowAdmobAdId() + "_${AppInfo.flavor(context)}"
                secondaryId() -> ConfigKeys.defaultAdId() + "_${AppInfo.flavor(context)}"
                appOpenId() -> ConfigKeys.defaultAdId() + "_${AppInfo.flavor(context)}"
                extraId() -> ConfigKeys.defaultAdId() + "_${AppInfo.flavor(context)}"
                appDrawerId() -> ConfigKeys.appDrawerAdId() + "_${AppInfo.flavor(context)}"
                exitBannerId() -> ConfigKeys.exitBannerAdId() + "_${AppInfo.flavor(context)}"
                premiumId() -> ConfigKeys.premiumAdId() + "_${AppInfo.flavor(context)}"
                mainId() -> ConfigKeys.defaultAdId() + "_${AppInfo.flavor(context)}"
                bannerId() -> ConfigKeys.bannerAdId() + "_${AppInfo.flavor(context)}"
                rewardVideoProId() -> ConfigKeys.rewardVideoProAdId() + "_${AppInfo.flavor(context)}"
                rewardVideoId() -> ConfigKeys.rewardAdId() + "_${AppInfo.flavor(context)}"
                else -> ""
            }

            val remoteId = RemoteConfigManager().getString(key)
            // Evaluated before the remote check, so it runs and is logged on every call, including
            // when the remote id wins. Several fallback branches below return it.
            val goPremium = goPremiumAdId(context)

            Logger.d("AdType", "goPremiumId: $goPremium")
            // isNullOrEmpty treats a missing remote value and an empty one alike. Only then is the
            // type mapped to a bundled resource.
            return if (remoteId.isNullOrEmpty()) {
                when (type) {
                    // Eight types (feed wallpaper, both reward interstitials, window fb,
                    // secondary, app open, extra, main) fall back to goPremium, so they follow its
                    // pro and ads-enabled rules.
                    feedWallpaperId() -> goPremium
                    goPremiumFbId() -> context.getString(R.string.ad_id_window_fb)
                    rewardInterstitialProId() -> goPremium
                    rewardInterstitialId() -> goPremium
                    windowFbId() -> goPremium
                    goPremiumId() -> context.getString(R.string.ad_id_reward_interstitial)
                    vpnStartedId() -> rewardVideoAdId(context)
                    // rewardVideoPro2Id() returns 100, which matches no other type
                    // constant. It only reaches this fallback, because the first when has no
                    // branch for it.
                    rewardVideoPro2Id() -> context.getString(R.string.ad_id_x)
                    windowId() -> context.getString(R.string.ad_id_feed_wallpaper)
                    windowAdmobId() -> context.getString(R.string.ad_id_window)
                    secondaryId() -> goPremium
                    appOpenId() -> goPremium
                    extraId() -> goPremium
                    premiumId() -> context.getString(R.string.ad_id_app_drawer)
                    exitBannerId() -> context.getString(R.string.ad_id_app_open)
                    appDrawerId() -> exitBannerAdId(context)
                    mainId() -> goPremium
                    bannerId() -> context.getString(R.string.ad_id_banner)
                    goPremiumAltId() -> context.getString(R.string.ad_id_window_admob)
                    rewardVideoProId() -> context.getString(R.string.ad_id_vpn_started)
                    rewardVideoId() -> context.getString(R.string.ad_id_reward_video)
                    else -> ""
                }
            } else {
                remoteId
            }
        }

        /**
         * Pro builds get ad_id_exit_banner_pro and others ad_id_exit_banner. It is used only as
         * the fallback for the app drawer type.
         */
        private fun exitBannerAdId(context: Context) =
                if (AppInfo.isPro()) {
                    context.getString(R.string.ad_id_exit_banner_pro)
                } else {
                    context.getString(R.string.ad_id_exit_banner)
                }

        /**
         * Pro builds return their resource unchanged. Otherwise, when the adsEnabled remote flag
         * is false, the last ";"-separated entry is dropped. Example: "a:1;b:2;c:3" becomes
         * "a:1;b:2", while a single entry "a:1" is kept because split yields one part.
         */
        private fun goPremiumAdId(context: Context): String {
            return if (AppInfo.isPro()) {
                context.getString(R.string.ad_id_go_premium_pro)
            } else {
                var result = context.getString(R.string.ad_id_go_premium)
                if (!RemoteConfigManager().getBoolean(RemoteConfigManager.ConfigKeys.adsEnabled())) {
                    val split = result.split(";")
                    // The size check guarantees that lastIndexOf finds a separator, so substring
                    // never receives -1.
                    if (split.size >= 2) {
                        result = result.substring(0, result.lastIndexOf(";"))
                    }
                }
                result
            }
        }

        /**
         * Used only as the fallback for the vpnStarted type, with the same pro split as the other
         * helpers.
         */
        private fun rewardVideoAdId(context: Context) =
                if (AppInfo.isPro()) {
                    context.getString(R.string.ad_id_reward_video_pro)
                } else {
                    context.getString(R.string.ad_id_reward_video)
                }

        /**
         * Returns the minimum gap in minutes, compared against elapsed minutes by
         * InterstitialAvailability.
         */
        fun adGapFor(type: Int): Int {
            // Only the listed types get a key. Others, including window, appDrawer, exitBanner,
            // goPremium, vpnStarted and the reward video types, pass an empty key to getInt.
            // windowFb and main share windowGap, feedWallpaper and extra share defaultGap, and
            // goPremiumAlt and goPremiumFb share goPremiumGap.
            val key = when (type) {
                feedWallpaperId() -> ConfigKeys.defaultGap()
                extraId() -> ConfigKeys.defaultGap()
                rewardInterstitialId() -> ConfigKeys.rewardInterstitialGap()
                windowAdmobId() -> ConfigKeys.windowAdmobGap()
                windowFbId() -> ConfigKeys.windowGap()
                mainId() -> ConfigKeys.windowGap()
                secondaryId() -> ConfigKeys.secondaryGap()
                appOpenId() -> ConfigKeys.appOpenGap()
                premiumId() -> ConfigKeys.premiumGap()
                thirdId() -> ConfigKeys.thirdGap()
                feedId() -> ConfigKeys.feedGap()
                bannerId() -> ConfigKeys.bannerGap()
                goPremiumAltId() -> ConfigKeys.goPremiumGap()
                goPremiumFbId() -> ConfigKeys.goPremiumGap()
                else -> ""
            }
            return RemoteConfigManager().getInt(key)
        }

        /**
         * extra reads the same appOpenEnabled key as appOpen, so the two switch together. window,
         * the goPremium variants, vpnStarted and the reward video types fall to an empty key.
         */
        fun isEnabled(type: Int) =
                RemoteConfigManager().getBoolean(
                        when (type) {
                            feedWallpaperId() -> ConfigKeys.feedWallpaperEnabled()
                            rewardInterstitialProId() -> ConfigKeys.rewardInterstitialProEnabled()
                            rewardInterstitialId() -> ConfigKeys.rewardInterstitialEnabled()
                            windowFbId() -> ConfigKeys.windowFbEnabled()
                            secondaryId() -> ConfigKeys.secondaryEnabled()
                            appDrawerId() -> ConfigKeys.appDrawerEnabled()
                            appOpenId() -> ConfigKeys.appOpenEnabled()
                            extraId() -> ConfigKeys.appOpenEnabled()
                            exitBannerId() -> ConfigKeys.exitBannerEnabled()
                            premiumId() -> ConfigKeys.premiumEnabled()
                            mainId() -> ConfigKeys.mainEnabled()
                            windowAdmobId() -> ConfigKeys.windowAdmobEnabled()
                            bannerId() -> ConfigKeys.bannerEnabled()
                            thirdId() -> ConfigKeys.thirdEnabled()
                            feedId() -> ConfigKeys.feedEnabled()
                            else -> ""
                        }
                )

        /**
         * The accessors below return the private codes unchanged. InterstitialAvailability and the
         * when branches in this class compare types through them.
         */
        fun bannerId() = banner

        fun feedId() = feed

        fun thirdId() = third

        fun rewardInterstitialProId() = rewardInterstitialPro

        fun rewardVideoProId() = rewardVideoPro

        fun windowAdmobId() = windowAdmob

        fun goPremiumAltId() = goPremiumAlt

        fun goPremiumFbId() = goPremiumFb

        fun appOpenId() = appOpen

        fun premiumId() = premium

        fun exitBannerId() = exitBanner

        fun mainId() = main

        fun appDrawerId() = appDrawer

        fun secondaryId() = secondary

        fun windowId() = window

        fun feedWallpaperId() = feedWallpaper

        fun rewardInterstitialId() = rewardInterstitial

        fun extraId() = extra

        fun windowFbId() = windowFb

        fun goPremiumId() = goPremium

        fun rewardVideoId() = rewardVideo

        fun vpnStartedId() = vpnStarted

        fun rewardVideoPro2Id() = rewardVideoPro2
    }
}
