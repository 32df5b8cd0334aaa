/*
 * Shows one picture: onCreate makes an ImageView that keeps the image's aspect ratio, and each
 * getView loads the picture named by its value into that same view and returns it.
 */
package com.talsavia.piping.ariswidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.widget.ArisWidget;
import com.ss.aris.open.widget.IResource;
import com.ss.common.WrapImageLoader;

/**
 * "com.aris.image://URI": the picture at URI.
 */
public class ImageWidget implements ArisWidget {

    private ImageView imageView;

    @Override
    public void onCreate(Context context, Console console) {
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
    }

    @Override
    public View getView(ViewGroup parent, String value) {
        PRI pri = PRI.parse(value);
        // A value that PRI can parse supplies its value part as the image address; any other value
        // goes to the loader unchanged.
        WrapImageLoader.getInstance().displayImage(pri == null ? value : pri.value, imageView);
        return imageView;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void setResource(IResource resource) {
    }
}
