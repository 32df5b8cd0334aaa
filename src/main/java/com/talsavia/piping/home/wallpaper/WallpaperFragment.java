/*
 * Shows a list of live wallpapers as store-style cards. newInstance puts the list into the
 * fragment's arguments, and onViewCreated reads it back and gives it to setItems. Each card comes
 * from the PayableAdapter that createAdapter builds. Tapping a card's screenshot opens
 * WallpaperPreviewFragment for that wallpaper.
 */
package com.talsavia.piping.home.wallpaper;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsavia.piping.store.base.BaseShoppingCardFragment;
import com.talsavia.piping.store.base.PayableAdapter;
import com.talsavia.piping.store.wallpaper.WallpaperPreviewFragment;

import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperLegacy;

import java.util.ArrayList;
import java.util.List;

import talsavia.indi.piping.R;

public class WallpaperFragment extends BaseShoppingCardFragment {

    public static WallpaperFragment newInstance(ArrayList<LiveWallpaperLegacy> wallpapers) {

        WallpaperFragment fragment = new WallpaperFragment();
        Bundle bundle = new Bundle();
        // The "list" key must match the one read in onViewCreated; the list goes into the
        // arguments as a Serializable, so each LiveWallpaperLegacy has to be serializable too.
        bundle.putSerializable("list", wallpapers);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected BaseQuickAdapter<LiveWallpaperLegacy,BaseViewHolder> createAdapter() {
        return new PayableAdapter<LiveWallpaperLegacy>(getBillManager(), R.layout.item_theme_new) {
            @Override
            protected void convert(BaseViewHolder helper, final LiveWallpaperLegacy wallpaper) {
                // The description area is shown only when the class name is non-empty, so
                // getClassName must not return null.
                helper.setVisible(R.id.descArea, !wallpaper.getClassName().isEmpty());
                helper.setText(R.id.intro, R.string.live_wallpaper);
                // The bundled screenshot drawable is passed to displayImage together with the
                // wallpaper's screenshot.
                helper.displayImage(com.talsavia.core.R.id.screenshot, wallpaper.screenshot, com.talsavia.core.R.drawable.screenshot);
                helper.setOnClickListener(com.talsavia.core.R.id.screenshot, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preview takes the store's form of the wallpaper; no SKU is known here.
                        WallpaperPreviewFragment.open(WallpaperFragment.this.getContext(),
                                new LiveWallpaperItem(wallpaper), null);
                    }
                });
            }
        };
    }

    protected boolean hasPreview() {
        // Always true for this list.
        return true;
    }

    @Override
    protected int getTitleRes() {
        return R.string.wallpaper;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment created without newInstance has no arguments, and getArguments() then returns
        // null. The unchecked cast relies on the "list" entry that newInstance puts in.
        setItems((List<LiveWallpaperLegacy>) getArguments().getSerializable("list"));
    }
}
