/*
 * Adds a sliding app drawer to the launcher: once the system is ready it finds the panel and
 * drawer views, fills a list of installed apps sorted by first letter, and wires a letter side bar
 * that jumps through the letterIndex map. Install and hide events from the event bus insert or
 * remove single rows, and inserts keep letterIndex in step with the adapter positions. Opening the
 * drawer picks at most one banner (set-as-home, rate prompt or campaign), records its display, may
 * show a one-time long-tap tutorial, and loads a feed ad only when the campaign branch was chosen.
 * A long press either starts an icon drag with a hidden-app menu or opens an app menu. The
 * home-app setup flow sets awaitingHomeResult before leaving for system settings, and onResume
 * reads it to report the outcome.
 */
package com.ss.arison

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.quicksidebar.QuickSideBarTipsView
import com.bigkoo.quicksidebar.QuickSideBarView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.textfield.TextInputEditText
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.arison.a3is.BaseDockLauncher
import com.ss.arison.a3is.SetHomeHintActivity
import com.ss.arison.multiple.BaseThemePreviewLauncher
import com.ss.berris.ads.AdPlacements
import com.ss.berris.impl.AppInfo
import com.ss.common.AdSdk
import com.ss.common.Logger
import com.ss.common.ads.FeedAd
import com.ss.common.ads.FeedAdProvider
import com.ss.berris.IDialog
import com.ss.berris.SettingsResolver
import com.ss.berris.home.HomeSettings
import com.ss.berris.stats.Analytics
import app.remoteconfig.RemoteConfigManager

import indi.shinado.piping.abstraction.TerminalHelper
import indi.shinado.piping.bridge.ICampaignBridge
import indi.shinado.piping.bridge.ITutorial
import indi.shinado.piping.pipes.impl.search.applications.AppHiddenEvent
import indi.shinado.piping.pipes.impl.search.applications.ApplicationPipe
import indi.shinado.piping.pipes.system.AppInstallChangeEvent
import indi.shinado.piping.pipes.system.AppManager
import indi.shinado.piping.utils.DisplayUtil
import indi.shinado.piping.utils.WebsiteUtil

import org.greenrobot.eventbus.Subscribe

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Subclasses get onDrawerOpened, onDrawerCollapsed, onPipeDropped, hideDragBackground and
 * moveDragIcon as open hooks; nothing in the drawer works unless the layout has
 * R.id.slidingUpPanel, because onSystemReady stops early without it.
 */
abstract class BaseAppDrawerLauncher: BaseThemePreviewLauncher(), DrawerHost, ITutorial {
    private var slidingPanel: SlidingUpPanelLayout? = null
    private var drawerView: View? = null
    private var infoLayout: View? = null
    private var appRecycler: RecyclerView? = null

    /**
     * Set just before sending the user to the system home settings; onResume reads and clears it,
     * so the default-home check runs once per return.
     */
    private var awaitingHomeResult: Boolean = false
    /**
     * Computed once in onInitCreate; when true, onDrawerOpened skips the long-tap tutorial.
     */
    private var multipleStartApps: Boolean = false

    /**
     * Its presence decides long-press behaviour: with a drag layer in the layout a long press
     * starts a drag, without one it opens the app menu.
     */
    private var dragLayer: View? = null
    private var dragLayerBackground: View? = null

    private var dragIcon: ImageView? = null

    /**
     * Pixels a finger must move from the long-press point before a drag counts; onInitCreate
     * replaces the 50 with 16dp converted by DisplayUtil.
     */
    private var dragThreshold: Int = 50

    /**
     * While true, the back key hides the info layout instead of closing the drawer.
     */
    private var tipsShowing: Boolean = false
    /**
     * Maps each index letter, A to Z or "*", to the adapter position of its first app;
     * setupQuickSideBar builds it and onAppInstallChange shifts it, so side-bar taps scroll to the
     * right row.
     */
    private val letterIndex = HashMap<String, Int>()

    private var homeSettingKey = ""
    /**
     * Receives true when onResume finds this app is the default home, false when the guide dialog
     * is declined or cancelled.
     */
    private var homeCallback: (Boolean) -> Unit = {}
    private var setHomeBannerType: Int = 0
    /**
     * -1 means no banner is showing; otherwise it holds setHomeBannerType (0), bannerRateUs (1) or
     * bannerCampaign (2), and the number is appended to the banner display key so each kind has
     * its own remote limit and display count.
     */
    private var bannerType = -1
    private val bannerRateUs = 1
    private val bannerCampaign = 2

    /**
     * Keeps a loaded ad that arrived while the drawer was not expanded, so the next loadDrawerAd
     * renders it.
     */
    private var drawerAd: FeedAd? = null
    private var adPlacementId = AdPlacements.drawerPlacementId()

