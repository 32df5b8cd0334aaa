/*
 * Describes a downloadable live wallpaper stored as an ActiveAndroid row in the liveWallpaper
 * table, which can be built from a server GeneralEntity. It exposes its download URL, a local file
 * name and the class to load. As a Payable it derives a SKU from name and server id. It treats
 * empty or null pricing as free, and purchase() empties pricing so the item then reads as free.
 */
package indi.shinado.piping.addons.wallpaper;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import indi.shinado.piping.downloadable.Downloadable;
import indi.shinado.piping.downloadable.GeneralEntity;
import indi.shinado.piping.downloadable.Payable;

import java.io.Serializable;

@Table(name = "liveWallpaper")
public class LiveWallpaperLegacy extends Downloadable implements Payable, Serializable {

    @Column(name = "sId")
    public int sId;

    @Column(name = "name")
    public String name;

    @Column(name = "screenshot")
    public String screenshot;

    @Column(name = "clsName")
    public String clsName;

    @Column(name = "url")
    public String url;

    @Column(name = "pricing")
    public String pricing;

    /**
     * Maps entity fields to columns, with preview going into screenshot and className into
     * clsName; this() runs the no-arg constructor first.
     */
    public LiveWallpaperLegacy(GeneralEntity entity) {
        this();

        sId = entity.sid;
        name = entity.name;
        screenshot = entity.preview;
        clsName = entity.className;
        url = entity.url;
        pricing = entity.pricing;
    }

    public LiveWallpaperLegacy() {
    }


    public String getUrl() {
        return url;
    }

    public String getFileName() {
        // Name "Rain" gives "Rain.wpp".
        return name + ".wpp";
    }

    public String getClassName() {
        return clsName;
    }

    public boolean hasUrl() {
        // Both null and the empty string count as having no URL.
        return (url != null && !"".equals(url));
    }


    @Override
    public int getServerId() {
        return sId;
    }

    @Override
    public String getSku() {
        // Name "Rain" with sId 7 gives "wpp_Rain_7".
        return "wpp_" + name + "_" + sId;
    }

    @Override
    public boolean isFree() {
        return pricing == null || "".equals(pricing);
    }

    @Override
    public void purchase() {
        // Setting pricing to empty makes isFree() return true from then on.
        pricing = "";
    }
}
