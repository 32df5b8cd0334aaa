/*
 * A folder menu inside a sliding OverlayDrawer. The constructor inflates the drawer into the
 * activity's R.id.drawer container, replaces whatever was there, and points recyclerView at the
 * list inside the drawer. Each drawer state change is passed to an optional slide listener and
 * also hides the remove buttons. Adding a pipe opens the drawer, and editability, alignment and
 * sliding are all applied to the drawer itself.
 */
package com.talsavia.piping.home.z;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talsavia.piping.application.ApplicationBaseAdapter;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.addons.folder.Slideable;
import indi.shinado.piping.core.AbsPipeManager;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.OverlayDrawer;

import talsavia.indi.piping.R;

public class DrawerFolderMenu extends BaseFolderMenu implements Slideable {

    private OverlayDrawer drawer;
    /**
     * Receives drawer state changes. While it is null, nothing is forwarded.
     */
    private Slideable.OnSlideStatusChangeListener stateListener;

    public DrawerFolderMenu(Context context, RecyclerView view, AbsPipeManager manager) {
        super(context, view, manager);

        // The context must be an Activity, or this cast fails.
        ViewGroup content = (ViewGroup) ((Activity)context).findViewById(R.id.drawer);
        drawer = (OverlayDrawer) LayoutInflater.from(context).inflate(R.layout.layout_drawer_menu,
                content, false);
        content.removeAllViews();
        content.addView(drawer);
        // From here on, the menu uses the list inside the drawer instead of the one passed to the
        // constructor.
        recyclerView = (RecyclerView) drawer.findViewById(R.id.menus);

        drawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
            @Override
            public void onDrawerSlide(float v, int i) {

            }

            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                if (stateListener != null)
                    stateListener.onSlideStatusChanged(oldState, newState);

                ApplicationBaseAdapter adapter = (ApplicationBaseAdapter) DrawerFolderMenu.this.adapter;
                // Any open or close leaves edit mode.
                if (adapter.isRemoveButtonShown()) adapter.hideRemoveButton();
            }
        });
    }

    @Override
    public void setContentColor(int color){
        ((Activity) context).findViewById(R.id.mdContent).setBackgroundColor(color);
    }

    @Override
    public void onPipeAdded(Pipe pipe) {
        super.onPipeAdded(pipe);
        // true animates the drawer as it opens, so the new pipe comes into view.
        drawer.openMenu(true);
    }

    @Override
    public void setEditable(boolean editable){
        super.setEditable(editable);
        // A non-editable menu also turns off the drawer view.
        drawer.setEnabled(editable);
    }

    @Override
    public int getWidgetHolderId() {
        // These ids sit in the drawer's content area.
        return R.id.contentWidgetHolder;
    }

    @Override
    public int getEditableId() {
        return R.id.contentWidgetEditable;
    }

    @Override
    public void setRightAligned(boolean rightAligned) {
        // The drawer opens from its start side, which the layout direction puts on the right.
        drawer.setLayoutDirection(rightAligned ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        drawer.findViewById(R.id.mdContent).setLayoutDirection(View.LAYOUT_DIRECTION_LTR); // the widgets stay as laid out
    }

    @Override
    public void setSlidable(boolean slidable) {
        // Bezel mode opens the drawer by a swipe from its edge. TOUCH_MODE_NONE turns off opening
        // by touch.
        drawer.setTouchMode(slidable ? MenuDrawer.TOUCH_MODE_BEZEL : MenuDrawer.TOUCH_MODE_NONE);
    }

    @Override
    public void onRelease() {}
}
