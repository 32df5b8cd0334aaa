/*
 * An abstract launcher screen that adds a dock to the app-drawer launcher. The dock has app-drawer
 * and keyboard buttons, and pipes dragged onto it are saved as aliases. It also shows a popup
 * preview when a new theme arrives. onContentViewSet finds the views and stores them in nullable
 * fields, and every other method reads them through getters that throw until they are set. During
 * a drag, moveDragIcon measures and caches the dock bounds, and onPipeDropped tests the release
 * point against them. homeMode gates showing and hiding the input method. Dock pipes load in
 * onSystemReady and are retried through dockHandler until onDestroy.
 */
package com.ss.arison.a3is

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.remoteconfig.RemoteConfigManager

import com.chad.library.adapter.base.util.DisplayUtil
import com.talsavia.piping.keyboard.KeyboardIOHelper
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.impl.ScriptConvertor
import com.ss.arison.BaseAppDrawerLauncher
import com.ss.arison.R
import com.ss.arison.events.DockEnableChangeEvent
import com.ss.arison.events.NewThemesEvent
import com.ss.arison.events.TerminalFontChangeEvent
import com.ss.arison.result.horizontal.ResultViewChangedEvent
import com.ss.berris.DockHost
import com.ss.common.WrapImageLoader

import icon.pack.event.IconPackAppliedEvent

import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.pipes.impl.manage.AddPipe
import indi.shinado.piping.pipes.impl.manage.AliasPipe
import indi.shinado.piping.pipes.impl.manage.OnAppAddEvent
import indi.shinado.piping.pipes.impl.manage.OnAppRemoveEvent
import indi.shinado.piping.pipes.impl.manage.ScriptEntity

import org.greenrobot.eventbus.Subscribe

abstract class BaseDockLauncher : BaseAppDrawerLauncher(), DockHost {

    /**
     * Set in onContentViewSet or through the setters below. It is read only through the matching
     * getter, which throws NullPointerException while the field is still null.
     */
    private var btnAppDrawer: View? = null
    private var btnKeyboard: View? = null
    private var keyboardView: View? = null
    private var dropHereView: TextView? = null

    private var bpView: View? = null

    /**
     * In this class it is only ever assigned false. doCreate passes it to applyInitialState.
     */
    private var docked = false

    // Cache dock bounds to avoid getting it every time.
    private var dockBounds: Rect? = null
    /**
     * The default of 24 is in raw pixels, and onInitCreate replaces it with dip2px of 24. It is
     * subtracted from the touch's raw Y before every dock bounds test.
     */
    private var dockTopOffset = 24

    private var dockList: RecyclerView? = null

    /**
     * Read from a boolean resource in onInitCreate. When true, onContentViewSet hides the keyboard
     * view whatever the mode.
     */
    private var landscape = false

    /** Posts the dock's retries, so that onDestroy can drop the one still waiting. */
    private val dockHandler = Handler()

    /**
     * Set when the input method hides and the keyboard button appears. The next onInputMethodShown
     * clears it, hides the button and restores the configured result display.
     */
    private var pendingKeyboardShow = false

    /**
     * While true, showInputMethod and hideInputMethod do nothing and return false, and
     * onInputMethodReady only hides the status bar. isHome returns its negation.
     */
    private var homeMode = true
    /**
     * Lets only the first switchToTerminal take the delayed hide-then-show path.
     */
    private var firstSwitch = true

    /**
     * When false, onInputMethodHidden and onInputMethodShown skip toggling the keyboard button and
     * the result display.
     */
    open fun supportsInputSwitch() = true

    // ---- init ----

    override fun onInitCreate() {
        super.onInitCreate()
        dockTopOffset = DisplayUtil.dip2px(that, 24f).toInt()

        landscape = that.resources.getBoolean(R.bool.landscape)
    }

    /**
     * When this returns true, onSystemReady loads the dock pipes straight away.
     */
    open fun shouldSkipAnimation() : Boolean{
        return !isShouldAnimate
    }

