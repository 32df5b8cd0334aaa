/*
 * Runs interstitial ads for a home-screen activity: one ad is loaded at creation and then shown on
 * later resumes, on back or menu key fallbacks, or on the resume after showAdThenRun. Loading goes
 * through InterstitialProvider and retries every 500 ms until AdSdkManager reports it is
 * initiated. A loaded ad is either shown at once (when resumedAfterShowAd is set) or kept in
 * interstitialAd for the next displayAd. All displays pass through showAdThenCheckPremium, which
 * defers the show to the next onResume while paused, and falls back to a CampaignManager campaign
 * when the instance is missing or show returns an error or not-ready code. Callers get outcomes as
 * AdResult values, and EventBus registration lasts from onCreate to onDestroy.
 */
package com.ss.berris.ads

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast
import billing.GoPremiumDialog
import billing.ReloadInterstitialAdEvent
import billing.Skus
import com.ss.arison.events.ThemeAppliedEvent
import com.ss.arison.multiple.BaseThemePreviewLauncher
import com.ss.berris.IAdEventListener
import com.ss.berris.IAds
import com.ss.berris.IInterstitialState
import com.ss.berris.IPreview
import com.ss.berris.analytics.AdAnalytics
import com.ss.berris.analytics.Analytics
import com.ss.berris.configs.ThemeApplier
import com.ss.berris.home.BaseHome
import com.ss.berris.impl.AppInfo
import com.ss.berris.launcher.DefaultHomeHelper
import com.ss.berris.market.CampaignManager
import com.ss.common.AdSdkManager
import com.ss.common.ads.InterstitialAd
import com.ss.common.ads.InterstitialProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.remoteconfig.RemoteConfigManager
import talsavia.indi.piping.R

/**
 * Base home activity that keeps the ad state machine; subclasses react through onFirstResume and
 * onAdNotDisplayed.
 */
abstract class InterstitialHomeActivity : BaseHome(), IInterstitialState, IAdEventListener {

    lateinit var analytics: AdAnalytics

    /**
     * Set true when a load succeeds and false just before each show attempt; exposed through
     * isInterstitialLoaded.
     */
    private var interstitialLoaded = false
    /**
     * Set when a show is attempted while paused; the next onResume runs pendingDisplayAction once,
     * and this branch takes priority over every other non-first resume branch.
     */
    private var pendingDisplayInterstitialAd = false

    private val handler = Handler()
    /**
     * Runs only when a stored load completes within waitTimeout of lastLoadTime, and is reset to a
     * no-op after every stored load, so it fires at most once.
     */
    private var waitUntilAdAvailable: () -> Unit = {}
    private var lastLoadTime = 0L
    var themeAutoChanged = false

    /**
     * 是否正在请求广告
     */
    private var loading = false

    /**
     * 是否是弹出步骤1 error引起的
     */
    private var notDisplayed = false

    /**
     * Milliseconds; 5 * 1000 = 5000.
     */
    private var waitTimeout = 5 * 1000

    /**
     * True after the last load failed and reset when the next load starts; displayAd reads it to
     * decide whether to reload when no instance exists.
     */
    private var interstitialNotReady = false
    /**
     * Kept from a not-ready show so the show-on-load path reports back to the original caller.
     */
    private var waitingDisplayCallback: (AdResult) -> Unit = { }

    protected var interstitialAd: InterstitialAd? = null

    /**
     * When true, the next successful load through the one-argument loadInterstitialAd shows the ad
     * at once instead of storing it, and the flag is cleared. It is also forced true for the "fut"
     * channel and set again after a not-ready show.
     */
    private var resumedAfterShowAd = RemoteConfigManager().getBoolean(RemoteConfigManager.retryOnLoadKey)

    /**
     * Set when show returns showCampaign; in that case no AdResult is delivered to the caller.
     */
    var campaignShown = false
        private set
    protected var campaignManager: CampaignManager? = null
        private set

    private var pendingDisplayAction: () -> Unit = {}

    private var isFirstResume = true

    /**
     * Set after displayAd(rewardInterstitial); the next non-first resume skips its own display
     * once and clears it.
     */
    private var premiumDisplayed: Boolean = false

