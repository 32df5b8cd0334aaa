/*
 * Shows a rotating image banner built from a list of BannerItem values passed in through the
 * fragment arguments. newInstance stores the list under the "banner" key, and onViewCreated reads
 * it back and renders each item's preview image through WrapImageLoader. A tap logs an analytics
 * event, reports the item's URL as a promotion and opens it in WebFragment. addItem and removeItem
 * change the same list and restart the banner, so they depend on onViewCreated having run first.
 */
package com.talsavia.piping.store.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talsavia.piping.store.PromotionReport;
import com.talsavia.piping.store.web.WebFragment;
import com.ss.common.WrapImageLoader;
import com.ss.common.base.BaseFragment;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import general.analystics.Analystics;

import java.util.ArrayList;
import java.util.List;

import talsavia.indi.piping.R;

public class BannerFragment extends BaseFragment {

    private Banner banner;
    private List<BannerItem> items;

    public static BannerFragment newInstance(ArrayList<BannerItem> items){
        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        args.putSerializable("banner", items);
        fragment.setArguments(args);
        return fragment;
    }

    public void addItem(BannerItem item){
        // This is the same list object passed to setImages, so restarting the banner picks up the
        // change.
        items.add(item);
        banner.start();
    }

    public void removeItem(BannerItem item){
        // Removal uses BannerItem.equals, which matches on url alone.
        items.remove(item);
        banner.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_banner, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        items  = (ArrayList<BannerItem>) getArguments().getSerializable("banner");
        // When the "banner" entry is missing, this returns before the banner view is set up.
        if(items == null) return;

        banner = (Banner) view.findViewById(R.id.banner);
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // The loader receives the BannerItem itself, not a path, because setImages is
                // given the item list.
                BannerItem item = (BannerItem) path;
                WrapImageLoader.getInstance().displayImage(item.preview, imageView);
            }
        });

        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                BannerItem item = items.get(position);
                Analystics.trackEvent(getContext(), "ArisStoreBannerClick");
                String url = item.url;
                PromotionReport.Companion.report(getContext(), url);
                WebFragment.Companion.start(getContext(), url);
            }
        });

        //设置图片集合
        banner.setImages(items);

        //banner设置方法全部调用完毕时最后调用
        banner.start();
    }
}