    /**
     * Calls the superclass goodToGo directly, bypassing this class's override. A subclass whose
     * deferGoodToGo returns true can call this later to finish.
     */
    open fun goodToGoSkipAnimation(){
        super.goodToGo()
    }

    /**
     * Holds a lookup saved when the arrival target was not yet shown, with the theme URL to load
     * then. The default returns null, so nothing is previewed.
     */
    private var viewProvider: () -> View? = { null }
    /**
     * Saved together with viewProvider and read only by checkNewThemesOnStart when no new theme is
     * reported.
     */
    private var pendingThemeUrl = ""

    /**
     * Returns at once for a null URL or when isHome is false. If the result view item with alias
     * id 19 exists, the preview shows now. Otherwise the lookup and URL are saved for the next
     * start check.
     */
    open fun showArrivalPreview(themeUrl: String?) {
        if (themeUrl == null || !isHome()) return
        val target = resultView.findViewByAliasId(19)
        if (target != null) {
            log("arrival: target is not null")
            showThemePreview(themeUrl, target)
        } else {
            log("arrival: target is null")
            viewProvider = { resultView.findViewByAliasId(19) }
            pendingThemeUrl = themeUrl
        }
    }

    override fun onLauncherStarted() {
        super.onLauncherStarted()
        // The check runs on the UI handler 500ms after the launcher starts.
        uiHandler().postDelayed({ checkNewThemesOnStart() }, 500)
    }

    private fun checkNewThemesOnStart() {
        // An empty string means no new theme is reported.
        val themeUrl = configurations.hasNewThemes()
        if (themeUrl.isNotEmpty()) {
            log("arrival: has new theme on start")
            showArrivalPreview(themeUrl)
        }else {
            log("arrival: displayThemeArrivalLater()")
            // themeUrl is empty here. This uses the view lookup and the URL saved by an earlier
            // arrival that found no target.
            viewProvider()?.let { showThemePreview(pendingThemeUrl, it) }
        }
    }

    @Subscribe
    fun hasNewThemes(event: NewThemesEvent) {
        showArrivalPreview(event.url)
    }

    /**
     * Loads the image asynchronously. On success it inflates the popup into
     * theme_preview_container, replacing any earlier popup, and positions its action bar above the
     * target. A null bitmap or a failed load leaves the container as it was.
     */
    private fun showThemePreview(url: String, target: View) {
        log("arrival: loading: $url")
        WrapImageLoader.getInstance().loadImage(url, object: WrapImageLoader.OnImageLoadCallback{
            override fun onImageLoaded(bitmap: Bitmap?) {
                bitmap ?: return
                val container = findViewById<View>(R.id.theme_preview_container) as ViewGroup
                container.removeAllViews()
                val view = LayoutInflater.from(that).inflate(R.layout.layout_popup_new_themes, container, false)
                val image = view.findViewById<ImageView>(R.id.theme_preview)
                image.setImageBitmap(bitmap)

                val actionBar = view.findViewById<View>(R.id.dialog_bar)
                val params = actionBar.layoutParams as ViewGroup.MarginLayoutParams
                val location = intArrayOf(0, 0)
                // Screen coordinates of the target's top-left corner, used for both margins below.
                target.getLocationOnScreen(location)
                container.addView(view)

                val width = DisplayUtil.dip2px(that, 80f).toInt()
                // Keeps the bitmap's aspect ratio at the 80dp width in integer maths. For example,
                // a 400x800 bitmap at a 240px width gives 800*240/400 = 480.
                val height = bitmap.height * width / bitmap.width
                // Centres the bar on the target. For a target at x=500 that is 100 wide and a
                // 240px bar: 500 - (240-100)/2 = 430.
                params.leftMargin = location[0] - (width - target.width) / 2
                // The top margin is the target's top minus the computed image height minus 8dp, so
                // the bar sits above the target.
                params.topMargin = location[1] - height - DisplayUtil.dip2px(that, 8f).toInt()
                actionBar.layoutParams = params
                // A tap removes the popup and opens the themes screen. The saved new-theme URL is
                // cleared only when the remote config flag is true.
                view.setOnClickListener {
                    container.removeAllViews()
                    (that as IConfigBridge).displayThemes("btn_terminal")

                    if (remoteConfig().getBoolean(RemoteConfigManager.newThemesKey())) {
                        configurations.setHasNewThemes("")
                    }

                }
            }

            override fun onFailed() {

            }

        })
    }

