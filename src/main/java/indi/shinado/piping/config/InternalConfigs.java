/*
 * Reads and writes the console launcher's settings and turns them into text and JSON for display,
 * export and theme handling. Most values sit in the private SharedPreferences file "piping", each
 * getter giving a fixed default when its key is missing. History, alias and result-view settings
 * are delegated to Configurations, and text size and colors to DisplayConfigs, so a few setters
 * write a different store than a similarly named getter reads. The describe methods
 * (getConfigDescription, getLetteredConfigDescription, getNumberedConfigDescription, toJsonObject)
 * only read through the getters, so they reflect whatever was last written. Every write uses
 * apply(), which updates the in-memory values at once, so a read right after a set already sees
 * the new value.
 */
package indi.shinado.piping.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.ss.aris.open.console.functionality.IText;
import com.ss.aris.open.pipes.configs.Configurations;

import indi.shinado.piping.pipes.SystemInfo;
import indi.shinado.piping.settings.DisplayConfigs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Configurations of the console, mostly backed by SharedPreferences.
 */
public class InternalConfigs {

    /**
     * Background used when the "background" key is missing, and the "8" value of
     * buildConfigJsonString after toHexColor drops its alpha.
     */
    private static final int defaultBackgroundColor = Color.parseColor("#003841");
    /**
     * The "$s" placeholder is stored as is; setExecutingText("$$") writes this default back.
     */
    private String defaultExecutingHtml = "<font color='#8B76AA'>$s</font>";
    /**
     * setConsoleOutput("$$") writes this default back, including its "$t" placeholder.
     */
    private String defaultConsoleOutHtml = "<font color='#C8504A'>$t </font> <font color='#AE7832'>console</font>.execute -> ";
    /**
     * Opened once in the constructor; every plain key in this class lives here.
     */
    private SharedPreferences prefs;
    /**
     * Holds the history flag, the alias flag, the result view style and campaign display data.
     */
    private Configurations configurations;
    /**
     * Holds the display text size and the per-type colors, including the base text color.
     */
    private DisplayConfigs displayConfigs;
    /**
     * Fixed at construction, so a version change needs a new instance to take effect; it only
     * picks the default of getInitText.
     */
    private boolean internalTestBuild;

    /**
     * Builds the three stores from the same context; nothing is cached beyond their handles, so
     * each getter reads the current stored value.
     */
    public InternalConfigs(Context context) {
        this.prefs = context.getSharedPreferences("piping", Context.MODE_PRIVATE);
        this.configurations = new Configurations(context);
        this.displayConfigs = new DisplayConfigs(context);
        // An odd version code sets the flag: a version code of 7 gives true, 8 gives false.
        this.internalTestBuild = new SystemInfo(context).getVersionCode()%2!=0;
    }

    public boolean isCursorEnabled() {
        return prefs.getBoolean("cursor", true);
    }

    public boolean isBackKeyEnabled() {
        return prefs.getBoolean("backKey", true);
    }

    public boolean isHistoryEnabled() {
        return configurations.needHistory();
    }

    /**
     * The stored position is an int, and only 0 counts as right, so any other stored value, for
     * example 2, reads as left.
     */
    public boolean isDrawerOnRight() {
        return getDrawerPosition() == 0;
    }

    public boolean isNotiClickEnabled() {
        return prefs.getBoolean("notiClick", false);
    }

    public boolean isShowKeyboard() {
        return prefs.getBoolean("showKeyboardOnResume", true);
    }

    public boolean isDrawerEnabled() {
        return prefs.getBoolean("drawerEnabled", true);
    }

    private int getClickOnResult() {
        return prefs.getInt("clickOnResult", 0);
    }

    /**
     * This reads the "text_size" pref. setTextSize writes through DisplayConfigs, which
     * getDisplayTextSize reads instead.
     */
    public float getTextSize() {
        return prefs.getFloat("text_size", 11f);
    }

    public boolean isPreview() {
        return prefs.getBoolean("preview", false);
    }

    /**
     * Returns true only on the first call for this install: the flag is read, then cleared. The
     * next call reads the cleared value because apply updates memory at once.
     */
    public boolean consumeFirstTime() {
        boolean ft = prefs.getBoolean("firstTime", true);
        prefs.edit().putBoolean("firstTime", false).apply();
        return ft;
    }

    /**
     * Same read-then-clear pattern with one key per marker, for example "isFirstTimeWiththeme";
     * the keys are separate from the "firstTime" + flag keys of isFirstTime.
     */
    public boolean consumeFirstTimeWith(String marker) {
        boolean ft = prefs.getBoolean("isFirstTimeWith" + marker, true);
        prefs.edit().putBoolean("isFirstTimeWith" + marker, false).apply();
        return ft;
    }

