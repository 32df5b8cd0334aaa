/*
 * Builds and drives a settings panel inside the console. attach stores the context and console and
 * creates the two settings stores, and createView must come after it because it inflates the
 * layout, paints it with the stored background color and calls bindViews. bindViews fills each
 * value label from stored settings and routes the clicks of its sixteen rows to one shared
 * listener. Each click flips or edits one setting, saves it and refreshes the matching label; some
 * rows also call the console through its optional IText, IWallpaper or ITick capabilities, or post
 * a ChangeConfigurationEvent on the default EventBus. The password and user-name rows run through
 * console typing and input callbacks, so their effects happen only after the user replies.
 */
package com.talsavia.piping.ariswidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsavia.piping.config.EditableDialogHelper;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.SingleLineInputCallback;
import com.ss.aris.open.console.functionality.IText;
import com.ss.aris.open.console.functionality.ITick;
import com.ss.aris.open.console.functionality.IWallpaper;
import com.ss.aris.open.console.text.OnTypingFinishCallback;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.aris.open.pipes.configs.Configurations;

import indi.talsavia.piping.pipes.impl.action.configuration.ChangeConfigurationEvent;
import indi.shinado.piping.config.InternalConfigs;
import indi.talsavia.piping.widgets.IWidget;

import org.greenrobot.eventbus.EventBus;

import talsavia.indi.piping.R;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

public class ConfigWidget implements IWidget {

    /**
     * Set only by attach, and read by every click handler and by createView, so all of them assume
     * attach has already run.
     */
    private Context context;
    private Console console;
    private InternalConfigs settings;

    /**
     * Holds the history flag, which is stored apart from the InternalConfigs settings that back
     * every other row shown here.
     */
    private Configurations configurations;

    /**
     * The value labels are cached by bindViews so the click handlers can update them without
     * searching the view again.
     */
    private TextView historyValue;

    private TextView drawerPositionValue;
    private TextView drawerEnableValue;
    private TextView feedEnableValue;
    private TextView cursorEnableValue;

    private TextView backKeyAsHistoryValue;
    private TextView feedClickableValue;
    private TextView showKeyboardValue;
    private TextView textSizeValue;
    private TextView textColorValue;
    private TextView backgroundColorValue;

    /**
     * Masks off the alpha byte and prints the remaining 24 bits as six zero-padded uppercase hex
     * digits; for example 0x80336699 gives "#336699" and 0xFF0000FF gives "#0000FF".
     */
    private String toHexColor(int color){
        return String.format("#%06X", (0xFFFFFF & color));
    }

    /**
     * Picks the localized enabled or disabled string for a boolean.
     */
    private String stateLabel(Context context, boolean enable){
        return context.getString(enable?R.string.enabled:R.string.disabled);
    }

