/*
 * Hosts a theme that lives in a separate APK inside this activity, acting as the proxy through
 * which the dynamic-load library routes the theme's lifecycle, resources and class loading.
 * onCreate sets up statistics, billing and configs and registers a package receiver. loadPlugin
 * then picks the theme through ThemeLauncher and loads its APK. After an optional typed init
 * animation and an optional update prompt, createProxy builds the DLProxyImpl, and the plugin is
 * handed over through attach. Until the proxy exists, resources, assets, class loader and theme
 * fall back to the host's own. Billing setup fills skuMap and then runs any premium dialog
 * requested before the SKUs were ready.
 */
package com.ss.berris.home

import android.app.Activity
import android.app.Dialog
import android.app.admin.DevicePolicyManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.AssetManager
import android.content.res.Resources
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.helper.ContextHelper
import billing.BillDialog
import billing.BillingAnalytics
import billing.BillingManager
import billing.BillingSetupListener
import billing.IabItems
import com.ryg.dynamicload.DLPlugin
import com.ryg.dynamicload.internal.DLPluginManager
import com.ryg.dynamicload.internal.DLProxyImpl
import com.ss.berris.DialogHost
import com.ss.berris.PremiumHost
import com.ss.berris.accounts.LoginActivity
import com.ss.berris.analytics.Analytics
import com.ss.berris.configs.BaseConfigActivity
import com.ss.berris.impl.AppInfo
import com.ss.berris.store.GoPremiumFreeActivity
import com.ss.berris.themes.Theme
import com.ss.berris.themes.ThemeApkLocator
import com.ss.berris.util.Statistics
import com.ss.berris.util.WebPageOpener
import com.ss.common.Logger
import com.ss.common.ui.ActivityStyler
import com.ss.common.utils.RandomUtils
import fcm.FcmPayload
import indi.shinado.piping.account.UserManager
import indi.shinado.piping.bill.SkuItem
import indi.shinado.piping.bridge.IAnalysisBridge
import indi.shinado.piping.bridge.IScriptExecutor
import indi.shinado.piping.config.InternalConfigs
import launcher.home.res.HomeIds
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import purchase.PurchaseVerifier
import app.remoteconfig.RemoteConfigManager
import talsavia.indi.piping.R
import java.util.HashMap
import java.util.LinkedHashMap

