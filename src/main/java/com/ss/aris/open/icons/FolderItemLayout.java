package com.ss.aris.open.icons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The frame of an item's icon in a folder or drawer.
 */
public class FolderItemLayout extends FrameLayout {

    public FolderItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The first image view inside, or null. */
    public ImageView getIconView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageView) return (ImageView) child;
        }
        return null;
    }
}