    private var paused: Boolean = false
    /**
     * pendingAfterClose, closeAdType and onAdClosed hold the request made by showAdThenRun until
     * the next resume.
     */
    private var pendingAfterClose: Boolean = false
    private var closeAdType: Int = -1
    private var loadedAdType: Int = 0

    private var onAdClosed: () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // Created here so the campaign fallback has a manager; showInterstitialCampaignThen
        // reports ERROR if it is still null.
        campaignManager = CampaignManager(this, configs)
        analytics = AdAnalytics(this)

        if ("fut" == AppInfo.getChannel()) {
            resumedAfterShowAd = true
        }

        // Only the first available type in this order is loaded; if none is available, nothing is
        // loaded at creation.
        if (isAdAvailable(AdUnits.windowFb)) {
            loadInterstitialAd(AdUnits.windowFb)
        } else if (isAdAvailable(AdUnits.rewardInterstitial)) {
            loadInterstitialAd(AdUnits.rewardInterstitial)
        } else if (isAdAvailable(AdUnits.secondary)) {
            loadInterstitialAd(AdUnits.secondary)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Drops pending 500 ms load retries so they cannot run after destruction.
        handler.removeCallbacksAndMessages(null)

        interstitialAd?.destroy()

        interstitialAd = null
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    @Subscribe
    fun onReloadInterstitialAdEvent(event: ReloadInterstitialAdEvent) {
        logMessage("received reloading event")
        // Whatever type was loaded before, the reload always asks for rewardInterstitial.
        interstitialAd?.destroy()
        interstitialAd = null
        loadInterstitialAd(AdUnits.rewardInterstitial)
    }

    /**
     * Shows nothing by itself; it arms the next onResume to call displayAd(adType) and then
     * onAdClosed, unless a paused display or the premium skip comes first.
     */
    fun showAdThenRun(adType: Int, onAdClosed: () -> Unit) {
        pendingAfterClose = true

        closeAdType = adType
        this.onAdClosed = onAdClosed
    }

    override fun onResume() {
        super.onResume()
        paused = false

        // Priority on later resumes: deferred paused display, then premium skip, then
        // showAdThenRun request, then the default resume ad.
        if (isFirstResume) {
            isFirstResume = false

            onFirstResume()
        } else {
            if (pendingDisplayInterstitialAd) {
                pendingDisplayInterstitialAd = false

                pendingDisplayAction()
            } else if (premiumDisplayed) {
                premiumDisplayed = false

                logMessage("do not display because premium has displayed")
            } else if (pendingAfterClose) {
                pendingAfterClose = false

                logMessage("displayAd2")
                displayAd(closeAdType) {
                    this.onAdClosed()
                    // Cleared after the call so the stored callback runs only once.
                    this.onAdClosed = {}
                }
            } else {
                //not the first resume
                val interstitialType = if (themeAutoChanged) AdUnits.rewardVideo else AdUnits.windowFb
                // When the configuration changed and the plugin is a theme preview launcher, the
                // first callback shows the main ad and the second re-applies
                // configurations.restoredTheme.
                if (configurations.hasConfigChanged() && plugin is BaseThemePreviewLauncher) {
                    (plugin as BaseThemePreviewLauncher).checkThemeChanged({
                        //show ad
                        logMessage("displayAd3")
                        displayAd(AdUnits.main)
                    }, {
                        ThemeApplier.applyTheme(this@InterstitialHomeActivity, configurations.restoredTheme, "")
                    })
                } else {
                    logMessage("displayAd4")
                    displayAd(interstitialType) {
                        logMessage("display resume type $interstitialType: $it")

                        // SUCCEED may lead to the go-premium dialog, NOT_AVAILABLE and all other
                        // results reach onAdNotDisplayed.
                        when (it) {
                            AdResult.SUCCEED -> {
                                logMessage("showGoPremiumAfterAds1")
                                showGoPremiumIfNeeded()
                            }
                            AdResult.NOT_AVAILABLE -> {
                                logMessage("adNotAvailableOnResume")
                                onAdNotAvailable()
                            }
                            else -> {
                                logMessage("adNotDisplayedOnResume")
                                onAdNotDisplayed()
                            }
                        }
                    }
                }
            }
        }
    }

    @Subscribe
    fun onThemeApplied(event: ThemeAppliedEvent) {
        themeAutoChanged = false

        if (plugin is IPreview) {
            (plugin as IPreview).onThemeApplied(event.theme, event.source)
        }
    }

    /**
     * Returns false for premium users or when the gate fails, and true whenever the gate passes,
     * even if the dialog is not shown this time. Example: filter "$;€" and price "$4.99" split
     * into "$" and "€", and "$4.99" starts with "$", so it matches. An empty filter or unknown
     * price passes the gate.
     */
    fun showGoPremiumIfNeeded(): Boolean {
        if (configs.isPremium()) {
            return false
        }

        val price = skuMap[Skus.remove_ads]?.price ?: ""
        val goPremiumAdFilter = prefs.getString(RemoteConfigManager.goPremiumAdsKey)
        val priceMatchesFilter = goPremiumAdFilter.split(";").any { price.startsWith(it) }

        logMessage("$goPremiumAdFilter, $price, $priceMatchesFilter")

        if (prefs.getBoolean(RemoteConfigManager.goPremiumEnabledKey) &&
                (goPremiumAdFilter.isEmpty() || price.isEmpty() || priceMatchesFilter)) {
            val configPeriod = prefs.getInt(RemoteConfigManager.goPremiumTimesKey)
            // Example: 3 past displays, goPremiumTimesKey 1 and goPremiumPeriodKey 2 give times 4,
            // and 4 % 2 == 0 shows the dialog. goPremiumPeriodKey must be non-zero, since Int
            // modulo by zero throws ArithmeticException.
            val times = configurations.getCampaignDisplayTimes("go_premium_after_ads") + configPeriod
            val configTimes = prefs.getInt(RemoteConfigManager.goPremiumPeriodKey)

            logMessage("goPremium: $goPremiumAdFilter, $price, $priceMatchesFilter -> $times, $configTimes, $configPeriod")

            if (times % configTimes == 0) {
                GoPremiumDialog.show(this, "Ads") {
                }
            }

            // Recorded whenever the gate passes, whether or not the dialog appeared.
            configurations.updateCampaignLastDisplayTime("go_premium_after_ads")

            return true
        }

        return false
    }

    open fun onFirstResume() {

    }

    open fun onAdNotDisplayed() {

    }

    /**
     * Delegates so subclasses only need to override onAdNotDisplayed for both cases.
     */
    private fun onAdNotAvailable() {
        onAdNotDisplayed()
    }

    fun setAdsEnabled(enabled: Boolean) {
    }

    override fun isInterstitialLoaded(): Boolean {
        return interstitialLoaded
    }

    open fun pauseAds() {
        if (plugin is IAds) {
            (plugin as IAds).pause()
        }
    }

    /**
     * With the quit dialog enabled, the secondary ad is shown over the dialog when available, and
     * canceling the dialog loads a fresh secondary ad. Otherwise the activity finishes once
     * displayAd reports any result, including NOT_AVAILABLE; no result comes when a campaign was
     * shown, and a paused show defers it.
     */
    override fun onBackKeyFallback() {
        super.onBackKeyFallback()

        Analytics.logEvent(this, "try_quit")

        if (prefs.getBoolean(RemoteConfigManager.quitDialogKey)) {
            val dialog = Dialog(this, R.style.MGDialog)
            dialog.setContentView(R.layout.dialog_exit)
            dialog.show()

            dialog.findViewById<View>(R.id.btn_ok).setOnClickListener {
                dialog.dismiss()
                Analytics.logEvent(this, "do_quit")
                finish()
            }
            dialog.findViewById<View>(R.id.btn_cancel).setOnClickListener {
                dialog.dismiss()
                logMessage("reload")
                loadInterstitialAd(AdUnits.secondary)
            }
            dialog.setOnCancelListener {
                logMessage("reload")
                loadInterstitialAd(AdUnits.secondary)
            }

            if (isAdAvailable(AdUnits.secondary)) {
                logMessage("displayAd5")
                displayAd(AdUnits.secondary)
            }
        } else {
            logMessage("displayAd6")
            displayAd(AdUnits.secondary) {
                finish()
            }
        }
    }

    override fun onMenuKeyFallback() {
        super.onMenuKeyFallback()

        Analytics.logEvent(this, "try_quit_home")

        val dialog = Dialog(this, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_exit_home)
        dialog.show()

        dialog.findViewById<View>(R.id.btn_ok).setOnClickListener {
            dialog.dismiss()
            Analytics.logEvent(this, "do_quit")
            // Clears this app as default home before finishing, so the toast tells the user to
            // pick another home app.
            DefaultHomeHelper(this).clearDefault()
            Toast.makeText(this, R.string.select_another_home_app, Toast.LENGTH_LONG).show()
            finish()
        }
        dialog.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            dialog.dismiss()
            logMessage("reload")
            loadInterstitialAd(AdUnits.secondary)
        }
        dialog.setOnCancelListener {
            logMessage("reload")
            loadInterstitialAd(AdUnits.secondary)
        }

        if (isAdAvailable(AdUnits.secondary)) {
            logMessage("displayAd5")
            displayAd(AdUnits.secondary)
        }
    }