    /**
     * Like every getter below, this throws NullPointerException until its field is set, so callers
     * must run after onContentViewSet or the matching setter.
     */
    fun getBpView(): View {
        if (bpView == null) throw NullPointerException()
        return bpView!!
    }

    fun getBtnAppDrawer(): View {
        if (btnAppDrawer == null) throw NullPointerException()
        return btnAppDrawer!!
    }

    fun getBtnKeyboard(): View {
        if (btnKeyboard == null) throw NullPointerException()
        return btnKeyboard!!
    }

    fun getDropHereView(): TextView {
        if (dropHereView == null) throw NullPointerException()
        return dropHereView!!
    }

    fun getKeyboardView(): View {
        if (keyboardView == null) throw NullPointerException()
        return keyboardView!!
    }

    fun getDockList(): RecyclerView {
        if (dockList == null) throw NullPointerException()
        return dockList!!
    }

    fun isDocked(): Boolean {
        return docked
    }

    /**
     * Leaves home mode first, because showInputMethod and hideInputMethod are no-ops while
     * homeMode is true.
     */
    override fun switchToTerminal() {
        homeMode = false
        getBpView().visibility = View.VISIBLE
        getKeyboardView().visibility = View.VISIBLE

        log("switchToTerminal, showInputMethod")

        // Clears firstSwitch so that only this first switch through a KeyboardIOHelper takes the
        // delayed path. Every later switch shows the input method at once.
        if (firstSwitch && mIOHelper is KeyboardIOHelper) {
            firstSwitch = false
            // Hide the keyboard first and show it again 150ms later
            hideInputMethod(false)
            uiHandler().postDelayed({
                showInputMethod(true)
                onInputMethodReady()
            }, 150)
        } else {
            showInputMethod(true)
            onInputMethodReady()
        }
    }
    override fun isHome(): Boolean {
        return !homeMode
    }
    /**
     * Applies the initial state before the superclass's doCreate runs.
     */
    override fun doCreate(): Boolean {
        applyInitialState(docked)
        return super.doCreate()
    }

    /**
     * With docked false, it leaves home mode and shows the results and keyboard views. It uses the
     * getters, so those views must already be set.
     */
    open fun applyInitialState(docked: Boolean) {
        if (!docked) {
            homeMode = false
            getBpView().visibility = View.VISIBLE
            getKeyboardView().visibility = View.VISIBLE
        }
    }
    // ---- goodToGo ----

    override fun goodToGo() {
        // Nothing here calls the superclass when a subclass defers. The subclass then has to call
        // goodToGoSkipAnimation itself.
        if (!deferGoodToGo()) {
            goodToGoSkipAnimation()
        }
    }

    open fun deferGoodToGo(): Boolean {
        return false
    }

    // SetUp/layout dependent methods

