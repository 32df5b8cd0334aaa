/*
 * Stores a keyboard entry as a row of the ActiveAndroid "Keyboard" table and converts it in both
 * directions. The BaseEntity constructor copies a downloaded entity's fields in, and
 * toKeyboardItem copies them back out into a new KeyboardItem, with the screenshot column matching
 * the preview field on both sides.
 */
package com.talsavia.piping.store.keyboard;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import indi.shinado.piping.addons.keyboard.KeyboardItem;
import indi.shinado.piping.downloadable.BaseEntity;

@Table(name = "Keyboard")
public class KeyboardItemLegacy extends Model {
    /**
     * Declared unique, so the table holds at most one row per server id.
     */
    @Column(name = "sId", unique = true)
    public int sId;

    @Column(name = "url")
    public String url;

    @Column(name = "name")
    public String name;

    @Column(name = "author")
    public String author;

    @Column(name = "screenshot")
    public String screenshot;

    @Column(name = "pricing")
    public String pricing="";

    @Column(name = "versionCode")
    public int versionCode = 0;

    /**
     * ActiveAndroid builds rows from queries through this no-argument constructor.
     */
    public KeyboardItemLegacy(){}

    public KeyboardItemLegacy(BaseEntity item){
        this.sId = item.sid;
        this.url = item.url;
        this.name = item.name;
        this.author = item.author;
        this.screenshot = item.preview;
        this.pricing = item.pricing;
        this.versionCode = item.versionCode;
    }

    public KeyboardItem toKeyboardItem() {
        KeyboardItem item = new KeyboardItem();
        item.sid = sId;
        item.name = name;
        item.author = author;
        item.preview = screenshot;
        item.versionCode = versionCode;
        item.url =url;
        item.pricing=pricing;
        return item;
    }
}
