/*
 * Builds and drives a settings panel for a console-style launcher. onCreate stores the context and
 * console and creates three settings stores; getView then inflates the layout, fills each value
 * label from stored settings and wires the option rows to one shared click listener. A click
 * either flips a stored flag and refreshes its label, or starts a console prompt or dialog whose
 * callback saves the entered text. The console is used through optional interfaces (IText, ITick,
 * ILock, IScroll), which most places check with instanceof. A one-time tour guide points at the
 * feed option on first display and is cleared by an overlay tap or by toggling the feed.
 */
package com.talsavia.piping.ariswidget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsavia.piping.ariswidget.config.BaseConfigWidget;
import com.talsavia.piping.config.EditableDialogHelper;
import com.talsavia.piping.home.ArisLauncher;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.SingleLineInputCallback;
import com.ss.aris.open.console.functionality.ILock;
import com.ss.aris.open.console.functionality.IScroll;
import com.ss.aris.open.console.functionality.IText;
import com.ss.aris.open.console.functionality.ITick;
import com.ss.aris.open.console.impl.DeviceConsole;
import com.ss.aris.open.console.text.OnTypingFinishCallback;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.action.ActionPipe;
import com.ss.aris.open.pipes.configs.Configurations;
import com.ss.common.util.CommonUtil;

import general.PlatformsHelper;
import general.analystics.Analystics;

import indi.shinado.piping.pipes.SystemInfo;
import indi.shinado.piping.pipes.impl.action.configuration.ChangeConfigurationEvent;
import indi.shinado.piping.pipes.utils.WebsiteUtil;
import indi.shinado.piping.settings.DisplayConfigs;
import indi.shinado.piping.config.InternalConfigs;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import talsavia.indi.piping.R;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

/**
 * Nothing here works until onCreate has run, because getView and every listener read the context,
 * console and stores that onCreate assigns.
 */
public class NewConfigWidget extends BaseConfigWidget{

    /**
     * Receives messages and prompts; it is cast to optional capability interfaces where needed,
     * and to DeviceConsole in getView.
     */
    private Console console;

    /**
     * The three stores are created in onCreate from the same context: displayConfigs supplies only
     * the panel height, configurations only the history flag, and internalConfigs every other
     * setting.
     */
    private DisplayConfigs displayConfigs;
    private InternalConfigs internalConfigs;
    private Configurations configurations;

    private Context context;
    /**
     * The value labels are assigned in initViews and rewritten by the click listener after each
     * toggle, so each label matches the value just stored.
     */
    private TextView historyValue;
    private TextView drawerPositionValue;
    private TextView drawerEnableValue;
    private TextView feedEnableValue;
    private TextView cursorEnableValue;
    private TextView backKeyAsHistoryValue;
    private TextView feedClickableValue;
    private TextView showKeyboardValue;
    private TextView gestureEnabledValue;
    private TextView imSoCoolValue;
    private TextView useDotValue;
    private TextView feedStyleValue;
    /**
     * Holds a pending or visible guide from showGuide until an overlay tap or a feed toggle cleans
     * it up and sets it back to null, which the delayed playOn checks.
     */
    private TourGuide tourGuide;

    /**
     * Maps a flag to the enabled or disabled string resource and is used for every on/off label.
     */
    private String getEnabledText(Context context, boolean enabled){
        return context.getString(enabled? R.string.enabled : R.string.disabled);
    }

    /**
     * Opens an edit dialog prefilled with the stored console output. On save it stores the text,
     * reloads the console's executing string and confirms on the console. The console must
     * implement IText here, because this cast has no instanceof check.
     */
    private void showConsoleOutputDialog() {
        EditableDialogHelper.show(context, R.string.title_console_output,
                internalConfigs.getConsoleOutput(), new EditableDialogHelper.OnEditListener() {
                    @Override
                    public void onEdit(String text) {
                        internalConfigs.setConsoleOutput(text);
                        IText iText = (IText) console;
                        iText.reloadExecutingString();
                        console.input("Console Output modified. ");
                    }
                });
    }

