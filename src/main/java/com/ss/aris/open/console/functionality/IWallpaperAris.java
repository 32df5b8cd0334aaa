package com.ss.aris.open.console.functionality;

/**
 * A console with a background colour, a picture or a live wallpaper.
 */
public interface IWallpaperAris extends IWallpaper {

    void setBackgroundColor(int color);

    void selectLiveWallpaper();

    /** Shows the picture at uri as the background; the listener hears when it is shown. */
    void loadWallpaper(String uri, OnWallpaperLoadedListener listener);

    /** The console's margin on one side, in dp: 0 left, 1 right, 2 top, 3 bottom. */
    void setMargin(int size, int direction);

    /** The output's padding on one side, in dp: 0 left, 1 right, 2 top, 3 bottom. */
    void setPadding(int size, int direction);

    /** The output's margin on every side, in dp. */
    void setMargins(int size);

    /** The output's padding on every side, in pixels. */
    void setPadding(int size);

    interface OnWallpaperLoadedListener {
        void onWallpaperLoaded();
    }
}
