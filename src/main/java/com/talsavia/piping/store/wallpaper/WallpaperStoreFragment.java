/*
 * Lists wallpaper items as compact store cards. `newInstance` stores the list in the arguments
 * under "list", and `onViewCreated` reads it back after the base setup and hands it to `setItems`.
 * Each card shows the item's screenshot and a fixed intro text, plus a description area when the
 * item has a class name. Tapping the screenshot opens `WallpaperPreviewFragment` with the item and
 * the SKU found for its server id.
 */
package com.talsavia.piping.store.wallpaper;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsavia.piping.store.base.BaseShoppingCardFragment;
import com.ss.common.util.CommonUtil;

import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem;
import indi.shinado.piping.bill.PayableAdapter;

import java.util.ArrayList;
import java.util.List;

import talsavia.indi.piping.R;

public class WallpaperStoreFragment extends BaseShoppingCardFragment {

    public static WallpaperStoreFragment newInstance(ArrayList<LiveWallpaperItem> list) {
        WallpaperStoreFragment fragment = new WallpaperStoreFragment();
        Bundle args = new Bundle();
        // The list must be serializable, because it is read back under the same "list" key in
        // `onViewCreated`.
        args.putSerializable("list", list);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isCompactLayout() {
        return true;
    }

    @Override
    protected int getTitleRes() {
        return R.string.wallpapers;
    }

    @Override
    protected BaseQuickAdapter<LiveWallpaperItem, BaseViewHolder> createAdapter() {
        return new PayableAdapter<LiveWallpaperItem, BaseViewHolder>(
                getBillManager(), R.layout.item_payable){

            @Override
            @SuppressWarnings("unchecked")
            protected void bindItem(BaseViewHolder holder, final LiveWallpaperItem item) {
                // The description area is shown only when `CommonUtil.isEmpty` reports the class
                // name as not empty.
                holder.setVisible(R.id.descArea, !CommonUtil.isEmpty(item.getClassName()));
                holder.setText(R.id.intro, R.string.add_to_home_to_apply);

                holder.displayImage(com.talsavia.core.R.id.screenshot,
                        item.preview, com.talsavia.core.R.drawable.placeholder_wallpaper);

                holder.setOnClickListener(com.talsavia.core.R.id.screenshot, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The SKU is looked up by the item's server id. If that lookup
                                // yields null, the preview's apply button applies the item without
                                // a purchase.
                                WallpaperPreviewFragment.open(getContext(), item,
                                        skus.get(item.getServerId()));
                            }
                        });
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is an unchecked cast of the arguments. It relies on the fragment having been built
        // through `newInstance`.
        List<LiveWallpaperItem> list = (List<LiveWallpaperItem>) getArguments().getSerializable("list");
        setItems(list);
    }
}