    /**
     * Stops loadAd from starting a second request while one runs; cleared when the ad loads, fails
     * through the no-argument callback, or when there is no provider ad.
     */
    private var adLoading = false

    /**
     * One worker thread fetches drawer icons off the UI thread, so icon loads run one after
     * another.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Keyed by the pipe's executable so each icon drawable is fetched once; in this class it is
     * only read and written from the executor thread.
     */
    val iconCache = HashMap<String, Drawable>()


    /**
     * Straight-line distance in screen pixels using raw coordinates; points 30 apart in x and 40
     * in y give 50.
     */
    private fun distanceBetween(e1: MotionEvent, e2: MotionEvent): Int{
        return sqrt(((e1.rawX - e2.rawX).pow(2) + (e1.rawY - e2.rawY).pow(2))).toInt()
    }

    /**
     * Returns false without querying when AppInfo.isUnrestricted(); otherwise true only when more
     * than one activity resolves the com.ss.aris.start action.
     */
    private fun queryMultipleStartApps(): Boolean{
        if(AppInfo.isUnrestricted()) return false
        val intent = Intent("com.ss.aris.start")
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        val packageNames = that.packageManager.queryIntentActivities(intent, 0)
        return packageNames.size > 1
    }

    fun isMultipleStartApps(): Boolean{
        return multipleStartApps
    }

    /**
     * Finds the drawer views, hooks the panel's slide callbacks and fills the app list; without a
     * sliding panel it returns before any of this, leaving every drawer field null.
     */
    override fun onSystemReady() {
        super.onSystemReady()

        slidingPanel = findViewById(R.id.slidingUpPanel)

        if(slidingPanel == null) return

        if(!AppInfo.isRatingDisabled()) configurations.isFirstTimeWith("rate_us")

        LayoutInflater.from(that)
        slidingPanel?.apply {
            o( object : SlidingUpPanelLayout.PanelSlideListener{
                override fun onPanelStateChanged(panel: View?, previousState: SlidingUpPanelLayout.PanelState?, newState: SlidingUpPanelLayout.PanelState?) {
                    // Only the collapsed and expanded states call a hook; every other panel state
                    // calls neither.
                    if(newState == SlidingUpPanelLayout.PanelState.COLLAPSED) onDrawerCollapsed()
                    else if(newState == SlidingUpPanelLayout.PanelState.EXPANDED) onDrawerOpened()
                }

                override fun onPanelSlide(panel: View?, slideOffset: Float) {

                    // Dims the drawer with black whose alpha follows the slide: offset 0.5 gives
                    // 100, a fully open panel 200, and the clamp keeps the value within 0 to 255
                    // for offsets outside 0..1.
                    val alpha = max(0, min(255, (slideOffset*200).toInt()))

                    try {
                        drawerView?.setBackgroundColor(ColorUtils.setAlphaComponent(Color.BLACK, alpha))
                    }catch (e: Exception) {
                        drawerView?.setBackgroundColor(Color.TRANSPARENT)
                    }
                }
            })
        }

        drawerView = findViewById(R.id.drawer)
        dragLayer = findViewById(R.id.drag_layer)
        dragLayerBackground = findViewById(R.id.drag_layer_background)
        dragIcon = findViewById(R.id.drag_icon)

        // Button wiring is skipped when there is no drawer view; when there is one, it must
        // contain drawer_info_layout, since the next line dereferences it with !!.
        if(drawerView != null) {
            infoLayout = drawerView!!.findViewById(R.id.drawer_info_layout)
            val menuAppGroup = infoLayout!!.findViewById<ViewGroup>(R.id.menu_app_group)
            drawerView!!.findViewById<View>(R.id.btn_themes).setOnClickListener {
                TerminalHelper.go(that, 2, 0x00100010)
            }

            drawerView!!.findViewById<View>(R.id.btn_wallpaper).setOnClickListener {
                // The chooser lets the user pick which app handles ACTION_SET_WALLPAPER.
                val intent = Intent(Intent.ACTION_SET_WALLPAPER)
                that.startActivity(Intent.createChooser(intent, "Select Wallpaper"))
            }

            drawerView!!.findViewById<View>(R.id.btn_setting).setOnClickListener {
                TerminalHelper.go(that, null, 1,  SettingsResolver().resolve(that, this, packageName),  0x00100010)
            }
        }

        // loadAppList returns at once when drawerView is null.
        loadAppList()
    }

