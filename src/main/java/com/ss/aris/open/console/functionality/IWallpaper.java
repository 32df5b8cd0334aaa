package com.ss.aris.open.console.functionality;

/**
 * A console whose background the user can choose.
 */
public interface IWallpaper {

    void selectBackgroundColor(OnBackgroundColorSelectListener listener);

    void selectWallpaper();

    interface OnBackgroundColorSelectListener {
        void onBackgroundColorSelected(int color);
    }
}
