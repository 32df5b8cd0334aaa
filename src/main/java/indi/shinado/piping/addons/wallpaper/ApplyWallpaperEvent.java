package indi.shinado.piping.addons.wallpaper;

/**
 * A wallpaper was applied at {@code type} (LiveWallpaperItem.TYPE_WALLPAPER or TYPE_CONSOLE);
 * item is null when the place was cleared or restored.
 */
public class ApplyWallpaperEvent {
    public final LiveWallpaperItem item;
    public final int type;

    public ApplyWallpaperEvent(LiveWallpaperItem item, int type) {
        this.item = item;
        this.type = type;
    }
}
