package com.talsavia.piping.console;

import android.content.Context;
import android.view.View;

/**
 * Console skin: darkens the wallpaper behind the console.
 */
public class DimView extends View {

    public DimView(Context context) {
        super(context);
        setBackgroundColor(0x99000000);
    }
}
