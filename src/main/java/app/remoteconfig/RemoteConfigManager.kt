/*
 * Wraps Firebase Remote Config in a single shared manager that exposes typed getters and a catalog
 * of parameter names. The FirebaseRemoteConfig instance is created lazily by the property getter.
 * On first access that getter applies a one-hour minimum fetch interval, installs the XML defaults
 * and starts an asynchronous fetch-and-activate. Every getter and fetchConfig reads that property,
 * so whichever runs first triggers the setup. The "Remote" getters try a suffixed key before the
 * plain key and parse the string themselves, while the plain getters read one key through
 * Firebase's own typed accessors.
 */
package app.remoteconfig

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.ss.berris.impl.AppInfo
import com.ss.common.R

class RemoteConfigManager {

    /**
     * Stays null until first read, and the custom getter fills it. None of the three setup tasks
     * is awaited, so values read right after first access come from whatever is active at that
     * moment, which may still be the defaults.
     */
    private var remoteConfig: FirebaseRemoteConfig? = null
        get() {
            if (field == null) {
                field = FirebaseRemoteConfig.getInstance()
                // 3600 seconds is one hour, so fetches within an hour of the last successful one
                // are served from the cached values instead of going to the server.
                val configSettings = FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(3600)
                        .build()
                // Settings are applied before defaults and before the fetch is started, so the
                // fetch runs under the one-hour interval.
                field?.setConfigSettingsAsync(configSettings)
                field?.setDefaultsAsync(R.xml.remote_config_defaults)
                // Fetching and activating in one call means newly fetched values take effect in
                // this process without a separate activate step.
                field?.fetchAndActivate()
            }
            return field
        }

    // Looks up "<key>_<suffix>" first and falls back to the plain key.
    fun getRemoteBoolean(context: Context, key: String, defaultValue: Boolean): Boolean {
        // With key "x" and suffix "abc", the lookup order is "x_abc" and then "x".
        val name = AppInfo.getConfigSuffix(context)
        // Firebase returns an empty string for a parameter it has neither fetched nor defaulted,
        // which is what triggers the fallback to the plain key.
        var value: String = remoteConfig?.getString(key + "_" + name) ?: ""
        if (value.isEmpty()) {
            value = remoteConfig?.getString(key) ?: ""
        }
        var result = defaultValue
        // The default is returned only when both lookups came back empty.
        if (value.isNotEmpty()) {
            try {
                // Kotlin's toBoolean yields true only for "true" in any letter case. A non-empty
                // value such as "1" or "yes" therefore gives false rather than defaultValue.
                result = value.toBoolean()
            } catch (ignored: Exception) {
            }

        }
        return result
    }

    /**
     * Reads only the unsuffixed key. Firebase returns false for a missing parameter, and the elvis
     * also maps a null instance to false.
     */
    fun getBoolean(key: String): Boolean {
        return remoteConfig?.getBoolean(key) ?: false
    }

    // Looks up "<key>_<suffix>" first and falls back to the plain key.
    fun getRemoteInt(context: Context, key: String, defaultValue: Int): Int {
        val name = AppInfo.getConfigSuffix(context)
        var value: String = remoteConfig?.getString(key + "_" + name) ?: ""
        if (value.isEmpty()) {
            value = remoteConfig?.getString(key) ?: ""
        }
        var result = defaultValue
        if (value.isNotEmpty()) {
            try {
                // "7" parses to 7, but "7.0", " 7" or "abc" throw NumberFormatException. The
                // exception is swallowed, so the result stays defaultValue.
                result = value.toInt()
            } catch (ignored: Exception) {
            }
        }
        return result
    }

    /**
     * Firebase stores the number as a Long, and toInt keeps only the low 32 bits. For example,
     * 4294967297 becomes 1. A missing key gives 0.
     */
    fun getInt(key: String): Int {
        return remoteConfig?.getLong(key)?.toInt() ?: 0
    }

    /**
     * Yields an empty string for an unknown key, the same value the Remote getters treat as "not
     * set".
     */
    fun getString(key: String): String {
        return remoteConfig?.getString(key) ?: ""
    }

    /**
     * Only the first call does any work, because the getter sets up and fetches only while the
     * field is null. Later calls do not refetch.
     */
    fun fetchConfig() {
        // Reading the property sets up and fetches the config on first use
        remoteConfig
    }

