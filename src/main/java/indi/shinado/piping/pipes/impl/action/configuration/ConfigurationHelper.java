/*
 * Writes configuration values into InternalConfigs and pushes the matching changes to the live
 * console, or through EventBus to other components. applyConfigItem handles one item. It picks a
 * branch by item id, parses the string as a boolean, colour, int or float as that item needs,
 * saves it, applies it to the console when the console supports the feature, and reports to an
 * optional listener. applyConfigJson takes a whole theme as a JSON object and saves it. It then
 * feeds each key through applyConfigItem in sorted order, using a counting listener that posts
 * ThemeAppliedEvent once the number of reports equals the number of keys other than "dang".
 */
package indi.shinado.piping.pipes.impl.action.configuration;

import android.graphics.Color;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.functionality.ITextAris;
import com.ss.aris.open.console.functionality.ITick;
import com.ss.aris.open.console.functionality.IWallpaperAris;

import indi.shinado.piping.addons.console.ConsoleApplyEvent;
import indi.shinado.piping.addons.console.ConsoleItem;
import indi.shinado.piping.addons.font.ApplyFontEvent;
import indi.shinado.piping.addons.keyboard.KeyboardChangeEvent;
import indi.shinado.piping.addons.result.ResultTextViewItem;
import indi.shinado.piping.addons.result.ResultViewApplyEvent;
import indi.shinado.piping.addons.wallpaper.ApplyWallpaperEvent;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem;
import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.feed.FeedViewItem;
import indi.shinado.piping.feed.FeedViewItemApplyEvent;
import indi.shinado.piping.pipes.impl.widget.WidgetApplyEvent;
import indi.shinado.piping.widgets.WidgetItem;