    override fun onContentViewSet() {
        super.onContentViewSet()

        // These fields must be set before updateIcons and the getters below run.
        dockList = findViewById<View>(R.id.selections) as RecyclerView
        dropHereView = findViewById<View>(R.id.drop_here_to_add_view) as TextView
        setBtnAppDrawer(findViewById(R.id.btn_app_drawer))
        setBtnKeyboard(findViewById(R.id.btn_keyboard))

        getBtnAppDrawer().setOnClickListener { view ->
            openAppDrawer(view)
        }

        getBtnKeyboard().setOnClickListener { view ->
            openKeyboard(view)
        }

        getBtnAppDrawer().findViewById<TextView>(R.id.label).apply {
            text = "Apps"
            typeface = this@BaseDockLauncher.getTypeface()
            setTextSize(configurations.getTextSize(getDefaultTextSize()))
        }

        getBtnKeyboard().findViewById<TextView>(R.id.label).apply {
            text = "Keyboard"
            setTextSize(configurations.getTextSize(getDefaultTextSize()))
            typeface = this@BaseDockLauncher.getTypeface()
        }

        // Hides or shows the button icons according to the configured result view style.
        updateIcons(configurations.getResultView())

        // Both flags are reset here, so the branch below that shows both views runs unless
        // landscape is true.
        docked = false
        homeMode = false

        DisplayUtil.dip2px(that, 4f)
        DisplayUtil.dip2px(that, 14f)

        setBp(findViewById<View>(R.id.bp_results))
        setKeyboard(findViewById(R.id.home_keyboard))

        // In landscape only the keyboard is hidden, and the results view keeps its current
        // visibility.
        if (landscape) {
            getKeyboardView().visibility = View.GONE
        } else if (homeMode) {
            getBpView().visibility = View.GONE
            getKeyboardView().visibility = View.GONE
        } else {
            getBpView().visibility = View.VISIBLE
            getKeyboardView().visibility = View.VISIBLE
        }

    }

    @Subscribe
    fun onTerminalFontChangeEvent(event: TerminalFontChangeEvent) {
        reloadIcons()
        // Typeface.createFromAsset throws if the font at the event's asset path cannot be built,
        // and the labels then keep their old typeface.
        val typeface = Typeface.createFromAsset(
            that.assets,
            event.path
        )
        applyTypeface(typeface)
    }

    fun reloadIcons() {}

    @Subscribe
    open fun onDockEnableChangeEvent(event: DockEnableChangeEvent) {
        event.isEnable
        throw NullPointerException()
    }

    /**
     * Only the two button labels change. Subclasses can override this to restyle more views.
     */
    open fun applyTypeface(typeface: Typeface) {
        getBtnAppDrawer().findViewById<TextView>(R.id.label).apply {
            this.typeface = typeface
        }

        getBtnKeyboard().findViewById<TextView>(R.id.label).apply {
            this.typeface = typeface
        }
    }

    override fun onSystemReady() {
        super.onSystemReady()
        // When animation is not skipped, this method does not load the dock pipes.
        if (shouldSkipAnimation()) {
            loadDockPipes()
        }
    }

    /**
     * These setters let subclasses supply their own views. Each getter returns whatever was last
     * set.
     */
    fun setBtnAppDrawer(view: View) {
        this.btnAppDrawer = view
    }

    fun setBtnKeyboard(view: View) {
        this.btnKeyboard = view
    }

    fun setDropHereView(view: TextView) {
        this.dropHereView = view
    }

    fun setKeyboard(keyboard: View) {
        this.keyboardView = keyboard
    }

    fun setBp(bp: View) {
        bpView = bp
    }

    fun setDockList(dockList: RecyclerView) {
        this.dockList = dockList
    }

    // ---- pipe handling ----

    override fun onPipeDropped(pipe: Pipe, ev: MotionEvent) {
        log("release icon: $dockBounds, ${ev.rawX}, ${ev.rawY}")
        dispatchRelease(pipe, ev)
        getDropHereView().visibility = View.GONE

        if (isOverDock(ev)) {
            log("add alias")
            saveAsAlias(pipe)
        }
    }

    /**
     * Returns false until moveDragIcon has cached the bounds, so a drop with no prior move is
     * never saved. Raw Y is shifted up by dockTopOffset: with an offset of 72, a touch at y=1000
     * is tested at 928.
     */
    private fun isOverDock(ev: MotionEvent): Boolean {
        val dockBounds = dockBounds ?: return false
        return dockBounds.contains(
            ev.rawX.toInt(),
            (ev.rawY - dockTopOffset).toInt()
        )
    }

