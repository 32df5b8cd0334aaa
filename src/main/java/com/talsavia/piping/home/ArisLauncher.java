/*
 * Runs the home screen of a console-style launcher: it builds the display, input helper, result
 * list and desk menu, then restores the saved font, wallpapers, console frame, widget and feed
 * view from settings. Startup goes init(), then onStartup(), then the password lock or
 * processUnlock(). processUnlock() runs the init script and calls onStartupComplete(), which sets
 * started and starts the pipe manager. The locked, started, premium, adLoaded and noNewIntent
 * flags are read again by the lock, ad and lifecycle methods. Event bus handlers apply newly
 * chosen fonts, wallpapers, consoles and widgets live, and restart the activity for most
 * configuration changes.
 */
package com.talsavia.piping.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import billing.BillManagerWrap;

import com.activeandroid.query.Select;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.gson.Gson;
import com.talsavia.piping.ariswidget.ArisWidgetPicker;
import com.talsavia.piping.ariswidget.WidgetProvider;
import com.talsavia.piping.config.EditableDialogHelper;
import com.talsavia.piping.console.ConsolePicker;
import com.talsavia.piping.console.ConsoleViewLoader;
import com.talsavia.piping.console.CornerView;
import com.talsavia.piping.console.DimView;
import com.talsavia.piping.console.OnConsoleBackgroundChangeEvent;
import com.talsavia.piping.dialog.DialogAris;
import com.talsavia.piping.dialog.UpdateDialog;
import com.talsavia.piping.home.effect.DisplayEffectFactory;
import com.talsavia.piping.home.effect.IResultDisplayEffect;
import com.talsavia.piping.home.helper.HomeHelper;
import com.talsavia.piping.home.helper.UpdateHelper;
import com.talsavia.piping.home.z.BaseFolderMenu;
import com.talsavia.piping.home.z.DrawerFolderMenu;
import com.talsavia.piping.home.z.NoDrawerMenu;
import com.talsavia.piping.home.z.StaticFolderMenu;
import com.talsavia.piping.home.z.display.ZView;
import com.talsavia.piping.home.z.result.AdvanceResultView;
import com.talsavia.piping.home.z.result.RecyclableResultView;
import com.talsavia.piping.keyboard.theme.KeyboardThemeLoader;
import com.talsavia.piping.lock.LockDialog;
import com.talsavia.piping.provider.PipesLoader;
import com.talsavia.piping.utils.DisplayUtil;
import com.talsavia.piping.utils.Methods;
import com.talsavia.piping.view.BoundaryView;
import com.talsavia.piping.wallpaper.GeneralViewLoader;
import com.talsavia.piping.wallpaper.LiveWallpaperPicker;
import com.ss.aris.open.console.InputCallback;
import com.ss.aris.open.console.SingleLineInputCallback;
import com.ss.aris.open.console.functionality.IAppWidget;
import com.ss.aris.open.console.functionality.IConsole;
import com.ss.aris.open.console.functionality.ILock;
import com.ss.aris.open.console.functionality.IScroll;
import com.ss.aris.open.console.functionality.ITextAris;
import com.ss.aris.open.console.functionality.ITick;
import com.ss.aris.open.console.functionality.IWallpaperAris;
import com.ss.aris.open.console.functionality.OnUnlockedListener;
import com.ss.aris.open.console.impl.AdvanceConsole;
import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.FeedItem;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.results.IResultView;
import com.ss.aris.open.util.TimeUtil;
import com.ss.aris.open.wallpaper.ILiveWallpaper;
import com.ss.aris.open.widget.ArisWidget;
import com.ss.aris.open.widget.IResourceStub;
import com.ss.common.ads.AbsInterstitialAd;

import general.PlatformsHelper;
import general.RemoteConfig;
import general.ResultViewHelper;
import general.analystics.Analystics;

import indi.shinado.piping.GlobalDefs;
import indi.shinado.piping.addons.console.ConsoleApplyEvent;
import indi.shinado.piping.addons.console.ConsoleItem;
import indi.shinado.piping.addons.feed.NotificationEvent;
import indi.shinado.piping.addons.folder.AbsDeskMenu;
import indi.shinado.piping.addons.font.ApplyFontEvent;
import indi.shinado.piping.addons.keyboard.KeyboardChangeEvent;
import indi.shinado.piping.addons.keyboard.KeyboardItem;
import indi.shinado.piping.addons.lock.LockHelper;
import indi.shinado.piping.addons.result.ResultTextViewItem;
import indi.shinado.piping.addons.result.ResultViewApplyEvent;
import indi.shinado.piping.addons.wallpaper.ApplyWallpaperEvent;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem;
import indi.shinado.piping.addons.wallpaper.WallpaperImpl;
import indi.shinado.piping.bill.PurchaseHistoryCallback;
import indi.shinado.piping.bill.PurchaseItem;
import indi.shinado.piping.bill.PurchaseItemCallback;
import indi.shinado.piping.bill.SkuItem;
import indi.shinado.piping.bill.SkusQueryCallback;
import com.talsavia.piping.config.ConfigChangeEvent;
import indi.shinado.piping.console.ConsoleHelper;
import indi.shinado.piping.console.DefaultLauncher;
import indi.shinado.piping.console.OnConnectionListener;
import indi.shinado.piping.console.base.IDisplayView;
import indi.shinado.piping.console.io.IOHelper;
import indi.shinado.piping.console.io.InputMethodIOHelper;
import indi.shinado.piping.console.io.KeyboardIOHelper;
import indi.shinado.piping.downloadable.Downloadable;
import indi.shinado.piping.feed.FeedViewItem;
import indi.shinado.piping.feed.FeedViewItemApplyEvent;
import indi.shinado.piping.pipes.IPipesLoader;
import indi.shinado.piping.pipes.SystemInfo;
import indi.shinado.piping.pipes.impl.action.configuration.ChangeConfigurationEvent;
import indi.shinado.piping.pipes.impl.action.configuration.ThemeAppliedEvent;
import indi.shinado.piping.pipes.impl.manage.OnScriptAddEvent;
import indi.shinado.piping.pipes.impl.shortcut.ShortcutPipe;
import indi.shinado.piping.pipes.impl.widget.WidgetApplyEvent;
import indi.shinado.piping.pipes.impl.widget.WidgetDownloadEvent;
import indi.shinado.piping.widgets.BaseWidgetsProvider;
import indi.shinado.piping.widgets.WidgetItem;

import intellije.com.news.ads.impl.AdmobInterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import talsavia.indi.piping.R;

/**
 * Activity that acts as the console for pipes: besides the inherited launcher flow it handles text
 * colour and size, locking, scrolling, ticking, wallpapers, advanced console calls and app
 * widgets.
 */
