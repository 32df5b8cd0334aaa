package com.talsavia.piping.home.guide;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPagerGallery's page effect: the centred page shows full size, the pages beside it smaller.
 */
public class GalleryTransformation implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.8f;

    @Override
    public void transformPage(View page, float position) {
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