    /**
     * Converts the pipe to a script and saves it under its display name through the base pipe with
     * id 27. The cast throws if that pipe is missing or of another type.
     */
    private fun saveAsAlias(pipe: Pipe) {
        val addPipe = pipeManager.getBasePipeById(27) as AddPipe
        val script = ScriptConvertor.getScript(pipe)
        val entity = ScriptEntity(script, pipe.getDisplayName())

        addPipe.save(entity, null)
    }

    /**
     * Called only with a non-empty list. The default does nothing.
     */
    open fun onDockPipesLoaded(pipes: ArrayList<Pipe>) {}

    open fun loadDockPipes() {
        // A missing base pipe with id 18 is treated as an empty list, which schedules a retry.
        val basePipe = pipeManager.getBasePipeById(18)
        val list = if (basePipe == null)
            ArrayList<Pipe>()
        else (basePipe as AliasPipe).all
        log("setup dock: ${list.size}")
        if (list.isEmpty()) {
            // An empty list is retried every second until aliases appear or the activity is
            // destroyed.
            dockHandler.postDelayed({ retryDockSetup() }, 1000)
        } else {
            onDockPipesLoaded(list)
        }
    }

    private fun retryDockSetup() {
        loadDockPipes()
    }

    override fun onDestroy() {
        super.onDestroy()
        // removeCallbacksAndMessages(null) clears every callback and message on this handler, not
        // only the retry.
        dockHandler.removeCallbacksAndMessages(null)
    }

    // ---- input/drag ----

    override fun showInputMethod(animated: Boolean): Boolean {
        // In home mode this returns false without reaching the superclass. hideInputMethod below
        // follows the same rule.
        if (!homeMode) {
            return super.showInputMethod(animated)
        }
        return false
    }

    override fun hideInputMethod(switchKeyboard: Boolean): Boolean {
        if (!homeMode) {
            return super.hideInputMethod(switchKeyboard)
        }
        return false
    }

    override fun moveDragIcon(ev: MotionEvent) {
        super.moveDragIcon(ev)
        // Measured once from the dock list's window position on the first move, then reused for
        // every later move and drop.
        if (dockBounds == null) {
            val position = intArrayOf(0, 0)
            getDockList().getLocationInWindow(position)

            dockBounds = Rect(
                position[0],
                position[1],
                (position[0] + getDockList().width),
                (position[1] + getDockList().height)
            )
        }

        val bounds = dockBounds ?: return
        // Picks the release prompt or the plain drop prompt using the same offset test as
        // isOverDock.
        if (bounds.contains(
                ev.rawX.toInt(),
                (ev.rawY - dockTopOffset).toInt()
            )
        ) {
            getDropHereView().setText(R.string.relese_to_add_to_dock)
        } else {
            getDropHereView().setText(R.string.drop_here)
        }
    }

    override fun hideDragBackground(ev: MotionEvent) {
        // Hands the move to the superclass, then shows the drop label that onPipeDropped hides
        // again.
        dispatchMove(ev)
        getDropHereView().visibility = View.VISIBLE
    }

    // ---- UI click handlers ----

    private fun openAppDrawer(view: View) {
        showAppDrawer()
    }

    private fun openKeyboard(view: View) {
        // Has no effect while homeMode is true, because showInputMethod returns early then.
        showInputMethod(true)
    }

    override fun hasDock(): Boolean = true

    // ---- IME callbacks ----

    override fun onInputMethodHidden() {
        super.onInputMethodHidden()
        // Shows the keyboard button and marks a pending show so onInputMethodShown can undo both.
        // Meanwhile the result view's display is set to 4.
        if (!supportsInputSwitch()) return
        pendingKeyboardShow = true
        getBtnKeyboard().visibility = View.VISIBLE

        resultView?.changeResultDisplay(4)
    }

