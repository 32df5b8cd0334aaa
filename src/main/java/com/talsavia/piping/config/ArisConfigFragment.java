/*
 * Builds the launcher's settings list as ArisConfigItem rows grouped under type-5 section titles,
 * with each row's value read from InternalConfigs. It also keeps dependent rows in step with their
 * parent option. getConfigItems reads the current values once and adds the drawer, feed-format and
 * keyboard sub-rows only when their parent option is on. Later, onConfigItemChanged adds or
 * removes those same rows right after the parent row through the adapter's insertSubItems and
 * removeSubItems. Most text rows carry an ItemRunnable that opens an edit or pick dialog, saves
 * the result and passes it to the row's listener. internalConfigs is created in onAttach, so the
 * list can only be built after attaching, and leaving the view posts a ConfigChangeEvent if any
 * row changed.
 */
package com.talsavia.piping.config;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;

import com.talsavia.core.R;
import com.talsavia.piping.dialog.DialogAris;
import com.talsavia.piping.store.keyboard.KeyboardDao;
import com.quanobex.iconpack.IconPackDialog;
import com.ss.aris.open.dialog.IDialog;
import com.ss.aris.open.view.ConfigItem;

import general.PlatformsHelper;

import indi.shinado.piping.abstraction.TerminalHelper;
import indi.shinado.piping.addons.keyboard.KeyboardItem;
import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.pipes.entity.PipesDAO;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ArisConfigFragment extends BaseConfigFragment {

    /**
     * Read and write access to the stored settings. It stays null until onAttach, and every
     * builder and dialog callback below reads it.
     */
    private InternalConfigs internalConfigs;

    /**
     * Set on the first reported change and never cleared in this class; onDestroyView checks it to
     * decide whether to post a ConfigChangeEvent.
     */
    private boolean configChanged = false;

    private void applyDrawerOn() {
        // Adds the rows from buildDrawerItems right after the drawerEnabled switch; the adapter
        // skips the insert if that key is not found past position 0.
        adapter.insertSubItems("drawerEnabled", buildDrawerItems());
    }

    // removes the five items added by buildDrawerItems()
    private void applyDrawerOff() {
        // This count has to match the size of the list buildDrawerItems returns, or rows of the
        // next section would be removed instead.
        adapter.removeSubItems("drawerEnabled", 5);
    }

    /**
     * Builds the drawer sub-rows in the order they appear under the switch. Values are made by
     * string concatenation: booleans become "true" or "false" for the type-2 switches. The icon
     * size stays a number string that the adapter parses as a float and shows as a percentage for
     * type 4, so 0.5 shows as 50%.
     */
    private List<ArisConfigItem> buildDrawerItems() {
        List<ArisConfigItem> subItems = new ArrayList<>();

        subItems.add(new ArisConfigItem(R.string.title_config_drawer_position, "drawerPosition",
                "" + internalConfigs.getDrawerPosition(), getContext().getResources().getStringArray(R.array.drawer_positions)));
        subItems.add(new ArisConfigItem(R.string.title_config_drawer_slidable, "isDrawerSlidable", "" +
                internalConfigs.isDrawerSlidable(), 2));
        subItems.add(new ArisConfigItem(R.string.title_config_drawer_label, "showDrawerLabel", "" +
                internalConfigs.isDrawerLabelShown(), 2));
        subItems.add(new ArisConfigItem(R.string.title_config_drawer_icon_size, "folderIconSize", "" + internalConfigs.getFolderIconSize(), 4));

        // The icon pack row does not write to InternalConfigs itself; it only passes the chosen
        // pack name to the listener.
        subItems.add(new ArisConfigItem(R.string.title_config_icon_pack, "iconPackName", "" + internalConfigs.getIconPackName(),
                1, new ArisConfigItem.ItemRunnable() {
            @Override
            public void run(final ArisConfigItem.OnItemChangeListener listener) {
                new IconPackDialog().showIconPackPicker(getContext(), new IconPackDialog.OnIconPackApplyListener() {
                    @Override
                    public void onIconPackApplied(String iconPack) {
                        listener.onValueChanged(iconPack);
                    }
                });
            }
        }));

        return subItems;
    }

    private void applyClickableFeedOn() {
        // Adds the single feed_format row after the style selector, which is the one row
        // applyClickableFeedOff removes.
        adapter.insertSubItems("clickableFeedStyle", buildFeedFormatItems());
    }

    /**
     * Returns one editable row. The same list is used at build time when the stored style is 4,
     * and again when the style is later changed to 4.
     */
    private List<ArisConfigItem> buildFeedFormatItems() {
        List<ArisConfigItem> subItems = new ArrayList<>();
        subItems.add(new ArisConfigItem(R.string.config_feed_format, "feed_format", "" +
                internalConfigs.getFeedFormat(), 1, new ArisConfigItem.ItemRunnable() {
            @Override
            public void run(final ArisConfigItem.OnItemChangeListener listener) {
                // The dialog opens with the stored format. An accepted edit is saved to
                // InternalConfigs first and then sent to the listener, so the row shows the new
                // text.
                EditableDialogHelper.showEditDialog(getContext(), R.string.dialog_title_feed_format,
                        internalConfigs.getFeedFormat(), new EditableDialogHelper.OnEditListener() {
                            @Override
                            public void onEdit(String text) {
                                internalConfigs.setFeedFormat(text);
                                listener.onValueChanged(text);
                            }
                        });
            }
        }));

        return subItems;
    }

    private void applyClickableFeedOff() {
        // The feed_format row is there only when the style was 4.
        if (adapter.findItemIndex("feed_format") > 0) {
            // Removes exactly one row, the one buildFeedFormatItems adds, starting right after the
            // style selector.
            adapter.removeSubItems("clickableFeedStyle", 1);
        }
    }

    private void applyInputMethodOn() {
        // Adds the keyboard rows after the InputMethod selector when its value becomes 1.
        adapter.insertSubItems("InputMethod", buildKeyboardItems());
    }

    // the keyboard theme item only exists when PlatformsHelper.isInternational() is false
    private void applyInputMethodOff() {
        // Must equal the size of the list buildKeyboardItems returns, which holds four fixed rows
        // plus the conditional theme row.
        int length = PlatformsHelper.isInternational() ? 4 : 5;
        adapter.removeSubItems("InputMethod", length);
    }

    /**
     * Builds the keyboard sub-rows. Selector rows store an index into their string array, type-2
     * rows store a boolean string, and the type-3 background row stores a colour integer as a
     * string.
     */
    private List<ArisConfigItem> buildKeyboardItems() {
        List<ArisConfigItem> subItems = new ArrayList<>();

        subItems.add(new ArisConfigItem(R.string.config_keyboard_vibration, "keyboardVibration",
                "" + internalConfigs.getKeyboardVibration(), getContext().getResources().getStringArray(R.array.keyboard_vibrations)));

        subItems.add(new ArisConfigItem(R.string.config_hide_status_bar, "statusBarHidden", "" +
                internalConfigs.isStatusBarHidden(), 2));

        subItems.add(new ArisConfigItem(R.string.config_keyboard_background, "keyboardBackground",
                "" + internalConfigs.getKeyboardBackground(), 3));

        subItems.add(new ArisConfigItem(R.string.config_keyboard_style, "keyboardStyle",
                "" + internalConfigs.getKeyboardStyle(), getResources().getStringArray(R.array.keyboard_styles)));

        if (!PlatformsHelper.isInternational()) {
            subItems.add(new ArisConfigItem(R.string.config_keyboard_theme, "keyboardTheme",
                    internalConfigs.getKeyboardTheme(), 1, new ArisConfigItem.ItemRunnable() {
                @Override
                public void run(final ArisConfigItem.OnItemChangeListener listener) {
                    // Keyboards are read from the DAO on every tap, so the picker lists keyboards
                    // added after the page was built.
                    KeyboardDao dao = new KeyboardDao();
                    List<KeyboardItem> items = dao.getAll();

                    // With no keyboards, a message dialog is shown instead of a picker, and its
                    // button opens the terminal through TerminalHelper; no value is reported in
                    // that case.
                    if (items.isEmpty()) {
                        new DialogAris().show(getContext(), R.string.no_keyboard_title, R.string.no_keyboard_message,
                                new IDialog.OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        TerminalHelper.open(getContext(), 2, 1048592);
                                    }
                                });
                    } else {
                        final List<String> titles = new ArrayList<>();

                        // Position 0 is a NONE entry, so keyboard names start at index 1.
                        titles.add("NONE");
                        for (KeyboardItem item : items) {
                            titles.add(item.name);
                        }

                        // Example: with keyboards A and B and stored theme B, titles is [NONE, A,
                        // B] and checked is 2. An empty or unknown stored theme is not found and
                        // falls back to 0, which is NONE.
                        int checked = titles.indexOf(internalConfigs.getKeyboardTheme());
                        if (checked == -1) checked = 0;

                        new AlertDialog.Builder(getContext())
                                .setSingleChoiceItems(titles.toArray(new String[0]), checked,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Picking NONE stores an empty string rather than
                                                // the label. In the example, picking index 1 stores
                                                // A.
                                                String theme = which == 0 ? "" : titles.get(which);
                                                internalConfigs.setKeyboardTheme(theme);
                                                listener.onValueChanged(theme);
                                                dialog.dismiss();
                                            }
                                        })
                                .show();
                    }
                }
            }));
        }
        return subItems;
    }

    @Override
    protected List<ArisConfigItem> getConfigItems() {
        List<ArisConfigItem> configItems = new ArrayList<>();

        configItems.add(new ArisConfigItem(R.string.config_title_general, 5));
        // A row built with a string array becomes type 6. Its value is the stored index as a
        // string, which the adapter uses to pick the label to show.
        configItems.add(new ArisConfigItem(R.string.title_config_hint, R.string.desc_config_hint, "displayHint",
                "" + internalConfigs.getDisplayHint(), getResources().getStringArray(R.array.display_hints)));

        configItems.add(new ArisConfigItem(R.string.title_config_orientation, "system_orientation",
                "" + internalConfigs.getOrientation(), getResources().getStringArray(R.array.screen_orientations)));

        configItems.add(new ArisConfigItem(R.string.title_config_cursor, "cursor", "" + internalConfigs.isCursorEnabled(), 2));

        configItems.add(new ArisConfigItem(R.string.title_config_hide_input, "hideInputWhen0",
                "" + internalConfigs.isHideInputWhen0(), 2));

        configItems.add(new ArisConfigItem(R.string.title_config_result_orientation, "resultViewOrientation",
                "" + internalConfigs.getResultOrientation(), getResources().getStringArray(R.array.result_orientations)));

        // A null name becomes an empty string because the adapter calls length() on type-1 values.
        String email = internalConfigs.getUserName();
        email = email == null ? "" : email;
        ArisConfigItem.ItemRunnable runnable = new ArisConfigItem.ItemRunnable() {
            @Override
            public void run(final ArisConfigItem.OnItemChangeListener listener) {
                EditableDialogHelper.showEditDialog(getContext(), R.string.config_msg_your_name,
                        internalConfigs.getUserName(), true, new EditableDialogHelper.OnEditListener() {
                            @Override
                            public void onEdit(String text) {
                                internalConfigs.setUserName(text);
                                listener.onValueChanged(text);
                            }
                        });
            }
        };
        configItems.add(new ArisConfigItem(R.string.title_config_name, "user.email", email, 1, runnable));

        configItems.add(new ArisConfigItem(R.string.config_title_console, 5));

        // The init, executing, console-output and system-output rows share one pattern: edit the
        // stored text in a dialog, save it, then report it to the listener.
        configItems.add(new ArisConfigItem(R.string.title_config_init, R.string.desc_config_init, "init_text",
                "" + internalConfigs.getInitText(), 1, new ArisConfigItem.ItemRunnable() {
            @Override
            public void run(final ArisConfigItem.OnItemChangeListener listener) {
                EditableDialogHelper.showEditDialog(getContext(), R.string.dialog_title_init_text,
                        internalConfigs.getInitText(), new EditableDialogHelper.OnEditListener() {
                            @Override
                            public void onEdit(String text) {
                                internalConfigs.setInitText(text);
                                listener.onValueChanged(text);
                            }
                        });
            }
        }));

        configItems.add(new ArisConfigItem(R.string.title_config_executing, R.string.desc_config_executing,
                "executing", "" + internalConfigs.getExecutingText(), 1, new ArisConfigItem.ItemRunnable() {
            @Override
            public void run(final ArisConfigItem.OnItemChangeListener listener) {
                EditableDialogHelper.showEditDialog(getContext(), R.string.title_config_executing,
                        internalConfigs.getExecutingText(), new EditableDialogHelper.OnEditListener() {
                            @Override
                            public void onEdit(String text) {
                                internalConfigs.setExecutingText(text);
                                listener.onValueChanged(text);
                            }
                        });
            }
        }));

        configItems.add(new ArisConfigItem(R.string.title_console_output, R.string.desc_console_output,
                "console_out", "" + internalConfigs.getConsoleOutput(), 1, new ArisConfigItem.ItemRunnable() {
            @Override
            public void run(final ArisConfigItem.OnItemChangeListener listener) {
                EditableDialogHelper.showEditDialog(getContext(), R.string.title_console_output,
                        internalConfigs.getConsoleOutput(), new EditableDialogHelper.OnEditListener() {
                            @Override
                            public void onEdit(String text) {
                                internalConfigs.setConsoleOutput(text);
                                listener.onValueChanged(text);
                            }
                        });
            }
        }));

        configItems.add(new ArisConfigItem(R.string.title_system_output, R.string.desc_system_output,
                "system_output", "" + internalConfigs.getSystemOutput(), 1, new ArisConfigItem.ItemRunnable() {
            @Override
            public void run(final ArisConfigItem.OnItemChangeListener listener) {
                EditableDialogHelper.showEditDialog(getContext(), R.string.title_system_output,
                        internalConfigs.getSystemOutput(), new EditableDialogHelper.OnEditListener() {
                            @Override
                            public void onEdit(String text) {
                                internalConfigs.setSystemOutput(text);
                                listener.onValueChanged(text);
                            }
                        });
            }
        }));

        configItems.add(new ArisConfigItem(R.string.title_config_display_effect, R.string.desc_config_display_effect,
                "resultDisplayEffect", "" + internalConfigs.getResultDisplayEffect(),
                getContext().getResources().getStringArray(R.array.display_effects)));

        configItems.add(new ArisConfigItem(R.string.config_title_feed, 5));

        configItems.add(new ArisConfigItem(R.string.title_config_feed, R.string.desc_config_feed,
                "isFeedEnabled", "" + internalConfigs.isFeedEnabled(), 2));

        configItems.add(new ArisConfigItem(R.string.title_config_noti_click, "notiClick", "" +
                internalConfigs.isNotiClickEnabled(), 2));

        // The style is read once, so the same value drives both the selector row and whether the
        // feed_format row follows it.
        int style = internalConfigs.getClickableFeedStyle();
        configItems.add(new ArisConfigItem(R.string.title_config_feed_style,"clickableFeedStyle",  "" +
                style, getContext().getResources().getStringArray(R.array.feed_styles)));

        // Only style 4 adds the format row; onConfigItemChanged compares against the string "4"
        // for the same case.
        if (style == 4) {
            configItems.addAll(buildFeedFormatItems());
        }

        configItems.add(new ArisConfigItem(R.string.config_title_drawer, 5));

        // Read once so the switch value and the presence of the drawer sub-rows agree when the
        // list is first shown.
        boolean drawerEnabled = internalConfigs.isDrawerEnabled();
        configItems.add(new ArisConfigItem(R.string.title_config_drawer, "drawerEnabled", "" +
                drawerEnabled, 2));

        if (drawerEnabled) {
            configItems.addAll(buildDrawerItems());
        }

        configItems.add(new ArisConfigItem(R.string.config_title_keys, 5));

        configItems.add(new ArisConfigItem(R.string.title_config_back_key, "backKey", "" +
                internalConfigs.isBackKeyEnabled(), 2));

        configItems.add(new ArisConfigItem(R.string.title_config_show_keyboard, "showKeyboardOnResume",
                "" + internalConfigs.isShowKeyboard(), 2));

        configItems.add(new ArisConfigItem(R.string.title_config_gesture, "gesture", "" +
                internalConfigs.isGestureEnabled(), 2));

        configItems.add(new ArisConfigItem(R.string.config_title_advanced, 5));

        configItems.add(new ArisConfigItem(R.string.title_config_dot, "dot_as_connection", "" +
                internalConfigs.isDotAsConnection(), 2));

        configItems.add(new ArisConfigItem(R.string.title_config_so_cool, "ImsoCool", "" +
                internalConfigs.isImsoCool(), 2));

        configItems.add(new ArisConfigItem(R.string.title_config_update_check, "update_check_cat",
                "" + internalConfigs.getUpdateMode(), getContext().getResources().getStringArray(R.array.update_check_options)));

        configItems.add(new ArisConfigItem(R.string.config_input_method, 5));

        int inputMethod = internalConfigs.getInputMethod();
        configItems.add(new ArisConfigItem(R.string.config_input_method, "InputMethod", ""
                + inputMethod, getContext().getResources().getStringArray(R.array.input_methods)));

        // Keyboard rows are included only for input method 1, the same value onConfigItemChanged
        // checks as the string "1".
        if (inputMethod == 1) {
            configItems.addAll(buildKeyboardItems());
        }

        configItems.add(new ArisConfigItem(R.string.config_title_security, 5));

        ArisConfigItem.ItemRunnable pwdRunnable = new ArisConfigItem.ItemRunnable() {
            @Override
            public void run(final ArisConfigItem.OnItemChangeListener listener) {
                // The dialog opens with the stored password and a password input type. The edit is
                // saved, but the listener is not called, so the row keeps its empty value.
                EditableDialogHelper.showEditDialog(getContext(), R.string.config_new_pwd,
                        internalConfigs.getPassword(), "", true, InputType.TYPE_TEXT_VARIATION_PASSWORD,
                        new EditableDialogHelper.OnEditListener() {
                            @Override
                            public void onEdit(String text) {
                                internalConfigs.setPassword(text);
                            }
                        });
            }
        };

        // The row value is an empty string, so the stored password never appears in the list.
        configItems.add(new ArisConfigItem(R.string.title_config_passcode, "pwd", "", 1, pwdRunnable));

        // These security rows are read by raw key with a false default instead of through
        // dedicated getters.
        configItems.add(new ArisConfigItem(R.string.title_config_passcode_instantly, R.string.desc_config_lock_instantly,
                "pwd_instantly",
                "" + internalConfigs.getBoolean("pwd_instantly", false), 2));

        boolean hasScreenOffPipe = PipesDAO.hasPipe(2033L);
        int lockType = internalConfigs.getLockType();

        // without pipe 2033 the option 2 is not available and falls back to 1
        String lockTypeValue = "" + (hasScreenOffPipe || lockType != 2 ? lockType : 1);
        // The options array also depends on the pipe check, so the index in lockTypeValue is
        // looked up in the matching array when the row is shown.
        String[] lockOptions = getContext().getResources().getStringArray(
                hasScreenOffPipe ? R.array.lock_when_off_options_all : R.array.lock_when_off_options);
        configItems.add(new ArisConfigItem(R.string.title_config_lock_when_screen_off, "lockWhenOff2",
                lockTypeValue, lockOptions));

        configItems.add(new ArisConfigItem(R.string.title_config_bring_to_front, R.string.desc_config_bring_to_front, "bringToFrontWhenLock", "" +
                internalConfigs.getBoolean("bringToFrontWhenLock", false), 2));

        configItems.add(new ArisConfigItem(R.string.title_config_no_history, R.string.desc_config_no_history, "noHistory", "" +
                internalConfigs.getBoolean("noHistory", false), 2));

        configItems.add(new ArisConfigItem(R.string.config_title_experiment, 5));

        // Exactly one experiment row is added, and which one depends on the platform.
        if (PlatformsHelper.isInternational()) {
            configItems.add(new ArisConfigItem(R.string.title_config_direct_reply, R.string.desc_config_direct_reply,
                    "directReplyWhatsApp", "" + internalConfigs.getBoolean("directReplyWhatsApp", false), 2));
        } else {
            boolean isContactEnabled = internalConfigs.getBoolean("isContactEnabled", false);
            configItems.add(new ArisConfigItem(R.string.config_title_aris_contact, "isContactEnabled",
                    "" + isContactEnabled, 2));
        }

        return configItems;
    }

    @Override
    protected void onConfigItemChanged(ConfigItem configItem) {
        super.onConfigItemChanged(configItem);
        configChanged = true;

        if ("InputMethod".equals(configItem.key)) {
            if (configItem.value.equals("1")) {
                applyInputMethodOn();
            } else {
                applyInputMethodOff();
            }
        }

        if ("clickableFeedStyle".equals(configItem.key)) {
            if ("4".equals(configItem.value)) {
                applyClickableFeedOn();
            } else {
                applyClickableFeedOff();
            }
        }

        if ("drawerEnabled".equals(configItem.key)) {
            if (configItem.value.equals("true")) {
                applyDrawerOn();
            } else {
                applyDrawerOff();
            }
        }
    }

    @Override
    protected String getPreferenceName() {
        return "piping";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every builder in this class reads this field, so the list must not be built before this
        // assignment runs.
        internalConfigs = new InternalConfigs(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // At most one event is posted for each destroyed view, and only when a change was reported
        // while the view existed.
        if (configChanged) {
            EventBus.getDefault().post(new ConfigChangeEvent());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(R.string.settings);
    }
}
