/*
 * ActiveAndroid model of a store theme, kept in the "Theme" table with sId as a unique column. It
 * is also Serializable, so it can travel in Bundles between the store fragments. It can be built
 * from a GeneralEntity or a remote ISObject and converted to a ThemeItem or to JSON. As a Payable
 * it is identified by sId, priced by its pricing string and made free by purchase().
 */
package com.talsavia.piping.store.theme;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import indi.shinado.piping.downloadable.GeneralEntity;
import indi.shinado.piping.downloadable.Payable;
import indi.shinado.piping.saas.ISObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Theme")
public class Theme extends Model implements Payable, Serializable{
    @Column(name = "email")
    public String email = "";

    @Column(name = "pricing")
    public String pricing = "";

    @Column(name = "objectId")
    public String objectId = "";

    @Column(name = "sId", unique = true)
    public int sId;

    @Column(name = "name")
    public String name;

    @Column(name = "screenshot")
    public String screenshot;

    @Column(name = "theme")
    public String theme;

    @Column(name = "author")
    public String author;

    public int targetVersion;

    public Theme(){}

    /**
     * Maps preview to screenshot and url to theme; email and objectId keep their empty defaults.
     */
    public Theme(GeneralEntity item) {
        sId = item.sid;
        targetVersion = item.targetVersion;
        author = item.author;
        name = item.name;
        screenshot = item.preview;
        theme = item.url;
        pricing = item.pricing;
    }

    public static Theme fromSaasObject(ISObject isObject){
        Theme theme = new Theme();
        theme.objectId = isObject.getObjectId();
        theme.targetVersion = isObject.getInt("targetVersion");
        theme.sId = isObject.getInt("sId");
        theme.theme = isObject.getString("theme");
        theme.name = isObject.getString("name");
        theme.author = isObject.getString("author");
        theme.email = isObject.getString("email");
        theme.pricing = isObject.getString("pricing");
        theme.screenshot = isObject.getString("screenshot");

        return theme;
    }

    /**
     * The store's form of this theme: theme goes to url and screenshot to preview.
     */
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

    /**
     * Writes the id under "sid" and leaves out objectId and targetVersion.
     */
    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sid", sId);
        json.put("theme", theme);
        json.put("name", name);
        json.put("author", author);
        json.put("email", email);
        json.put("pricing", pricing);
        json.put("screenshot", screenshot);
        return json.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses sId alone, so two themes with the same sId but different names or pricing
        // compare equal.
        return o != null && o instanceof Theme && sId == ((Theme) o).sId;
    }

    @Override
    public int getServerId() {
        return sId;
    }

    @Override
    public String getSku() {
        // For name "Dark" and sId 7 this gives "theme_Dark_7". ThemeViewFragment builds the same
        // string and parses the number after the last underscore.
        return "theme_" + name + "_" + sId;
    }

    @Override
    public boolean isFree() {
        // Any non-empty pricing text, whatever it says, marks the theme as paid.
        return pricing == null || pricing.isEmpty();
    }


    @Override
    public void purchase() {
        // Clearing pricing makes isFree return true from then on.
        pricing = "";
    }
}
