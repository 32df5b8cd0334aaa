/*
 * A folder menu that stays fixed in the layout. It inflates a static container into the activity's
 * R.id.drawer view, replacing its children, and keeps the RecyclerView it was given. It uses the
 * home widget holder ids, ignores the content colour, and sets alignment through the container's
 * layout direction.
 */
package com.talsavia.piping.home.z;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import indi.shinado.piping.core.AbsPipeManager;

import talsavia.indi.piping.R;

public class StaticFolderMenu extends BaseFolderMenu {

    private LinearLayout container;

    /**
     * Takes an Activity directly, so no cast is needed to find R.id.drawer.
     */
    public StaticFolderMenu(Activity context, RecyclerView view, AbsPipeManager manager) {
        super(context, view, manager);

        ViewGroup content = (ViewGroup) context.findViewById(R.id.drawer);
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_static_menu,
                content, false);
        content.removeAllViews();
        content.addView(container);
    }

    @Override
    public void setContentColor(int color) {
    }

    @Override
    public int getWidgetHolderId() {
        return R.id.homeWidgetHolder;
    }

    @Override
    public int getEditableId() {
        return R.id.homeWidgetEditable;
    }

    @Override
    @SuppressLint("WrongConstant")
    public void setRightAligned(boolean rightAligned) {
        // setLayoutDirection exists only from API 17. On older devices the alignment stays as laid
        // out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            container.setLayoutDirection(rightAligned ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
    }

    @Override
    public void onRelease() {

    }
}