    /**
     * One-shot like consumeFirstTime, but on its own key, so each of the two can be consumed
     * independently.
     */
    public boolean consumeFirstTextInput() {
        boolean ft = prefs.getBoolean("firstTextInput", true);
        prefs.edit().putBoolean("firstTextInput", false).apply();
        return ft;
    }

    public boolean isFeedEnabled() {
        return prefs.getBoolean("isFeedEnabled", false);
    }

    public boolean isImsoCool() {
        return prefs.getBoolean("ImsoCool", false);
    }

    public boolean isDotAsConnection() {
        return prefs.getBoolean("dot_as_connection", false);
    }

    public int getResultDisplayEffect() {
        return prefs.getInt("resultDisplayEffect", 0);
    }

    public boolean isUseTextForFeed() {
        return prefs.getBoolean("useTextForFeed", false);
    }

    /**
     * The default follows the text-feed flag until a style is stored: with useTextForFeed true it
     * is 0, otherwise 1.
     */
    public int getClickableFeedStyle() {
        return prefs.getInt("clickableFeedStyle", isUseTextForFeed() ? 0 : 1);
    }

    public int getInputMethod() {
        return prefs.getInt("InputMethod", 0);
    }

    public boolean isUseFolderIcon() {
        return prefs.getBoolean("useFolderIcon", false);
    }

    public float getFolderIconSize() {
        return prefs.getFloat("folderIconSize", 0.8f);
    }

    /**
     * This reads the "text_color" pref. setTextColor writes the BASE color through DisplayConfigs,
     * which getBaseColor reads.
     */
    public int getTextColor() {
        return prefs.getInt("text_color", Color.WHITE);
    }

    public boolean isDeskMode() {
        return prefs.getBoolean("isDeskMode", false);
    }

    public int getKeyboardBackground() {
        return prefs.getInt("keyboardBackground", 0);
    }

    public int getKeyboardVibration() {
        return prefs.getInt("keyboardVibration", 1);
    }

    public boolean isBoundaryEnabled() {
        return prefs.getBoolean("boundaryEnabled", false);
    }

    public boolean isStatusBarHidden() {
        return prefs.getBoolean("statusBarHidden", false);
    }

    public boolean isShadowEnabled() {
        return prefs.getBoolean("isShadowEnabled", false);
    }

    /**
     * With no stored shadow color, this follows the current base text color, so changing the text
     * color also changes an unset shadow.
     */
    public int getShadowColor() {
        return prefs.getInt("shadowColor", getBaseColor());
    }

    // fake memory address shown in the inode table, 8 bytes per entry
    private String formatAddress(long base, int i) {
        // Each index steps 8 in the sum before hex formatting: with base 0x100, index 2 gives
        // 0x110, printed as "110" with no prefix or padding.
        return Long.toHexString(base + 8*i);
    }

    public boolean isDebugMode() {
        return prefs.getBoolean("debugMode", false);
    }

    public int getUpdateMode() {
        return prefs.getInt("update_check_cat", 0);
    }

    public String getIconPackName() {
        return prefs.getString("iconPackName", "");
    }

    public String getIconPack() {
        return prefs.getString("iconPack", "");
    }

    public boolean isSystemWallpaper() {
        return prefs.getBoolean("set_wallpaper", false);
    }

    /**
     * One key per version, for example "isUpdateExecuted12"; markUpdateExecuted sets it to true.
     */
    public boolean isUpdateExecuted(int version) {
        return prefs.getBoolean("isUpdateExecuted" + version, false);
    }