abstract class BaseHome : BaseConfigActivity(), DLProxyImpl.DLProxy, DialogHost,
        PremiumHost, IAnalysisBridge {

    /**
     * Matched in onActivityResult, where an OK result for this code locks the device at once
     * through DevicePolicyManager.
     */
    private val requestCode = 1023

    private val tag = "BaseHome"

    /**
     * Shared source for the update, premium-mode and similar flags; runInitAnimation reads its
     * flag through a separate RemoteConfigManager instance.
     */
    private val prefs = RemoteConfigManager()

    /**
     * Set only by attach(); while it is null, every forwarded callback below, called through ?.,
     * does nothing.
     */
    var plugin: DLPlugin? = null
        private set

    /**
     * Set in loadPlugin from ThemeLauncher.pluginIntent(). It must be set before loadTheme, which
     * dereferences it with !!, and packageReceiver compares it against each installed package.
     */
    var pluginPackage: String? = null
        private set

    /**
     * Assigned in createProxy; while it is null, the getAssets, getClassLoader, getResources and
     * getTheme overrides return the host activity's own.
     */
    private var proxy: DLProxyImpl? = null

    lateinit var launcher: ThemeLauncher

    lateinit var billing: BillingManager

    lateinit var configs: InternalConfigs

    lateinit var statistics: Statistics

    private var restarting = false

    /**
     * Checked after the animated path's update check, so createProxy runs there only while this is
     * false.
     */
    private var themeLoaded = false

    /**
     * Filled by the load-complete listener, so it stays 0 until R.raw.stdout has finished loading.
     */
    private var soundId = 0

    private var soundPool: SoundPool? = null

    /**
     * Becomes true in runPendingAction after the first subscription query returns; goPremium uses
     * it to decide whether to show the bill dialog now or park it in pendingAction.
     */
    private var pendingRun = false

    // premium dialog requested before the sku details were loaded
    private var pendingAction: (() -> Unit) = {}

    /**
     * Keyed by SKU id and filled by both queries in refreshSkus; a later result with the same id
     * overwrites the earlier one.
     */
    private val skuMap = HashMap<String, SkuItem>()

    private val packageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val dataString = intent.dataString
            // The data string has the form "package:<name>", so stripping the prefix leaves the
            // name; a broadcast without data gives a null name.
            val packageName = dataString?.replace("package:", "")
            Logger.d(tag, "$packageName installed")
            // Only an ADDED broadcast for the current theme's package triggers a reload; removals
            // and other packages are only logged.
            if (intent.action == Intent.ACTION_PACKAGE_ADDED && packageName == pluginPackage) {
                Logger.d(tag, "theme $packageName updated")
                //got updated, reload
                startActivity(this@BaseHome.intent)
                finish()
            }
        }
    }

    /**
     * Always returns the activity's own resources, bypassing the getResources override, which
     * switches to the plugin's once proxy exists; host strings such as R.string.dismiss go through
     * this.
     */
    val hostResources: Resources
        get() = super.getResources()

    protected val prefsRef: RemoteConfigManager
        get() = prefs

    /**
     * Returns the live map, not a copy, so holders see the entries refreshSkus adds later.
     */
    val skuMapRef: HashMap<String, SkuItem>
        get() = skuMap

    val tagRef: String
        get() = tag

    private fun createSoundPool(): SoundPool {
        // Builds a pool of 10 streams for media playback, using the builder API from Lollipop on
        // and the legacy constructor before it.
        val pool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val attributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()

            SoundPool.Builder().setMaxStreams(10).setAudioAttributes(attributes).build()
        } else {
            SoundPool(10, AudioManager.STREAM_MUSIC, 1)
        }

        // Records whichever sample finished loading; loadPlugin loads a single sample, so soundId
        // ends up as that sample's id.
        pool.setOnLoadCompleteListener { soundPool, sampleId, status ->
            soundId = sampleId
            Logger.d("SkullWidget", "sound load complete: $sampleId")
        }

        return pool
    }

    /**
     * Finishes this instance and starts a new one with the same intent. Flag is reset to 0, which
     * loadTheme compares with FcmPayload.foregroundFlag(), and preview, method and action are
     * carried along; a null preview or method is stored as a null extra.
     */
    fun restartWith(action: Int = 0, preview: String? = null, method: String? = null){
        Logger.d(tag, "restart")
        finish()
        startActivity(intent.putExtra("flag", 0).putExtra("preview", preview).putExtra("method", method).putExtra("action", action))
    }

    /**
     * When the init-animation flag is on, types InitTextProvider's text into the init TextView one
     * line per tick, with the loaded sound on each line, and calls then after the last line; when
     * it is off, calls then at once.
     */
    private fun runInitAnimation(then: () -> Unit) {
        log("init initialize")
        if (RemoteConfigManager().getBoolean(RemoteConfigManager.keyInitAnimation())) {
            val content = InitTextProvider.initText().split("\n")
            // lines after which the typing pauses longer
            val step = arrayOf(10, 30, 57)
            var index = 0

            val cache = StringBuilder()
            // Handler() binds to the calling thread's looper, which is the main thread when
            // reached from onCreate, so the TextView updates run on the UI thread.
            val handler = Handler()

            // The Runnable reposts itself; the first run() call happens synchronously, so the
            // first line appears immediately.
            object : Runnable {
                override fun run() {
                    if (index < content.size) {
                        log("init set text")
                        cache.append(content[index++]).append("\n")
                        (findCachedView(HomeIds.initTextView) as TextView).text = cache.toString()
                        playLoadedSound()

                        handler.postDelayed(
                            this, if (step.contains(index)) {
                                240L
                            } else 40L
                        )
                    } else {
                        log("init then")
                        then.invoke()
                    }
                }
            }.run()
        } else {
            log("init then2")
            then()
        }
    }

    /**
     * True for any non-null action, whatever its value; loadTheme then treats the launch as coming
     * from a shortcut.
     */
    private fun hasLaunchAction(): Boolean {
        val action = intent?.action
        return action != null
    }

    /**
     * Decides whether to animate, writes the theme package, the class and that decision into the
     * intent passed to DLProxyImpl, loads the APK, and reaches createProxy only through
     * checkUpdate.
     */
    private fun loadTheme(savedInstanceState: Bundle?, theme: Theme) {
        Logger.d(tag, "load: ${theme.className}")
        val className = theme.className
        val shouldWaitInitAnimation = HomeLaunchState.hasLaunched()
        // Posts this instance's hash, so every other subscribed home finishes itself in
        // onDestroyHomeEvent while this one, whose hash matches, stays.
        if (shouldWaitInitAnimation){
            EventBus.getDefault().post(DestroyHomeEvent(hashCode()))
        }
        val launchedByShortcut = hasLaunchAction()
        val launchedByScript = intent.hasExtra("extra.script")
        val script = intent.getStringExtra("extra.script")
        val flag = intent.getIntExtra("flag", 0)
        val hasForegroundEvent = flag == FcmPayload.foregroundFlag()
        // Any one of the four conditions suppresses the animation: an earlier launch, an action, a
        // script extra, or a flag equal to FcmPayload.foregroundFlag().
        val shouldInitAnimation = !shouldWaitInitAnimation && !launchedByShortcut && !launchedByScript && !hasForegroundEvent
        Logger.d(tag, "script: ${script}")
        Logger.d(tag, "should animate: $shouldWaitInitAnimation, $launchedByShortcut, $launchedByScript -> $shouldInitAnimation, $flag")
        Logger.d(tag, intent.extras?.toString())

        intent.putExtra("extra.package", pluginPackage)
        intent.putExtra("extra.class", className)
        intent.putExtra("extra.should.animate", shouldInitAnimation)
        intent.putExtras(intent.extras ?: Bundle())
        // Loaded here, before either branch can reach createProxy; the !! throws if loadPlugin has
        // not set pluginPackage.
        DLPluginManager.getInstance(this).loadApk(ThemeApkLocator.apkPath(pluginPackage!!, this))

        Logger.d(tag, "initialize")
        //play the init animation before the theme is created
        if (shouldInitAnimation) {
            System.currentTimeMillis()
            runInitAnimation {
                // On the animated path the theme is created only after the animation and the
                // update check have both finished, and only while themeLoaded is false.
                checkUpdate {
                    restarting = false
                    if (!themeLoaded) {
                        createProxy()
                    }
                }
            }
        } else {
            // Without the animation, the update check still gates theme creation.
            checkUpdate {
                createProxy()
            }
        }
    }

    private fun playLoadedSound() {
        // Full volume on both channels, priority 1, no loop, normal rate; soundPool is created in
        // loadPlugin before loadTheme can start the animation.
        soundPool!!.play(soundId, 1F, 1F, 1, 0, 1F)
    }

    /**
     * Calls then directly unless the local and remote update flags are both on, a package is
     * configured and the dialog has been shown fewer times than the configured maximum. Otherwise
     * it shows the update dialog, whose buttons either finish the activity or continue.
     */
    private fun checkUpdate(then: () -> Unit) {

        // Both the local value and the remote value, read with true as the default, must be true
        // for the dialog path.
        if(!prefs.getBoolean(RemoteConfigManager.keyUpdateEnabled())) then.invoke()
        else if(!prefs.getRemoteBoolean(this, RemoteConfigManager.keyUpdateEnabled(), true)) then.invoke()
        else {
            var pack = prefs.getString(RemoteConfigManager.keyUpdatePackage())
            // Several packages may be listed, separated by ';', and one is picked at random. A
            // trailing ';' adds an empty entry, which, if picked, fails the isNotEmpty check below
            // and skips the dialog.
            if (pack.contains(";")) {
                val packs = pack.split(";")
                pack = packs[RandomUtils.randomInt(packs.size, 0)]
            }

            val triedTimes = prefs.getInt(RemoteConfigManager.keyUpdateMaxTimes())
            val times = configs.getCampaignDisplayTimes("update_show_count")

            log("update: $pack, $times, $triedTimes")

            // The count is read under the same key that updateCampaignLastDisplayTime records
            // below. For example, with a maximum of 3 and a count of 3, then is called without a
            // dialog.
            if (pack.isNotEmpty() && times < triedTimes) {

                // Recorded before show(), so an attempt counts even when show() throws and the
                // exception is swallowed below.
                configs.updateCampaignLastDisplayTime("update_show_count")

                // When false, both buttons finish the activity, so the theme is never created;
                // when true, both continue to then. The dialog itself is never cancelable by back
                // or outside touch.
                val cancel = prefs.getBoolean(RemoteConfigManager.keyUpdateCancelable())

                Analytics.logEvent(this, "update_show")

                val dialog = Dialog(this, R.style.MGDialog)
              dialog.setContentView(R.layout.dialog_update_required)
              dialog.setCancelable(false)
                try {
                  dialog.show()
                } catch (ignored: Exception) {
                }

                dialog.findViewById<View>(R.id.btn_update).setOnClickListener {
                  dialog.dismiss()
                  Analytics.logEvent(this, "update_click")
                  // The page for the chosen package opens before the dialog either finishes the
                  // activity or continues.
                  WebPageOpener.openUrl(this, "https://play.google.com/store/apps/details?id=$pack")
                  if (!cancel) {
                    finish()
                  } else {
                    then.invoke()
                  }
              }

              dialog.findViewById<View>(R.id.btn_cancel).setOnClickListener {
                  dialog.dismiss()
                  Analytics.logEvent(this, "update_cancel")
                  if (!cancel) {
                    finish()
                  } else {
                    then.invoke()
                  }
              }
            } else {
                then.invoke()
            }
        }
    }


    private fun registerPackageReceiver(){
        //register theme add or removed
        val receiverFilter = IntentFilter()
        receiverFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
        receiverFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        // Package broadcasts carry a package: URI, so the data scheme is needed for the filter to
        // match them.
        receiverFilter.addDataScheme("package")
        registerReceiver(packageReceiver, receiverFilter)
    }

    private fun loadPlugin(savedInstanceState: Bundle?) {
        // Order matters: pluginPackage and soundPool must be set before loadTheme, which uses both
        // through !!.
        launcher = ThemeLauncher(this)

        val intent = launcher.pluginIntent()
        pluginPackage = intent.pluginPackage

        soundPool = createSoundPool()
        // Loading completes asynchronously; soundId is set only when the load-complete listener
        // fires.
        soundPool!!.load(this, R.raw.stdout, 1)

        val theme = Theme().apply {
            setPackageName(intent.pluginPackage)
            setClassName(intent.pluginClass)
        }

        loadTheme(savedInstanceState, theme)
    }

    // offers premium when running in landscape without it
    private fun checkMonetization(): Boolean {
        // Called from onCreate before loadPlugin, so resources are still the host's and
        // R.bool.landscape resolves against host resources. The method returns false only when the
        // dialog is shown.
        if (resources.getBoolean(R.bool.landscape) && !isPremium()) {
            Analytics.logCategoryEvent(this,"landscape", "show")

            val dialog = Dialog(this, R.style.MGDialog)
            dialog.setContentView(R.layout.dialog_go_premium_carmode)
            dialog.findViewById<View>(R.id.btn_go_premium).setOnClickListener {
                Analytics.logCategoryEvent(this,"landscape", "go")
                // The request lives on the intent; onCreate checks this extra, clears it and calls
                // goPremium.
                intent = intent.putExtra("goPremiumLandscape", true)
                dialog.dismiss()
            }
            dialog.findViewById<View>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
            // Forces portrait whichever way the dialog closes, including the cancel button.
            dialog.setOnDismissListener {
                //reset orientation to portrait
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            dialog.show()
            return false
        }
        return true
    }

    open fun createProxy() {
        Logger.d(tag, "create theme")
        // Proxy is assigned before onCreate, so resource and class-loader lookups made during the
        // theme's creation already go through it. A false result throws, and onThemeReady then
        // never runs.
        proxy = DLProxyImpl(this)
        if (!proxy!!.onCreate(intent)) {
            throw IllegalArgumentException("Load theme failed[onCreate]. ")
        }

        onThemeReady()
    }

    /**
     * Subclass hook, called once after each successful createProxy.
     */
    open fun onThemeReady() {

    }

    /**
     * Callback through which the proxy hands over the created theme; from here on, the lifecycle
     * and input forwarding below reach it.
     */
    override fun attach(remoteActivity: DLPlugin, pluginManager: DLPluginManager) {
        plugin = remoteActivity
    }

    override fun getAssets(): AssetManager {
        return proxy?.assets ?: super.getAssets()
    }

    override fun getClassLoader(): ClassLoader {
        return proxy?.classLoader ?: super.getClassLoader()
    }

    override fun getRemoteActivity(): DLPlugin? {
        return plugin
    }

    /**
     * Because this replaces resources for the whole activity once the theme is loaded, host-only
     * resources must be read through hostResources.
     */
    override fun getResources(): Resources {
        return proxy?.resources ?: super.getResources()
    }

    override fun getTargetPackageName(): String? {
        return pluginPackage
    }

    override fun getTheme(): Resources.Theme {
        return proxy?.theme ?: super.getTheme()
    }

    override fun showDismissDialog(view: View?): DialogInterface {
        // Built on a BerrisContextThemeWrapper around this activity with R.style.Dialog, and the
        // caption comes from hostResources so it resolves against host strings.
        return AlertDialog.Builder(BerrisContextThemeWrapper(this, R.style.Dialog))
                .setView(view)
                .setPositiveButton(hostResources.getString(R.string.dismiss), null)
                .show()
    }

    override fun createDialog(): Dialog {
        return Dialog(this, R.style.MGDialog)
    }

    /**
     * Only a positive button is set, with the caller's caption and listener.
     */
    override fun showViewDialog(view: View?, positiveButtonCaption: String, positiveButtonClicked: DialogInterface.OnClickListener): DialogInterface {
        return AlertDialog.Builder(BerrisContextThemeWrapper(this, R.style.Dialog))
                .setView(view)
                .setPositiveButton(positiveButtonCaption, positiveButtonClicked)
                .show()
    }

    override fun showConfirmDialog(title: Int, content: Int, positiveButton: Int, positiveButtonClicked: DialogInterface.OnClickListener, negativeButton: Int, negativeButtonClicked: DialogInterface.OnClickListener): DialogInterface {
        return AlertDialog.Builder(BerrisContextThemeWrapper(this, R.style.Dialog))
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(positiveButton, positiveButtonClicked)
                .setNegativeButton(negativeButton, negativeButtonClicked)
                .show()
    }

    override fun isPremium(): Boolean {
        // Delegates to purchaseConfigs, which refreshSkus also reads and updates.
        return purchaseConfigs.isPremiumUser()
    }

    override fun report(name: String?) {
        Analytics.logEvent(this, name)
    }

    override fun log(msg: String?) {
        Logger.d(tag, msg)
    }

    private fun reportTutorial(action: String, item: String) {
        // For example, action "setDefaultLauncher" and item "start_home" report
        // "Tutorials_setDefaultLauncher_start_home".
        report("Tutorials_${action}_$item")
    }

    override fun goPremium(fromLink: Boolean, name: String, then: ((PremiumHost.Status) -> Unit)) {
        // In dialog mode, the BillDialog runs now if SKUs are ready or is stored until
        // runPendingAction. Another call made before that replaces the stored one, so only the
        // last survives. In the other mode, GoPremiumFreeActivity starts with "EP" plus the name,
        // and then is never invoked.
        if (prefs.getInt(RemoteConfigManager.keyPremiumMode()) == RemoteConfigManager.premiumModeDialog() ){
            val l = fun() {
                val dg = BillDialog(this, billing, name)
                dg.setOnDismiss(object : (PremiumHost.Status) -> Unit {
                    override fun invoke(status: PremiumHost.Status) {
                        log("premium dialog dismissed -> $status")
                        then.invoke(status)
                    }
                })
                dg.show()
            }
            if(!pendingRun){
                pendingAction = l
            }else{
               l.invoke()
            }
        } else GoPremiumFreeActivity.start(this, "EP$name")
    }

    /**
     * Looks up viewCache first and falls back to findViewById. Only non-null results are stored,
     * so a missing id is searched again on every call; entries are never removed here.
     */
    fun findCachedView(resId: Int): View? {
        var view = viewCache[resId]
        if (view == null){
            view = findViewById(resId)
        }

        if (view != null){
            viewCache[resId] = view
        }

        return view
    }

    /**
     * Called by onKeyDown for an unconsumed back key when statistics.openMenuOnBack() is false.
     */
    open fun onBackKeyFallback() {
    }

    /**
     * Called by onKeyDown for an unconsumed back key when statistics.openMenuOnBack() is true.
     */
    open fun onMenuKeyFallback() {
    }

    fun setPurchaseVerifier(verifier: PurchaseVerifier) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The theme sees the result first; the host then handles its own request code.
        plugin?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            val policyManager = getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            policyManager.lockNow()
        }
    }

    override fun onBackPressed() {
        plugin?.onBackPressed()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Statistics, billing and configs must exist before setupBilling and loadPlugin use them;
        // checkMonetization runs before loadPlugin, while host resources are still active.
        super.onCreate(savedInstanceState)

        ActivityStyler.style(this)

        overridePendingTransition(0, 0)
        setContentView(R.layout.layout_home)

        statistics = Statistics(this)
        billing = BillingManager(this)
        configs = InternalConfigs(this)
        setPurchaseVerifier(PurchaseVerifier(this, billing))
        ContextHelper.checkContext(this)

        registerPackageReceiver()

        setupBilling()

        checkMonetization()

        if(hasLaunchAction()){
            reportTutorial(
                "setDefaultLauncher",
                "start_home"
            )
        }
        loadPlugin(savedInstanceState)
        val pm = intent.getBooleanExtra("goPremiumLandscape", false)
        log("goPremiumLandscape: $pm")
        if(pm) {
            // Cleared before goPremium runs, so restartWith, which reuses this intent, does not
            // show the premium offer again.
            intent = intent.putExtra("goPremiumLandscape", false)
            goPremium(false, "landscape"){}
        }
    }

    private fun setupBilling(){
      // onSetupFinished refreshes the SKUs whatever the subscribed value.
      billing = BillingManager(this)
        billing.setup(this, object : BillingSetupListener {
            override fun onSetupFinished(subscribed: Boolean) {
                refreshSkus()
            }
        })
    }

    private fun refreshSkus(){
        // The two query callbacks are independent. Only the subscription callback runs the
        // purchase-attempt check and runPendingAction, so a parked premium dialog waits for that
        // callback alone.
        billing.querySkuDetails(listOf(IabItems.premiumSku()), IabItems.itemTypeInapp()) { sku ->
            if (sku != null) {
                for (item in sku) {
                    skuMap[item.sku] = item
                }
            }
        }
        billing.querySkuDetails(listOf(IabItems.smallSubscriptionSku(), IabItems.subscriptionSku()), IabItems.itemTypeSubs()){ skuList ->
            if (skuList != null) {
                for (item in skuList) {
                    skuMap[item.sku] = item
                    // Each subscription's price is also stored in IabItems under its own setter.
                    when (item.sku) {
                        IabItems.subscriptionSku() -> {
                            IabItems.setSubscriptionPrice(item.price)
                        }
                        IabItems.smallSubscriptionSku() -> {
                            IabItems.setSmallSubscriptionPrice(item.price)
                        }
                    }
                }
            }
            // A recorded attempt without premium sends a logged-in user to LoginActivity and shows
            // any other user a failure dialog. Either way, the flag is cleared, so this happens
            // once per attempt.
            if(purchaseConfigs.hasPurchaseAttempt()){
                if(!purchaseConfigs.isPremiumUser()){
                    //check login status
                    val u = UserManager(this).user
                    if(u != null){
                        LoginActivity.start(this)
                        BillingAnalytics.report(this, "attempt1")
                    }else{
                        BillingAnalytics.report(this, "attempt2")
                        AlertDialog.Builder(this)
                                .setTitle(R.string.purchase_failed)
                                .setMessage(R.string.has_purchase_attempt)
                                .setPositiveButton(R.string.ok){ d, i ->
                                    if(AppInfo.hasWebSupport()){
                                        WebPageOpener.openUrl(this, "https://links.example/a")
                                    }else{
                                        WebPageOpener.sendEmail(this, "support@mail.example",
                                                "Purchase Has Failed(code 109)", "")
                                    }
                                    d.dismiss()
                                }
                                .show()
                    }
                }
                purchaseConfigs.setPurchaseAttempt(false)
            }

            runPendingAction()
        }
    }

    private fun runPendingAction(){
        // Set before the action runs, so later goPremium calls show the dialog immediately. Later
        // refreshes run the empty lambda left here.
        pendingRun = true
        pendingAction()
        pendingAction = {}
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        plugin?.onCreateOptionsMenu(menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        plugin?.onDestroy()
        super.onDestroy()
        // Billing and the receiver are both set up in onCreate, so this relies on onCreate having
        // completed.
        billing.destroy()
        unregisterReceiver(packageReceiver)
        soundPool?.release()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key always returns true, so the system default back handling never runs. The
        // home key is swallowed without reaching the theme.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // A missing plugin counts as not consumed; for example, with no theme loaded, back
                // goes to one of the two fallbacks.
                val consumed = plugin?.onKeyDown(keyCode, event) ?: false
                if (!consumed) {
                    if (!statistics.openMenuOnBack()) {
                        onBackKeyFallback()
                    } else {
                        onMenuKeyFallback()
                    }
                }
                return true
            }
            KeyEvent.KEYCODE_HOME -> {
                return true
            }
            else -> {
                // Other keys reach the theme first and fall to the default handling only when it
                // does not consume them.
                val consumed = plugin?.onKeyDown(keyCode, event) ?: false
                return if (consumed) {
                    true
                } else {
                    super.onKeyDown(keyCode, event)
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        plugin?.onNewIntent(intent)
        super.onNewIntent(intent)
        Logger.d(tag, "onNewIntent: ${intent.extras?.toString()}")
        // super.onNewIntent does not replace getIntent(), so restartWith relaunches with the
        // original intent plus its own extras.
        if(intent.hasExtra("restart")){
            restartWith()
        }
        if(intent.hasExtra("extra.script")){
            val cmd = intent.getStringExtra("extra.script")
            // A local copy allows the smart cast; when the theme is not an IScriptExecutor, the
            // script is ignored.
            val plugin = plugin
            if (plugin is IScriptExecutor){
                plugin.execute(cmd)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        plugin?.onOptionsItemSelected(item)
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        Analytics.onPause(this)
        plugin?.onPause()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Unlike most callbacks here, the host handles this first and the theme second.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        plugin?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onRestart() {
        plugin?.onRestart()
        super.onRestart()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        plugin?.onRestoreInstanceState(savedInstanceState)
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        Analytics.onResume(this)
        plugin?.onResume()
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        plugin?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        plugin?.onStart()
        super.onStart()
    }

    override fun onStop() {
        plugin?.onStop()
        super.onStop()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The host's result is ignored; the return value is the theme's, or false when no theme is
        // attached.
        super.onTouchEvent(event)
        return plugin?.onTouchEvent(event) ?: false
    }

    override fun onWindowAttributesChanged(params: WindowManager.LayoutParams) {
        plugin?.onWindowAttributesChanged(params)
        super.onWindowAttributesChanged(params)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        plugin?.onWindowFocusChanged(hasFocus)
        super.onWindowFocusChanged(hasFocus)
    }

    @Subscribe
    fun onDestroyHomeEvent(event: DestroyHomeEvent){
        Logger.d("Home", "DestroyHomeEvent: [${hashCode()}], [${event.homeHash}]")
        if(hashCode() != event.homeHash){
            finish()
        }
    }

    /**
     * Id-to-view cache used by findCachedView; it is public and mutable, so any holder can change
     * it.
     */
    val viewCache: MutableMap<Int, View?> = LinkedHashMap()
}
