/*
 * Wires the desk-menu base class to an overlay drawer and a menu list, both found in the activity
 * layout, with menu rows drawn by an ApplicationBaseAdapter. The text and background setters pass
 * their values on to that adapter. setContentColor colours the drawer's content view instead.
 * Sliding and drawer enabling share the slideAllowed flag: setDrawerEnabled has an effect only
 * after setSlideEnabled(true), and setSlideEnabled(false) disables the drawer and drops its max
 * alpha to zero.
 */
package com.talsavia.piping.home.z;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsavia.piping.application.ApplicationBaseAdapter;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.core.AbsPipeManager;
import indi.shinado.piping.folder.AbsDeskMenu;
import indi.shinado.piping.folder.Slideable;

import net.simonvt.menudrawer.OverlayDrawer;
import net.simonvt.menudrawer.Position;

import talsavia.indi.piping.R;

public class FolderSlideMenu extends AbsDeskMenu implements Slideable {

    private OverlayDrawer drawer;
    /**
     * Starts false, so setDrawerEnabled does nothing until setSlideEnabled(true) has been called.
     */
    private boolean slideAllowed = false;

    public FolderSlideMenu(Activity activity, AbsPipeManager helper) {
        super(activity, helper);
        this.activity = activity;
        // Looked up once, so the activity's content view must already contain R.id.drawer when
        // this menu is constructed.
        drawer = (OverlayDrawer) activity.findViewById(R.id.drawer);
    }

    @Override
    protected RecyclerView getMenuView() {
        return (RecyclerView) activity.findViewById(R.id.menus);
    }

    @Override
    protected BaseQuickAdapter<Pipe, BaseViewHolder> createAdapter() {
        return new ApplicationBaseAdapter(activity);
    }

    /**
     * The cast relies on adapter being the ApplicationBaseAdapter that createAdapter returns; the
     * setters below depend on the same thing.
     */
    @Override
    public void setTextSize(float size) {
        ((ApplicationBaseAdapter)adapter).setTextSize(size);
    }

    @Override
    public void setLineSpacing(float spacing) {
        ((ApplicationBaseAdapter)adapter).setLineSpacing(spacing);

    }

    @Override
    public void setTextColor(int textColor) {
        ((ApplicationBaseAdapter)adapter).setTextColor(textColor);
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        ((ApplicationBaseAdapter)adapter).setBackgroundDrawable(drawable);
    }

    @Override
    public void setContentColor(int i) {
        // Sets the background of the drawer's content area, not of the menu list.
        activity.findViewById(R.id.mdContent).setBackgroundColor(i);
    }

    @Override
    public void setRightPosition(boolean isRight) {
        if (isRight) {
            // draw the menu from the right side of the window
            drawer.setPosition(Position.RIGHT);
        } else {
            // draw the menu from the left side of the window
            drawer.setPosition(Position.LEFT);
        }
    }

    @Override
    public void setDrawerEnabled(boolean enabled) {
        // While sliding is off this call is ignored, so a drawer that setSlideEnabled(false)
        // turned off stays off.
        if (slideAllowed) {
            drawer.setEnabled(enabled);
        }
    }

    @Override
    public void openMenu() {
        drawer.a(true);
    }

    @Override
    public void setSlideEnabled(boolean b) {
        // On sets max alpha to 60; off sets it to 0 and disables the drawer.
        if (b) {
            drawer.setEnabled(true);
            drawer.setMaxAlpha(60);
        } else {
            drawer.setEnabled(false);
            drawer.setMaxAlpha(0);
            drawer.a(false);
        }
        // Set after the drawer has been updated; setDrawerEnabled reads it.
        slideAllowed = b;
    }
}
