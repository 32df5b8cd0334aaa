package com.talsavia.piping.home.wallpaper;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsavia.piping.store.base.BaseShoppingCardFragment;
import com.talsavia.piping.store.base.PayableAdapter;
import com.talsavia.piping.store.wallpaper.WallpaperPreviewFragment;

import indi.talsavia.piping.wallpaper.LiveWallpaper;

import java.util.ArrayList;
import java.util.List;

import talsavia.indi.piping.R;

/**
 * Store page listing the live wallpapers handed in through newInstance.
 */
public class WallpaperFragment extends BaseShoppingCardFragment {

    public static WallpaperFragment newInstance(ArrayList<LiveWallpaper> wallpapers) {

        WallpaperFragment fragment = new WallpaperFragment();
        Bundle bundle = new Bundle();
        // The "list" key must match the one read in onViewCreated; the list goes into the
        // arguments as a Serializable, so each LiveWallpaper has to be serializable too.
        bundle.putSerializable("list", wallpapers);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected BaseQuickAdapter<LiveWallpaper,BaseViewHolder> createAdapter() {
        return new PayableAdapter<LiveWallpaper>(productIds, R.layout.item_theme_new) {
            @Override
            protected void convert(BaseViewHolder helper, final LiveWallpaper wallpaper) {
                helper.c(R.id.descArea, !wallpaper.getClassName().isEmpty());
                helper.b(R.id.intro, R.string.live_wallpaper);
                helper.a(com.talsavia.core.R.id.screenshot, wallpaper.screenshot, com.talsavia.core.R.drawable.screenshot);
                helper.setOnClickListener(com.talsavia.core.R.id.screenshot, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The productIds entry keyed by this wallpaper's server id is passed to
                        // the preview as a String.
                        WallpaperPreviewFragment.start(WallpaperFragment.this.getContext(), wallpaper,
                                (String) productIds.get(wallpaper.getServerId()));
                    }
                });
            }
        };
    }

    @Override
    protected boolean hasPreview() {
        return true;
    }

    @Override
    protected int getTitleRes() {
        return R.string.wallpaper;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are only set by newInstance, so the fragment must be created through it.
        setItems((List<LiveWallpaper>) getArguments().getSerializable("list"));
    }
}
