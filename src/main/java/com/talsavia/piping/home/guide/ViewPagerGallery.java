package com.talsavia.piping.home.guide;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ViewPagerGallery extends ViewPager {
    private Context context;
    private ViewGroup.LayoutParams layoutParams;

    private boolean enabled = false;

    private GalleryOnClickListener clickListener;

    public ViewPagerGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    // Inflation adds the view to its parent, with the XML's params, only after the constructor, so
    // init runs again once attached to set the page width and the parent's clipping and touches.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        init();
    }

    private void init() {
        // 获得屏幕宽度
        int pageWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 3/5f);

        // 获得ViewPager布局参数
        layoutParams = getLayoutParams();
        if (layoutParams == null) { // 没有定义
            layoutParams = new ViewGroup.LayoutParams(pageWidth, LayoutParams.MATCH_PARENT);
        }else{
            layoutParams.width = pageWidth;
        }
        setLayoutParams(layoutParams);

        //set page margin between pages for viewpager
        setPageMargin(-80);

        // 设置切换效果
        setPageTransformer(true, new GalleryTransformation());

        // Clipping is turned off on the pager and its parent so side pages can draw outside the
        // pager's bounds.
        setClipChildren(false);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.setClipChildren(false);

            // Touches on the parent are forwarded to the pager, so swipes on the visible side
            // pages also scroll it.
            parent.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return dispatchTouchEvent(event);
                }
            });
        }
    }

    public void setOnClickListener(GalleryOnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface GalleryOnClickListener {
    }
}