    /**
     * One listener is shared by every row and dispatches on the clicked view's id; an id with no
     * case here is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.text_size:
                    // Size picking is delegated to the console only when it supports IText,
                    // otherwise the click does nothing; the label changes only when the listener
                    // reports a size.
                    if (console instanceof IText) {
                        ((IText) console).selectTextSize(new IText.OnTextSizeSetListener() {
                            @Override
                            public void onTextSizeSet(int size) {
                                textSizeValue.setText(size + "");
                            }
                        });
                    }
                    break;
                case R.id.text_color:
                    if (console instanceof IText) {
                        ((IText) console).selectTextColor(new IText.OnTextColorSelectListener() {
                            @Override
                            public void onTextColorSelected(int color) {
                                textColorValue.setText(toHexColor(color));
                            }
                        });
                    }
                    break;

                // As with text color, the label changes only when the console's listener reports a
                // color, and consoles without IWallpaper ignore the click.
                case R.id.background_color:
                    if (console instanceof IWallpaper) {
                        ((IWallpaper) console).selectBackgroundColor(new IWallpaper.OnBackgroundColorSelectListener() {
                            @Override
                            public void onBackgroundColorSelected(int color) {
                                backgroundColorValue.setText(toHexColor(color));
                            }
                        });
                    }
                    break;

                // The variable declared here stays in scope for the later cases of the same
                // switch, which reuse it; for this row true means the drawer is on the right after
                // the toggle.
                case R.id.drawer_position:
                    boolean enabled = !settings.isDrawerOnRight();
                    settings.setDrawerOnRight(enabled);

                    drawerPositionValue.setText(context.getString(enabled? com.talsavia.core.R.string.right: com.talsavia.core.R.string.left));

                    // Posted after the new value is saved, so the stored setting already matches
                    // the event.
                    EventBus.getDefault().post(new ChangeConfigurationEvent(1, enabled? 1: 2));
                    break;

                case R.id.drawer_enable:
                    enabled = !settings.isDrawerEnabled();
                    settings.setDrawerEnabled(enabled);

                    drawerEnableValue.setText(stateLabel(context, enabled));

                    EventBus.getDefault().post(new ChangeConfigurationEvent(3, enabled? 4: 3));
                    break;

                // History lives in Configurations and, unlike the drawer rows, posts no event.
                case R.id.history:
                    enabled = !configurations.needHistory();
                    configurations.needHistory(enabled);

                    historyValue.setText(stateLabel(context, enabled));
                    break;

                case R.id.feed_enable:
                    enabled = !settings.isFeedEnabled();
                    settings.setFeedEnabled(enabled);

                    feedEnableValue.setText(stateLabel(context, enabled));

                    // Only enabling needs the system notification-listener screen: from API 22
                    // (LOLLIPOP_MR1) up the message is typed first and the settings screen opens
                    // once typing finishes, while older versions just get a not-supported message.
                    // The stored flag is flipped in every case.
                    if (enabled){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            console.input(context.getString(R.string.config_feed_enabled), new OnTypingFinishCallback() {
                                @Override
                                public void onTypingFinished() {
                                    context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                                }
                            }, new TypingOption(0, 1500), null);
                        }else{
                            console.input(context.getString(R.string.config_msg_notification_not_support));
                        }
                    }else{
                        console.input(context.getString(R.string.config_feed_disabled));
                    }

                    // Any click on this row dismisses the first-visit guide, which points at the
                    // feed title; clearing the field also stops a still-pending delayed playOn
                    // from showing it.
                    if (tourGuide != null){
                        tourGuide.cleanUp();
                        tourGuide = null;
                    }
                    break;
                case R.id.feed_clickable:
                    enabled = !settings.isNotiClickEnabled();
                    settings.setNotiClick(enabled);

                    feedClickableValue.setText(stateLabel(context, enabled));
                    break;

                case R.id.cursor_enable:
                    enabled = !settings.isCursorEnabled();
                    settings.setCursorEnabled(enabled);

                    cursorEnableValue.setText(stateLabel(context, enabled));

                    // The setting is saved even when the console cannot tick; only consoles with
                    // ITick start or stop the cursor at once.
                    if (console instanceof ITick){
                        if (enabled){
                            ((ITick) console).startTicking();
                        }else{
                            ((ITick) console).stopTicking();
                        }
                    }
                    break;

                case R.id.show_keyboard:
                    enabled = !settings.isShowKeyboard();
                    settings.setShowKeyboard(enabled);

                    showKeyboardValue.setText(stateLabel(context, enabled));
                    break;

                case R.id.back_key_as_history:
                    enabled = !settings.isBackKeyEnabled();
                    settings.setBackKey(enabled);

                    backKeyAsHistoryValue.setText(stateLabel(context, enabled));
                    break;

                case R.id.pwd:
                    // With no stored password the user goes straight to setting one; otherwise the
                    // reply must equal the old password exactly before promptNewPassword runs, and
                    // a mismatch only prints the auth-failed message and leaves the password
                    // unchanged.
                    final String oldPassword = settings.getPassword();
                    if (oldPassword.isEmpty()) {
                        promptNewPassword();
                    }else{
                        console.input(context.getString(R.string.config_old_pwd), new OnTypingFinishCallback() {
                            @Override
                            public void onTypingFinished() {
                                // Password input is awaited only after the prompt finishes typing,
                                // so the reply is read after the question is shown.
                                console.waitForPasswordInput(new SingleLineInputCallback() {
                                    @Override
                                    public void onUserInput(String input) {
                                        if (input.equals(oldPassword)){
                                            promptNewPassword();
                                        }else{
                                            console.input(context.getString(R.string.auth_failed));
                                        }
                                    }
                                }, false);
                            }
                        }, new TypingOption(), null);
                    }
                    break;

                case R.id.user_name:
                    console.input(context.getString(R.string.config_msg_your_name), new OnTypingFinishCallback() {
                        @Override
                        public void onTypingFinished() {
                            console.waitForSingleLineInput(new SingleLineInputCallback() {
                                @Override
                                public void onUserInput(String input) {
                                    // Any line is accepted, including an empty one, and it also
                                    // becomes the console indicator right away.
                                    settings.setUserName(input);
                                    console.setIndicator(input);
                                }
                            }, false);
                        }
                    }, new TypingOption(), null);
                    break;

                case R.id.init_text:
                    if (console instanceof IText) {
                        ((IText) console).setInitText();
                    }
                    break;

                case R.id.executing_msg:
                    // The dialog is pre-filled with the current text; the edit is saved before
                    // reloadExecutingString so the console reloads the new value.
                    EditableDialogHelper.show(context, settings.getExecutingText(),
                                new EditableDialogHelper.OnEditListener() {
                                @Override
                                public void onEdit(String text) {
                                    settings.setExecutingText(text);
                                    if (console instanceof IText) {
                                        ((IText) console).reloadExecutingString();
                                    }
                                }
                            });
                    break;

                case R.id.wallpaper:
                    if (console instanceof IWallpaper) {
                        ((IWallpaper) console).selectWallpaper();
                    }
                    break;
            }
        }
    };

    /**
     * Types the new-password prompt, then waits for hidden input and stores whatever comes back;
     * an empty reply stores an empty password, which the pwd row treats as none, so the next
     * change skips the old-password check.
     */
    private void promptNewPassword() {
        console.input(context.getString(R.string.config_new_pwd), new OnTypingFinishCallback() {
            @Override
            public void onTypingFinished() {
                console.waitForPasswordInput(new SingleLineInputCallback() {
                    @Override
                    public void onUserInput(String input) {
                        // Only the message differs between clearing and setting; setPassword runs
                        // in both cases, after the message is queued.
                        if (input.isEmpty()){
                            console.input(context.getString(R.string.config_pwd_clear));
                        }else{
                            console.input(context.getString(R.string.config_pwd_set));
                        }
                        settings.setPassword(input);
                    }
                }, false);
            }
        }, new TypingOption(), null);
    }

