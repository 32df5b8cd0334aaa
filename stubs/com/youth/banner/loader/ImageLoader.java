/*
 * Stand-in for the youth Banner library's ImageLoader: fills a banner page's ImageView from one
 * element of the banner's image list.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