import java.util.Iterator;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationHelper {
    /**
     * Dispatches on item id, and listener may be null. Every item reports to it, except a null
     * value of i, j, k or o; applyConfigJson's completion count depends on this.
     */
    public static void applyConfigItem(String id, String configString, Console console, InternalConfigs configs, ConfiguratePipe.OnConfigSetListener listener) {
        // Each id string selects one setting. Ids not matched by any branch fall to the final
        // branch, which stores the value under the id itself.
        if ("1".equals(id)) {
            try {
                // Boolean.parseBoolean returns true only for "true" in any letter case, and false
                // for anything else including null. So "yes" turns history off rather than
                // failing.
                boolean set = Boolean.parseBoolean(configString);
                configs.setHistoryEnabled(set);
                if (listener != null) listener.onApplied(true);
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) listener.onApplied(false);
            }
        } else if ("2".equals(id)) {
            try {
                boolean set = Boolean.parseBoolean(configString);
                // The saved position and the posted event value are mapped differently: true saves
                // 0 but posts 1, and false saves 1 but posts 2.
                configs.setDrawerPosition(set ? 0 : 1);
                EventBus.getDefault().post(new ChangeConfigurationEvent(1, set ? 1 : 2));
                if (listener != null) listener.onApplied(true);
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) listener.onApplied(false);
            }
        } else if ("3".equals(id)) {
            try {
                boolean set = Boolean.parseBoolean(configString);
                configs.setDrawerEnabled(set);
                EventBus.getDefault().post(new ChangeConfigurationEvent(3, set ? 4 : 3));
                if (listener != null) listener.onApplied(true);
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) listener.onApplied(false);
            }
        } else if ("4".equals(id)) {
            // Only the literal "reset" clears the init text to an empty string. Any other value,
            // including an empty one, is stored as given.
            if ("reset".equals(configString)) {
                configs.setInitText("");
            } else {
                configs.setInitText(configString);
            }
            if (listener != null) listener.onApplied(true);
        } else if ("6".equals(id)) {
            try {
                boolean set = Boolean.parseBoolean(configString);
                configs.setBoolean(id, set);
                if (listener != null) listener.onApplied(true);
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) listener.onApplied(false);
            }
        } else if ("7".equals(id)) {
            // Only an empty value on a wallpaper-capable console turns the wallpaper setting off.
            // Any other value changes nothing, and success is reported either way.
            if (console instanceof IWallpaperAris && configString.isEmpty()) {
                configs.setWallpaperEnabled(false);
            }
            if (listener != null) listener.onApplied(true);
        } else if ("8".equals(id)) {
            try {
                // parseColor takes "#RRGGBB", "#AARRGGBB" or a colour name and throws otherwise. A
                // console that is not IWallpaperAris only gets the colour saved.
                int set = Color.parseColor(configString);
                configs.setBackgroundColor(set);
                // A valid colour also switches the wallpaper setting off, and this happens
                // whatever the console type.
                configs.setWallpaperEnabled(false);
                if (console instanceof IWallpaperAris) ((IWallpaperAris) console).setBackgroundColor(set);
                if (listener != null) listener.onApplied(true);
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) listener.onApplied(false);
            }
        } else if ("9".equals(id)) {
            try {
                // An unparsable colour throws before anything is saved, so neither the configs nor
                // the console change and failure is reported.
                int set = Color.parseColor(configString);
                configs.setTextColor(set);
                if (console instanceof ITextAris) ((ITextAris) console).setTextColor(ITextAris.ColorType.BASE, set);
                if (listener != null) listener.onApplied(true);
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) listener.onApplied(false);
            }
        } else if ("a".equals(id)) {
            try {
                // The size must be a decimal integer such as "18". A value like "18.5" throws
                // NumberFormatException, so nothing is saved and failure is reported.
                int set = Integer.parseInt(configString);
                configs.setTextSize(set);

                if (console instanceof ITextAris) {
                    ((ITextAris) console).setTextSize(set);
                }
                if (listener != null) listener.onApplied(true);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                if (listener != null) listener.onApplied(false);
            }
        } else if ("b".equals(id)) {
            // A console that handles text reloads the saved string.
            configs.setExecutingText(configString);
            if (console instanceof ITextAris) {
                ((ITextAris) console).reloadExecutingString();
            }
            if (listener != null) listener.onApplied(true);
        } else if ("d".equals(id)) {
            // Only an empty value resets the font and notifies listeners. Any other value (a font
            // the theme downloads itself) leaves the font as it is.
            if (configString.isEmpty()) {
                configs.setFontPath(configString);
                EventBus.getDefault().post(new ApplyFontEvent());
            }
            if (listener != null) listener.onApplied(true);
        } else if ("e".equals(id)) {
            try {
                // A null value toggles the current ticking state. Otherwise the string is parsed
                // as a boolean: "true" starts ticking on an ITick console and anything else stops
                // it.
                boolean set = configString == null ? !configs.isTickingEnabled() : Boolean.parseBoolean(configString);
                configs.setTicking(set);
                if (console instanceof ITick) {
                    if (set)
                        ((ITick) console).startTicking();
                    else
                        ((ITick) console).stopTicking();
                }
                if (listener != null) listener.onApplied(true);
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) listener.onApplied(false);
            }
        } else if ("f".equals(id)) {
            // The user name is saved and also shown at once as the console's indicator.
            configs.setUserName(configString);
            console.setIndicator(configString);
            if (listener != null) listener.onApplied(true);
        } else if ("g".equals(id)) {
            try {
                configs.setBoolean(id, Boolean.parseBoolean(configString));
                if (listener != null) listener.onApplied(true);
            } catch (Exception e) {
                e.printStackTrace();
                // Besides the listener, the exception message is also typed into the console.
                console.input(e.getMessage());
                if (listener != null) listener.onApplied(false);
            }
        } else if ("h".equals(id)) {
            try {
                configs.setBoolean(id, Boolean.parseBoolean(configString));
                if (listener != null) listener.onApplied(true);
            } catch (Exception e) {
                e.printStackTrace();
                console.input(e.getMessage());
                if (listener != null) listener.onApplied(false);
            }
        } else if ("i".equals(id)) {
            if (configString != null) {
                try {
                    // The colour is saved before the console gets it. A bad colour, or a console
                    // that is not ITextAris, is swallowed here, and success is still reported.
                    int set = Color.parseColor(configString);
                    configs.setColor(ITextAris.ColorType.APP, set);
                    ((ITextAris) console).setTextColor(ITextAris.ColorType.APP, set);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) listener.onApplied(true);
            }
        } else if ("j".equals(id)) {
            if (configString != null) {
                try {
                    int set = Color.parseColor(configString);
                    // Same pattern as item i, for the CONTACT colour type.
                    configs.setColor(ITextAris.ColorType.CONTACT, set);
                    ((ITextAris) console).setTextColor(ITextAris.ColorType.CONTACT, set);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) listener.onApplied(true);
            }
        } else if ("k".equals(id)) {
            if (configString != null) {
                try {
                    int set = Color.parseColor(configString);
                    // Same pattern as item i, for the PIPE colour type.
                    configs.setColor(ITextAris.ColorType.PIPE, set);
                    ((ITextAris) console).setTextColor(ITextAris.ColorType.PIPE, set);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) listener.onApplied(true);
            }
        } else if ("l".equals(id)) {
            try {
                // An invalid float leaves the setting untouched and reports failure.
                float val = Float.parseFloat(configString);

                configs.setFolderIconSize(val);
                if (listener != null) listener.onApplied(true);
            } catch (NumberFormatException e) {
                if (listener != null) listener.onApplied(false);
            }
        } else if ("m".equals(id)) {
            try {
                boolean val = Boolean.parseBoolean(configString);

                configs.setUseFolderIcon(val);
                if (listener != null) listener.onApplied(true);
            } catch (Exception e) {
                if (listener != null) listener.onApplied(false);
            }
        } else if ("n".equals(id)) {
            try {
                boolean val = Boolean.parseBoolean(configString);

                configs.setDeskMode(val);
                if (listener != null) listener.onApplied(true);
            } catch (Exception e) {
                if (listener != null) listener.onApplied(false);
            }
        } else if ("o".equals(id)) {
            if (configString != null) {
                try {
                    int set = Integer.parseInt(configString);

                    // The keyboard event is posted only when the input method actually changes.
                    // Setting the same number again just reports success.
                    if (set != configs.getInputMethod()) {
                        configs.setInputMethod(set);
                        EventBus.getDefault().post(new KeyboardChangeEvent());
                    }
                    if (listener != null) listener.onApplied(true);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    if (listener != null) listener.onApplied(false);
                }
            }
        } else if ("p".equals(id)) {
            configs.setShadowEnabled(Boolean.parseBoolean(configString));
            if (listener != null) listener.onApplied(true);
        } else if ("q".equals(id)) {
            try {
                // The shadow colour is parsed as a plain decimal integer, not a colour string, so
                // a value like "#000000" throws NumberFormatException and reports failure.
                configs.setShadowColor(Integer.parseInt(configString));
                if (listener != null) listener.onApplied(true);
            } catch (NumberFormatException e) {
                if (listener != null) listener.onApplied(false);
            }
        } else if ("r".equals(id)) {
            configs.setBoundaryEnabled(Boolean.parseBoolean(configString));
            if (listener != null) listener.onApplied(true);
        } else if ("s".equals(id)) {
            // The monitor value is stored as given, with no parsing.
            configs.setMonitor(configString);
            if (listener != null) listener.onApplied(true);
        } else {
            // The value is first tried as an int and stored under the id. For a few known ids an
            // event is then posted that carries the item loaded by that number.
            try {
                int value = Integer.parseInt(configString);
                configs.setInt(id, value);

                if ("widgetId".equals(id)) {
                    EventBus.getDefault().post(new WidgetApplyEvent((WidgetItem) new WidgetItem().getById(value)));
                } else if ("console_wallpaper".equals(id)) {
                    EventBus.getDefault().post(new ConsoleApplyEvent((ConsoleItem) new ConsoleItem().getById(value)));
                } else if ("resultView".equals(id)) {
                    EventBus.getDefault().post(new ResultViewApplyEvent((ResultTextViewItem) new ResultTextViewItem().getById(value)));
                } else if ("consoleLwId".equals(id)) {
                    // Both live wallpaper events carry a null item and differ only in the
                    // wallpaper type.
                    EventBus.getDefault().post(new ApplyWallpaperEvent(null, LiveWallpaperItem.TYPE_CONSOLE));
                } else if ("appliedLwId".equals(id)) {
                    EventBus.getDefault().post(new ApplyWallpaperEvent(null, LiveWallpaperItem.TYPE_WALLPAPER));
                } else if ("feedViewId".equals(id)) {
                    EventBus.getDefault().post(new FeedViewItemApplyEvent((FeedViewItem) new FeedViewItem().getById(value)));
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
                // A non-numeric value is stored as a boolean when it is exactly "true" or "false",
                // and as a string otherwise, so "dark" goes through putString.
                if ("true".equals(configString) || "false".equals(configString)) {
                    configs.setBoolean(id, Boolean.parseBoolean(configString));
                } else {
                    configs.putString(id, configString);
                }
            }
            // This branch reports success in every case, even when the value could not be read as
            // a number.
            if (listener != null) listener.onApplied(true);
        }
    }

    /**
     * If the string does not parse as JSON, the exception is only logged. jsonObject then stays
     * null, so nothing is saved or applied and no theme event is posted.
     */
    public static void applyConfigJson(final String json, Console console, InternalConfigs configs) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);

            // Here an empty "7" turns the wallpaper off before saving, whatever the console type.
            // applyConfigItem does the same only for a wallpaper-capable console.
            if (jsonObject.has("7")) {
                String value = jsonObject.getString("7");
                if (value.isEmpty()) {
                    configs.setWallpaperEnabled(false);
                }
            }

            // Missing keys get defaults before the save. Because they are added to the object,
            // resultViewOrientation 0 and feedViewId -1 are also applied and counted below, and
            // feedViewId -1 goes through the fallback branch and posts a FeedViewItemApplyEvent.
            if (!jsonObject.has("resultViewOrientation")) {
                jsonObject.put("resultViewOrientation", 0);
            }
            if (!jsonObject.has("feedViewId")) {
                jsonObject.put("feedViewId", -1);
            }

            configs.saveJson(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {

            Iterator<String> keyIterator = jsonObject.keys();

            // Every key except "dang" is counted, but "dang" is still applied below. For example,
            // keys {"9", "a", "dang"} give total 2.
            int total = 0;

            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                if (!key.equals("dang")) total++;

            }

            Iterator<String> keys = jsonObject.keys();
            // TreeSet orders keys by String natural order, so digits come before letters and
            // lower-case letters by code point: "9" comes before "a", which comes before
            // "feedViewId".
            TreeSet<String> sortedKeys = new TreeSet<String>();
            while (keys.hasNext()) {
                String key = keys.next();
                sortedKeys.add(key);

            }

            final int expected = total;
            ConfiguratePipe.OnConfigSetListener listener = new ConfiguratePipe.OnConfigSetListener() {
                // The count lives in this one listener, which is shared by every item of the
                // current theme.
                int count = 0;

                @Override
                public void onApplied(boolean successful) {
                    count++;

                    // The test is exact equality, so the event fires once, when the count first
                    // reaches expected. With keys {"9", "a", "dang"} it fires after "a", and
                    // "dang" then raises the count to 3 with no second post. The event carries the
                    // original json string, not the object with its added defaults.
                    if (count == expected) {
                        //all done!
                        EventBus.getDefault().post(new ThemeAppliedEvent(json));
                    }
                }
            };
            for (String key : sortedKeys) {
                try {
                    // getString turns non-string values into text, so a number 18 arrives as "18".
                    // If a lookup throws, the error is only logged and the listener gets no call
                    // for that key.
                    String value = jsonObject.getString(key);

                    ConfigurationHelper.applyConfigItem(key, value, console, configs, listener);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