    /**
     * Shows the stored instance if the type is available, otherwise falls back to a campaign. then
     * receives NOT_AVAILABLE when the type is disabled.
     */
    fun displayAd(type: Int, then: (AdResult) -> Unit = {}) {
        if (isAdAvailable(type)) {
            if (interstitialAd != null) {
                showAdThenCheckPremium(interstitialAd!!, type, then)

                // Set even if the show was deferred or failed, so the next resume still skips its
                // display.
                if (type == AdUnits.rewardInterstitial) {
                    premiumDisplayed = true
                }
            } else {
                logMessage("instance null")
                showInterstitialCampaignThen(type, AdResult.INSTANCE_IS_NULL, then)

                // Reloads only if the last load failed, the type is not secondary and the remote
                // flag is on.
                if (interstitialNotReady && type != AdUnits.secondary && prefs.getBoolean(RemoteConfigManager.reloadOnErrorKey)) {
                    logMessage("reload on error")
                    loadInterstitialAd(type)
                }
            }
        } else {
            //ad not filled
            analytics.logNotAvailable(type)
            then(AdResult.NOT_AVAILABLE)
        }
    }

    /**
     * Invokes onAdLoaded with the instance on success or null on failure.
     */
    private fun loadInterstitialAd(
            type: Int,
            onAdLoaded: (InterstitialAd?) -> Unit
    ) {
        // Keeps retrying every 500 ms until initiated; onDestroy removes the pending retries.
        if (!AdSdkManager.getInstance().isInitiated()) {
            logMessage("mopub not initiated yet")
            handler.postDelayed({
                loadInterstitialAd(type, onAdLoaded)
            }, 500)

            return
        }

        val adId = AdUnits.getAdUnitId(this, type)
        logMessage("load interstitial, $type, $adId")

        // If create returns null, nothing loads and onAdLoaded is never called.
        InterstitialProvider.create()?.run {
            this.init(this@InterstitialHomeActivity, adId)
            System.currentTimeMillis()
            analytics.logLoad(type)
            interstitialNotReady = false

            logMessage("loading ad....$type, $adId")

            this.load(object : InterstitialAd.LoadListener {
                override fun onFailed(msg: String) {
                    analytics.logLoadFailed(type, msg)

                    interstitialNotReady = true

                    onAdLoaded.invoke(null)
                }

                override fun onLoaded(interstitialAd: InterstitialAd) {
                    logMessage("ad loaded")
                    analytics.logLoaded(type)
                    loading = false

                    interstitialLoaded = true

                    // A previous show failed; this load logs that, and with reloadOnLoadKey on it
                    // arms showAdThenRun so the next resume shows a rewardInterstitial.
                    if (notDisplayed) {
                        notDisplayed = false
                        analytics.logResult(type, "LADF")

                        if (prefs.getBoolean(RemoteConfigManager.reloadOnLoadKey)) {
                            showAdThenRun(AdUnits.rewardInterstitial) {}
                        }
                    }

                    onAdLoaded.invoke(interstitialAd)
                }
            })
        }
    }

