package com.ss.aris.open.console.functionality;

/**
 * A console with a background colour, a picture or a live wallpaper.
 */
public interface IWallpaperAris extends IWallpaper {

    void setBackgroundColor(int color);

    void selectLiveWallpaper();

    /** Shows the picture at uri as the background; the listener hears when it is shown. */
    void loadWallpaper(String uri, OnWallpaperLoadedListener listener);

    interface OnWallpaperLoadedListener {
        void onWallpaperLoaded();
    }
}
