package com.ss.aris.open.wallpaper;

/**
 * A view shown as an animated background: started when the console shows, stopped when it
 * leaves. IText and IBackground let the console pass on its colours.
 */
public interface ILiveWallpaper {

    void start();

    void stop();

    interface IText {
        void setTextColor(int color);

        void setTextSize(float px);
    }

    interface IBackground {
        void setColor(int color);
    }
}
