/*
 * Shows each Pipe as a grid cell made of a text label and an icon inside a FolderItemLayout, using
 * the layout_icon_pack_view item layout. Display settings live in fields: text colour, text size,
 * icon scale, label visibility and remove-button visibility. Each public setter stores its value
 * and calls notifyDataSetChanged, so convert reapplies the setting to every bound cell. Icons come
 * first from a Pipe-to-Drawable map handed in by the host; otherwise the pipe draws its own. The
 * remove button is registered as a child-click target, so its taps reach the host through the base
 * adapter's child-click listener.
 */
package com.talsavia.piping.application;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsavia.piping.utils.DisplayUtil;
import com.ss.aris.open.icons.FolderItemLayout;
import com.ss.aris.open.pipes.entity.Pipe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import talsavia.indi.piping.R;

public class ApplicationBaseAdapter extends BaseItemDraggableAdapter<Pipe, BaseViewHolder> {
    private int textColor = Color.WHITE;
    /**
     * iconSize is the base edge length in pixels and is set by the constructor. A textSize of -1
     * means the label keeps the size from the layout.
     */
    private float iconScale = 1, iconSize = 60, textSize = -1;
    /**
     * Stays empty until setIconCache replaces it, so by default every pipe draws its own icon.
     */
    private HashMap<Pipe, Drawable> iconCache = new HashMap<>();
    private boolean removeButtonShown = false;
    private boolean labelVisible = true;

    public ApplicationBaseAdapter(Context context){
        super(R.layout.layout_icon_pack_view, new ArrayList<>());
        // Public constructor: starts with an empty list and a 64dp base icon size.
        iconSize = DisplayUtil.dpToPx(context, 64);
    }

    ApplicationBaseAdapter(Context context, List<Pipe> apps){
        super(R.layout.layout_icon_pack_view, apps);
        // Package-level constructor used with a ready list; it uses a smaller 32dp base. With the
        // activity's scale of 0.8, a base of 64px gives a 51px icon group, since (int)(64 * 0.8) =
        // 51.
        iconSize = DisplayUtil.dpToPx(context, 32);
    }

    // prefers a preloaded icon, otherwise lets the pipe display its own
    private void loadIcon(Pipe item, FolderItemLayout icon){
        // A cached drawable is set straight onto the icon's ImageView; if the layout has no icon
        // view, nothing is drawn for that cell.
        Drawable drawable = iconCache.get(item);
        if (drawable != null){
            ImageView iv = icon.getIconView();
            if (iv != null){
                iv.setImageDrawable(drawable);
            }
        }else if (item != null) {
            item.displayIcon(icon);
        }
    }

    /**
     * The value is in pixels, not sp; zero or a negative value leaves the layout's own size in
     * place.
     */
    public void setTextSize(float px) {
        textSize = px;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, Pipe item) {
        TextView label = helper.getView(R.id.label);
        // Removes every "$" from the display name before showing it.
        label.setText(item.getDisplayName().replace("$", ""));

        // Only a positive size overrides the layout, which is why the default of -1 is skipped
        // here.
        if (textSize > 0){
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        label.setTextColor(textColor);
        label.setVisibility(labelVisible ? View.VISIBLE : View.GONE);

        // The icon group is resized only when the scale differs from 1; at scale 1 the layout's
        // own size is used and iconSize plays no part.
        if (iconScale != 1){
            FolderItemLayout iconGroup = helper.getView(com.ss.common.R.id.icon_group);
            ViewGroup.LayoutParams lp = iconGroup.getLayoutParams();
            lp.width = (int)(iconSize * iconScale);
            lp.height = (int)(iconSize * iconScale);
            iconGroup.setLayoutParams(lp);
        }

        loadIcon(item, helper.getView(com.ss.common.R.id.icon_group));

        // Visibility is set on each bind so that toggling the flag reaches recycled cells, while
        // the click target is registered whether or not the button is visible.
        helper.setVisible(R.id.btn_remove, removeButtonShown);
        helper.addOnClickListener(R.id.btn_remove);


    }

    /**
     * Keeps the caller's map object itself, so entries added later appear on the next bind. No
     * refresh is triggered, so call this before the adapter is attached.
     */
    void setIconCache(HashMap<Pipe, Drawable> iconCache) {
        this.iconCache = iconCache;
    }

    public void setIconScale(float iconScale) {
        this.iconScale = iconScale;
        notifyDataSetChanged();
    }

    public void setLabelVisible(boolean visible) {
        labelVisible = visible;
        notifyDataSetChanged();
    }

    public void showRemoveButton() {
        removeButtonShown = true;
        notifyDataSetChanged();
    }

    public void hideRemoveButton() {
        removeButtonShown = false;
        notifyDataSetChanged();
    }

    public boolean isRemoveButtonShown() {
        return removeButtonShown;
    }
}
