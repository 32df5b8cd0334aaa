package com.ss.aris.open.wallpaper;

import com.ss.aris.open.console.Console;

/**
 * A view shown as an animated background: started when the console shows, stopped when it
 * leaves. IText and IBackground let the console pass on its colours, IConsole the console itself.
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

    /** A skin that talks to the console it is shown on. */
    interface IConsole {
        void setConsole(Console console);
    }
}