    /**
     * Reads context, settings and configurations, so it needs attach to have run; it first shows
     * each stored value, then hooks every clickable row to clickListener, and finally offers the
     * guide.
     */
    private void bindViews(View view){
        historyValue = view.findViewById(R.id.history_value);
        historyValue.setText(stateLabel(context, configurations.needHistory()));

        drawerPositionValue = view.findViewById(R.id.drawer_position_value);
        drawerPositionValue.setText(context.getString(settings.isDrawerOnRight()? com.talsavia.core.R.string.right: com.talsavia.core.R.string.left));

        drawerEnableValue = view.findViewById(R.id.drawer_enable_value);
        drawerEnableValue.setText(stateLabel(context, settings.isDrawerEnabled()));

        feedEnableValue = view.findViewById(R.id.feed_enable_value);
        feedEnableValue.setText(stateLabel(context, settings.isFeedEnabled()));

        cursorEnableValue = view.findViewById(R.id.cursor_enable_value);
        cursorEnableValue.setText(stateLabel(context, settings.isCursorEnabled()));

        backKeyAsHistoryValue = view.findViewById(R.id.back_key_as_history_value);
        backKeyAsHistoryValue.setText(stateLabel(context, settings.isBackKeyEnabled()));

        feedClickableValue = view.findViewById(R.id.feed_clickable_value);
        feedClickableValue.setText(stateLabel(context, settings.isNotiClickEnabled()));

        showKeyboardValue = view.findViewById(R.id.show_keyboard_value);
        showKeyboardValue.setText(stateLabel(context, settings.isShowKeyboard()));

        textColorValue = view.findViewById(R.id.text_color_value);
        textColorValue.setText(toHexColor(settings.getTextColor()));

        textSizeValue = view.findViewById(R.id.text_size_value);
        // Text size is shown as a plain decimal number, so 14 becomes "14".
        textSizeValue.setText(settings.getTextSize() + "");

        backgroundColorValue = view.findViewById(R.id.background_color_value);
        backgroundColorValue.setText(toHexColor(settings.getBackgroundColor()));

        view.findViewById(R.id.history).setOnClickListener(clickListener);
        view.findViewById(R.id.drawer_position).setOnClickListener(clickListener);
        view.findViewById(R.id.drawer_enable).setOnClickListener(clickListener);
        view.findViewById(R.id.feed_enable).setOnClickListener(clickListener);
        view.findViewById(R.id.cursor_enable).setOnClickListener(clickListener);
        view.findViewById(R.id.back_key_as_history).setOnClickListener(clickListener);
        view.findViewById(R.id.feed_clickable).setOnClickListener(clickListener);
        view.findViewById(R.id.show_keyboard).setOnClickListener(clickListener);
        view.findViewById(R.id.init_text).setOnClickListener(clickListener);
        view.findViewById(R.id.pwd).setOnClickListener(clickListener);
        view.findViewById(R.id.user_name).setOnClickListener(clickListener);
        view.findViewById(R.id.executing_msg).setOnClickListener(clickListener);
        view.findViewById(R.id.text_size).setOnClickListener(clickListener);
        view.findViewById(R.id.text_color).setOnClickListener(clickListener);
        view.findViewById(R.id.background_color).setOnClickListener(clickListener);
        view.findViewById(R.id.wallpaper).setOnClickListener(clickListener);

        // The guide anchors on the feed title row, which the feed_enable click dismisses.
        showGuide(view.findViewById(R.id.feed_title));
    }

