package indi.shinado.piping.downloadable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.ss.common.util.CommonUtil;

import indi.shinado.piping.addons.console.ConsoleItem;
import indi.shinado.piping.addons.keyboard.KeyboardItem;
import indi.shinado.piping.addons.result.ResultTextViewItem;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem;
import indi.shinado.piping.feed.FeedViewItem;
import indi.shinado.piping.icons.IconPackItem;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.widgets.WidgetItem;

/**
 * A store entry as the server lists it (class "Pipe"), kept locally one row per server id.
 * type: 1 widget, 2 pipe, 3 wallpaper, 4 script, 5 theme, 6 result view, 7 keyboard, 8 console,
 * 9 feed view, 10 banner, 11 icon pack.
 */
@Table(name = "BaseEntity")
public class BaseEntity extends Model {

    @Column(name = "sid", unique = true)
    public int sid;

    @Column(name = "type")
    public int type;

    @Column(name = "name")
    public String name;

    @Column(name = "author")
    public String author;

    @Column(name = "preview")
    public String preview;

    @Column(name = "url")
    public String url;

    @Column(name = "pricing")
    public String pricing;

    @Column(name = "className")
    public String className;

    @Column(name = "introduction")
    public String introduction;

    @Column(name = "versionCode")
    public int versionCode;

    @Column(name = "versionName")
    public String versionName;

    @Column(name = "targetVersion")
    public int targetVersion;

    @Column(name = "enabled")
    public boolean enabled;

    @Column(name = "updatedAt")
    public long updatedAt;

    public BaseEntity() {
    }

    /**
     * Reads the entry's fields; {@code filter} is applied by {@link #isLegal(boolean)}.
     */
    public BaseEntity(ISObject object, boolean filter) {
        sid = object.getInt("sid");
        type = object.getInt("type");
        name = object.getString("name");
        author = object.getString("author");
        preview = object.getString("preview");
        url = object.getString("url");
        pricing = object.getString("pricing");
        className = object.getString("className");
        introduction = object.getString("introduction");
        versionCode = object.getInt("versionCode");
        versionName = object.getString("versionName");
        targetVersion = object.getInt("targetVersion");
        enabled = object.getBoolean("enabled");
        updatedAt = object.getDate("updatedAt").getTime();
    }

    /**
     * With the filter on (a store that may not hand out downloaded code), an entry that names a
     * class to load is not shown.
     */
    public boolean isLegal(boolean filter) {
        return !filter || CommonUtil.isEmpty(className);
    }

    /**
     * Writes this entry over the stored one with the same server id.
     */
    public void update() {
        remove();
        save();
    }

    public void remove() {
        new Delete().from(BaseEntity.class).where("sid = ?", sid).execute();
    }

    /**
     * The add-on this entry describes, for a theme to download.
     */
    public PayableDownloadable toDownloadable() {
        switch (type) {
            case 1:
                return new WidgetItem(this);
            case 3:
                return new LiveWallpaperItem(this);
            case 6:
                return new ResultTextViewItem(this);
            case 7:
                return new KeyboardItem(this);
            case 8:
                return new ConsoleItem(this);
            case 9:
                return new FeedViewItem(this);
            case 11:
                return new IconPackItem(this);
            default:
                return new PayableDownloadable(this);
        }
    }
}
