/*
 * Sets up the home screen's edit overlay. The constructor finds the touch, popup, display and edit
 * views under the background view, loads one font, and wires eight arrow buttons that nudge the
 * padding or margin of one side. init() adds a long-press that opens the overlay unless the
 * launcher is locked. showEditable() shows the overlay and menu and tints the display area, while
 * dismissEditable() hides them again. Both share the popupShown flag, and every menu click also
 * ends in a dismissal.
 */
package com.talsavia.piping.home.helper;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.talsavia.piping.ariswidget.ArisWidgetPicker;
import com.talsavia.piping.console.ConsolePicker;
import com.talsavia.piping.home.ArisLauncher;
import com.ss.aris.open.pipes.pri.PRI;

import indi.shinado.piping.abstraction.TerminalHelper;
import indi.shinado.piping.config.InternalConfigs;

import talsavia.indi.piping.R;

public class HomeHelper {
    private ArisLauncher launcher;
    private Typeface typeface;
    /**
     * True from showEditable() until the next dismissEditable(); it decides whether dismissing
     * does anything and what that method returns.
     */
    private boolean popupShown = false;
    private View touchView = null;
    private View popup = null;
    private View consoleEditable = null;
    private View displayArea = null;
    private InternalConfigs configs;
    /**
     * Chooses which value the arrow buttons change: padding while true (the start value), margin
     * while false; the editable_setting_type view flips it.
     */
    private boolean paddingMode = true;

    /**
     * Must run after the launcher's layout is in place, since every view is looked up under
     * R.id.background; the font is loaded once here and reused for all five menu entries.
     */
    public HomeHelper(ArisLauncher launcher) {
        this.launcher = launcher;
        configs = new InternalConfigs(launcher);
        typeface = Typeface.createFromAsset(launcher.getAssets(), "future.ttf");
        View contentView = launcher.findViewById(R.id.background);
        touchView = contentView.findViewById(R.id.touchView);
        popup = contentView.findViewById(R.id.popup);
        displayArea = contentView.findViewById(R.id.displayArea);
        consoleEditable = contentView.findViewById(R.id.consoleEditable);
        initEditable();
    }