    /**
     * Non-null only while the first-visit guide is set up and not yet dismissed.
     */
    private TourGuide tourGuide;

    // shows the notification guide only on the first visit
    private void showGuide(final View anchor){
        // The flag is stored before the Activity check, so a context that is not an Activity uses
        // up the first visit without ever showing the guide.
        if (!settings.getBoolean("hasConfiged", false)){
            settings.setBoolean("hasConfiged", true);

            if (context instanceof Activity) {
                tourGuide = TourGuide.init((Activity) context)
                        .with(TourGuide.Technique.Click)
                        .setPointer(new Pointer())
                        .setToolTip(new ToolTip()
                                .setGravity(5)
                                .setTitle(context.getString(R.string.guide_notification_title))
                                .setDescription(context.getString(R.string.guide_notification_desc)));

                // Tapping the overlay dismisses the guide and clears the field, so later feed
                // clicks and the delayed play see null.
                tourGuide.setOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tourGuide != null) {
                            tourGuide.cleanUp();
                            tourGuide = null;
                        }
                    }
                }));

                // Playback waits 500 ms, and the null check skips it if the guide was dismissed
                // during the wait.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tourGuide != null) {
                            tourGuide.playOn(anchor);
                        }
                    }
                }, 500);
            }
        }
    }

    @Override
    public View createView(ViewGroup parent) {
        // Inflated without attaching, leaving it to the caller to add the returned view to parent.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_configs, parent, false);

        view.setBackgroundColor(settings.getBackgroundColor());

        // The title bar gets the same stored background color as the root, so the two match.
        view.findViewById(R.id.config_title).setBackgroundColor(settings.getBackgroundColor());

        bindViews(view);

        return view;
    }

    @Override
    public void attach(Context context, Console console) {
        this.context = context;
        this.console = console;

        // Fresh settings stores are built on each attach, bound to the given context.
        settings = new InternalConfigs(context);
        configurations = new Configurations(context);
    }

    /**
     * Messages sent to this widget are ignored.
     */
    @Override
    public void onMessage(String msg) {

    }
}