    private fun loadInterstitialAd(
            type: Int
    ) {
        // Failed loads (null) are ignored; successful ones are either shown now or stored for
        // displayAd.
        loadInterstitialAd(type, onAdLoaded = {
            if (it == null) {
                return@loadInterstitialAd
            }

            if (resumedAfterShowAd) {
                resumedAfterShowAd = false
                analytics.logDisplayOnLoad(type)
                logMessage("displayAd1")
                // Shown straight from the load, without being stored in interstitialAd.
                showAdThenCheckPremium(it, type, waitingDisplayCallback)
            } else {
                loadedAdType = type
                interstitialAd = it

                // Elapsed milliseconds since lastLoadTime; under 5000 the pending
                // waitUntilAdAvailable runs.
                val interval = System.currentTimeMillis() - lastLoadTime
                if (interval < waitTimeout) {
                    logMessage("NIJM: ad waitUntilAdAvailable called")
                    waitUntilAdAvailable()
                }

                waitUntilAdAvailable = {}
            }
        })
    }

    private fun showAdThenCheckPremium(interstitialAd: InterstitialAd,
                                       interstitialType: Int,
                                       then: (AdResult) -> Unit) {
        // Checked again because deferred calls run later, when availability may have changed.
        if (!isAdAvailable(interstitialType)) {
            then(AdResult.NOT_AVAILABLE)
            return
        }

        // The closure captures this instance, type and callback; a second deferral before resume
        // replaces the first.
        if (paused) {
            logMessage("paused")
            analytics.logPaused(interstitialType)
            pendingDisplayInterstitialAd = true
            pendingDisplayAction = {
                logMessage("displayAd3")
                analytics.logResumeDisplay(interstitialType)
                showAdThenCheckPremium(interstitialAd, interstitialType, then)
            }

            return
        }

        this.interstitialLoaded = false
        analytics.logShow(interstitialType)

        // show returns a status code that is matched against InterstitialAd constants below.
        val showResult = interstitialAd.show(object : InterstitialAd.ShowListener {})

        logMessage("callshow: $showResult")

        // showError and showNotReady mark notDisplayed and fall back to a campaign, with reload on
        // error for non-secondary types or retry on the next load for not-ready. showCampaign
        // reports nothing, and any other code counts as SUCCEED.
        when (showResult) {
            InterstitialAd.showError -> {
                //show reward_video if available?
                notDisplayed = true

                showInterstitialCampaignThen(interstitialType, AdResult.ERROR, then)

                if (interstitialType != AdUnits.secondary && prefs.getBoolean(RemoteConfigManager.reloadOnErrorKey)) {
                    logMessage("reload on error")
                    loadInterstitialAd(interstitialType)
                }
            }
            InterstitialAd.showNotReady -> {
                notDisplayed = true
                showInterstitialCampaignThen(interstitialType, AdResult.NOT_READY, then)

                if (prefs.getBoolean(RemoteConfigManager.notReadyRetryKey)) {
                    analytics.logNotReady(interstitialType)
                    resumedAfterShowAd = true
                    waitingDisplayCallback = then
                }
            }
            InterstitialAd.showCampaign -> {
                campaignShown = true
            }
            else -> then(AdResult.SUCCEED)
        }
    }