    /**
     * Gives the defaults under the same short keys that toJsonObject uses, but every value is a
     * string and "d", "f" and "q" are absent. A JSONException from put is printed and the object
     * built so far is returned.
     */
    public String buildConfigJsonString() {

        JSONObject o = new JSONObject();
        try {
            o.put("4", "wsp_stp_auth_build.bui//Account:******//Password:***************//Access granted////Loading configurations...//Loading variables...//Loading system config...//Initializing Protocol Aris...////Initialization completed.//Aris Console version #ver");
            o.put("8", toHexColor(defaultBackgroundColor));
            o.put("9", toHexColor(Color.WHITE));
            // The size is the string "11", matching the 11f default of getTextSize.
            o.put("a", "11");
            o.put("b", defaultExecutingHtml);
            o.put("i", "#69985f");
            o.put("j", "#c8504a");
            o.put("k", "#5F8B98");
            o.put("l", "1");
            o.put("m", "false");
            o.put("n", "true");
            o.put("o", "0");
            o.put("p", "false");
            o.put("r", "false");
            o.put("s", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return o.toString();
    }

    /**
     * Unlike buildConfigJsonString, the values here keep their types. "l" is a float, "m", "n",
     * "p" and "r" are booleans, and "o" and "q" are ints. "8", "9", "i", "j" and "k" are "#RRGGBB"
     * strings.
     */
    public JSONObject toJsonObject() {
        JSONObject o = new JSONObject();
        try {
            o.put("4", getInitText().replaceAll("\"", "\\\""));
            o.put("8", toHexColor(getBackgroundColor()));
            o.put("9", toHexColor(getBaseColor()));
            // The cast truncates the display size: 11.7 is written as "11".
            o.put("a", ""+(int)getDisplayTextSize());
            o.put("b", getExecutingText());
            o.put("d", getFontPath());
            // With no stored name this is null, and org.json's put with a null value drops the
            // key, so "f" is then absent.
            o.put("f", getUserName());
            o.put("i", toHexColor(displayConfigs.getColor(IText.ColorType.APP)));
            o.put("j", toHexColor(displayConfigs.getColor(IText.ColorType.CONTACT)));
            o.put("k", toHexColor(displayConfigs.getColor(IText.ColorType.PIPE)));
            o.put("l", getFolderIconSize());
            o.put("m", isUseFolderIcon());
            o.put("n", isDeskMode());
            o.put("o", getInputMethod());
            o.put("p", isShadowEnabled());
            // Unlike the other colors here, the shadow color goes out as the raw ARGB int, not as
            // a hex string.
            o.put("q", getShadowColor());
            o.put("r", isBoundaryEnabled());
            o.put("s", getMonitor());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return o;
    }

    /**
     * The mask keeps only the RGB bytes, so alpha is lost. 0xFF003841 becomes "#003841", and %06X
     * pads to six digits, so 0xFF0000FF gives "#0000FF".
     */
    private String toHexColor(int argb) {
        return String.format("#%06X", (0xFFFFFF & argb));
    }

    /**
     * Used only to print flags as 1 or 0 in the numbered description.
     */
    private int boolToInt(boolean flag) {
        return flag?1:0;
    }

    /**
     * Builds a table with a header row and twelve rows, each holding a hex address, a 1 or 0, and
     * a fixed inode and path. Only the first seven rows depend on stored settings.
     */
    public String getNumberedConfigDescription() {
        StringBuilder b = new StringBuilder();

        // Parsed as base 16, so every address in the table is this value plus 8 times the row
        // index.
        long base = Long.valueOf("1d27bb0", 16);

        b.append("Address var Inode  Location ").append("\n");
        // With history on, this row reads "<address>  1  12b001 /sys/var/configs".
        b.append(formatAddress(base, 0)).append("  ").append(boolToInt(isHistoryEnabled())).append("  12b001 /sys/var/configs").append("\n");
        b.append(formatAddress(base, 1)).append("  ").append(boolToInt(isDrawerOnRight())).append("  32ba00 /sys/var/configs").append("\n");
        b.append(formatAddress(base, 2)).append("  ").append(boolToInt(isDrawerEnabled())).append("  32ba12 /sys/var/configs").append("\n");
        b.append(formatAddress(base, 3)).append("  ").append(boolToInt(isNotiClickEnabled())).append("  32ba20 /sys/var/configs").append("\n");
        b.append(formatAddress(base, 4)).append("  ").append(boolToInt(isCursorEnabled())).append("  360901 /sys/var/configs").append("\n");
        b.append(formatAddress(base, 5)).append("  ").append(boolToInt(isBackKeyEnabled())).append("  3801ac /sys/var/configs").append("\n");
        b.append(formatAddress(base, 6)).append("  ").append(boolToInt(isShowKeyboard())).append("  200a1c /sys/var/configs").append("\n");
        // Rows 7 to 11 print fixed values and read no setting.
        b.append(formatAddress(base, 7)).append("  ").append(1).append("  230b83 /sys/var/expressions").append("\n");
        b.append(formatAddress(base, 8)).append("  ").append(0).append("  290ab4 /sys/var/expressions").append("\n");
        b.append(formatAddress(base, 9)).append("  ").append(0).append("  322c01 /sys/var/expressions").append("\n");
        b.append(formatAddress(base, 10)).append("  ").append(1).append("  321201 /sys/var/expressions").append("\n");
        b.append(formatAddress(base, 11)).append("  ").append(0).append("  289012 /sys/var/expressions").append("\n");

        return b.toString();
    }

    /**
     * When no background has been stored, the default is the constant at the top of the class,
     * with full alpha from parseColor.
     */
    public int getBackgroundColor() {
        return prefs.getInt("background", defaultBackgroundColor);
    }

    /**
     * A raw read by key; the caller supplies the default, and nothing is routed to Configurations
     * or DisplayConfigs.
     */
    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * Equivalent to setFlag("history", value); the value goes to Configurations, which
     * isHistoryEnabled reads.
     */
    public void setHistoryEnabled(boolean needHistory) {
        configurations.needHistory(needHistory);
    }

    public void setTextConfig(boolean text) {
        prefs.edit().putBoolean("text_config", text).apply();
    }

    /**
     * Writes to DisplayConfigs, so getDisplayTextSize and the JSON and description output change,
     * while getTextSize keeps reading its own pref.
     */
    public void setTextSize(float textSize) {
        displayConfigs.setTextSize(textSize);
    }

    /**
     * The wallpaper flag is cleared first, so isSystemWallpaper reads false once a solid color is
     * chosen.
     */
    public void setBackgroundColor(int backgroundColor) {
        setWallpaperEnabled(false);
        prefs.edit().putInt("background", backgroundColor).apply();
    }

    public void setIconPackId(String iconPack) {
        prefs.edit().putString("iconPack", iconPack).apply();
    }

    /**
     * Writes the same "set_wallpaper" key that isSystemWallpaper reads.
     */
    public void setWallpaperEnabled(boolean wallpaperSet) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("set_wallpaper", wallpaperSet);
        editor.apply();
    }

    /**
     * Booleans print as "TRUE"/"FALSE". Unlike getConfigDescription, this adds the loading banner
     * lines and leaves out IS_DRAWER_ENABLED.
     */
    public String getLetteredConfigDescription() {
        StringBuilder b = new StringBuilder();
        b.append("USER_ACCOUNT=").append("**********").append("\n");
        b.append("USER_PASS_CODE=").append("*************").append("\n");
        b.append("").append("\n");
        b.append("Loading configurations......").append("\n");
        // Each boolean goes through string concatenation and toUpperCase, so true prints as
        // "TRUE".
        b.append("SHOW_RESULT_ON_EMPTY=").append(("" + isHistoryEnabled()).toUpperCase()).append("\n");
        b.append("DRAWER_TO_THE_RIGHT=").append(("" + isDrawerOnRight()).toUpperCase()).append("\n");
        b.append("IS_FEED_ENABLED=").append(("" + isFeedEnabled()).toUpperCase()).append("\n");
        b.append("IS_FEED_CLICKABLE=").append(("" + isNotiClickEnabled()).toUpperCase()).append("\n");
        b.append("IS_CURSOR_ENABLED=").append(("" + isCursorEnabled()).toUpperCase()).append("\n");
        b.append("MESSAGE_ON_INITIALIZING=").append(getInitText()).append("\n");
        b.append("SHOW_HISTORY_ON_BACK=").append(("" + isBackKeyEnabled()).toUpperCase()).append("\n");
        b.append("SHOW_INPUTMETHOD_ON_RESUME=").append(("" + isShowKeyboard()).toUpperCase()).append("\n");
        b.append("BACKGROUND_COLOR=").append(toHexColor(getBackgroundColor())).append("\n");
        b.append("TEXT_COLOR=").append(toHexColor(getBaseColor())).append("\n");
        b.append("TEXT_SIZE=").append(getDisplayTextSize()).append("\n");
        // The whole executing string is uppercased, HTML included, so the default prints as "<FONT
        // COLOR='#8B76AA'>$S</FONT>".
        b.append("MESSAGE_ON_EXECUTING=").append(getExecutingText().toUpperCase()).append("\n");
        b.append("configurations initiated.").append("\n");
        b.append("").append("\n");
        b.append("Initiating Protocol Aris ......").append("\n");
        b.append("Protocol initiated.").append("\n");
        return b.toString();
    }

    /**
     * This has the same settings as getLetteredConfigDescription plus IS_DRAWER_ENABLED, without
     * the loading banner.
     */
    public String getConfigDescription() {
        StringBuilder b = new StringBuilder();
        b.append("USER_ACCOUNT=").append("**********").append("\n");
        b.append("USER_PASS_CODE=").append("*************").append("\n");
        b.append("SHOW_RESULT_ON_EMPTY=").append(("" + isHistoryEnabled()).toUpperCase()).append("\n");
        b.append("DRAWER_TO_THE_RIGHT=").append(("" + isDrawerOnRight()).toUpperCase()).append("\n");
        b.append("IS_DRAWER_ENABLED=").append(("" + isDrawerEnabled()).toUpperCase()).append("\n");
        b.append("IS_FEED_ENABLED=").append(("" + isFeedEnabled()).toUpperCase()).append("\n");
        b.append("IS_FEED_CLICKABLE=").append(("" + isNotiClickEnabled()).toUpperCase()).append("\n");
        b.append("IS_CURSOR_ENABLED=").append(("" + isCursorEnabled()).toUpperCase()).append("\n");
        b.append("MESSAGE_ON_INITIALIZING=").append(getInitText()).append("\n");
        b.append("SHOW_HISTORY_ON_BACK=").append(("" + isBackKeyEnabled()).toUpperCase()).append("\n");
        b.append("SHOW_INPUTMETHOD_ON_RESUME=").append(("" + isShowKeyboard()).toUpperCase()).append("\n");
        b.append("BACKGROUND_COLOR=").append(toHexColor(getBackgroundColor())).append("\n");
        b.append("TEXT_COLOR=").append(toHexColor(getBaseColor())).append("\n");
        b.append("TEXT_SIZE=").append(getDisplayTextSize()).append("\n");
        b.append("MESSAGE_ON_EXECUTING=").append(getExecutingText().toUpperCase()).append("\n");
        return b.toString();
    }

    /**
     * -1 stands for no widget id stored; setWidgetId writes the same key.
     */
    public int getWidgetId() {
        return prefs.getInt("widgetId", -1);
    }

    /**
     * Reads "appliedLwId", the key setDesignateWallpaperId writes; -1 when unset.
     */
    public int getDesignateWallpaperId() {
        return prefs.getInt("appliedLwId", -1);
    }

    public void setFolderIconSize(float folderIconSize) {
        prefs.edit().putFloat("folderIconSize", folderIconSize).apply();
    }

    public String getMonitor() {
        return prefs.getString("monitor", "");
    }

    public void setMonitor(String monitor) {
        prefs.edit().putString("monitor", monitor).apply();
    }

    public void setInitText(String initText) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("init_text", initText);
        editor.apply();
    }

    public void setFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void setLastUpdateCheck(long lastUpdateCheckTime) {
        prefs.edit().putLong("lastUpdateCheckTime", lastUpdateCheckTime).apply();
    }

    /**
     * Delegates to DisplayConfigs, so this is the color setTextColor writes, not the "text_color"
     * pref.
     */
    public int getBaseColor() {
        return displayConfigs.getBaseColor();
    }

    /**
     * Stores the BASE color type, which getBaseColor and getColor(BASE) return.
     */
    public void setTextColor(int color) {
        displayConfigs.setColor(IText.ColorType.BASE, color);
    }

    /**
     * 0 when no check time has been recorded, so a caller comparing with the current time sees the
     * check as long overdue.
     */
    public long getLastUpdateCheck() {
        return prefs.getLong("lastUpdateCheckTime", 0);
    }

    /**
     * This only reads the flag. markNotFirstTime clears it, and both use the key "firstTime" +
     * flag.
     */
    public boolean isFirstTime(String flag) {
        return prefs.getBoolean("firstTime" + flag, true);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void setFlag(String flag, boolean value) {
        // The "history" flag lives in Configurations, not in these prefs, and "drawerToRight" is
        // kept as the drawer position. Every other name becomes a plain boolean pref key.
        // setBoolean skips this routing.
        switch (flag) {
            case "history":
                configurations.needHistory(value);
                break;
            case "drawerToRight":
                setDrawerOnRight(value);
                break;
            default:
                prefs.edit().putBoolean(flag, value).apply();
                break;
        }
    }

    /**
     * Writes the key directly, even for "history" or "drawerToRight", which then land in the prefs
     * file rather than where isHistoryEnabled and isDrawerOnRight read.
     */
    public void setBoolean(String flag, boolean value) {
        prefs.edit().putBoolean(flag, value).apply();
    }

    /**
     * Marks one version only; isUpdateExecuted stays false for every other version number.
     */
    public void markUpdateExecuted(int version) {
        prefs.edit().putBoolean("isUpdateExecuted" + version, true).apply();
    }

    /**
     * Maps true to position 0 and false to 1, the two values getDrawerPosition documents.
     */
    public void setDrawerOnRight(boolean drawerOnRight) {
        setDrawerPosition(drawerOnRight ? 0 : 1);
    }

    public void setDrawerEnabled(boolean drawerEnabled) {
        prefs.edit().putBoolean("drawerEnabled", drawerEnabled).apply();
    }

    /**
     * Starts the counter of incrementExecutionCount from zero again; the next increment returns 1.
     */
    public void resetClickOnResult() {
        prefs.edit().putInt("clickOnResult", 0).apply();
    }

    public void setInputMethod(int inputMethod) {
        prefs.edit().putInt("InputMethod", inputMethod).apply();
    }

    public void setShowKeyboard(boolean showKeyboardOnResume) {
        prefs.edit().putBoolean("showKeyboardOnResume", showKeyboardOnResume).apply();
    }

    /**
     * Returns the stored HTML with its "$s" placeholder unreplaced; filling it in is left to the
     * caller.
     */
    public String getExecutingText() {
        return prefs.getString("executing", defaultExecutingHtml);
    }

    public String getFontPath() {
        return prefs.getString("fontPath", "");
    }

    public void setFontPath(String fontPath) {
        prefs.edit().putString("fontPath", fontPath).apply();
    }

    public void setGestureEnabled(boolean gesture) {
        prefs.edit().putBoolean("gesture", gesture).apply();
    }

    public boolean isGestureEnabled() {
        return prefs.getBoolean("gesture", true);
    }

    public void setDesignateWallpaperId(int appliedLwId) {
        prefs.edit().putInt("appliedLwId", appliedLwId).apply();
    }

    public void setNotiClick(boolean notiClick) {
        prefs.edit().putBoolean("notiClick", notiClick).apply();
    }

    public void setBackKey(boolean backKey) {
        prefs.edit().putBoolean("backKey", backKey).apply();
    }

    /**
     * Only the exact string "$$" triggers the reset; any other value, an empty string included, is
     * stored as given.
     */
    public void setConsoleOutput(String consoleOut) {
        prefs.edit().putString("console_out", "$$".equals(consoleOut)?defaultConsoleOutHtml:consoleOut).apply();
    }

    public void setCursorEnabled(boolean cursor) {
        prefs.edit().putBoolean("cursor", cursor).apply();
    }

    public void setFeedEnabled(boolean feedEnabled) {
        prefs.edit().putBoolean("isFeedEnabled", feedEnabled).apply();
    }

    /**
     * Clears the same key that isFirstTime reads, so isFirstTime(flag) returns false afterwards.
     */
    public void markNotFirstTime(String flag) {
        prefs.edit().putBoolean("firstTime" + flag, false).apply();
    }

    /**
     * Reads DisplayConfigs, the store setTextSize writes, unlike getTextSize.
     */
    public float getDisplayTextSize() {
        return displayConfigs.getTextSize();
    }

    public void setExecutingText(String executing) {
        // "$$" means reset: the default HTML string is stored, not removed, like setConsoleOutput.
        prefs.edit().putString("executing", "$$".equals(executing)?defaultExecutingHtml:executing).apply();
    }

    public String getUserName() {
        // This returns null, not an empty string, when no name has been stored.
        return prefs.getString("user.email", null);
    }

    /**
     * The key is "user.email", the one getUserName reads.
     */
    public void setUserName(String userEmail) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user.email", userEmail);
        editor.apply();
    }

    public String getPassword() {
        return prefs.getString("pwd", "");
    }

    public void setPassword(String pwd) {
        prefs.edit().putString("pwd", pwd).apply();
    }

    public boolean isEnterHintShown() {
        return prefs.getBoolean("onEnterHintShown", false);
    }

    public void setEnterHintShown() {
        prefs.edit().putBoolean("onEnterHintShown", true).apply();
    }

    public void setPreview(boolean preview) {
        prefs.edit().putBoolean("preview", preview).apply();
    }

    /**
     * With no stored text, an internal test build, meaning an odd version code, gets a one-line
     * label. Other builds get the same banner that buildConfigJsonString uses, with its "//"
     * separators and "#ver" placeholder left unreplaced.
     */
    public String getInitText() {
        return prefs.getString("init_text", internalTestBuild?"Aris Launcher Internal Test Version":"wsp_stp_auth_build.bui//Account:******//Password:***************//Access granted////Loading configurations...//Loading variables...//Loading system config...//Initializing Protocol Aris...////Initialization completed.//Aris Console version #ver");
    }

    /**
     * Read, add one, write and return: with 4 stored, this stores and returns 5. With no key it
     * starts from the default 0 and returns 1.
     */
    public int incrementExecutionCount() {
        int clickOnResult = getClickOnResult() + 1;
        prefs.edit().putInt("clickOnResult", clickOnResult).apply();
        return clickOnResult;
    }

    public void setDotAsConnection(boolean dotAsConnection) {
        prefs.edit().putBoolean("dot_as_connection", dotAsConnection).apply();
    }

    public void setUseTextForFeed(boolean useTextForFeed) {
        prefs.edit().putBoolean("useTextForFeed", useTextForFeed).apply();
    }

    public void setUseFolderIcon(boolean useFolderIcon) {
        prefs.edit().putBoolean("useFolderIcon", useFolderIcon).apply();
    }

    public void setDeskMode(boolean deskMode) {
        prefs.edit().putBoolean("isDeskMode", deskMode).apply();
    }

    public void setBoundaryEnabled(boolean boundary) {
        prefs.edit().putBoolean("boundaryEnabled", boundary).apply();
    }

    public void setShadowEnabled(boolean shadow) {
        prefs.edit().putBoolean("isShadowEnabled", shadow).apply();
    }

    public void setShadowColor(int color) {
        prefs.edit().putInt("shadowColor", color).apply();
    }

    public void setImsoCool(boolean cool) {
        prefs.edit().putBoolean("ImsoCool", cool).apply();
    }

    /**
     * With no stored value, this returns the default with its "$t" placeholder unreplaced.
     */
    public String getConsoleOutput() {
        return prefs.getString("console_out", defaultConsoleOutHtml);
    }

    /**
     * The settings screen's hint row (0 none, 1 history, 2 alias). Until it is set, it follows
     * what Configurations holds, since the screen writes its value back there.
     */
    public int getDisplayHint() {
        // A stored value wins. Otherwise history on gives 1, history off with alias on gives 2,
        // and both off give 0; history is checked first.
        return prefs.getInt("displayHint", configurations.needHistory() ? 1 : configurations.needAlias() ? 2 : 0);
    }

    /**
     * Screen orientation: 0 follows the system, 1 portrait, 2 landscape.
     */
    public int getOrientation() {
        return prefs.getInt("system_orientation", 0);
    }

    /**
     * 0 lays the result bar out horizontally, any other value vertically.
     */
    public int getResultOrientation() {
        return prefs.getInt("resultViewOrientation", 0);
    }

    /**
     * 0 puts the drawer on the right, 1 on the left.
     */
    public int getDrawerPosition() {
        return prefs.getInt("drawerPosition", 0);
    }

    /**
     * Stores the raw int without checking it; getDrawerPosition and isDrawerOnRight read it back
     * unchanged.
     */
    public void setDrawerPosition(int position) {
        prefs.edit().putInt("drawerPosition", position).apply();
    }

    public boolean isDrawerSlidable() {
        return prefs.getBoolean("isDrawerSlidable", false);
    }

    public boolean isDrawerLabelShown() {
        return prefs.getBoolean("showDrawerLabel", false);
    }

    public boolean isHideInputWhen0() {
        return prefs.getBoolean("hideInputWhen0", false);
    }

    public String getFeedFormat() {
        return prefs.getString("feed_format", "");
    }

    public void setFeedFormat(String format) {
        prefs.edit().putString("feed_format", format).apply();
    }

    public int getKeyboardStyle() {
        return prefs.getInt("keyboardStyle", 0);
    }

    /**
     * An unset key color follows the current base text color, like getShadowColor.
     */
    public int getKeyboardKeyColor() {
        return prefs.getInt("keyboardKeyColor", getBaseColor());
    }

    /**
     * The name of the applied keyboard item, "" for none.
     */
    public String getKeyboardTheme() {
        return prefs.getString("keyboardTheme", "");
    }

    public void setKeyboardTheme(String name) {
        prefs.edit().putString("keyboardTheme", name).apply();
    }

    /**
     * Prefixed to plain output lines; "$t" stands for the time.
     */
    public String getSystemOutput() {
        return prefs.getString("system_output", "");
    }

    public void setSystemOutput(String systemOutput) {
        prefs.edit().putString("system_output", systemOutput).apply();
    }

    /**
     * Lock on screen off: 0 never, 1 lock, 2 run the screen-off pipe.
     */
    public int getLockType() {
        return prefs.getInt("lockWhenOff2", 0);
    }

    /**
     * The ids below are server ids, -1 for none. Their keys are the ones a theme JSON carries.
     */
    public int getConsoleId() {
        return prefs.getInt("console_wallpaper", -1);
    }

    public void setConsoleId(int id) {
        prefs.edit().putInt("console_wallpaper", id).apply();
    }

    public void setWidgetId(int id) {
        prefs.edit().putInt("widgetId", id).apply();
    }

    public int getDesignateConsoleWallpaperId() {
        return prefs.getInt("consoleLwId", -1);
    }

    public void setDesignateConsoleWallpaperId(int id) {
        prefs.edit().putInt("consoleLwId", id).apply();
    }

    public int getFeedViewId() {
        return prefs.getInt("feedViewId", -1);
    }

    public int getResultTextViewId() {
        return prefs.getInt("resultView", -1);
    }

    public void setResultTextViewId(int id) {
        prefs.edit().putInt("resultView", id).apply();
    }

    /**
     * 0 gives the default result text view, any other value the secondary one.
     */
    public int getResultViewStyle() {
        return configurations.getResultView();
    }

    public boolean isAdvanceResultView() {
        return prefs.getBoolean("advanceResultView", false);
    }

    public String getWidgetStyle() {
        return prefs.getString("widgetStyle", "");
    }

    /**
     * Both color accessors go to DisplayConfigs, so a color set here shows up in toJsonObject's
     * "i", "j" and "k" values for APP, CONTACT and PIPE.
     */
    public int getColor(IText.ColorType type) {
        return displayConfigs.getColor(type);
    }

    public void setColor(IText.ColorType type, int color) {
        displayConfigs.setColor(type, color);
    }

    /**
     * The caller's default is passed on to DisplayConfigs for a type that has no stored color.
     */
    public int getTextColor(IText.ColorType type, int defaultColor) {
        return displayConfigs.getColor(type, defaultColor);
    }

    /**
     * The font of a part ("console", "result"): an asset name without ".ttf", or "default" for
     * the file at getFontPath.
     */
    public String getFont(String part) {
        return prefs.getString(part, "");
    }

    /**
     * The part name itself is the pref key, so setFont("console", f) writes the key "console", the
     * same key getFont("console") reads.
     */
    public void setFont(String part, String font) {
        putString(part, font);
    }

    /**
     * Sides are numbered 0 to 3, as the launcher passes them.
     */
    public int getPadding(int side) {
        // One key per side, for example "padding2"; unset sides read as 0.
        return prefs.getInt("padding" + side, 0);
    }

    public void setPadding(int value, int side) {
        prefs.edit().putInt("padding" + side, value).apply();
    }

    /**
     * Same keying as getPadding, for example "margin3", with 0 for unset sides.
     */
    public int getMargin(int side) {
        return prefs.getInt("margin" + side, 0);
    }

    public void setMargin(int value, int side) {
        prefs.edit().putInt("margin" + side, value).apply();
    }

    public boolean isTickingEnabled() {
        return prefs.getBoolean("ticking", false);
    }

    public void setTicking(boolean ticking) {
        prefs.edit().putBoolean("ticking", ticking).apply();
    }

    /**
     * In milliseconds.
     */
    public int getTickInterval() {
        return prefs.getInt("tickInterval", 1000);
    }

    /**
     * 0 when the event has never been recorded.
     */
    public long getLastTime(String event) {
        return prefs.getLong("lastTime" + event, 0);
    }

    /**
     * Stores the wall-clock millis under "lastTime" + event, the key getLastTime reads.
     */
    public void recordTime(String event) {
        prefs.edit().putLong("lastTime" + event, System.currentTimeMillis()).apply();
    }

    /**
     * The one-time flags below all use the flag of isFirstTime and markNotFirstTime: markDone
     * and setShown mark it; needsUpdate, needsMigration, shouldShow and isFlagSet (the flag is
     * still raised) read it unmarked.
     */
    public boolean needsUpdate(String flag) {
        return isFirstTime(flag);
    }

    public boolean needsMigration(String flag) {
        return isFirstTime(flag);
    }

    public void markDone(String flag) {
        markNotFirstTime(flag);
    }

    public boolean isFlagSet(String flag) {
        return isFirstTime(flag);
    }

    public boolean shouldShow(String flag) {
        return isFirstTime(flag);
    }

    public void setShown(String flag) {
        markNotFirstTime(flag);
    }

    public String getBackgroundPath() {
        return prefs.getString("backgroundPath", "");
    }

    public void setBackgroundPath(String path) {
        prefs.edit().putString("backgroundPath", path).apply();
    }

    public void setIconPackName(String name) {
        prefs.edit().putString("iconPackName", name).apply();
    }

    /**
     * True when no icon pack name is stored, since the default name is "".
     */
    public boolean isDefaultIconPack() {
        return getIconPackName().isEmpty();
    }

    /**
     * False until "defaultPipeRemovable" is stored as true.
     */
    public boolean isDefaultPipeRemovable() {
        return prefs.getBoolean("defaultPipeRemovable", false);
    }

    public int getCampaignDisplayTimes(String campaign) {
        return configurations.getCampaignDisplayTimes(campaign);
    }

    public void updateCampaignLastDisplayTime(String campaign) {
        configurations.updateCampaignLastDisplayTime(campaign);
    }

    /**
     * Shared by setFont and saveJson, so a font part name equal to "theme" would share a key with
     * the saved theme JSON.
     */
    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * After removal, each getter for that key falls back to its default.
     */
    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /**
     * Keeps the last applied theme JSON.
     */
    public void saveJson(JSONObject theme) {
        // Stored as text under "theme", readable with getString("theme", default).
        putString("theme", theme.toString());
    }

    /**
     * The values of a theme JSON as strings: the server ids and urls of what it uses.
     */
    public static List<String> toList(String themeJson) {
        // Collects only the values; keys are dropped, and the order is that of the object's key
        // iterator.
        List<String> values = new ArrayList<>();
        try {
            // If the text does not parse, the exception is printed and the empty list is returned.
            JSONObject o = new JSONObject(themeJson);
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                // getString coerces non-string values, so a numeric id such as 12 is added as
                // "12". An exception partway returns the values gathered so far.
                values.add(o.getString(keys.next()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }

    @Override
    public String toString() {
        // This is the full config JSON, so it includes the stored user name whenever one is set.
        return toJsonObject().toString();
    }
}
