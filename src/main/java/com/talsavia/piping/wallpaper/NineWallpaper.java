package com.talsavia.piping.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wallpaper that is a picture (a nine-patch stretched over the view) set as its background.
 */
public class NineWallpaper extends View {

    public NineWallpaper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