    override fun onAdEvent(event: Int) {
        // Event code 19 sets themeAutoChanged, which switches the default resume ad to
        // rewardVideo.
        if (event == 19) {
            themeAutoChanged = true
        }
    }

    /**
     * On campaign success the callback gets CAMPAIGN, on failure it gets the original result, and
     * with no manager it gets ERROR.
     */
    private fun showInterstitialCampaignThen(type: Int, result: AdResult, callback: (AdResult) -> Unit) {
        logMessage("displayInterstitialCampaign")
        if (campaignManager == null) {
            callback.invoke(AdResult.ERROR)

            return
        }

        campaignManager?.display(RemoteConfigManager.campaignKey, "adi", {
            analytics.logResult(type, "CAMPAIGN")

            callback.invoke(AdResult.CAMPAIGN)
        }, {
            logMessage("fail again: $result")
            analytics.logResult(type, result.toString())

            callback.invoke(result)
        })
    }

    /**
     * Every display path checks this against the current configs before showing.
     */
    private fun isAdAvailable(interstitialType: Int): Boolean {
        return InterstitialAvailability.isAvailable(configs, interstitialType)
    }

    /**
     * Outcome passed to display callbacks. SUCCEED comes only from an ordinary show code, and
     * CAMPAIGN only from a campaign fallback.
     */
    enum class AdResult {
        SUCCEED, NOT_AVAILABLE, NOT_READY, INSTANCE_IS_NULL, ERROR, CAMPAIGN
    }
}
