package indi.shinado.piping.addons.wallpaper;

import com.activeandroid.annotation.Table;
import com.ss.common.util.CommonUtil;

import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.downloadable.PayableDownloadable;

/**
 * A wallpaper from the store. A live one names the view class to load from its file; any other is
 * a picture.
 */
@Table(name = "LiveWallpaperItem")
public class LiveWallpaperItem extends PayableDownloadable {

    /**
     * Where a live wallpaper goes, in the order the apply dialog lists them: the home screen, or
     * behind the console.
     */
    public static final int TYPE_WALLPAPER = 0;
    public static final int TYPE_CONSOLE = 1;

    public LiveWallpaperItem() {
    }

    public LiveWallpaperItem(BaseEntity entity) {
        super(entity);
    }

    public LiveWallpaperItem(LiveWallpaperLegacy legacy) {
        sid = legacy.sId;
        name = legacy.name;
        preview = legacy.screenshot;
        className = legacy.clsName;
        url = legacy.url;
        pricing = legacy.pricing;
    }

    public boolean isLive() {
        return !CommonUtil.isEmpty(className);
    }

    @Override
    protected String getPrefix() {
        return "wpp";
    }

    @Override
    protected String getSuffix() {
        return ".wpp";
    }
}
