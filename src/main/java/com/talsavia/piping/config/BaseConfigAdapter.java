/*
 * Binds settings rows to views, using a layout registered per row type in the constructor, and
 * lets the list be edited by key. convert sets the title, description and enabled state of each
 * row, then fills in the value by type: percentage, short text, switch, selection label or colour.
 * Switch rows write their new state straight to the SharedPreferences passed in at construction
 * and then notify the callback. findItemIndex, insertSubItems and removeSubItems let the fragment
 * grow or shrink the list right after a parent row.
 */
package com.talsavia.piping.config;

import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ss.aris.open.pipes.configs.Configurations;
import com.ss.aris.open.view.ConfigItem;
import com.ss.common.R;

import general.PlatformsHelper;

import indi.shinado.piping.utils.WebsiteUtil;

import java.util.List;

public class BaseConfigAdapter extends BaseMultiItemQuickAdapter<ArisConfigItem, BaseViewHolder> {

    private SharedPreferences prefs;

    private OnItemChangedCallback changedCallback;

    BaseConfigAdapter(SharedPreferences prefs, List<ArisConfigItem> data) {
        super(data);
        this.prefs = prefs;
        // Type codes map to layouts: 2 is the switch, 1, 4 and 6 share the text layout, 0 is none,
        // 5 is the title and 3 is the colour layout.
        addItemType(2, talsavia.indi.piping.R.layout.item_aris_config_switch);
        addItemType(1, talsavia.indi.piping.R.layout.item_aris_config_text);
        addItemType(4, talsavia.indi.piping.R.layout.item_aris_config_text);
        addItemType(6, talsavia.indi.piping.R.layout.item_aris_config_text);
        addItemType(0, talsavia.indi.piping.R.layout.item_aris_config_none);
        addItemType(5, talsavia.indi.piping.R.layout.item_aris_config_title);
        addItemType(3, talsavia.indi.piping.R.layout.item_aris_config_color);
    }

    interface OnItemChangedCallback {
        void onItemChanged(ConfigItem configItem);
    }

    /**
     * Linear scan that returns the first row with the key, or -1 if none has it. Rows with a null
     * key never match because the comparison starts from the given key.
     */
    int findItemIndex(String key) {
        int i = 0;
        for (ConfigItem item : getData()) {
            if (key.equals(item.key)) {
                return i;
            }
            i++;
        }

        return -1;
    }

    @Override
    protected void convert(BaseViewHolder helper, final ArisConfigItem item) {
        helper.setEnabled(R.id.title, item.isEnabled);
        helper.setEnabled(talsavia.indi.piping.R.id.value, item.isEnabled);
        helper.setEnabled(talsavia.indi.piping.R.id.root, item.isEnabled);

        helper.addOnClickListener(talsavia.indi.piping.R.id.root);

        if (item.titleRes == 0) {
            helper.setText(R.id.title, item.displayName);
        } else {
            helper.setText(R.id.title, item.titleRes);
        }

        if (item.descRes == 0) {
            helper.setVisible(talsavia.indi.piping.R.id.desc, false);
            helper.setText(talsavia.indi.piping.R.id.desc, "");
        } else {
            helper.setVisible(talsavia.indi.piping.R.id.desc, true);
            helper.setText(talsavia.indi.piping.R.id.desc, item.descRes);
        }

        switch (item.getItemType()) {
            case 4:
                // Type 4 values are fractions and the cast truncates: "0.5" shows as 50% and
                // "0.333" shows as 33%.
                helper.setText(talsavia.indi.piping.R.id.value, (int) (Float.parseFloat(item.value) * 100) + "%");
                break;

            case 1:
                // Values of up to nine characters are shown as they are; longer ones show the edit
                // label instead.
                if (item.value.length() < 10) {
                    helper.setText(talsavia.indi.piping.R.id.value, item.value);
                } else {
                    helper.setText(talsavia.indi.piping.R.id.value, talsavia.indi.piping.R.string.edit);
                }
                break;

            case 2:
                try {
                    // The old listener is cleared before setChecked, so setting the state of a
                    // reused view does not fire a change for the row it showed before.
                    helper.setOnCheckedChangeListener(talsavia.indi.piping.R.id.value, null);
                    helper.setChecked(talsavia.indi.piping.R.id.value, Boolean.valueOf(item.value));
                    helper.setOnCheckedChangeListener(talsavia.indi.piping.R.id.value, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The row's value is updated in place so that a later rebind shows the
                            // new state.
                            item.value = isChecked + "";

                            prefs.edit().putBoolean(item.key, isChecked).apply();

                            if (isChecked && "isFeedEnabled".equals(item.key)) {
                                new FeedSettingHelper().openNotificationSettings(mContext);
                            }

                            // Enabling contacts opens the accessibility settings and then a help
                            // page chosen by platform.
                            if (isChecked && "isContactEnabled".equals(item.key)) {
                                mContext.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));

                                String url = PlatformsHelper.isInternational() ?
                                        "https://docs.launcher.example/app-contacts.html"
                                        : "https://help.launcher.example/app-contacts.html";

                                WebsiteUtil.openWebsite(mContext, url);
                            }

                            if (changedCallback != null) {
                                changedCallback.onItemChanged(item);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 6:
                try {
                    // The value is the index of the chosen entry. For displayHint, every bind also
                    // updates Configurations: 0 turns off both history and alias, 1 turns on
                    // history only, and any other index turns on alias only.
                    int selected = Integer.parseInt(item.value);
                    if (item.key.equals("displayHint")) {
                        Configurations configurations = new Configurations(mContext);
                        if (selected == 0) {
                            configurations.needAlias(false);
                            configurations.needHistory(false);
                        } else if (selected == 1) {
                            configurations.needHistory(true);
                            configurations.needAlias(false);
                        } else {
                            configurations.needHistory(false);
                            configurations.needAlias(true);
                        }
                    }
                    helper.setText(talsavia.indi.piping.R.id.value, item.selections[selected]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;

            case 3:
                try {
                    // For type 3 the value is a colour integer written as a decimal string.
                    helper.setBackgroundColor(talsavia.indi.piping.R.id.color, Integer.parseInt(item.value));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void setOnItemChangedCallback(OnItemChangedCallback callback) {
        this.changedCallback = callback;
    }

    // removes the given number of items directly after the item with the key
    void removeSubItems(String key, int count) {
        // Example: with the key at index 3 and a count of 2, the loop removes index 4 twice,
        // because each removal shifts the next row into index 4. At least count rows must follow
        // the key. A missing key, or one at position 0, leaves the list unchanged.
        int index = findItemIndex(key);

        if (index > 0) {
            for (int i = 0; i < count; i ++) {
                mData.remove(index + 1);
            }
            notifyItemRangeRemoved(index + 1, count);
        }
    }

    // inserts the items directly after the item with the key
    void insertSubItems(String key, List<ArisConfigItem> items) {
        // Uses the same index > 0 rule as removeSubItems; addData places the new rows starting
        // right after the key row.
        int index = findItemIndex(key);

        if (index > 0) {
            index += 1;
            addData(index, items);
        }
    }
}
