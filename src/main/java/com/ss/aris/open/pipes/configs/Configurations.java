package com.ss.aris.open.pipes.configs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the result bar offers (history, alias) and launcher state the pipes share, kept in the
 * same "piping" preferences as InternalConfigs.
 */
public class Configurations {

    private SharedPreferences prefs;

    public Configurations(Context context) {
        this.prefs = context.getSharedPreferences("piping", Context.MODE_PRIVATE);
    }

    /**
     * Off and alias on by default: the state UpdateHelper moves every user with history to.
     */
    public boolean needHistory() {
        return prefs.getBoolean("history", false);
    }

    public void needHistory(boolean need) {
        prefs.edit().putBoolean("history", need).apply();
    }

    public boolean needAlias() {
        return prefs.getBoolean("alias", true);
    }

    public void needAlias(boolean need) {
        prefs.edit().putBoolean("alias", need).apply();
    }

    public float getTextSize(float defaultSize) {
        return prefs.getFloat("text_size", defaultSize);
    }

    public int getResultView() {
        return prefs.getInt("resultViewStyle", 0);
    }

    /**
     * True only on the first call for this key; it uses the flag InternalConfigs.isFirstTime reads.
     */
    public boolean isFirstTimeUsing(String key) {
        boolean first = prefs.getBoolean("firstTime" + key, true);
        prefs.edit().putBoolean("firstTime" + key, false).apply();
        return first;
    }

    public boolean isFirstTimeWith(String key) {
        return isFirstTimeUsing(key);
    }

    public int getCampaignDisplayTimes(String key) {
        return prefs.getInt("campaign" + key, 0);
    }

    public void updateCampaignLastDisplayTime(String key) {
        updateCampaignLastDisplayTime(key, 1);
    }

    /**
     * Counts the given number of displays, so a large count uses up the campaign's limit.
     */
    public void updateCampaignLastDisplayTime(String key, int times) {
        prefs.edit().putInt("campaign" + key, getCampaignDisplayTimes(key) + times).apply();
    }

    /**
     * The url of the themes that arrived and are not shown yet, or "".
     */
    public String hasNewThemes() {
        return prefs.getString("newThemes", "");
    }

    public void setHasNewThemes(String themeUrl) {
        prefs.edit().putString("newThemes", themeUrl).apply();
    }
}
