/*
 * Persists a theme in the ActiveAndroid "ThemeItem" table. It adds an objectId column to
 * PayableDownloadable and supplies "theme" and ".thm" as its prefix and suffix.
 */
package com.talsavia.piping.store.theme;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.downloadable.PayableDownloadable;

@Table(name = "ThemeItem")
public class ThemeItem extends PayableDownloadable {

    @Column(name = "objectId")
    public String objectId="";

    public ThemeItem(){}

    public ThemeItem(BaseEntity item){
        super(item);
    }


    /**
     * Returns the raw url field, which ThemeDownloadHelper either opens as a link or splits into
     * resource entries.
     */
    public String getUrl() {
        return url;
    }

    @Override
    protected String getPrefix() {
        return "theme";
    }

    @Override
    protected String getSuffix() {
        return ".thm";
    }
}