public class ArisLauncher extends DefaultLauncher implements
        IConsole, ILock, IScroll, ITextAris, ITick, IWallpaperAris, AdvanceConsole, IAppWidget{
    /**
     * Picked once in initView from the saved effect setting and applied after every displayResults
     * call, so a new effect setting needs a restart.
     */
    private IResultDisplayEffect displayEffect;

    /**
     * Live wallpaper views that are currently running; onPause stops each one and onResume starts
     * each one again, so removeLiveWallpapers must drop entries whose views it removes.
     */
    private List<ILiveWallpaper> liveWallpapers = new ArrayList<>();

    private ViewGroup background;
    /**
     * Console typeface set by loadConsoleFont or setTypeface and returned by getTypeface; onCreate
     * passes it to a configurable input helper.
     */
    private Typeface typeface;

    /**
     * Set from the billing query and after a purchase in the upsell dialog; while true
     * shouldShowInterstitial returns false unless the build is debuggable.
     */
    private boolean premium = false;
    /**
     * True from the ad's onLoaded callback until onShown, and showInterstitialAd does nothing
     * while it is false.
     */
    private boolean adLoaded = false;
    /**
     * Counts ad load errors; onError reloads only while the count is below maxAdRetries, so with 3
     * the first two errors reload and the third stops retrying.
     */
    private int adLoadFailures = 0;
    private final int maxAdRetries = 3;

    /**
     * Stays null until onStartupComplete, so every caller checks for null before using it.
     */
    private AbsGuidance guidance;

    private TextView inputDisplay, connectButton, indicator;
    private EditText inputField;

    private BillManagerWrap billManager = new BillManagerWrap();
    private HomeHelper homeHelper;
    /**
     * True between setLocked and setUnlocked; needLock and isLocked read it and the folder menu is
     * disabled during that span.
     */
    protected boolean locked = false;

    private BaseWidgetsProvider widgetProvider;
    private WallpaperImpl wallpaper;

    private LockHelper lockHelper;
    private LockDialog lockDialog;
    private UpdateHelper updateHelper;
    private ArisWidget widget;
    private AbsInterstitialAd interstitialAd;

    @Override
    protected IDisplayView createDisplayView() {
        // setFeedView casts displayView to ZView, so this must keep returning a ZView.
        return new ZView();
    }

    @Override
    protected IOHelper createIOHelper() {
        // Input method setting 0 picks the system input method helper; any other value picks the
        // built-in keyboard helper.
        IOHelper helper = (settings.getInputMethod() == 0) ?
                new InputMethodIOHelper() :
                new KeyboardIOHelper();
        // Only a configurable helper accepts a keyboard theme; the theme row is looked up by its
        // stored name, and a missing row or a failed load leaves the helper's own theme in place.
        if(helper instanceof IOHelper.Configurable){
            IOHelper.Configurable configurable = (IOHelper.Configurable) helper;
            KeyboardThemeLoader themeLoader;
            String theme = settings.getKeyboardTheme();
            if(!theme.isEmpty()){
                KeyboardItem item = new Select().from(KeyboardItem.class)
                        .where("cName = ?", theme).executeSingle();
                if(item != null){
                    themeLoader = new KeyboardThemeLoader(getResources(),
                            GlobalDefs.getDownloadPath() + item.getFileName());
                    if(themeLoader.load()){
                        configurable.setTheme(themeLoader);
                    }
                }
            }
        }
        // Shows or hides the status bar to match this helper before the layout is used; see
        // updateStatusBar for the rule.
        updateStatusBar(helper.needsFullscreen());
        return helper;
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_aris);
    }

    @Override
    protected AbsDeskMenu createDeskMenu(boolean showDesk, boolean drawerEnabled) {
        // With the desk hidden a NoDrawerMenu is used; otherwise the drawer setting picks between
        // the drawer and the static folder menu.
        if(!showDesk){
            return new NoDrawerMenu(this, getPipeManager());
        }
        return drawerEnabled ?
                new DrawerFolderMenu(this, null, getPipeManager()) :
                new StaticFolderMenu(this, null, getPipeManager());
    }

    @Override
    protected BaseWidgetsProvider getWidgetsProvider() {
        // Created on first call and reused afterwards; setWidget and onWidgetDownloaded read the
        // field directly, so they rely on this having run first.
        if(widgetProvider == null){
            widgetProvider = new WidgetProvider(this);
        }
        return widgetProvider;
    }

    @Override
    protected IPipesLoader createPipesLoader() {
        return new PipesLoader();
    }

    @Override
    protected IResultView createResultView() {
        // The advanced view returns early, so the saved text view item and result style are
        // ignored in that mode.
        if(settings.isAdvanceResultView()){
            return new AdvanceResultView();
        }

        int resultStyle = settings.getResultViewStyle();
        RecyclableResultView resultView = new RecyclableResultView();

        // The saved text view item is loaded by id; getById may give null when no row matches.
        int textId = settings.getResultTextViewId();
        ResultTextViewItem textViewItem = (ResultTextViewItem) new ResultTextViewItem().getById(textId);
        // A saved item whose class name ends in OutlineResultTextView is discarded here and
        // replaced by the default below.
        if(textViewItem != null && textViewItem.className != null &&
                textViewItem.className.endsWith("OutlineResultTextView")){
            textViewItem = null;
        }

        // Fallback item: style 0 uses the default class name and any other style the secondary
        // one, e.g. style 1 with no saved item gets the secondary class.
        if(textViewItem == null){
            textViewItem = new ResultTextViewItem();
            if(resultStyle == 0){
                textViewItem.className = ResultViewHelper.getDefaultClassName();
            }else {
                textViewItem.className = ResultViewHelper.getSecondaryClassName();
            }
        }
        resultView.setTextViewItem(textViewItem);
        return resultView;
    }

    @Override
    protected TextView getInputTextView() {
        return inputDisplay;
    }

    private void initView() {
        // background must be set before registerLayoutListener, and indicator before
        // loadConsoleFont, which sets its typeface.
        background = (ViewGroup) findViewById(R.id.background);

        inputDisplay = (TextView) findViewById(R.id.inputDisplay);
        connectButton = (TextView) findViewById(R.id.btn_connect);
        indicator = (TextView) findViewById(R.id.indicator);
        // The indicator takes the plain text colour here; setTextColor below does not touch it.
        indicator.setTextColor(settings.getTextColor());

        loadConsoleFont();

        registerLayoutListener();

        // set background AFTER loading font
        restoreWallpapers();

        // inputField backs getInputType and setInputType, which assume this lookup found the view.
        inputField = (EditText) findViewById(R.id.input);

        // Reapplying the stored base colour also writes it back to settings and pushes it to the
        // keyboard colours of a configurable helper.
        int color = settings.getColor(ITextAris.ColorType.BASE);
        setTextColor(ITextAris.ColorType.BASE, color);
        setTextSize(settings.getTextSize());

        restoreConsole();

        // The touch view is optional in the layout, so a tap shows the input method only where it
        // exists.
        View touchView = findViewById(R.id.touchView);
        if(touchView != null){
            touchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInputMethod();
                }
            });
        }

        // homeHelper is used by refreshHome, onKeyDown and the edit buttons bound in
        // setConsoleView; those buttons only run on a click, after this line.
        homeHelper = new HomeHelper(this);
        homeHelper.init();

        // The feed view item is read by its saved id; a missing row passes null on to the ZView.
        displayEffect = DisplayEffectFactory.create(settings.getResultDisplayEffect());

        FeedViewItem itemView = new FeedViewItem();
        int id = settings.getFeedViewId();
        itemView = (FeedViewItem) itemView.getById(id);
        setFeedView(itemView);

        // Registered last, after the recycler view padding has been set by restoreConsole.
        setupFlingListener();
    }

    private void restoreConsole(){
        // An id above 0 restores that console item; no id or a missing row falls back to style 0,
        // which also stores -1 as the console id.
        int id = settings.getConsoleId();
        if(id > 0){
            ConsoleItem consoleItem = new ConsoleItem();
            consoleItem = (ConsoleItem) consoleItem.getById(id);
            if(consoleItem != null){
                replaceConsole(consoleItem);
            }else {
                setConsoleStyle(0);
            }
        }else {
            setConsoleStyle(0);
        }

        // Spacing is reapplied after either branch because both replace the console view.
        applyConsoleSpacing();
    }

    /**
     * Direction codes are 0 left, 1 right, 2 top and 3 bottom, as in the switches of setPadding
     * and setMargin; each side reads its own stored value.
     */
    private void applyConsoleSpacing(){
        setPadding(settings.getPadding(2), 2);
        setPadding(settings.getPadding(0), 0);
        setPadding(settings.getPadding(3), 3);
        setPadding(settings.getPadding(1), 1);

        setMargin(settings.getMargin(2), 2);
        setMargin(settings.getMargin(0), 0);
        setMargin(settings.getMargin(3), 3);
        setMargin(settings.getMargin(1), 1);
    }

    private void setupFlingListener() {
        RecyclerView listView = (RecyclerView) findViewById(R.id.recyclerView);
        // With nested scrolling off, the list's scrolls are not passed up to parent views.
        listView.setNestedScrollingEnabled(false);
        // Gesture threshold is 7500 px/s: velocityY 8000 shows the input method, -8000 goes
        // fullscreen, 5000 does nothing, and nothing happens while gestures are disabled in
        // settings.
        listView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                logDebug("fling: " + velocityY);
                if(velocityY > 7500){
                    if(settings.isGestureEnabled()){
                        showInputMethod();
                    }
                }else if(velocityY < -7500){
                    if(settings.isGestureEnabled()){
                        enterFullscreen();
                    }
                }
                // Returning false leaves the fling to RecyclerView, so the list still scrolls
                // normally.
                return false;
            }
        });
    }

    public void setConnectionListener(final OnConnectionListener listener) {
        ioHelper.setOnConnectionListener(listener);
    }

    private void enterLockState(){
        // A stored password starts in the locked state; with none, startup goes straight to
        // processUnlock.
        if(!settings.getPassword().isEmpty()){
            lock(null);
        }else {
            processUnlock();
        }
    }

    @Override
    public boolean needLock() {
        // True only when the console is not already locked and the inherited lockEnabled flag is
        // set.
        return !locked && lockEnabled;
    }

    public void waitForNewPassword(final Runnable callback){
        // Prints the prompt, then reads one line in password mode; an empty line clears the
        // password, and a non-empty one runs callback instead of printing the confirmation when
        // callback is given.
        input(getString(com.talsavia.core.R.string.config_new_pwd), new OnMessageDisplayedCallback() {
            @Override
            public void onMessageDisplayed() {
                waitForPasswordInput(new SingleLineInputCallback() {
                    @Override
                    public void onUserInput(String s) {
                        settings.setPassword(s);
                        if (s.isEmpty()) {
                            input(getString(com.talsavia.core.R.string.config_pwd_clear));
                        } else {
                            if (callback != null) callback.run();
                            else input(getString(com.talsavia.core.R.string.config_pwd_set));
                        }
                    }
                }, false);
            }
        });
    }

    /**
     * Two paths: after startup an unlock only hides the lock view; before it, the widget is loaded
     * and the init script runs, and onStartupComplete sets started once the script message is
     * shown.
     */
    private void processUnlock(){
        if(started) {
            lockDialog.dismiss();
            setUnlocked();
        }else {
            // The lock view is shown only through lock(), which requires a password, so it is
            // dismissed only when a password exists.
            if(!settings.getPassword().isEmpty()) {
                lockDialog.dismiss();
            }

            loadDefaultWidget();

            runInitScript(new Runnable() {
                @Override
                public void run() {
                    onStartupComplete();
                }
            });
        }
    }

    /**
     * Set once by onStartupComplete; processUnlock uses it to tell a first start from a later
     * unlock.
     */
    private boolean started = false;

    private BaseFolderMenu getFolderMenu(){
        // Casts the desk menu; the callers in this class test deskMenu for null before using it,
        // except the widget methods.
        return (BaseFolderMenu) deskMenu;
    }

    private void loadDefaultWidget(){
        // A missing widget row gives null, which makes setWidget clear the widget holder.
        int id = settings.getWidgetId();
        WidgetItem item = new WidgetItem();
        item = (WidgetItem) item.getById(id);
        setWidget(item);
    }

    private void onStartupComplete(){
        // started is set before setUnlocked so later unlocks take the short path in processUnlock.
        started = true;
        setUnlocked();
        setIndicator(null);

        // ticker can be null at this point, so ticking starts only when it exists and ticking is
        // enabled.
        if (settings.isTickingEnabled() && ticker != null) {
            ticker.start();
        }

        if(deskMenu != null){
            deskMenu.onStarted();
        }

        updateHelper.onStarted();

        guidance = new SimpleGuidance(this);

        // When the guide is shown, only the current version is marked as seen, so the update
        // dialog is skipped; otherwise the update dialog, the pipe manager and the input method
        // start.
        if (guidance.showIfNeeded()) {
            saveVersion();
        } else {
            showUpdateDialogIfNeeded();
            getPipeManager().start();
            showInputMethod();
        }
    }

    private void showUpdateDialogIfNeeded(){
        // The key is "version:" plus the version code, e.g. "version:42", so each version code
        // shows its dialog once.
        String version = "" + new SystemInfo(this).getVersionCode();
        if(settings.shouldShow("version:" + version)){
            settings.setShown("version:" + version);
            new UpdateDialog().show(this, version);
        }
    }

    private void saveVersion(){
        String version = "" + new SystemInfo(this).getVersionCode();
        settings.setShown("version:" + version);
    }

    /**
     * Filled by reloadExecutingString: the format is applied to each running pipe, the header goes
     * before the first pipe of a chain, and the footer goes before plain messages in input.
     */
    private String executingFormat = "";
    private String executingHeader = "";
    private String executingFooter = "";

    private void enterFullscreen(){
        // Hides the status bar and the input method together, so the console fills the screen.
        hideStatusBar();
        ioHelper.hideInputMethod();
    }

    private boolean shouldShowInterstitial() {
        // Ads only run on the Google Play build; every other build returns false first.
        if(!PlatformsHelper.isGooglePlay()) return false;

        long lastTime = settings.getLastTime("interstitial");
        long gap = System.currentTimeMillis() - lastTime;

        RemoteConfig config = new RemoteConfig();
        // The remote interval is in seconds; 600 becomes 600000 ms, so an ad last shown 300000 ms
        // ago gives false for a non-premium user.
        long interval = config.getLong(RemoteConfig.Companion.getInterstitialIntervalKey()) * 1000L;

        // Debuggable builds always pass this check on Google Play, even when premium.
        return Methods.isDebuggable() || (!premium && gap >= interval);
    }

    private void loadInterstitialAd(){
        InterstitialAdReportHelper.Companion.report(this, "loading");
        interstitialAd = new AdmobInterstitialAd();
        // Listener flow: onLoaded sets adLoaded, onError counts failures and may reload, and
        // onClosed offers the premium upgrade dialog.
        interstitialAd.load(getApplicationContext(), new AbsInterstitialAd.AbsInterstitialAdListener() {
            @Override
            public void onClosed(AbsInterstitialAd ad) {
                // After every closed ad a premium upsell dialog appears; its button starts a
                // purchase through billManager.
                final Dialog dialog = new Dialog(ArisLauncher.this, R.style.Dialog_No_Border);
                dialog.setContentView(R.layout.dialog_go_premium);
                dialog.show();

                dialog.findViewById(R.id.btn_go_premium).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InterstitialAdReportHelper.Companion.report(ArisLauncher.this, "goPremium");
                        billManager.purchase(new PurchaseItemCallback() {
                            @Override
                            public void onPurchased(PurchaseItem item) {
                                // premium becomes true at once so shouldShowInterstitial blocks
                                // further ads without waiting for a new purchase query.
                                premium = true;
                                dialog.dismiss();
                                new DialogAris().show(ArisLauncher.this, R.drawable.ic_premium,
                                        getString(R.string.thank_u), getString(R.string.buy_done),
                                        new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {

                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                            }
                                        });
                            }

                            @Override
                            public void onFailed(PurchaseItem item) {

                            }
                        });
                    }
                });

            }

            @Override
            public void onError(String e) {
                InterstitialAdReportHelper.Companion.report(ArisLauncher.this, ("error:" + e));
                logDebug("error->" + e);

                // The retry also needs shouldShowInterstitial to be true, so no reload happens
                // once the user became premium.
                adLoadFailures++;
                if(adLoadFailures < maxAdRetries && shouldShowInterstitial()){
                    logDebug("reload 1");
                    interstitialAd.reload();
                }
            }

            @Override
            public void onLoaded(AbsInterstitialAd ad) {
                logDebug("loaded");
                InterstitialAdReportHelper.Companion.report(ArisLauncher.this, "loaded");
                adLoaded = true;
            }
        });
    }

    private void showInterstitialAd(){
        // Checks run in order: eligibility, a loaded ad, no new intent since the last pause, then
        // an existing ad object; each failure logs and returns.
        if(!shouldShowInterstitial()){
            logDebug("should not display ad");
            return;
        }

        if(!adLoaded) {
            logDebug("ad not loaded");
            return;
        }
        // noNewIntent is false from onNewIntent until the next onPause, so no ad shows right after
        // the home screen receives a new intent.
        if(!noNewIntent) {
            logDebug("should not display ad because new intent");
            return;
        }

        if(interstitialAd == null){
            logDebug("interstitial ad is null");
            loadInterstitialAd();
            return;
        }

        logDebug("show");
        InterstitialAdReportHelper.Companion.report(this, "show");
        if(premium){
            InterstitialAdReportHelper.Companion.report(this, "is");
        }
        // onShown records the time used for the interval and clears adLoaded, so the next ad waits
        // for a reload.
        interstitialAd.show(new AbsInterstitialAd.AbsInterstitialEventListener() {
            @Override
            public void onShown(AbsInterstitialAd ad) {
                logDebug("ad showed");
                settings.recordTime("interstitial");
                InterstitialAdReportHelper.Companion.report(ArisLauncher.this, "doShow");
                adLoaded = false;
            }
        });
    }

    private void reloadInterstitialAd(){
        // Reloads only an existing ad that is not loaded and still eligible; loading a new ad
        // object happens in queryPurchases or showInterstitialAd.
        if(shouldShowInterstitial() && !adLoaded && interstitialAd != null){
            InterstitialAdReportHelper.Companion.report(this, "reloading");
            interstitialAd.reload();
        }
    }

    private String getExecutingPrefix(){
        // The header gets its $t placeholder replaced by the current time with seconds.
        return replaceTimePlaceholder(executingHeader);
    }

    private void hideStatusBar(){
        logDebug("hideStatusBar");
        // Does nothing below Lollipop; with the built-in keyboard helper it also sets the window
        // fullscreen flag, which showStatusBar clears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(ioHelper instanceof KeyboardIOHelper){
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }else {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN);

            }
        }
    }

    private void showStatusBar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag, and the FLAG_FULLSCREEN hideStatusBar sets:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Immersive sticky flags together with a transparent status bar let the console draw
            // behind the bar.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void clearWallpaperHolder(){
        // Shows the system wallpaper behind the window, makes the folder menu background
        // transparent, clears the custom wallpaper and removes the wallpaper holder's live views;
        // the console background holder is left as is.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER,
                WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        if(deskMenu != null){
            getFolderMenu().setBackgroundColor(Color.TRANSPARENT);
        }
        wallpaper.clear();
        removeLiveWallpapers((FrameLayout) findViewById(R.id.wallpaper_place_holder));
    }

    // The layout's live wallpapers are stopped and dropped from liveWallpapers with their views,
    // so resume does not start them again.
    private void removeLiveWallpapers(FrameLayout layout){
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ILiveWallpaper) {
                ((ILiveWallpaper) child).stop();
                liveWallpapers.remove(child);
            }
        }
        layout.removeAllViews();
    }

    /**
     * Reset to true in onPause and set false by onNewIntent; read only by showInterstitialAd.
     */
    private boolean noNewIntent = true;

    /**
     * Handles shortcut install broadcasts by adding the shortcut to base pipe 25; the confirmation
     * line is printed only when addShortcut returns true.
     */
    private BroadcastReceiver shortcutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String name = bundle.getString(Intent.EXTRA_SHORTCUT_NAME);
                    Intent shortcutIntent = (Intent) bundle.get(Intent.EXTRA_SHORTCUT_INTENT);
                    // Base pipe 25 is cast to ShortcutPipe, so that id must hold a ShortcutPipe.
                    ShortcutPipe basePipe = (ShortcutPipe) getPipeManager().getBasePipeById(25);
                    if (basePipe != null && basePipe.addShortcut(name, shortcutIntent)) {
                        input(getString(R.string.shortcut_created, name));
                    }
                }
            }
        }
    };

    /**
     * A change of the system wallpaper drops the custom and live wallpapers so the system one
     * shows.
     */
    private BroadcastReceiver wallpaperReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logDebug("get wall paper set event");
            clearWallpaperHolder();
        }
    };

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Blocks the next interstitial until onPause resets the flag.
        noNewIntent = false;
        logDebug("onNewIntent");
    }

    private void checkUpdate(){
        UpdateChecker.check(this);
    }

    private void queryPurchases(){
        // After the purchase history query premium is refreshed and logged; only non-premium users
        // start loading an interstitial ad.
        billManager.queryPurchases(this, null, false, new PurchaseHistoryCallback() {
            @Override
            public void onPurchasesQueried(List<PurchaseItem> purchases) {
                premium = billManager.isPremium();
                Analystics.logEvent(ArisLauncher.this, "UpdateA2is", premium ? "isPremium" : "notPremium");
                if(!premium){
                    //load interstitial ad
                    loadInterstitialAd();
                }
            }
        }, new SkusQueryCallback() {
            @Override
            public void onSkusQueried(List<SkuItem> items) {

            }
        });
    }

    @Override
    public void scrollDown() {
        displayView.scrollToBottom();
    }

    @Override
    public TextView getDisplayTextView() {
        return inputDisplay;
    }

    public void refreshHome(){
        homeHelper.showEditable();
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        // Orientation 1 locks portrait and 2 landscape; any other value leaves the requested
        // orientation unchanged.
        int orientation = settings.getOrientation();
        if(orientation == 1){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else if(orientation == 2){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Static setup that runs while the activity is being prepared, before init creates the
        // UpdateHelper instance.
        UpdateHelper.setup(this);
    }

    private void setUnlocked(){
        // The unlock listener is kept after it runs, so a later unlock with no new lock call runs
        // it again.
        locked = false;
        if(deskMenu != null){
            getFolderMenu().setEnabled(true);
        }

        if(unlockListener != null){
            unlockListener.onUnlocked();
        }
    }

    private void setLocked(){
        locked = true;
        // Disables the folder menu while locked so the desk cannot be used behind the lock view.
        lockDialog.show();
        if(deskMenu != null){
            getFolderMenu().setEnabled(false);
        }
    }

    private OnUnlockedListener unlockListener;
    @Override
    public boolean lock(OnUnlockedListener listener) {
        // Delegates with no post-password callback.
        return lock(listener, null);
    }

    @Override
    public boolean lock(final OnUnlockedListener listener, final ILock.LockedAfterPwdCallback callback) {
        // With no password set, a new one is asked for first; once it is set, lock is called again
        // with the same listener, then the callback runs, and false is returned because nothing is
        // locked yet.
        if(settings.getPassword().isEmpty()){
            input(getString(R.string.config_no_pwd_warning));
            waitForNewPassword(new Runnable() {
                @Override
                public void run() {
                    lock(listener, null);
                    if(callback != null){
                        callback.onLockedAfterPwdCallback();
                    }
                }
            });
            return false;
        }

        // The listener is stored before locking so setUnlocked can run it when the right password
        // arrives.
        unlockListener = listener;
        setLocked();
        // The password prompt begins only after the info message is fully shown.
        input(getString(R.string.config_pwd_info), new OnMessageDisplayedCallback() {
            @Override
            public void onMessageDisplayed() {
                promptPassword();
            }
        });
        return true;
    }

    @Override
    public void lockOnScreenOff() {

        // Lock type 2 runs base pipe 2033's default pipe when it exists; in every other case the
        // normal password lock runs.
        BasePipe screenOff = getPipeManager().getBasePipeById(2033);
        int lockType = settings.getLockType();
        if(screenOff != null && lockType == 2){
            screenOff.getDefaultPipe().startExecution();
        }else {
            lock(null);
        }
    }

    void promptPassword(){
        // With the pwd_instantly setting, each text change is checked and the unlock happens as
        // soon as the text matches, with no Enter needed.
        if(settings.getBoolean("pwd_instantly", false)){
            // The input method is shown after 200 ms while password mode is entered at once.
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    showInputMethod();
                }
            }, 200L);
            ioHelper.enterPasswordMode();

            // On a match password mode ends and the text callback and console input are reset
            // before unlocking, so later typing is not checked as a password.
            consoleHelper.setOnTextInputCallback(new ConsoleHelper.OnTextInputCallback() {
                @Override
                public void onTextInput(String text) {
                    if(text.equals("\n")){
                        checkPassword("", true);
                        return;
                    }
                    if(checkPassword(text, true)){
                        ioHelper.exitPasswordMode();
                        consoleHelper.removeTextInputCallback();
                        consoleHelper.reset();
                        processUnlock();
                    }
                }
            });
            return;
        }

        // Line mode: one full line is checked; a wrong line makes checkPassword print a failure
        // and prompt again, so this callback only handles success.
        waitForPasswordInput(new SingleLineInputCallback() {
            @Override
            public void onUserInput(String line) {
                if(checkPassword(line, false)){
                    processUnlock();
                }
            }
        }, false);
    }

    private boolean checkPassword(String text, boolean instantly){
        // Compares exactly against the stored password; instant mode stays silent on mismatch
        // because it runs on every keystroke, while line mode reports the failure, tells the lock
        // view and prompts again.
        String pwd = settings.getPassword();
        if(instantly){
            if(pwd.equals(text)){
                input("Authentication succeeded. ");
                return true;
            }
        }else {
            if(!pwd.equals(text)) {
                input("Authentication failed. Please try again. ");
                lockDialog.onFailed();
                promptPassword();
            }else {
                input("Authentication succeeded. ");
                return true;
            }
        }
        return false;
    }

    private void onLayoutChanged(){
        // Keeps the newest output visible after the window height changes, for example when the
        // keyboard opens.
        displayView.scrollToBottom();
    }

    private View loadWallpaperView(Downloadable downloadable){
        // Null input gives null, so loadLiveWallpaper skips adding a view.
        return downloadable == null ? null : GeneralViewLoader.Companion.load(this, downloadable);
    }

    private void loadLiveWallpaper(int type) {

        // The static wallpaper is applied for the wallpaper type before its live layer is rebuilt.
        if (type == LiveWallpaperItem.TYPE_WALLPAPER) {
            wallpaper.apply();
        }

        // The type picks the holder: the wallpaper holder for TYPE_WALLPAPER, the console
        // background holder for any other type.
        FrameLayout layout = (FrameLayout) findViewById(type == LiveWallpaperItem
                        .TYPE_WALLPAPER ?
                R.id.wallpaper_place_holder :
                R.id.console_background_place_holder);
        // Old live views are stopped and removed first so two live wallpapers never run in one
        // holder.
        removeLiveWallpapers(layout);

        // An id of 0 or below leaves the holder empty after the removal above.
        int id = type == LiveWallpaperItem.TYPE_WALLPAPER ? settings.getDesignateWallpaperId() : settings.getDesignateConsoleWallpaperId();
        if (id > 0) {
            LiveWallpaperItem item = new Select().from(LiveWallpaperItem.class)
                    .where("cId = " + id).executeSingle();
            if (item != null) {
                View view = loadWallpaperView(item);
                if(view != null) {
                    // Text wallpapers get the console text colour and size before being added.
                    if (view instanceof ILiveWallpaper.IText) {
                        ILiveWallpaper.IText text = (ILiveWallpaper.IText) view;
                        text.setTextColor(settings.getTextColor());
                        text.setTextSize(settings.getTextSize());
                    }
                    layout.addView(view);
                    // Started and tracked so onPause and onResume stop and start it with the
                    // activity.
                    if (view instanceof ILiveWallpaper) {
                        ((ILiveWallpaper) view).start();
                        liveWallpapers.add((ILiveWallpaper) view);
                    }
                }
            }
        }
    }

    private void runInitScript(final Runnable callback){
        // Clears the display, then after 200 ms prints the init script; callback runs once the
        // script message has been shown.
        displayView.clear(true);
        runDelayed(new Runnable() {
            @Override
            public void run() {
                // "//" becomes a line break, $t the time as hh:mm:ss on a 12-hour clock and #ver
                // the version name, e.g. "hi//$t" becomes "hi", a line break and "03:15:09".
                String script = settings.getInitText().replaceAll("//", "\n");

                String timeStr = new SimpleDateFormat("hh:mm:ss", Locale.ENGLISH).format(new Date());
                script = script.replace("$t", timeStr)
                        .replaceAll("#ver", Methods.getVersionName());
                // Sent with a callback, so input passes it to super unchanged without the footer.
                input(new PRI("admin.ss.init", script).toString(), new OnMessageDisplayedCallback() {
                    @Override
                    public void onMessageDisplayed() {
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
            }
        }, 200L);
    }

    private void updateStatusBar(boolean executingCompleted){
        // The bar is hidden only when the argument is true and the hide setting is on; true with
        // the setting off, or false, shows it.
        if(!executingCompleted || !settings.isStatusBarHidden()){
            showStatusBar();
        }else {
            hideStatusBar();
        }
    }

    /**
     * Builds the text shown when a pipe runs by walking back through previous pipes; e.g. header
     * "> " and format "[$s]" for a chain a then b gives "> [a] -> [b]".
     */
    private String buildExecutingText(Pipe pipe){
        String text = "";
        if(pipe == null){
            text = "";
        }else if("$#clear".equals(pipe.getExecutable())){
            text = "";
        }else {
            // An empty format turns the feature off for every pipe.
            if(executingFormat.isEmpty()){
                text = "";
            }else {
                // The first pipe of a chain gets the header prefix; each later one appends " -> "
                // and its own text to the text built for its predecessor.
                Pipe father = pipe.getPrevious().get();
                if (father == null) {
                    text = executingFormat.isEmpty() ? "" : getExecutingPrefix() + formatPipeText
                            (pipe);
                } else {
                    text = executingFormat.isEmpty() ? "" : buildExecutingText(father) + " -> "
                            + formatPipeText(pipe);
                }
            }
        }
        return text;
    }

    private String formatPipeText(Pipe pipe){
        String exe = pipe.getExecutable();
        String now;
        // Only the first placeholder found in the order $s, $t, $p, $c, $n is replaced; with none,
        // the format is used as it is.
        if(executingFormat.contains("$s")){
            now = executingFormat.replace("$s", exe);
        }else if(executingFormat.contains("$t")){
            now = executingFormat.replace("$t", TimeUtil.getTimeWithSecond());
        }else {
            // For executable "com.app,Main", $p gives "com.app", and $c gives "Main"; without a
            // comma $c takes the whole executable.
            String[] parts = exe.split(",");
            if(executingFormat.contains("$p")){
                now = executingFormat.replace("$p", parts[0]);
            }else if(executingFormat.contains("$c")){
                now = parts.length > 1 ? executingFormat.replace("$c", parts[1]) :
                        executingFormat.replace("$c", exe);
            }else if(executingFormat.contains("$n")) {
                now = executingFormat.replace("$n", pipe.getDisplayName());
            }else{
                now = executingFormat;
            }
        }
        return now;
    }

    private String replaceTimePlaceholder(String format){
        return format.replace("$t", TimeUtil.getTimeWithSecond());
    }

    private void logDebug(String log){
        Log.d("ArisLauncher", log);
    }

    private void initLockHelper() {
        // Lock type 0 or below creates no helper, which is why onDestroy checks it for null.
        if(settings.getLockType() <= 0){
            return;
        }
        lockHelper = new LockHelper(this);
        lockHelper.register(this);
    }

    private void loadConsoleFont(){
        // The "default" font key loads the font file from the saved path; any other key loads the
        // asset of that name plus ".ttf", e.g. "mono" loads "mono.ttf".
        if("default".equals(settings.getFont("console"))){
            String path = settings.getFontPath();
            try {
                typeface = Typeface.createFromFile(path);
            } catch (Exception e) {
                // A missing or unreadable file falls back to the system default typeface.
                typeface = Typeface.DEFAULT;
            }
        }else {
            loadAssetFont();
        }

        // Failures while applying the typeface are logged and ignored, so a bad font never stops
        // initView.
        try {
            displayView.setTypeface(typeface);
            inputDisplay.setTypeface(typeface);
            indicator.setTypeface(typeface);
            logDebug("applyFont");
            if(ioHelper instanceof IOHelper.Configurable){
                logDebug("is configurable");
                ((IOHelper.Configurable) ioHelper).setTypeface(typeface);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAssetFont(){
        try {
            typeface = Typeface.createFromAsset(getAssets(), settings.getFont("console") + ".ttf");
        } catch (Exception e) {
            e.printStackTrace();
            typeface = Typeface.DEFAULT;
        }
    }

    @Override
    public void onScreenOff(Context context) {
        //if is lock after screen off
        if(settings.getBoolean("bringToFrontWhenLock", false)){
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            context.startActivity(i);
        }
    }

    private void registerReceivers(){
        // Both receivers are unregistered in onDestroy, so they must be registered during init
        // before the activity can be destroyed.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        // Accepts both the standard launcher shortcut broadcast and this app's own create-shortcut
        // action.
        IntentFilter filter2 = new IntentFilter("com.android.launcher.action.INSTALL_SHORTCUT");
        filter2.addAction("com.ss.aris.create_shortcut");
        registerReceiver(shortcutReceiver, filter2);
    }

    protected void restoreWallpapers() {
        // With the system wallpaper, custom ones are cleared at once and only the console
        // background is loaded; otherwise both layers load and the wallpaper is applied after 200
        // ms.
        if (settings.isSystemWallpaper()) {
            clearWallpaperHolder();
            loadLiveWallpaper(LiveWallpaperItem.TYPE_CONSOLE);
        }else{
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    loadLiveWallpaper(LiveWallpaperItem.TYPE_WALLPAPER);
                    loadLiveWallpaper(LiveWallpaperItem.TYPE_CONSOLE);
                    wallpaper.apply();
                }
            }, 200L);

        }
    }

    protected void registerLayoutListener() {
        // The listener stays attached for the activity's life; each global layout compares heights
        // again.
        background.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void setConsoleStyle(int style){
        // Style 0 clears the console frame and stores -1; 1 is a corner view, 2 a boundary, 3 a
        // dim view, any other positive value a boundary, and negatives do nothing.
        if(style == 0) {
            settings.setConsoleId(-1);
            setConsoleView(null);
        }else if(style > 0){
            setConsoleView(style == 1 ? new CornerView(this, null) :
                    style == 2 ? new BoundaryView(this, null) :
                    style == 3 ? new DimView(this) :
                            new BoundaryView(this, null));
        }
    }

    private void setConsoleView(View view){
        // The console holder is emptied each time, so at most one console view is shown.
        FrameLayout layout = (FrameLayout) findViewById(R.id.console_style_place_holder);
        layout.removeAllViews();

        View consoleEdit = findViewById(R.id.consoleEditable);

        // Edit and close handlers are bound again on every call; both close the editable overlay
        // through homeHelper.
        consoleEdit.findViewById(R.id.editable_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ConsolePicker().show(ArisLauncher.this);
                homeHelper.dismissEditable();
            }
        });

        consoleEdit.findViewById(R.id.editable_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing stores -1 so restoreConsole finds no console at the next start.
                settings.setConsoleId(-1);
                setConsoleView(null);
                homeHelper.dismissEditable();
            }
        });

        // Without a console view there is nothing to close, so the close button is hidden.
        if(view == null) {
            consoleEdit.findViewById(R.id.editable_close).setVisibility(View.GONE);
        }

        else{
            consoleEdit.findViewById(R.id.editable_close).setVisibility(View.VISIBLE);
            // The new view gets the current text colour and size, background colour and a
            // reference to this console, each only when it implements the matching interface.
            if(view instanceof ILiveWallpaper.IText){
                ILiveWallpaper.IText text = (ILiveWallpaper.IText) view;
                text.setTextColor(settings.getTextColor());
                text.setTextSize(settings.getTextSize());
            }
            if(view instanceof ILiveWallpaper.IBackground){
                ((ILiveWallpaper.IBackground) view).setColor(settings.getBackgroundColor());
            }
            if(view instanceof ILiveWallpaper.IConsole){
                ((ILiveWallpaper.IConsole) view).setConsole(this);
            }
            layout.addView(view);
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Remembers the previous gap between root and background heights; only a change, e.g. from
        // 0 to 800 when the keyboard opens, scrolls to the bottom, and a repeated 800 does not.
        private int lastDiff = 0;

        @Override
        public void onGlobalLayout() {
            int diff = background . getRootView () . getHeight() - background . getHeight();
            if(lastDiff != diff){
                onLayoutChanged();
            }
            lastDiff = diff;
        }
    };

    View findPipeView(String pkg){
        return resultView.findViewByPipeName(pkg);
    }

    @Override
    public void displayResults(Collection<Pipe> results, Instruction instruction, int index) {
        super.displayResults(results, instruction, index);
        // The effect runs for every result set, including an empty one; guidance is told only
        // about non-empty results.
        displayEffect.apply(this, results);
        if(results != null && results.size() > 0 && guidance != null){
            guidance.onInstruction(instruction);
        }
    }

    @Override
    public void onExecutingChanged(boolean executing) {
        super.onExecutingChanged(executing);
        // When execution ends an ad may be shown, then a reload is attempted for the next one.
        if(!executing){
            showInterstitialAd();
            reloadInterstitialAd();
        }
    }

    @Override
    public void addInputCallback(InputCallback callback) {
        consoleHelper.addInputCallback(callback);
    }

    @Override
    public void clear() {
        resultView.clear(false);
        displayView.clear(false);
        ioHelper.clearInput();
        setIndicator(null);
    }

    @Override
    public void display(View view) {

    }

    @Override
    public void input(String text, OnMessageDisplayedCallback callback) {
        // With no callback, plain text and http or https PRI strings get the footer, with $t set
        // to the current time, added in front; other PRI strings and any call with a callback pass
        // unchanged.
        if(callback == null) {
            PRI pri = PRI.parse(text);
            if (pri == null || "http".equals(pri.head) || "https".equals(pri.head)) {
                super.input(replaceTimePlaceholder(executingFooter) + text, null);
                return;
            }
        }
        super.input(text, callback);
    }

    private void reportExecution(Pipe pipe){
        Map<String, String> maps = new HashMap<>();
        // preEmpty combines the id and whether the pipe had no previous pipe, e.g. "7-true".
        maps.put("id", "" + pipe.getId());
        maps.put("preEmpty", "" + pipe.getId() + "-" + pipe.getPrevious().isEmpty());
        Analystics.logEvent(this, "execute", maps);
    }

    @Override
    public void onEnter(final Pipe pipe) {
        // The executing text is shown only when non-empty, before guidance and the superclass
        // handle the pipe.
        if(!buildExecutingText(pipe).isEmpty()) {
            display(buildExecutingText(pipe));
        }

        if(guidance != null) {
            guidance.onEnter();
        }

        super.onEnter(pipe);

        // For every pipe except id 11, and for null, the pipe manager is restarted 200 ms later.
        if (pipe == null || pipe.getId() != 11) {
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    getPipeManager().start();
                }
            }, 200L);
        }

        if(pipe != null) reportExecution(pipe);
    }

    @Override
    public void onSelected(Pipe pipe) {
        ioHelper.onPipeSelected();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passes the current typeface to a configurable input helper once super.onCreate has
        // returned.
        if(ioHelper instanceof IOHelper.Configurable){
            ((IOHelper.Configurable) ioHelper).setTypeface(typeface);
        }

        // ticker is dereferenced here without a null check, unlike in onStartupComplete.
        ticker.setInterval(settings.getTickInterval());
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Lock helper and widget failures are caught so the display, receivers and pipes loader
        // are still released.
        try {
            if (lockHelper != null)
                lockHelper.unregister(this);
            if(widget != null) widget.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        displayView.destroy();
        unregisterReceiver(wallpaperReceiver);
        unregisterReceiver(shortcutReceiver);
        pipesLoader.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        logDebug("onPause");
        // Re-allows interstitials after a new intent; see showInterstitialAd.
        noNewIntent = true;

        // Each running live wallpaper, the widget, ticking, the pipe manager and the input helper
        // are paused, and onResume restarts the matching parts.
        for(ILiveWallpaper wallpaper: liveWallpapers){
            wallpaper.stop();
        }

        if(widget != null){
            widget.onPause();
        }

        Analystics.onPause(this);
        stopTicking();
        getPipeManager().onPause();
        ioHelper.onPause();
    }

    /** Back to the front from another screen: the input method shows while "show keyboard on return" is on. */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (settings.isShowKeyboard()) showInputMethod();
    }

    @Override
    public void onResume() {
        super.onResume();

        Analystics.onResume(this);

        // Mirrors onPause; ticking resumes only when enabled, and an update check runs on each
        // resume.
        for(ILiveWallpaper wallpaper: liveWallpapers){
            wallpaper.start();
        }

        if(widget != null){
            widget.onResume();
        }

        if(guidance != null) {
            guidance.onResume();
        }

        if (settings.isTickingEnabled()) {
            startTicking();
        }

        getPipeManager().onResume();

        checkUpdate();
    }

    @Override
    public void startTicking() {
        ticker.start();
    }

    @Override
    public void stopTicking() {
        ticker.stop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int orientation = settings.getOrientation();
        // With a fixed orientation set, the new configuration is rewritten to it so the superclass
        // sees the locked value; 0 passes the real one through.
        if(orientation != 0) {
            newConfig.orientation = orientation == 1 ? Configuration.ORIENTATION_PORTRAIT : Configuration
                    .ORIENTATION_LANDSCAPE;
        }
        super.onConfigurationChanged(newConfig);
    }

    private void setFeedView(FeedViewItem item){
        ((ZView)displayView).setFeedView(item);
    }

    private void setWidget(WidgetItem item){
        // The widget is looked up by a PRI string with the package as head and an empty body; null
        // clears the widget holder instead.
        if(item != null) {
            logDebug("addWidget: " + item.name + ", " + item.pkg);
            widget = widgetProvider.getWidget(new PRI(item.pkg, "").toString());
            showWidget(widget);
        }else {
            logDebug("addWidget: null");
            ViewGroup holder = (ViewGroup) findViewById(getFolderMenu().getWidgetHolderId());
            if(holder != null) holder.removeAllViews();
        }
    }

    private void showWidget(ArisWidget widget){
        logDebug("addWidget: " + (widget == null));
        // The holder id comes from the folder menu, so the desk menu must exist; a missing holder
        // view means nothing is shown.
        final ViewGroup holder = (ViewGroup) findViewById(getFolderMenu().getWidgetHolderId());
        if(holder != null) {
            holder.removeAllViews();
            if(widget != null){
                // Lifecycle order is onCreate, getView with the stored widget style, then
                // onResume, before the view is added.
                widget.onCreate(this, this);
                View view = widget.getView(holder, settings.getWidgetStyle().toString());
                widget.onResume();

                final View closeView = findViewById(getFolderMenu().getEditableId());
                if(closeView != null) {
                    // A long press highlights the widget area and shows edit and close; the
                    // runnable removes the highlight, hides the buttons and drops the tap handler.
                    holder.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            final View view = findViewById(R.id.widgetLayout);
                            view.setBackgroundColor(Color.parseColor("#22FFFFFF"));
                            closeView.setVisibility(View.VISIBLE);

                            final Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    view.setBackgroundColor(Color.TRANSPARENT);
                                    closeView.setVisibility(View.GONE);
                                    holder.setOnClickListener(null);
                                }
                            };

                            closeView.findViewById(R.id.editable_close).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Storing -1 means loadDefaultWidget finds no widget at the
                                    // next start.
                                    settings.setWidgetId(-1);
                                    setWidget(null);
                                    runnable.run();
                                }
                            });
                            closeView.findViewById(R.id.editable_edit).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new ArisWidgetPicker().show(ArisLauncher.this);
                                    runnable.run();
                                }
                            });

                            // A tap on the holder while editing only ends edit mode.
                            holder.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    runnable.run();
                                }
                            });
                            return true;
                        }
                    });
                }
                holder.addView(view);
            }
        }
    }

    private void replaceConsole(ConsoleItem item){
        logDebug("replaceConsole");
        // Null clears the console holder; otherwise the loaded view receives its loader as
        // resource source when it accepts one.
        if(item == null){
            logDebug("replaceConsole null");
            setConsoleView(null);
        }else {
            ConsoleViewLoader loader = new ConsoleViewLoader(this, item);
            loader.load();
            View view = loader.getView();
            logDebug("replaceConsole view = " + (view == null));
            if(view instanceof IResourceStub){
                ((IResourceStub) view).setResource(loader);
            }
            setConsoleView(view);
        }
    }

    @Subscribe
    public void onApplyFontEvent(ApplyFontEvent event) {
        loadConsoleFont();
    }

    @Subscribe
    public void onApplyWallpaper(ApplyWallpaperEvent event) {
        // Only clearing events and live wallpaper items rebuild a layer here; other items are
        // ignored by this handler.
        if (event.item == null || event.item.isLive()) {
            loadLiveWallpaper(event.type);
        }
    }

    @Subscribe
    public void onConsoleApplied(ConsoleApplyEvent event) {
        replaceConsole(event.getItem());
        // The new console's spacing is set from the saved padding and margins.
        applyConsoleSpacing();
        // The hint is printed once, keyed by set_console_background.
        if (settings.shouldShow("set_console_background")) {
            settings.setShown("set_console_background");
            display("<font color='#d34c2e'>Hint: Long tap here to set padding and margin</font>");
        }
    }

    @Subscribe
    public void onConsoleBackgroundChangeEvent(OnConsoleBackgroundChangeEvent event) {
        setConsoleStyle(event.getStyle());
    }

    @Subscribe
    public void onFeedItemViewApplied(FeedViewItemApplyEvent event) {
        setFeedView(event.getItem());
    }

    @Subscribe
    public void onWidgetApplied(WidgetApplyEvent event) {
        setWidget(event.getItem());
    }

    @Override
    public void pickWidget() {
        new ArisWidgetPicker().show(this);
    }

    @Subscribe
    public void onWidgetDownloaded(WidgetDownloadEvent event) {
        widgetProvider.addWidget(event.getItem());
    }

    /** After AliasPipe (priority 0) has stored the alias, the desk menu gets its item. */
    @Subscribe(priority = -1)
    public void onScriptAdd(OnScriptAddEvent event) {
        // Every pipe of base pipe 18 whose executable equals the new script is passed on, so two
        // matching pipes are both added.
        for (Pipe item : getPipeManager().getBasePipeById(18).getAll()) {
            if (item.getExecutable().equals(event.entity.script)) deskMenu.onPipeAdded(item);
        }
    }

    @Subscribe
    public void onRestartEvent(RestartEvent event) {
        // Starts a fresh home through the com.ss.aris.start action and finishes this one, so all
        // settings are read again.
        startActivity(new Intent("com.ss.aris.start"));
        finish();
    }

    /** Most settings are read once at start, so a change restarts the home like RestartEvent. */
    @Subscribe
    public void onConfigChange(ConfigChangeEvent event) {
        onRestartEvent(new RestartEvent());
    }

    @Subscribe
    public void onThemeApplied(ThemeAppliedEvent event) {
        onRestartEvent(new RestartEvent());
    }

    @Subscribe
    public void onChangeConfiguration(ChangeConfigurationEvent event) {
        onRestartEvent(new RestartEvent());
    }

    @Subscribe
    public void onKeyboardChange(KeyboardChangeEvent event) {
        onRestartEvent(new RestartEvent());
    }

    @Subscribe
    public void onResultViewApply(ResultViewApplyEvent event) {
        // Only the recyclable result view can switch text view items without a restart.
        if (resultView instanceof RecyclableResultView) {
            ((RecyclableResultView) resultView).applyTextViewItem(event.getItem());
        }
    }

    @Subscribe
    public void onFeed(NotificationEvent event) {
        String title = event.title;
        String content = event.content;
        String script = event.script;
        PendingIntent pIntent = event.pendingIntent;
        logDebug("get notification: " + content);

        Pipe pipe = null;
        if(pipesLoader != null){
            // The pipe is found by the notification's script; only pipe id 2 gets the
            // notification's pending intent.
            pipe = pipesLoader.getPipeByScript(script);
            if(pipe != null && pipe.getId() == 2){
                pipe.pendingIntent = pIntent;
            }
        }

        // the feed row (JZAdapter) reads a FeedItem's JSON; a click runs the pipe
        FeedItem feed = new FeedItem();
        feed.title = title;
        feed.content = content;
        display(new PRI("com.ss.feed", new Gson().toJson(feed)).toString(), pipe);
    }

    @Override
    public void notify(Pipe pipe) {
        displayView.notifyPipe(pipe);
    }

    @Override
    public void notifyByName(String name) {
        // Refreshes the named pipe's base pipe; unknown names or pipes without a base pipe do
        // nothing.
        Pipe pipe = getPipeManager().getPipeByNameOrId(name);
        if (pipe != null) {
            BasePipe basePipe = pipe.getBasePipe();
            if (basePipe != null) {
                basePipe.refresh();
            }
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        wallpaper.setBackgroundColor(color);
    }

    @Override
    public void selectBackgroundColor(IWallpaperAris.OnBackgroundColorSelectListener listener) {
        wallpaper.selectBackgroundColor(listener);
    }

    @Override
    public void setTextColor(ITextAris.ColorType colorType, int color) {

        // The colour is saved before applying, so it survives a restart even for types that change
        // nothing on screen.
        settings.setColor(colorType, color);

        // BASE recolours the display, input line, connect button and keyboard; APP, CONTACT and
        // PIPE refresh the result list; other types are only saved.
        if(colorType == ITextAris.ColorType.BASE) {
            displayView.setTextColor(color);
            inputDisplay.setTextColor(color);
            if (connectButton != null) {
                connectButton.setTextColor(color);
            }

            if (ioHelper instanceof IOHelper.Configurable) {
                ((IOHelper.Configurable) ioHelper).setColors(settings.getKeyboardBackground(), color, settings.getKeyboardKeyColor());
            }
        }else if(colorType == ITextAris.ColorType.APP || colorType == ITextAris.ColorType.CONTACT || colorType ==
                ITextAris.ColorType.PIPE){
            resultView.refresh();
        }
    }

    @Override
    public void selectTextColor(final ITextAris.ColorType colorType, final ITextAris.OnTextColorSelectListener listener) {
        // The picker starts at the stored colour; the listener is told before the colour is saved
        // and applied.
        ColorPickerDialogBuilder.with(this)
            .initialColor(settings.getColor(colorType))
            .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
            .density(12)
            .setPositiveButton(getString(R.string.select), new ColorPickerClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                    if(listener != null){
                        listener.onTextColorSelected(selectedColor);
                    }
                    setTextColor(colorType, selectedColor);
                }
            })
            .build().show();
    }

    @Override
    public void setTextSize(float size) {
        displayView.setTextSize(size);
        inputDisplay.setTextSize(size);
    }

    @Override
    public void selectLiveWallpaper() {
        new LiveWallpaperPicker().show(this);
    }

    @Override
    public void setMargin(int size, int direction) {

        // Size is in dp and converted to pixels; margins go on the console style holder, not the
        // list.
        int dp = (int) DisplayUtil.dpToPx(this, size);

        View holder = findViewById(R.id.console_style_place_holder);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.getLayoutParams();
        // Only the side named by direction changes; an unknown direction leaves the margins as
        // they were.
        switch (direction){
            case 0:{
                layoutParams.leftMargin = dp;
                break;
            }
            case 1:{
                layoutParams.rightMargin = dp;
                break;
            }
            case 2:{
                layoutParams.topMargin = dp;
                break;
            }
            case 3:{
                layoutParams.bottomMargin = dp;
                break;
            }
        }

        holder.setLayoutParams(layoutParams);
    }

    @Override
    public void setPadding(int size, int direction) {
        // Padding goes on the list in pixels from dp, keeping the other three sides, e.g.
        // direction 2 with 8 changes only the top.
        int dp = (int) DisplayUtil.dpToPx(this, size);

        View recyclerView = findViewById(R.id.recyclerView);

        int left = recyclerView.getPaddingLeft();
        int right = recyclerView.getPaddingRight();
        int top = recyclerView.getPaddingTop();
        int bottom = recyclerView.getPaddingBottom();

        switch (direction){
            case 0:{
                recyclerView.setPadding(dp, top, right, bottom);
                break;
            }
            case 1:{
                recyclerView.setPadding(left, top, dp, bottom);
                break;
            }
            case 2:{
                recyclerView.setPadding(left, dp, right, bottom);
                break;
            }
            case 3:{
                recyclerView.setPadding(left, top, right, dp);
                break;
            }
        }
    }

    @Override
    public void setMargins(int size) {
        // Sets the same dp margin on all four sides of the list.
        int pd = (int) DisplayUtil.dpToPx(this, size);

        View recycleView = findViewById(R.id.recyclerView);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                recycleView.getLayoutParams();
        layoutParams.setMargins(pd, pd, pd, pd);

        recycleView.setLayoutParams(layoutParams);
    }

    @Override
    public void setPadding(int size) {
        // The size is applied in pixels as given to all four sides.
        findViewById(R.id.recyclerView).setPadding(size, size, size, size);
    }

    @Override
    public void selectWallpaper() {
        wallpaper.selectWallpaper();
    }

    @Override
    public void loadWallpaper(String uri, IWallpaperAris.OnWallpaperLoadedListener listener) {
        wallpaper.loadWallpaper(uri, listener);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void setIndicator(String name) {
        // Null or empty shows the saved user name plus a colon, and tapping it edits the name and
        // redraws; with no user name the indicator text is empty.
        if(name == null || name.isEmpty()){
            name = settings.getUserName();
            if (name != null && !name.isEmpty()) {
                indicator.setText(name + ":");
                indicator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditableDialogHelper.showEditDialog(ArisLauncher.this, com.talsavia.core.R.string
                                .config_msg_your_name, settings.getUserName(), true,
                                new EditableDialogHelper.OnEditListener() {
                                    @Override
                                    public void onEdit(String newValue) {
                                        settings.setUserName(newValue);
                                        setIndicator(null);
                                    }
                                });
                    }
                });
            }else {
                indicator.setText("");
            }
        }else {
            // A given name is shown with a colon and cannot be tapped to edit.
            indicator.setText(name + ":");
            indicator.setOnClickListener(null);
        }
    }

    @Override
    public void setResultTypeface(Typeface tf) {
        resultView.setTypeface(tf);
    }

    @Override
    public void reloadExecutingString(){
        // Reads the three executing strings from settings; buildExecutingText and input use them
        // from then on.
        executingFormat = settings.getExecutingText();
        executingHeader = settings.getConsoleOutput();
        executingFooter = settings.getSystemOutput();
    }

    @Override
    public void setTypeface(Typeface tf) {
        // Stored so getTypeface returns it, then applied to the display, input line and indicator.
        typeface = tf;
        displayView.setTypeface(tf);
        inputDisplay.setTypeface(tf);
        indicator.setTypeface(tf);
    }

    @Override
    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    public void removeInputCallback(InputCallback callback) {
        consoleHelper.removeInputCallback(callback);
    }

    @Override
    public boolean isLocked(){
        return locked;
    }

    @Override
    protected boolean init() {
        // The wallpaper, lock view and update helper must exist before initView, because
        // restoreWallpapers and the lock flow use them.
        wallpaper = new WallpaperImpl(this, this, settings);
        lockDialog = new LockDialog(ArisLauncher.this, findViewById(R.id.lock_view));
        updateHelper = new UpdateHelper(this, settings, getPipeManager());
        updateHelper.init();
        reloadExecutingString();
        initView();
        registerReceivers();
        initLockHelper();
        queryPurchases();

        // Returning true tells the base launcher that initialisation succeeded.
        return true;
    }

    @Override
    protected void onStartup() {
        // Startup continues through the lock check; see enterLockState.
        enterLockState();
    }

    @Override
    public int getInputType() {
        return inputField.getInputType();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // Back goes first to the desk menu, then the editable overlay; otherwise it
                // interrupts a running pipe, hides the built-in keyboard or, when enabled, clears
                // the input.
                if(deskMenu != null && deskMenu.onBackPressed()){
                    return true;
                }

                if(homeHelper.dismissEditable()){
                    return true;
                }

                if(executing){
                    intercept();
                    consoleHelper.onInterrupted();
                }else if(ioHelper instanceof KeyboardIOHelper && ((KeyboardIOHelper) ioHelper).isKeyboardShown()){
                    ioHelper.hideInputMethod();
                }else if(settings.isBackKeyEnabled()){
                    consoleHelper.clearInput();
                }

                // The status bar is hidden again after back, since earlier steps may have shown
                // it.
                if(settings.isStatusBarHidden()){
                    hideStatusBar();
                }
                return true;
            // The home key is consumed so it never reaches the superclass.
            case KeyEvent.KEYCODE_HOME:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void replaceCurrentView(View view){
    }

    @Override
    public void reshowTerminal(){
    }

    @Override
    public void setInputType(int type) {
        inputField.setInputType(type);
        // The cursor moves to the end of the current text after the type changes.
        inputField.setSelection(inputField.getText().toString().length());
    }

    @Override
    public void showInputMethod() {
        // Posted with no delay so the status bar is updated before the keyboard shows; the input
        // line is unhidden 200 ms later.
        runDelayed(new Runnable() {
            @Override
            public void run() {
                updateStatusBar(ioHelper.needsFullscreen());
                ioHelper.showInputMethod();
            }
        }, 0L);
        runDelayed(new Runnable() {
            @Override
            public void run() {
                ioHelper.setInputHidden(false);
            }
        }, 200L);
    }
}