    /**
     * Asks for a code twice; only matching entries pass the code to the application pipe's rename
     * and close the dialog, while a mismatch shows a toast and keeps the dialog open for retyping.
     * If the base pipe is not an ApplicationPipe, matching codes just close the dialog.
     */
    private fun showHideAppDialog(pipe: Pipe) {
        val dialog = Dialog(that, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_hide_app)
        dialog.show()

        dialog.findViewById<View>(R.id.btn_ok).setOnClickListener {
            val pwd = dialog.findViewById<TextInputEditText>(R.id.input_pwd).text.toString()
            if(pwd == dialog.findViewById<TextInputEditText>(R.id.input_pwd2).text.toString()){
                (pipe.basePipe as? ApplicationPipe)?.apply { rename(pipe, pwd); Toast.makeText(that, R.string.hide_code_set, Toast.LENGTH_LONG).show() }
                dialog.dismiss()
            }else {
                Toast.makeText(that, R.string.hide_code_not_match, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The cast throws if base pipe 2 is not an ApplicationPipe. sortBy is stable, so apps sharing
     * a letter keep the order the pipe returned them in, and "*" sorts before "A" because its
     * character code is lower.
     */
    private fun getSortedApps(): List<Pipe> {
        val applicationPipeManager = pipeManager.getBasePipeById(2)
        val list = (applicationPipeManager as ApplicationPipe).all
        list.sortBy { getIndexLetter(it) }
        return list
    }

    /**
     * Event-bus handler that drops the hidden app's row from the drawer list.
     */
    @Subscribe
    fun onAppHidden(e: AppHiddenEvent){
        adapter.remove(e.pipe)
    }

    @Subscribe
    @SuppressLint("Range")
    fun onAppInstallChange(e: AppInstallChangeEvent){
        val flag = e.flag
        val app: Pipe = e.app
        if(flag == 2){
            // insert before the first item of the nearest following letter that has apps, so the
            // app ends its own letter's group
            var letter = getIndexLetter(app)
            var i = -1
            // Each pass steps one letter on ("*" is followed by "A"), so the loop always ends; past
            // "Z" the app goes last. For example, with letterIndex["D"] = 12 and letterIndex["E"]
            // = 15, a new "Drive" is inserted at 15.
            while(i < 0) {
                // Next letter by character arithmetic: 'D' + 1 is 'E', and the marker "*" jumps
                // straight to 'A'.
                val next = if (letter == "*") 'A' else letter[0] + 1
                if (next > 'Z') {
                    // No later letter has apps, so the app is appended at the end.
                    i = adapter.data.size
                } else {
                    letter = "" + next
                    i = letterIndex[letter] ?: -1
                }
            }
            // the letters from there on start one item later; a letter new to the list starts here
            letterIndex.replaceAll { _, index -> if (index >= i) index + 1 else index }
            letterIndex.putIfAbsent(getIndexLetter(app), i)
            adapter.addData(i, app)
        } else {
            adapter.remove(app)
        }
    }

    /**
     * The one adapter shared by the recycler, both menus and the event handlers; letterIndex
     * positions refer to its data list.
     */
    private val adapter: BaseQuickAdapter<Pipe, BaseViewHolder> = Adapter()

    private inner class Adapter: BaseQuickAdapter<Pipe, BaseViewHolder>(R.layout.item_drawer){

        // Sets the label at once and loads the icon on the executor, posting the drawable back
        // through the UI handler because views may only change on the main thread. A cached
        // drawable is reused; otherwise defaultIconDrawable is read and stored under the pipe's
        // executable. execute can throw RejectedExecutionException, and the empty catch then
        // leaves the row without an icon.
        override fun convert(helper: BaseViewHolder, item: Pipe) {
            helper.setText(R.id.drawer_label, item.displayName)
            try {
                executor.execute {
                    val drawable = iconCache[item.executable] ?: item.defaultIconDrawable.apply {
                        iconCache[item.executable] = this
                    }

                    uiHandler().post {helper.setImageDrawable(R.id.drawer_icon, drawable)}
                }
            }catch (e: Exception){}
        }
    }

    /**
     * Hides the progress bar, then fills the recycler and builds the side bar from the same sorted
     * list, so letterIndex positions match adapter positions.
     */
    private fun loadAppList() {
        if(drawerView == null) return

        drawerView!!.findViewById<View>(R.id.progressBar).visibility = View.GONE

        val list = getSortedApps()

        appRecycler = drawerView!!.findViewById(R.id.app_drawer)

        setupRecycler(appRecycler!!, list)

        setupQuickSideBar(appRecycler!!, list)

    }

    @SuppressLint("ClickableViewAccessibility", "RestrictedApi")
    private fun showHiddenAppMenu(pipe: Pipe, anchor: View): MenuPopupHelper {
        return MenuBuilder(that).let {
            MenuInflater(that).inflate(R.menu.menu_app_popup2, it)

            val helper = MenuPopupHelper(that, it, anchor)
            helper.setGravity(Gravity.TOP or Gravity.END)
            helper.setForceShowIcon(true)
            it.setCallback(object : MenuBuilder.Callback{
                override fun onMenuModeChange(menu: MenuBuilder) {

                }

                override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                    when(item.itemId){
                        R.id.uninstall -> {
                            AppManager.uninstall(that, pipe.executable)
                        }

                        R.id.info -> {
                            AppManager.info(that, pipe.executable)
                        }

                        R.id.hide -> {
                            showHideAppDialog(pipe)
                        }
                    }
                    // Returning true treats every selected item as handled, including ids not
                    // listed above.
                    return true
                }
            })
            helper.show()
            helper
        }
    }

    @SuppressLint("ClickableViewAccessibility", "RestrictedApi")
    private fun showAppMenu(position: Int, anchor: View, ev: MotionEvent): MenuPopupHelper{
        return MenuBuilder(that).let {
            MenuInflater(that).inflate(R.menu.menu_app_popup, it)

            val helper = MenuPopupHelper(that, it, anchor)
            helper.setForceShowIcon(true)
            it.setCallback(object : MenuBuilder.Callback{
                override fun onMenuModeChange(menu: MenuBuilder) {

                }

                override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {

                    val pipe = adapter.data[position]

                    when(item.itemId){

                        R.id.add -> {
                            // addAppToFolder runs first and short-circuits the rest; the panel is
                            // hidden only when adding succeeded, this is a dock launcher, and
                            // either this is the first use of add_app_to_folder or the app is
                            // unrestricted.
                            if(addAppToFolder(pipe)
                                && (configurations.isFirstTimeUsing("add_app_to_folder") || AppInfo.isUnrestricted() )) {
                                if(this@BaseAppDrawerLauncher is BaseDockLauncher) {
                                    slidingPanel?.A(SlidingUpPanelLayout.PanelState.HIDDEN)
                                }
                            }

                        }
                        R.id.uninstall -> {
                            AppManager.uninstall(that, pipe.executable)
                        }

                        R.id.info -> {
                            AppManager.info(that, pipe.executable)
                        }
                    }
                    return true
                }
            })
            helper.show()
            slidingPanel?.y()
            helper
        }
    }

    /**
     * A short tap runs the row's pipe; a long press starts a drag or shows the app menu, depending
     * on whether a drag layer exists.
     */
    private fun setupRecycler(recycler: RecyclerView, list: List<Pipe>) {
        adapter.setNewData(list)
        recycler.adapter = adapter
        recycler.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycler.addOnItemTouchListener(object : OnItemClickListener() {

            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>,
                                         view: View, position: Int, ev: MotionEvent) {

                if(dragLayer != null) {
                    // The listener's own adapter parameter shadows the field, so the qualified
                    // this selects the drawer adapter.
                    val pipe = this@BaseAppDrawerLauncher.adapter.data[position]
                    startDragPipe(pipe, ev)
                } else showAppMenu(position, view, ev)
            }

            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

                val pipe = this@BaseAppDrawerLauncher.adapter.getItem(position)
                pipe?.startExecution()
            }

        })
    }

    /**
     * Takes the searchable name, or the display name when that is empty, and maps its uppercased
     * first character to a letter A to Z or to "*": "maps" gives "M", while "7zip", an accented
     * initial or an empty name gives "*".
     */
    private fun getIndexLetter(pipe: Pipe): String{

        val str = pipe.searchableName.toString().let {
            if(it.isEmpty()) pipe.displayName
            else it
        }

        if(str.isEmpty()) return "*"

        val letter = "" + str[0]
        return letter.uppercase().let {
            // A string range check: the result is kept only when it falls between "A" and "Z" in
            // string order.
            if(it in "A".."Z"){
                it
            }else {
                "*"
            }
        }
    }

    /**
     * Walks the sorted list once and records the first position of each new letter, so letters
     * come out in side-bar order; two symbol apps, three A apps and then C apps give "*", "A", "C"
     * at positions 0, 2 and 5.
     */
    private fun setupQuickSideBar(recycler: RecyclerView, list: List<Pipe>) {
        val quickSideBarView = drawerView!!.findViewById<QuickSideBarView>(R.id.quickSideBarView)
        val quickSideBarTipsView = drawerView!!.findViewById<QuickSideBarTipsView>(R.id.quickSideBarTipsView)

        val letters = ArrayList<String>()

        list.forEachIndexed { index, pipe ->
            val letter = getIndexLetter(pipe)
            // Only the first app of each letter is recorded, both in letters and in letterIndex.
            if(!letterIndex.containsKey(letter)){
                letters.add(letter)
                letterIndex[letter] = index
            }
        }

        quickSideBarView.setLetters(letters)

        quickSideBarView.setOnQuickSideBarTouchListener(object : com.bigkoo.quicksidebar.d.a {
            override fun a(touching: Boolean) {
                // The tips view is shown only while the side bar is being touched.
                quickSideBarTipsView.visibility = if(touching) View.VISIBLE else View.INVISIBLE
            }

            override fun b(letter: String, position: Int, y: Float) {
                quickSideBarTipsView.b(letter, position, y)
                // Letters with no apps are ignored; offset 0 puts the first app of the letter at
                // the top of the list.
                if(letterIndex.containsKey(letter)) {
                    val index = letterIndex[letter] ?: 0
                    (recycler.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys any ad still held in drawerAd.
        drawerAd?.destroy()
    }

    override fun onInitCreate() {
        super.onInitCreate()
        // Sets the drag threshold to 16dp in pixels and runs the start-app query once, so later
        // checks read the stored flag.
        dragThreshold = DisplayUtil.dip2px(that, 16f).toInt()
        multipleStartApps = queryMultipleStartApps()
    }

    /**
     * After a return from home settings, checks the default home once: a result of 1 tracks
     * success and calls the callback with true, anything else shows the guide dialog, whose retry
     * button arms another round.
     */
    override fun onResume() {
        super.onResume()
        if(awaitingHomeResult) {
            awaitingHomeResult = false
            val result = HomeSettings(that).checkDefaultHome()
            log("settingHomeApp: $result")
            if(result == 1) {
                trackEvent(homeSettingKey,"succeed")
                homeCallback(true)
            }else showSetHomeDialog()
            homeSettingResumes++
        }
    }

    /**
     * The cast requires the host to implement IDialog. The retry button reopens home settings
     * without the hint screen and sets awaitingHomeResult so the next onResume checks again;
     * declining or cancelling reports false.
     */
    private fun showSetHomeDialog() {
        (that as IDialog).createDialog().apply {
            setContentView(R.layout.dialog_set_default_home_guide)
            show()
            findViewById<TextView>(R.id.message1).text = Html.fromHtml(that.getString(R.string.default_home_app_message1, that.getString(R.string.app_name)))
            findViewById<TextView>(R.id.message2).text = Html.fromHtml(that.getString(R.string.default_home_app_message2, that.getString(R.string.app_name)))
            findViewById<View>(R.id.btn_positive).setOnClickListener {
                trackEvent(homeSettingKey, "try2")
                launchHomeSettings(false)
                awaitingHomeResult = true
                dismiss()
            }
            findViewById<View>(R.id.btn_negative).setOnClickListener {
                homeCallback(false)
                dismiss()
            }
            setOnCancelListener {
                homeCallback(false)
            }
        }
    }

    /**
     * Counts an analytics event named T6_<key>_<value>; key "banner" with value "show" gives
     * T6_banner_show.
     */
    fun trackEvent(key: String, value: String){
        Analytics.count(that, "T6_${key}_$value")
    }

    /**
     * Back first hides the tips, then closes an expanded drawer, and only then falls through to
     * the parent; returning true consumes the key.
     */
    override fun onBackKeyPressed(): Boolean {
        if(tipsShowing) {
            hideTips()
            return true
        }
        if(slidingPanel?.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel?.A(SlidingUpPanelLayout.PanelState.HIDDEN)
            return true
        }
        return super.onBackKeyPressed()
    }

    /**
     * Needs infoLayout, which exists only when onSystemReady found a drawer view.
     */
    private fun hideTips(){
        tipsShowing = false
        infoLayout!!.visibility = View.GONE
    }

    /**
     * Opens the store listing for this app's own package name.
     */
    private fun openStoreListing() {
        WebsiteUtil.start(that, "https://play.google.com/store/apps/details?id=${that.packageName}")
    }

    /**
     * Both buttons call updateCampaignLastDisplayTime with 100 on this banner's key: the positive
     * button only once goSetDefaultHomeApp reports back, whatever the outcome, and the negative
     * button at once, also emptying and hiding the group.
     */
    private fun showSetHomeBanner(group: ViewGroup){
        bannerType = setHomeBannerType
        val banner = LayoutInflater.from(that).inflate(R.layout.drawer_banner_set_home, group, false)

        val bannerKey = RemoteConfigManager.bannerDisplayKey() + bannerType

        banner.findViewById<View>(R.id.btn_positive).setOnClickListener{
            goSetDefaultHomeApp("banner"){
                configurations.updateCampaignLastDisplayTime(bannerKey, 100)
            }
        }
        banner.findViewById<View>(R.id.btn_negative).setOnClickListener{
            group.removeAllViews()
            group.visibility = View.GONE
            configurations.updateCampaignLastDisplayTime(bannerKey, 100)
        }
        group.removeAllViews()
        group.addView(banner)
    }

    /**
     * Hands the group to the host's displayCampaign when it implements ICampaignBridge, with
     * callbacks that show the group on one outcome and hide it on the other two; without the
     * bridge the group is hidden.
     */
    private fun  showCampaign(group: ViewGroup){
        if(that is ICampaignBridge) {
            (that as ICampaignBridge).displayCampaign(
                    group,
                    RemoteConfigManager.drawerCampaign(),
                    "drawer",
                    3,
                    { group.visibility = View.VISIBLE },
                    { group.visibility = View.GONE },
                    { group.visibility = View.GONE }
            )
        }else group.visibility = View.GONE
    }

    /**
     * A banner may show while the remote limit for its key exceeds the local display count: a
     * limit of 3 with 2 displays gives true, with 3 gives false.
     */
    private fun isBannerAvailable(type: Int): Boolean{
        val key = RemoteConfigManager.bannerDisplayKey() + type
        val display = remoteConfig().getInt(key)
        val displayed = configurations.getCampaignDisplayTimes(key)
        log("isBannerAvailable: $type, $display, $displayed")
        return display > displayed
    }

    /**
     * Picks at most one banner in priority order: set-as-home when this app is not the default
     * home and that banner has displays left, then the rate prompt unless rating is disabled, then
     * a campaign for non-premium users.
     */
    private fun updateBanner(){
        val drawer = drawerView ?: return
        val group = drawer.findViewById<ViewGroup>(R.id.drawer_banner)
        group.visibility = View.VISIBLE
        // No banner until a branch below shows one, so a banner from an earlier open is dropped.
        bannerType = -1
        group.removeAllViews()

        if(!isDefaultHome() && isBannerAvailable(setHomeBannerType)){
            showSetHomeBanner(group)
            return
        }else if(!AppInfo.isRatingDisabled() && isBannerAvailable(bannerRateUs)){
            showRateBanner(group)
            return
        }else if(!isPremium()) {
            // Only this branch reaches the log below; the two earlier branches set bannerType
            // themselves and return.
            bannerType = bannerCampaign
            group.removeAllViews()
            showCampaign(group)
        }

        log("isBannerAvailable, banner = $bannerType")
    }

    /**
     * The positive button opens the store listing, the negative one an email draft; both clear the
     * group and call updateCampaignLastDisplayTime with 100 on the key built from bannerType at
     * click time.
     */
    private fun showRateBanner(group: ViewGroup){
        bannerType = bannerRateUs
        val banner = LayoutInflater.from(that).inflate(R.layout.drawer_banner_rate_us, group, false)
        banner.findViewById<View>(R.id.btn_positive).setOnClickListener{
            Analytics.track(that, "RateUs", "perfect")
            openStoreListing()
            group.removeAllViews()
            val bannerKey = RemoteConfigManager.bannerDisplayKey() + bannerType
            log("banner update: $bannerType")
            configurations.updateCampaignLastDisplayTime(bannerKey, 100)
        }
        banner.findViewById<View>(R.id.btn_negative).setOnClickListener{
            Analytics.track(that, "RateUs", "bad")
            WebsiteUtil.sendEmail(that, "feedback@mail.example", "Aris feedback(${that.packageName})", "")
            group.removeAllViews()
            val bannerKey = RemoteConfigManager.bannerDisplayKey() + bannerType
            configurations.updateCampaignLastDisplayTime(bannerKey, 100)
        }
        group.removeAllViews()
        group.addView(banner)
    }

    /**
     * Refreshes the banner first, because the bannerType it sets decides which event is tracked,
     * which display time is updated and whether an ad is loaded at the end.
     */
    open fun onDrawerOpened(){
        Analytics.track(that, "drawer", "show")

        updateBanner()

        if(bannerType != -1){
            // Type 0 logs as "banner" and type 1 as "RateUs"; the campaign type maps to an empty
            // name, giving T6__show.
            val which = if(bannerType == bannerRateUs) "RateUs" else if(bannerType == setHomeBannerType) "banner" else ""
            trackEvent(which, "show")

            val bannerKey = RemoteConfigManager.bannerDisplayKey() + bannerType
            log("banner update: $bannerType")
            configurations.updateCampaignLastDisplayTime(bannerKey)
        }

        // Runs only when no other start apps exist and configurations report the first use of
        // long_tap_to_add; it targets the icon in the first visible row and does nothing when the
        // list has no children yet.
        if(!multipleStartApps && configurations.isFirstTimeUsing("long_tap_to_add")) {
            val itemView = appRecycler!!.getChildAt(0)?.findViewById<View>(R.id.drawer_icon)

            if(itemView != null) {
                val cRadius = itemView.width.toFloat()

                // This showcase view is to emphasize the long click action on the icon and provide documentation to user
                val target = d.l.a.k.b.b_2(that).apply {
                    e(itemView)
                    f(d.l.a.j.a(cRadius))
                    k(getString(R.string.tutorial_long_tap_title))
                    j(Html.fromHtml(getString(R.string.tutorial_long_tap_content)))
                }.g()

                val showcaseView = d.l.a.h_2.w(that)
                showcaseView.q(R.color.background)
                showcaseView.o(200L)
                showcaseView.m(DecelerateInterpolator(2f))
                showcaseView.r(target)
                showcaseView.n(true)
                showcaseView.t()
            }
        }

        // Only the campaign banner is followed by an ad, which renders into the same banner group.
        if(bannerType == bannerCampaign) loadDrawerAd()
    }

    /**
     * Premium users get no ad. A held ad is rendered again at once and a fresh request still
     * follows; the new ad shows only if the panel is expanded when it arrives, otherwise it is
     * kept in drawerAd for the next open.
     */
    private fun loadDrawerAd() {

        if(isPremium()) return

        if(drawerAd != null) {
            logEvent("redisplay")
            renderDrawerAd(drawerAd!!)
        }

        logEvent("trigger")

        logAd("loadDrawerAd")

        val top = FeedAdProvider.top()

        val network = AdPlacements.getAdUnitId(that, adPlacementId)

        // The expanded check runs when the ad arrives, not when it was requested.
        loadAd(top, adPlacementId, network, {
            if(slidingPanel?.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                logEvent("display")

                renderDrawerAd(it)

            }else {
                drawerAd = it
                logEvent("collapsed")
                logAd("not expanded")
            }

        },{
            logAd("onFeedAdFailed")
        })

    }

    private fun logEvent(str: String) {
        Analytics.track(this, "Mo3D", str)
    }

    /**
     * Records a display, renders the ad with the style number from remote config, and replaces
     * whatever banner the group held; it needs drawerView, so it cannot run before onSystemReady
     * finds it.
     */
    private fun renderDrawerAd(ad: FeedAd){
        adStats().onDisplay(adPlacementId)

        val group = drawerView!!.findViewById<ViewGroup>(R.id.drawer_banner)

        val bannerView = ad.render(that, group, remoteConfig().getInt(RemoteConfigManager.drawerAdStyle())) { }

        group.removeAllViews()
        group.addView(bannerView)
        group.visibility = View.VISIBLE
    }

    /**
     * Waits for the ad SDK by posting itself again every second with the same arguments until the
     * SDK reports initiated. It then refuses to start while another load runs, clears drawerAd,
     * counts the request and attaches a listener that clears adLoading and calls then or fail.
     */
    private fun loadAd(ad: FeedAd?, adId: Int, network: String, then: (FeedAd) -> Unit, fail: () -> Unit) {

        if(!AdSdk.getInstance().isInitiated) {
            logAd("mopub not initiated yet")
            uiHandler().postDelayed({ loadAd(ad, adId, network, then, fail) }, 1000)
            return
        }

        if(adLoading) {
            logAd("ad is being loaded")
            return
        }

        logAd("loadDrawerAd $adId")

        adLoading = true

        // Clearing here drops an ad that loadDrawerAd has just rendered again, so only the new
        // request can refill drawerAd.
        drawerAd = null
        adStats().onRequest(adId)

        // With no provider ad nothing is requested and adLoading is cleared again.
        if(ad != null) {
            logAd("init: $network")
            ad.init(that, network)

            ad.setListener(object : FeedAd.Listener {
                override fun onAdClicked(type: FeedAd?) {
                }

                override fun onAdDisplay(type: FeedAd?) {
                }

                override fun onAdFail(type: FeedAd?) {
                }

                override fun onAdClose(type: FeedAd?) {
                    logAd("onAdClose")
                }

                override fun onAdLoaded(type: FeedAd?) {
                    logAd("onAdLoaded")

                    adLoading = false
                    // A null ad clears the flag but calls neither then nor fail.
                    type?.also { then(it) }
                }

                // The no-argument onAdFail clears adLoading and calls fail; the overload that
                // takes an ad has an empty body.
                override fun onAdFail() {
                    logAd("onAdFail")

                    adLoading = false

                    fail()
                }
            })

            logEvent("load")
            ad.loadAd()
        }else {

            logAd("null")
            adLoading = false
        }

    }

    private fun logAd(str: String) {
        Logger.d("AppDrawerAd", str)
    }

    /**
     * Hook called when the panel settles collapsed; empty here.
     */
    open fun onDrawerCollapsed() {
    }

    /**
     * Called once when a drag passes the threshold, with the original long-press event, so the
     * icon first jumps back to the press point.
     */
    open fun hideDragBackground(ev: MotionEvent){
        dragLayerBackground?.visibility = View.GONE
        moveDragIcon(ev)
    }

    /**
     * Hides the drag layer and puts back a touch listener that returns false so the list scrolls
     * again; an override that skips super leaves the list consuming every touch.
     */
    open fun onPipeDropped(pipe: Pipe, ev: MotionEvent) {
        dragLayer!!.visibility = View.GONE
        appRecycler!!.setOnTouchListener { v, event -> false }
    }

    /**
     * Places the icon through its RelativeLayout margins, 1.5 icon sizes up and left of the
     * finger: a 100 px icon at raw x 500 gets a left margin of 350.
     */
    open fun moveDragIcon(ev: MotionEvent) {
        val dragIconParams = dragIcon!!.layoutParams as RelativeLayout.LayoutParams
        dragIconParams.leftMargin = (ev.rawX.toInt() - dragIcon!!.width * 1.5f).toInt()
        dragIconParams.topMargin = (ev.rawY.toInt() - dragIcon!!.height * 1.5f).toInt()
        dragIcon!!.layoutParams = dragIconParams
    }

    @SuppressLint("ClickableViewAccessibility", "RestrictedApi")
    private fun startDragPipe(pipe: Pipe, ev: MotionEvent) {
        if(slidingPanel!!.A(SlidingUpPanelLayout.PanelState.HIDDEN)){
            moveDragIcon(ev)
            dragLayer!!.visibility = View.VISIBLE
            dragLayerBackground!!.visibility = View.VISIBLE

            val helper = showHiddenAppMenu(pipe, dragIcon!!)

            dragIcon!!.setImageDrawable(pipe.iconDrawable)

            var dragging = false
            // Returning true consumes every touch on the list until a drop (onPipeDropped) or a
            // release without a drag puts back a listener that returns false.
            appRecycler!!.setOnTouchListener { v, event ->
                when(event.action) {
                    MotionEvent.ACTION_MOVE -> {
                        // Measured from the long-press event, not the previous move, so jitter
                        // that stays within the threshold never starts a drag.
                        val dist = distanceBetween(ev, event)

                        log("touch: $dist")

                        moveDragIcon(event)

                        // The dragging flag makes hiding the background and dismissing the menu
                        // happen once per drag.
                        if(!dragging && dist > dragThreshold) {
                            dragging = true

                            hideDragBackground(ev)
                            helper.dismiss()
                        }
                    }

                    MotionEvent.ACTION_UP -> {
                        if(dragging){
                            log("release icon 1")

                            this@BaseAppDrawerLauncher.onPipeDropped(pipe, event)

                            slidingPanel!!.y()
                        }else {
                            // A release without a drag keeps the menu open; the drag layer is
                            // hidden only when that menu is later dismissed.
                            helper.setOnDismissListener { dragLayer!!.visibility = View.GONE }
                            appRecycler!!.setOnTouchListener { v, event -> false }
                        }
                    }
                }

                true
            }
        }
    }

    override fun expandDrawer() {
        slidingPanel?.A(SlidingUpPanelLayout.PanelState.EXPANDED)
    }

    /**
     * Resolves the home intent to the activity the system would pick by default; when another app
     * or no default is set, the resolved package differs from this one and the result is false.
     */
    fun isDefaultHome(): Boolean {
        val packageManager = that.packageManager

        val homeIntent = Intent(Intent.ACTION_MAIN)
        homeIntent.addCategory(Intent.CATEGORY_HOME)

        val resolveInfo = packageManager.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY)
        val currentHomePackage = resolveInfo?.activityInfo?.packageName ?: ""
        Logger.d("HOME_INTENT_PKG", currentHomePackage)
        return that.packageName == currentHomePackage
    }

    private var homeSettingResumes: Int = 0

    /**
     * Returns the code from openHomeSettings; for -1 it also starts SetHomeHintActivity a second
     * later, passing whether the hint is enabled.
     */
    private fun launchHomeSettings(homeHintEnabled: Boolean): Int {
        val goSetting = HomeSettings(that).openHomeSettings().also { log("launchHomeSettings: $it") }
        if(goSetting == -1) uiHandler().postDelayed({ SetHomeHintActivity.STARTER.start(that, homeHintEnabled) }, 1000)
        return goSetting
    }

    /**
     * Stores the key and callback and marks a pending result before leaving for settings, so the
     * following onResume can report the outcome; the click event records the launch code, for
     * example T6_setH2_banner_click_-1.
     */
    override fun goSetDefaultHomeApp(key: String, then: (Boolean) -> Unit) {
        homeSettingKey = "setH2_$key"
        awaitingHomeResult = true
        homeCallback = then
        val result = launchHomeSettings(true)

        trackEvent(homeSettingKey, "click_$result")
    }
}
