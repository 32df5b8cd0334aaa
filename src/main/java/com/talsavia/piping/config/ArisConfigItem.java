/*
 * Describes one row of the settings list. It adds a title resource, an optional description
 * resource and an optional click action to the base ConfigItem, and reports the row's type so the
 * multi-type adapter picks the matching layout.
 */
package com.talsavia.piping.config;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ss.aris.open.view.ConfigItem;

public class ArisConfigItem extends ConfigItem implements MultiItemEntity {

    /**
     * When 0, the adapter shows displayName instead.
     */
    public int titleRes = 0;

    /**
     * When 0, the adapter hides the description view.
     */
    public int descRes = 0;

    /**
     * Action run with a listener that receives the new value; null for rows that have none.
     */
    public ItemRunnable runnable = null;

    /**
     * Section title row with an empty key and value; the fragment passes type 5.
     */
    public ArisConfigItem(int titleRes, int type) {
        this(titleRes, "", "", type, null);
    }

    public ArisConfigItem(int titleRes, int descRes, String key, String value, int type) {
        this(titleRes, key, value, type, null);
        this.descRes = descRes;
    }

    public ArisConfigItem(int titleRes, int descRes, String key, String value, int type, ItemRunnable runnable) {
        this(titleRes, key, value, type, runnable);
        this.descRes = descRes;
    }

    public ArisConfigItem(int titleRes, int descRes, String key, String value, String[] selections) {
        this(titleRes, key, value, selections);
        this.descRes = descRes;
    }

    public ArisConfigItem(int titleRes, String key, String value, int type) {
        this(titleRes, key, value, type, null);
    }

    /**
     * Main constructor; the other overloads that take an int type delegate here and then set
     * descRes.
     */
    public ArisConfigItem(int titleRes, String key, String value, int type, ItemRunnable runnable) {
        this.titleRes = titleRes;
        this.key = key;
        this.value = value;
        this.type = type;
        this.runnable = runnable;
    }

    /**
     * Passing selections always makes the row type 6, where value is an index into selections.
     */
    public ArisConfigItem(int titleRes, String key, String value, String[] selections) {
        this.titleRes = titleRes;
        this.key = key;
        this.value = value;
        this.type = 6;
        this.selections = selections;
    }

    /**
     * Copies the base fields but leaves titleRes and descRes at 0, so the adapter shows
     * displayName and no description.
     */
    public ArisConfigItem(ConfigItem item) {
        this.isEnabled = item.isEnabled;
        this.displayName = item.displayName;
        this.key = item.key;
        this.value = item.value;
        this.selections = item.selections;
        this.type = item.type;
    }


    public interface OnItemChangeListener {
        void onValueChanged(String value);
    }

    public interface ItemRunnable {
        void run(OnItemChangeListener listener);
    }

    @Override
    public int getItemType() {
        return type;
    }
}
