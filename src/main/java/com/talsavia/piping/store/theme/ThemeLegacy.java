/*
 * Keeps a theme as a row of the ActiveAndroid "Theme" table and implements Payable on it. pricing
 * decides whether the theme is free, purchase clears that field, and getSku and getServerId
 * identify the theme. toThemeItem copies the row into a ThemeItem, with the theme column becoming
 * url and screenshot becoming preview.
 */
package com.talsavia.piping.store.theme;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import indi.shinado.piping.downloadable.Payable;

import java.io.Serializable;

@Table(name = "Theme")
public class ThemeLegacy extends Model implements Payable, Serializable{
    @Column(name = "sId", unique = true)
    public int sId;

    @Column(name = "theme")
    public String theme;

    @Column(name = "name")
    public String name;

    @Column(name = "author")
    public String author;

    @Column(name = "email")
    public String email="";

    @Column(name = "screenshot")
    public String screenshot;

    @Column(name = "pricing")
    public String pricing="";

    @Column(name = "objectId")
    public String objectId="";

    @Column(name = "script")
    public String script="";

    public ThemeItem toThemeItem() {
        ThemeItem item = new ThemeItem();
        item.sid = sId;
        item.url = theme;
        item.name = name;
        item.author = author;
        item.preview = screenshot;
        item.pricing = pricing;
        item.objectId = objectId;
        return item;
    }

    @Override
    public void purchase() {
        pricing = "";
    }

    @Override
    public boolean isFree() {
        // Null and empty pricing both count as free, so this returns true after purchase().
        return pricing == null || pricing.isEmpty();
    }

    public int getItemType() {
        return 0;
    }

    public String name() {
        return name;
    }

    @Override
    public String getSku() {
        // Built from the name and server id: name "Dark" with sId 12 gives "theme_Dark_12".
        return "theme_"+name+"_"+sId;
    }

    public void setPrice(String pricing) {

    }

    @Override
    public int getServerId() {
        return sId;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality looks only at sId, so two rows with the same server id compare equal whatever
        // their other fields hold.
        return obj != null
                && obj instanceof ThemeLegacy
                && sId == ((ThemeLegacy)obj).sId;
    }
}
