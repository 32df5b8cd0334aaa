/*
 * Stand-in for the EasyPopup library's EasyPopup: a builder around a PopupWindow with a content
 * layout, an animation style, outside-touch dismissal and an optional dimmed background drawn on
 * a given view while the popup shows.
 */
package com.lib;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class EasyPopup {

    private final Context context;
    private PopupWindow popupWindow;
    private View contentView;
    private int width;
    private int height;
    private int animationStyle;
    private boolean focusAndOutsideEnable;
    private boolean backgroundDimEnable;
    private float dimValue;
    private int dimColor;
    private ViewGroup dimView;
    private ColorDrawable dim;

    public EasyPopup(Context context) {
        this.context = context;
    }

    public EasyPopup setContentView(int layoutId, int width, int height) {
        contentView = LayoutInflater.from(context).inflate(layoutId, null, false);
        this.width = width;
        this.height = height;
        return this;
    }

    public EasyPopup setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
        return this;
    }

    /**
     * true lets the popup take focus and be dismissed by a touch outside it.
     */
    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        focusAndOutsideEnable = enable;
        return this;
    }

    public EasyPopup setBackgroundDimEnable(boolean enable) {
        backgroundDimEnable = enable;
        return this;
    }

    /**
     * Opacity of the dim, 0 to 1.
     */
    public EasyPopup setDimValue(float dimValue) {
        this.dimValue = dimValue;
        return this;
    }

    public EasyPopup setDimColor(int dimColor) {
        this.dimColor = dimColor;
        return this;
    }

    public EasyPopup setDimView(ViewGroup dimView) {
        this.dimView = dimView;
        return this;
    }

    public EasyPopup createPopup() {
        popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setAnimationStyle(animationStyle);
        popupWindow.setFocusable(focusAndOutsideEnable);
        popupWindow.setOutsideTouchable(focusAndOutsideEnable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // The library dims the activity window when no dim view is set, and its dim starts as
        // black at 0.7. This stub dims only a dim view that has been set, and dimValue and
        // dimColor start at 0, so if they are never set the dim draws nothing.
        if (backgroundDimEnable && dimView != null) {
            dim = new ColorDrawable(dimColor);
            dim.setAlpha((int) (255 * dimValue));
            popupWindow.setOnDismissListener(() -> dimView.getOverlay().remove(dim));
        }
        return this;
    }

    public View getContentView() {
        return contentView;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (dim != null) {
            dim.setBounds(0, 0, dimView.getWidth(), dimView.getHeight());
            dimView.getOverlay().add(dim);
        }
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