    /**
     * One shared listener serves all five menu entries and dispatches on the clicked view's id.
     * Whatever entry runs, dismissEditable() is called after its switch, so the overlay closes
     * even while a started dialog or picker is still open.
     */
    private void bindMenuClicks(View view) {
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.appWidget:
                        ArisWidgetPicker arisWidgetPicker = new ArisWidgetPicker();
                        arisWidgetPicker.show(launcher);
                        break;
                    case R.id.wallpaper:
                        // The dialog starts with item 0 checked; indexes 0, 1 and 2 pick a plain
                        // colour, a still wallpaper or a live wallpaper, and any other index only
                        // closes the dialog.
                        new AlertDialog.Builder(launcher).setSingleChoiceItems(R.array.wallpaper_option, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case 0:
                                        launcher.selectBackgroundColor(null);
                                        break;
                                    case 1:
                                        launcher.selectWallpaper();
                                        break;
                                    case 2:
                                        launcher.selectLiveWallpaper();
                                        break;
                                }
                                dialog.dismiss();
                            }
                        }).show();
                        break;
                    case R.id.textConfig:
                        // Builds a PRI for the display-config pipe with an empty executable and
                        // passes its string form to launcher.display().
                        PRI pri = new PRI("com.ss.aris.config.display", "");
                        launcher.display(pri.toString());
                        break;
                    case R.id.console:
                        ConsolePicker consolePicker = new ConsolePicker();
                        consolePicker.show(launcher);
                        break;
                    case R.id.config:
                        TerminalHelper.open(launcher, 1);
                        break;
                }
                dismissEditable();
            }
        };
        TextView wallpaper = (TextView) view.findViewById(R.id.wallpaper);
        setFontAndClick(wallpaper, l);

        TextView textConfig = (TextView) view.findViewById(R.id.textConfig);
        setFontAndClick(textConfig, l);

        TextView appWidget = (TextView) view.findViewById(R.id.appWidget);
        setFontAndClick(appWidget, l);

        TextView console = (TextView) view.findViewById(R.id.console);
        setFontAndClick(console, l);

        TextView conf = (TextView) view.findViewById(R.id.config);
        setFontAndClick(conf, l);
    }

    private void setFontAndClick(TextView tv, View.OnClickListener l) {
        tv.setTypeface(typeface);
        tv.setOnClickListener(l);
    }

    /**
     * Each of the eight arrow buttons maps to a side index through dirs and to a step of -1 or +1
     * through off. On each side, the button whose id repeats the side name (up_up, left_left,
     * etc.) subtracts one, and the other adds one.
     */
    private void initEditable(){
        // view id -> direction index
        final SparseIntArray dirs = new SparseIntArray();
        dirs.put(R.id.editable_up_up, 2);
        dirs.put(R.id.editable_up_down, 2);
        dirs.put(R.id.editable_down_up, 3);
        dirs.put(R.id.editable_down_down, 3);
        dirs.put(R.id.editable_left_left, 0);
        dirs.put(R.id.editable_left_right, 0);
        dirs.put(R.id.editable_right_left, 1);
        dirs.put(R.id.editable_right_right, 1);

        // view id -> step added to the current value
        final SparseIntArray off = new SparseIntArray();
        off.put(R.id.editable_up_up, -1);
        off.put(R.id.editable_down_down, -1);
        off.put(R.id.editable_left_left, -1);
        off.put(R.id.editable_right_right, -1);
        off.put(R.id.editable_up_down, 1);
        off.put(R.id.editable_down_up, 1);
        off.put(R.id.editable_left_right, 1);
        off.put(R.id.editable_right_left, 1);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SparseIntArray.get returns 0 for an id that was never put, so an unmapped view
                // would read side 0 with step 0 and leave the value unchanged.
                int dir = dirs.get(v.getId());
                int offset = off.get(v.getId());

                // Example: in padding mode with a stored top padding of 8, tapping
                // editable_up_down reads side 2 and step +1, stores 9 and then applies 9 to the
                // launcher. The stored and shown values stay in step because both get the same
                // number.
                if (paddingMode){
                    int value = configs.getPadding(dir);
                    value += offset;
                    configs.setPadding(value, dir);
                    launcher.setPadding(value, dir);
                } else {
                    int value = configs.getMargin(dir);
                    value += offset;
                    configs.setMargin(value, dir);
                    launcher.setMargin(value, dir);
                }
            }
        };

        consoleEditable.findViewById(R.id.editable_up_up).setOnClickListener(listener);
        consoleEditable.findViewById(R.id.editable_up_down).setOnClickListener(listener);
        consoleEditable.findViewById(R.id.editable_down_up).setOnClickListener(listener);
        consoleEditable.findViewById(R.id.editable_down_down).setOnClickListener(listener);
        consoleEditable.findViewById(R.id.editable_left_left).setOnClickListener(listener);
        consoleEditable.findViewById(R.id.editable_left_right).setOnClickListener(listener);
        consoleEditable.findViewById(R.id.editable_right_right).setOnClickListener(listener);
        consoleEditable.findViewById(R.id.editable_right_left).setOnClickListener(listener);

        final TextView typeView = (TextView) consoleEditable.findViewById(R.id.editable_setting_type);
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paddingMode = !paddingMode;
                // The label is only set on a toggle, so the text shown before the first tap comes
                // from whatever the layout holds.
                typeView.setText(paddingMode ? R.string.padding : R.string.margin);
            }
        });
    }

    /**
     * Without this call the long-press never opens the overlay; returning true consumes the press
     * even when the launcher is locked and nothing opens.
     */
    public void init(){
        touchView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!launcher.isLocked()) {
                    showEditable();
                }
                return true;
            }
        });
    }

    /**
     * The menu listeners are bound again on each showing. A tap on the edit area itself, outside
     * its buttons, closes everything; the display area is tinted translucent white while open.
     */
    public void showEditable() {
        // Must be set so that dismissEditable() actually hides the overlay.
        popupShown = true;
        consoleEditable.setVisibility(View.VISIBLE);
        displayArea.setBackgroundColor(Color.parseColor("#23FFFFFF"));
        bindMenuClicks(popup);
        popup.setVisibility(View.VISIBLE);
        consoleEditable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissEditable();
            }
        });
    }

    /**
     * Returns true only when an open overlay was just hidden, and false when nothing was shown, so
     * a caller can tell whether the call closed anything.
     */
    public boolean dismissEditable() {
        if (popupShown) {
            popupShown = false;
            consoleEditable.setVisibility(View.GONE);
            popup.setVisibility(View.GONE);
            displayArea.setBackgroundColor(Color.TRANSPARENT);
            return true;
        }
        return false;
    }
}
