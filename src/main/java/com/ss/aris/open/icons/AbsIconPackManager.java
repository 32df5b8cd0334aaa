package com.ss.aris.open.icons;

import android.content.ComponentName;
import android.content.Context;
import android.widget.ImageView;

/**
 * An icon pack (named by its package): puts its icon for an app into an image view.
 */
public abstract class AbsIconPackManager {

    protected final Context context;
    protected final String packageName;

    public AbsIconPackManager(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    /** False when the pack has no icon for the component. */
    public abstract boolean loadIconForPackage(ImageView imageView, ComponentName componentName);
}