    companion object {

        /**
         * Created on the first getInstance call and reused afterwards, so every caller shares one
         * lazily initialised FirebaseRemoteConfig.
         */
        private var instance: RemoteConfigManager? = null

        fun getInstance(): RemoteConfigManager {
            if (instance == null) {
                instance = RemoteConfigManager()
            }
            return instance!!
        }

        /**
         * Each string is the literal parameter name on the server. The val name and the string
         * sometimes differ in case or spelling (adIdVpnStarted reads "adIdVPNStarted"), so search
         * by the string. When a name is read through getRemoteBoolean or getRemoteInt, a
         * "<name>_<suffix>" parameter overrides it.
         */
        val hasReceivedRemoteConfig = "has_received_remote_config"
        val adEnabledBannerCampaign = "adEnabledBannerCampaign"
        val adEnabledAppDrawer2 = "adEnabledAppDrawer2"
        val adGapApplyTheme = "adGapApplyTheme"
        val adWindowMaxVisible2 = "ad_window_max_visible2"
        val adGapWindow2 = "ad_gap_window2"
        val adGapWindowReload2 = "ad_gap_window_reload2"
        val itAdFailToUpdate = "it_ad_fail_to_update"
        val itAdHasBaseEcpm = "itAdHasBaseEcpm"
        val adGapWindowAdfb = "ad_gap_window_adfb"
        val windowAdEnabled5 = "window_ad_enabled5"
        val bannerAdEnabled5 = "banner_ad_enabled5"
        val selectPluginsVersion = "select_plugins_version"
        val getRewards = "get_rewards"
        val adEnabledResumeArisPage = "adEnabledResumeArisPage"
        val goPremiumAfterArisPageAd = "goPremiumAfterArisPageAd"
        val useIntAd4Reward = "use_int_ad_4_reward"
        val adGapArisOnResume = "adGapArisOnResume"
        val previewWidget = "preview_widget"
        val adEnabledConfigTheme = "adEnabledConfigTheme"
        val selectCWidgetUseV2 = "select_cWidget_use_v2"
        val widgetFreeMethodMax = "widget_free_method_max"
        val applyThemeFreeMax = "apply_theme_free_max"
        val adIdBanner20 = "adIdBanner20"
        val adIdRewardedVideo20 = "adIdRewardedVideo20"
        val adIdRewardInterstitial20 = "adIdRewardInterstitial20"
        val adEnabledOnResume = "adEnabledOnResume"
        val minsToWatchRewardVideo = "minsToWatchRewardVideo"
        val adIdOnResume6 = "adIdOnResume6"
        val adGapOnResume = "adGapOnResume"
        val forceShowAdWhenLoaded = "force_show_ad_when_loaded"
        val adEnabledApplyTheme = "adEnabledApplyTheme"
        val applyThemeStrategy = "apply_theme_strategy"
        val adGapBanner = "ad_gap_banner"
        val adGapAppDrawer = "adGapAppDrawer"
        val adEnabledAppOpen2 = "adEnabledAppOpen2"
        val adIdAppOpen2 = "adIdAppOpen2"
        val adIdAppDrawer120 = "adIdAppDrawer120"
        val adIdWindow20 = "adIdWindow20"
        val adIdExitBanner2 = "adIdExitBanner2"
        /**
         * The string uses "VPN" in capitals even though the val is spelled adIdVpnStarted.
         */
        val adIdVpnStarted = "adIdVPNStarted"
        val adGapExitInterstitial = "adGapExitInterstitial"
        val adIdGoPremium20 = "adIdGoPremium20"
        val adEnabledHomeConfig = "adEnabledHomeConfig"
        val adEnabledGoPremiumV2 = "adEnabledGoPremium_v2"
        val campaignConfig = "campaign_config"
        val campaignInterstitial3 = "campaign_interstitial3"
        val campaignRewardFailed = "campaign_reward_failed"
        val campaignAppDrawer = "campaign_app_drawer"
        val campaignStore = "campaign_store"
        val adEnabledRateUs = "adEnabledRateUs"
        val adIdRateUs = "adIdRateUs"
        val adEnabledExitInterstitial = "adEnabledExitInterstitial"
        val pipeColors = "pipe_colors"
        val memoryWidgetBling = "memory_widget_bling"
        val countToLockWidget = "count_to_lock_widget"
        val gpaaOffset = "gpaa_offset"
        val adFailToUpdateUrls = "ad_fail_to_update_urls"
        val wppAppPkgName = "wppAppPkgName"
        val previewTheme = "preview_theme"
        val toManyAdsCurrencies = "to_many_ads_currencies"
        val hasSubscription = "has_subscription"

        val pushApplyNow = "push_apply_now"


        val hasPaidThemes = "has_paid_themes"

        val goPremiumAfterAdsMax = "go_premium_after_ads_max"
        val goPremiumAfterAdsGap = "go_premium_after_ads_gap"
        val memoryCleanInterval = "memory_clean_interval"

        val keyboardAsDfLangs = "keyboard_as_df_langs"
        val unlockAdNotLoaded = "unlock_ad_not_loaded"

        val adIdWallpaperFeed = "adIdWallpaperFeed"

        val loginToUnlockPlugins = "login_to_unlock_plugins"

        val setHomeToUnlockPlugin1st = "set_home_to_unlock_plugin_1st"

        val unlockPluginPremium1st = "unlock_plugin_premium_1st"

        val loadBannerOnFClosed = "load_banner_on_f_closed"

        val showBootLog = "showBootLog"

        val watchAdOnDismiss = "watchAd_on_dismiss_"

        val alwaysUseSystemNotification = "always_use_system_notification"

        val notificationAdType = "notification_ad_type"

        /**
         * A plain integer, not a parameter name, kept alongside the keys.
         */
        val hoursPerDay = 24

        val displayPushHomeSet = "displayPushHomeSet"

        val goldToPremium = "goldToPremium"

        val shouldLockConsole = "should_lock_console"

        val goPremiumOnWidgetMethod = "goPremiumOnWidgetMethod"

        val restoreThemeVipCancelled = "restore_theme_vip_cancelled"

        val cEP2premium2 = "cEP2premium2"

        val showPTutorialOnStart = "show_p_tutorial_on_start"

        val appDrawerAdType = "app_drawer_ad_type"
        val adWindowReload2 = "ad_window_reload2"
        val tutorialDefaultHome2 = "tutorial_default_home2"
        val tutorialBlogList = "tutorial_blog_list"
        val hourToDisplayUnlock = "hour_to_display_unlock"
        val forceDisplayWhenNotReady = "forceDisplayWhenNotReady"

        val maxDisplayDrawerType = "maxDisplayDrawerType"

        val loginRequiredGoVip = "loginRequiredGoVIP"

        val showSetHomeMax2 = "show_set_home_max2"

        val showRateUsMax2 = "show_rate_us_max2"
        val tutorialV2 = "tutorial_v2"
        val showAdOnResume = "show_ad_on_resume"

        val adGapGoPremium = "adGapGoPremium"
        val showFreeMethodMax3 = "show_free_method_max3"

        val adGapPreviewCampaign = "ad_gap_preview_campaign"

        val showQuitDialog = "show_quit_dialog"

        val cEP4premium = "cEP4premium"

        val bEP2premium = "bEP2premium"

        val bEP4premium = "bEP4premium"

        val isConfigAvailable = "is_config_available"

        val updateEnabled = "update_enabled"

        val updateMax = "update_max"

        val updateUrlPkg = "update_url_pkg"

        val updateUrlCancellable = "update_url_cancellable"

        val usePreviewCampaign = "use_preview_campaign"

        val lockConfigEnabled = "lock_config_enabled"

        val adWindowReload = "ad_window_reload"

        val alarmSetOnSplash = "alarm_set_on_splash"

        val alarmEnabledOnInit = "alarm_enabled_on_init"

        val alarmGapInHours = "alarm_gap_in_hours"

        val alarmIgnoreOnHomeSet = "alarm_ignore_on_home_set"

        /**
         * Not a parameter name. It is a numeric value that callers can pass as defaultValue.
         */
        val defaultInt = 1

        val adBannerMaxVisible = "ad_banner_max_visible"

        val alarm2ThemeIds = "alarm2_theme_ids"

        val adBannerReload = "ad_banner_reload"

        val alwaysReloadInterstitialAd = "always_reload_interstitial_ad"

        val adBannerReload2 = "ad_banner_reload2"

        val applyInCpToWatch = "apply_in_cp_to_watch"

        val adBannerReloadMethod = "ad_banner_reload_method"

        val adBannerReloadMethod2 = "ad_banner_reload_method2"

        val themeKeyboardLocked2 = "theme_keyboard_locked2"

        val proConfigurable = "pro_configurable"

        val pushDefaultIcon = "push_default_icon"

        val removeAdPeriodHour = "remove_ad_period_hour"

        val adEnabledExitBanner2 = "adEnabledExitBanner2"

        val resumeAdFreezeMinute = "resumeAdFreezeMinute"

        val shouldClearNewThemeHint = "shouldClearNewThemeHint"

        val rewardAsFreeMethod = "reward_as_free_method"

        val bRewardFailedCp = "b_reward_failed_cp"

        /**
         * Not a parameter name. It is a boolean value that callers can pass as defaultValue.
         */
        val defaultBoolean = false

        val rewardedNotEnabled = "rewarded_not_enabled"

        val disableLoginGoVip = "disableLoginGoVIP"

        val rewardedAdAsFreeMethod = "rewarded_ad_as_free_method"

        val displayCountDown = "displayCountDown"

        val adFeedReloadMethod = "ad_feed_reload_method"

        val displayEarnPointsDialog = "displayEarnPointsDialog"

        val adFeedReloadMethod2 = "ad_feed_reload_method2"

        val displayOriginalPrice = "displayOriginalPrice"

        val serverWallpaperPrefix = "server_wallpaper_prefix"

        val setHomeInSetting = "set_home_in_setting"

        val displaySetDefaultHomeDialog = "displaySetDefaultHomeDialog"

        val epAutoApply = "ep_auto_apply"

        val shouldDisplayAdNotEarningPts = "should_display_ad_not_earning_pts"

        val adGapBannerCampaign = "ad_gap_banner_campaign"

        val freeTrailMin = "free_trail_min"

        /**
         * The last key in the catalog. New keys added here only take effect once a parameter with
         * the same string exists on the server or in the XML defaults.
         */
        val adGapBannerReload = "ad_gap_banner_reload"

    }
}
