package indi.shinado.piping.downloadable;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

/**
 * A store item that is bought and downloaded. Its row is keyed by the server id (column cId):
 * saving a new copy replaces the stored one. A row with no server id (an alias, say) is added.
 */
public class PayableDownloadable extends Downloadable implements Payable {

    @Column(name = "cId")
    public int sid;

    @Column(name = "cName")
    public String name;

    @Column(name = "author")
    public String author;

    @Column(name = "url")
    public String url;

    @Column(name = "preview")
    public String preview;

    @Column(name = "pricing")
    public String pricing = "";

    @Column(name = "versionCode")
    public int versionCode;

    @Column(name = "versionName")
    public String versionName;

    @Column(name = "introduction")
    public String introduction;

    @Column(name = "className")
    public String className;

    public PayableDownloadable() {
    }

    public PayableDownloadable(BaseEntity entity) {
        sid = entity.sid;
        name = entity.name;
        author = entity.author;
        url = entity.url;
        preview = entity.preview;
        pricing = entity.pricing;
        versionCode = entity.versionCode;
        versionName = entity.versionName;
        introduction = entity.introduction;
        className = entity.className;
    }

    /**
     * The kind of item, the first part of the SKU.
     */
    protected String getPrefix() {
        return "";
    }

    /**
     * The extension of the downloaded file.
     */
    protected String getSuffix() {
        return "";
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getPreview() {
        return preview;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public int getServerId() {
        return sid;
    }

    /**
     * For example, a wallpaper "Rain" gives "Rain.wpp".
     */
    @Override
    public String getFileName() {
        return name + getSuffix();
    }

    /**
     * For example, theme "Dark" with sid 7 gives "theme_Dark_7".
     */
    @Override
    public String getSku() {
        return getPrefix() + "_" + name + "_" + sid;
    }

    @Override
    public boolean isFree() {
        return pricing == null || pricing.isEmpty();
    }

    @Override
    public void purchase() {
        pricing = "";
    }

    /**
     * The price shown on the buy button.
     */
    public String pricing() {
        return pricing;
    }

    /**
     * Shows the store's price for an item still on sale.
     */
    public void setPrice(String price) {
        if (!isFree()) pricing = price;
    }

    /**
     * The stored item of this kind with server id {@code sid}, or null.
     */
    public PayableDownloadable getById(int sid) {
        return new Select().from(getClass()).where("cId = ?", sid).executeSingle();
    }

    @Override
    public Long save() {
        if (getId() == null && sid != 0) new Delete().from(getClass()).where("cId = ?", sid).execute();
        return super.save();
    }

    /**
     * Writes this copy over the stored one; does nothing when the item is not stored.
     */
    public void update() {
        if (getById(sid) != null) save();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((PayableDownloadable) o).sid == sid;
    }

    @Override
    public int hashCode() {
        return sid;
    }
}
