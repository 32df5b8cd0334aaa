/*
 * Reads the stored keyboard themes through ActiveAndroid: every row of the KeyboardItem table, or
 * whether getById finds a row for an item's sid.
 */
package com.talsavia.piping.store.keyboard;

import com.activeandroid.query.Select;

import indi.shinado.piping.addons.keyboard.KeyboardItem;

import java.util.List;

/**
 * The downloaded keyboard themes.
 */
public class KeyboardDao {

    public List<KeyboardItem> getAll() {
        return new Select().from(KeyboardItem.class).execute();
    }

    public boolean exists(KeyboardItem item) {
        return item.getById(item.sid) != null;
    }
}
