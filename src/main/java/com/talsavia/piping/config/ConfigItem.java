package com.talsavia.piping.config;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of the old settings list: its title, the setting's key and value as text, and its type
 * (the row layout in ConfigAdapter); options are the choices of a selection row.
 */
public class ConfigItem implements MultiItemEntity {

    public int title;
    public String key;
    public String value;
    public String[] options;
    private int type;

    public ConfigItem(int title, String key, String value, int type) {
        this.title = title;
        this.key = key;
        this.value = value;
        this.type = type;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