    /**
     * Shared handler for every option row, dispatching on the clicked view id. Toggle cases follow
     * one pattern: read the stored flag, negate it, store it, then update the label. For example,
     * history stored as false becomes true and its label shows the enabled text.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the toggle cases assign val; the other cases never read this initial true.
            boolean val = true;
            switch (v.getId()){
                case R.id.feed_style:
                    val = !internalConfigs.isUseTextForFeed();
                    internalConfigs.setUseTextForFeed(val);
                    feedStyleValue.setText(context.getString(val? R.string.feed_style_text : R.string.feed_style_button));
                    // The feed style is only stored here; the console tells the user that a
                    // restart applies it.
                    console.input(context.getString(R.string.restart_to_apply));
                    break;
                case R.id.init_text:
                    selectInitText();
                    break;
                case R.id.history:
                    val = !configurations.needHistory();
                    configurations.needHistory(val);
                    historyValue.setText(getEnabledText(context, val));
                    break;
                case R.id.drawer_position:
                    val = !internalConfigs.isDrawerOnRight();
                    internalConfigs.setDrawerOnRight(val);
                    drawerPositionValue.setText(context.getString(val ? R.string.right : R.string.left));
                    // The new drawer position is posted on the default EventBus so subscribers can
                    // react at once; the numeric codes are passed as they stand.
                    EventBus.getDefault().post(new ChangeConfigurationEvent(1, val? 1 : 2));
                    break;
                case R.id.drawer_enable:
                    val = !internalConfigs.isDrawerEnabled();
                    internalConfigs.setDrawerEnabled(val);
                    drawerEnableValue.setText(getEnabledText(context, val));
                    // Enabling or disabling the drawer is also broadcast on the default EventBus,
                    // again with the codes passed as they stand.
                    EventBus.getDefault().post(new ChangeConfigurationEvent(3, val? 4 : 3));
                    break;
                case R.id.executing_msg:
                    editExecutingText();
                    break;
                case R.id.console_output:
                    showConsoleOutputDialog();
                    break;
                case R.id.cursor_enable:
                    val = !internalConfigs.isCursorEnabled();
                    internalConfigs.setCursorEnabled(val);
                    cursorEnableValue.setText(getEnabledText(context, val));
                    // Cursor ticking starts or stops at once only when the console supports ITick;
                    // otherwise only the stored flag changes.
                    if (console instanceof ITick){
                        if (val){
                            ((ITick) console).startTicking();
                        } else {
                            ((ITick) console).stopTicking();
                        }
                    }
                    break;
                case R.id.user_name:
                    // The prompt is typed first, and single-line input is awaited only after
                    // typing finishes. The entered name is stored and also set as the console
                    // indicator.
                    console.input(context.getString(R.string.config_msg_your_name), new OnTypingFinishCallback() {
                        @Override
                        public void onTypingFinished() {
                            console.waitForSingleLineInput(new SingleLineInputCallback() {
                                @Override
                                public void onUserInput(String input) {
                                    internalConfigs.setUserName(input);
                                    console.setIndicator(input);
                                }
                            }, false);
                        }
                    }, new TypingOption(), null);
                    break;
                case R.id.pwd:
                    // When a password is stored, the old one must be entered as password input and
                    // match before a new one is requested; an empty stored password goes straight
                    // to setPassword.
                    final String password = internalConfigs.getPassword();
                    if (!password.isEmpty()) {
                        console.input(context.getString(R.string.config_old_pwd), new OnTypingFinishCallback() {
                            @Override
                            public void onTypingFinished() {
                                console.waitForPasswordInput(new SingleLineInputCallback() {
                                    @Override
                                    public void onUserInput(String input) {
                                        // This is a plain equals comparison; a mismatch only
                                        // prints the failure message and leaves the stored
                                        // password unchanged.
                                        if (input.equals(password)) {
                                            setPassword();
                                        } else {
                                            console.input(context.getString(R.string.auth_failed));
                                        }
                                    }
                                }, false);
                            }
                        }, new TypingOption(), null);
                    } else {
                        setPassword();
                    }
                    break;
                case R.id.feed_enable:
                    val = !internalConfigs.isFeedEnabled();
                    internalConfigs.setFeedEnabled(val);
                    feedEnableValue.setText(getEnabledText(context, val));
                    if (val) {
                        // On API 22 or later, enabling the feed opens the notification listener
                        // settings once the message finishes typing. Older versions only get a
                        // not-supported message, but the flag stays stored as enabled.
                        if (android.os.Build.VERSION.SDK_INT >= 22) {
                            console.input(context.getString(R.string.config_feed_enabled), new OnTypingFinishCallback() {
                                @Override
                                public void onTypingFinished() {
                                    context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                                }
                            }, new TypingOption(0, 1500), null);
                        } else {
                            console.input(context.getString(R.string.config_msg_notification_not_support));
                        }
                    } else {
                        console.input(context.getString(R.string.config_feed_disabled));
                    }
                    // Toggling the feed counts as finishing the tour guide, so any guide still
                    // pending or shown is removed and the field is cleared.
                    if (tourGuide != null){
                        tourGuide.cleanUp();
                        tourGuide = null;
                    }
                    break;
                case R.id.back_key_as_history:
                    val = !internalConfigs.isBackKeyEnabled();
                    internalConfigs.setBackKey(val);
                    backKeyAsHistoryValue.setText(getEnabledText(context, val));
                    break;
                case R.id.feed_clickable:
                    val = !internalConfigs.isNotiClickEnabled();
                    internalConfigs.setNotiClick(val);
                    feedClickableValue.setText(getEnabledText(context, val));
                    break;
                case R.id.show_keyboard:
                    val = !internalConfigs.isShowKeyboard();
                    internalConfigs.setShowKeyboard(val);
                    showKeyboardValue.setText(getEnabledText(context, val));
                    break;
                case R.id.gesture_enabled:
                    val = !internalConfigs.isGestureEnabled();
                    internalConfigs.setGestureEnabled(val);
                    gestureEnabledValue.setText(getEnabledText(context, val));
                    break;
                case R.id.use_dot:
                    val = !internalConfigs.isDotAsConnection();
                    internalConfigs.setDotAsConnection(val);
                    useDotValue.setText(getEnabledText(context, val));
                    console.input(context.getString(R.string.restart_to_apply));
                    break;
                case R.id.im_so_cool:
                    val = !internalConfigs.isImsoCool();
                    internalConfigs.setImsoCool(val);
                    imSoCoolValue.setText(getEnabledText(context, val));
                    console.input(context.getString(R.string.restart_to_apply));
                    break;
                case R.id.follow_me:
                    PlatformsHelper.followMe(context);
                    break;
                case R.id.donate:
                    // The donation click is logged to analytics before a link is chosen.
                    Analystics.onEvent(context, "Donate");
                    SystemInfo systemInfo = new SystemInfo(context);
                    int count = systemInfo.getRatio();
                    int i = CommonUtil.getRandomInt(100, 0);
                    Log.d("ConfigWidget", "donate: " + count + ", " + i);

                    // picks one of two donation links by a random percentage
                    String url;
                    // For example, a ratio of 30 and a random value of 12 opens the first link,
                    // while a random value of 45 opens the second.
                    if (i < count) {
                        url = "https://qr.alipay.com/DONATE_CODE_1";
                    } else {
                        url = "https://qr.alipay.com/DONATE_CODE_2";
                    }
                    WebsiteUtil.open(context, url);
                    break;
            }
            // After any click, including ids not handled above, the console scrolls to the bottom
            // when it supports IScroll, keeping new output in view.
            if (console instanceof IScroll){
                ((IScroll) console).scrollDown();
            }
        }
    };

    /**
     * Binds a freshly inflated panel. Each label is looked up and filled from its stored value
     * before any listener is attached, so a click never finds an unassigned label field. Every row
     * shares clickListener, except that the donate row is hidden and left without a listener when
     * donations are disabled.
     */
    private void initViews(View v){
        feedStyleValue = (TextView) v.findViewById(R.id.feed_style_value);
        feedStyleValue.setText(context.getString(internalConfigs.isUseTextForFeed() ? R.string.feed_style_text : R.string.feed_style_button));
        useDotValue = (TextView) v.findViewById(R.id.use_dot_value);
        useDotValue.setText(getEnabledText(context, internalConfigs.isDotAsConnection()));
        historyValue = (TextView) v.findViewById(R.id.history_value);
        historyValue.setText(
                getEnabledText(context, configurations.needHistory())
        );
        drawerPositionValue = (TextView) v.findViewById(R.id.drawer_position_value);
        drawerPositionValue.setText(
                context.getString(internalConfigs.isDrawerOnRight()? R.string.right : R.string.left)
        );
        drawerEnableValue = (TextView) v.findViewById(R.id.drawer_enable_value);
        drawerEnableValue.setText(
                getEnabledText(context, internalConfigs.isDrawerEnabled())
        );
        feedEnableValue = (TextView) v.findViewById(R.id.feed_enable_value);
        feedEnableValue.setText(
                getEnabledText(context, internalConfigs.isFeedEnabled())
        );
        cursorEnableValue = (TextView) v.findViewById(R.id.cursor_enable_value);
        cursorEnableValue.setText(
                getEnabledText(context, internalConfigs.isCursorEnabled())
        );
        backKeyAsHistoryValue = (TextView) v.findViewById(R.id.back_key_as_history_value);
        backKeyAsHistoryValue.setText(
                getEnabledText(context, internalConfigs.isBackKeyEnabled())
        );
        feedClickableValue = (TextView) v.findViewById(R.id.feed_clickable_value);
        feedClickableValue.setText(
                getEnabledText(context, internalConfigs.isNotiClickEnabled())
        );
        showKeyboardValue = (TextView) v.findViewById(R.id.show_keyboard_value);
        showKeyboardValue.setText(
                getEnabledText(context, internalConfigs.isShowKeyboard())
        );
        gestureEnabledValue = (TextView) v.findViewById(R.id.gesture_enabled_value);
        gestureEnabledValue.setText(
                getEnabledText(context, internalConfigs.isGestureEnabled())
        );
        imSoCoolValue = (TextView) v.findViewById(R.id.im_so_cool_value);
        imSoCoolValue.setText(
                getEnabledText(context, internalConfigs.isImsoCool())
        );
        v.findViewById(R.id.follow_me).setOnClickListener(clickListener);
        v.findViewById(R.id.history).setOnClickListener(clickListener);
        v.findViewById(R.id.drawer_position).setOnClickListener(clickListener);
        v.findViewById(R.id.drawer_enable).setOnClickListener(clickListener);
        v.findViewById(R.id.feed_enable).setOnClickListener(clickListener);
        v.findViewById(R.id.cursor_enable).setOnClickListener(clickListener);
        v.findViewById(R.id.back_key_as_history).setOnClickListener(clickListener);
        v.findViewById(R.id.feed_clickable).setOnClickListener(clickListener);
        v.findViewById(R.id.show_keyboard).setOnClickListener(clickListener);
        v.findViewById(R.id.gesture_enabled).setOnClickListener(clickListener);
        v.findViewById(R.id.im_so_cool).setOnClickListener(clickListener);
        v.findViewById(R.id.use_dot).setOnClickListener(clickListener);
        v.findViewById(R.id.feed_style).setOnClickListener(clickListener);
        v.findViewById(R.id.init_text).setOnClickListener(clickListener);
        v.findViewById(R.id.pwd).setOnClickListener(clickListener);
        v.findViewById(R.id.user_name).setOnClickListener(clickListener);
        v.findViewById(R.id.executing_msg).setOnClickListener(clickListener);
        v.findViewById(R.id.console_output).setOnClickListener(clickListener);

        if (PlatformsHelper.isDonationDisabled()){
            v.findViewById(R.id.donate).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.donate).setOnClickListener(clickListener);
        }
        // The guide targets the feed title, so the layout must contain that view.
        showGuide(v.findViewById(R.id.feed_title));
    }

    /**
     * Shows the collected action names as a single-choice list with the first item preselected.
     * Choosing one stores an init text template and confirms on the console.
     */
    private void showInitTextChoices(List<String> items) {
        // The names are copied into an array because the builder's single-choice call takes an
        // array here.
        String[] choices = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            choices[i] = items.get(i);
        }
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(choices, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For example, choosing weather stores ${weather->notify 30}.
                        internalConfigs.setInitText("${" + items.get(which) + "->notify 30}");
                        console.input(context.getString(com.talsavia.core.R.string.config_init_text_done));
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Offers ways to set the init text. The context must be an ArisLauncher, since the pipe list
     * comes from its pipe manager.
     */
    private void selectInitText() {
        ArisLauncher launcher = (ArisLauncher) context;
        ArrayList<BasePipe> pipes = launcher.getPipeManager().getAllPipes();
        final List<String> items = new ArrayList<>();
        for (BasePipe pipe : pipes) {
            if (pipe instanceof ActionPipe) {
                Log.d("ConfigWidget", "selectInitText: " + pipe.getId() + ", " + ((ActionPipe) pipe).getDisplayName());
                // Only ActionPipes that report asDisplay contribute a name. The name is taken from
                // the default pipe's display name with its first dollar sign removed and then
                // lowercased, so $Weather becomes weather.
                if (((ActionPipe) pipe).asDisplay()) {
                    items.add(pipe.getDefaultPipe().getDisplayName().replaceFirst("\\$", "").toLowerCase());
                }
            }
        }

        // With no candidate names the choice dialog is skipped and the free-text editor opens
        // directly.
        if (items.isEmpty()) {
            editInitText();
        } else {
            new AlertDialog.Builder(context)
                    .setSingleChoiceItems(R.array.init_text_selections, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The first entry of the selections array opens the free-text editor;
                            // any other entry opens the list of collected names.
                            if (which == 0) {
                                editInitText();
                            } else {
                                showInitTextChoices(items);
                            }
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Runs only while the hasConfiged flag is unset. The flag is set before the guide is built, so
     * it stays set even when the context is not an Activity and no guide is shown.
     */
    private void showGuide(final View targetView) {
        if (!internalConfigs.getBoolean("hasConfiged", false)) {
            internalConfigs.setBoolean("hasConfiged", true);
            if (context instanceof Activity){
                tourGuide = TourGuide.init((Activity) context)
                        .with(TourGuide.Technique.Click)
                        .setPointer(new Pointer())
                        .setToolTip(new ToolTip()
                                .setGravity(5)
                                .setTitle(context.getString(R.string.guide_notification_title))
                                .setDescription(context.getString(R.string.guide_notification_desc)));
                // Tapping the overlay ends the guide and clears the field.
                tourGuide.setOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (tourGuide != null){
                                tourGuide.cleanUp();
                                tourGuide = null;
                            }
                        }
                }));

                // playOn runs 500 ms later on the looper of the thread calling showGuide, not
                // during initViews.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A feed toggle within the delay has already ended the guide.
                        if (tourGuide != null){
                            tourGuide.playOn(targetView);
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * Free-text editor for the init text, prefilled with the stored value. Entering exactly reset
     * (case-sensitive) stores an empty string and reports a reset; any other text, including an
     * empty one, is stored as typed.
     */
    private void editInitText(){
        EditableDialogHelper.show(context, com.talsavia.core.R.string.title_config_init, internalConfigs.getInitText(), new EditableDialogHelper.OnEditListener() {
            @Override
            public void onEdit(String text) {
                if ("reset".equals(text)){
                    internalConfigs.setInitText("");
                    console.input(context.getString(com.talsavia.core.R.string.config_init_text_reset));
                } else {
                    internalConfigs.setInitText(text);
                    console.input(context.getString(com.talsavia.core.R.string.config_init_text_done));
                }
            }
        });
    }

    /**
     * Stores the edited executing text. The console reloads it only when it implements IText;
     * otherwise the change is just stored.
     */
    private void editExecutingText(){
        EditableDialogHelper.show(context, com.talsavia.core.R.string.title_config_executing, internalConfigs.getExecutingText(), new EditableDialogHelper.OnEditListener() {
            @Override
            public void onEdit(String text) {
                internalConfigs.setExecutingText(text);
                if (console instanceof IText){
                    ((IText) console).reloadExecutingString();
                }
            }
        });
    }

    /**
     * Starts the console's new-password flow with a null argument, but only if the console
     * implements ILock. Without ILock nothing happens, even after the old password was verified.
     */
    private void setPassword(){
        if (console instanceof ILock){
            ((ILock) console).waitForNewPassword(null);
        }
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Builds the panel: the layout is inflated without attaching to the parent, bound by
     * initViews, then given the stored height and the console's typeface through inherited
     * helpers. The console must be a DeviceConsole for the typeface cast.
     */
    @Override
    public View getView(ViewGroup parent, String path) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_configs_new, parent, false);
        int height = displayConfigs.getHeight();
        initViews(contentView);
        applyHeight(contentView, height);
        Typeface typeface = ((DeviceConsole) console).getTypeface();
        applyTypeface(contentView, typeface);
        return contentView;
    }

    /**
     * Must run before getView. It stores the context and console and creates the settings stores
     * that every other method reads.
     */
    @Override
    public void onCreate(Context context, Console console) {
        this.context = context;
        this.console = console;
        this.displayConfigs = new DisplayConfigs(context);
        this.internalConfigs = new InternalConfigs(context);
        this.configurations = new Configurations(context);
    }
}