    override fun onInputMethodReady() {
        // In home mode it only hides the status bar and skips the superclass handling.
        if (homeMode) {
            hideStatusBar()

        } else {
            super.onInputMethodReady()
        }
    }

    override fun onInputMethodShown() {
        super.onInputMethodShown()
        if (!supportsInputSwitch()) return
        if (pendingKeyboardShow) {
            pendingKeyboardShow = false
            getBtnKeyboard().visibility = View.GONE
            resultView.changeResultDisplay(configurations.getResultView())
        }
    }

    override fun onKeyboardDismissed() {
        super.onKeyboardDismissed()
        // A dismissed keyboard is handled the same way as a hidden input method.
        onInputMethodHidden()
    }

    // ---- events ----

    override fun onAppAddEvent(event: OnAppAddEvent) {
        super.onAppAddEvent(event)
        // Results are rebuilt 100ms later through refreshResults, and the app-remove handler does
        // the same.
        refreshResults()
    }

    override fun onAppRemoveEvent(event: OnAppRemoveEvent) {
        super.onAppRemoveEvent(event)
        refreshResults()
    }

    override fun onIconPackAppliedEvent(event: IconPackAppliedEvent?) {
        super.onIconPackAppliedEvent(event)
        reloadIcons()
    }

    override fun onResultViewChanged(event: ResultViewChangedEvent) {
        super.onResultViewChanged(event)
        updateIcons(event.resultView)
    }

    // ---- helpers ----

    private fun refreshResults() {
        uiHandler().postDelayed({
            resetAndStartPipes()
        }, 100)
        // Logs before the rebuild runs, because postDelayed returns at once.
        log("refreshResultDisplay")
    }

    private fun resetAndStartPipes() {
        // Resets the console before restarting the pipe manager.
        mConsoleHelper.reset()
        pipeManager.start()
    }

    private fun updateIcons(resultViewStyle: Int) {
        val appIcon = getBtnAppDrawer().findViewById<ImageView>(R.id.icon)
        val appLabel = getBtnAppDrawer().findViewById<TextView>(R.id.label)
        val keyIcon = getBtnKeyboard().findViewById<ImageView>(R.id.icon)
        val keyLabel = getBtnKeyboard().findViewById<TextView>(R.id.label)

        appIcon.setImageResource(R.drawable.ic_p_app_drawer2)
        keyIcon.setImageResource(R.drawable.ic_p_keyboard)

        // Styles 0 and 1 hide both button icons, and every other style shows them. The drawables
        // are set either way.
        when(resultViewStyle){
            0,1 -> {
                appIcon.visibility = View.GONE
                keyIcon.visibility = View.GONE
            }
            else -> {
                appIcon.visibility = View.VISIBLE
                keyIcon.visibility = View.VISIBLE
            }
        }

    }

    // ---- color ----

    override fun setTextColor(type: ITextureAris.ColorType?, color: Int) {
        super.setTextColor(type, color)
        // Only the PIPE colour type tints the dock buttons' icons and labels. Other types go only
        // to the superclass.
        when (type) {
            ITextureAris.ColorType.PIPE -> {
                getBtnAppDrawer().findViewById<ImageView>(R.id.icon).setColorFilter(color)
                getBtnAppDrawer().findViewById<TextView>(R.id.label).setTextColor(color)

                getBtnKeyboard().findViewById<ImageView>(R.id.icon).setColorFilter(color)
                getBtnKeyboard().findViewById<TextView>(R.id.label).setTextColor(color)
            }
        }
    }

    // dispatch hooks
    private fun dispatchRelease(pipe: Pipe, ev: MotionEvent) {
        super.onPipeDropped(pipe, ev)
    }

    private fun dispatchMove(ev: MotionEvent) {
        super.hideDragBackground(ev)
    }
}
