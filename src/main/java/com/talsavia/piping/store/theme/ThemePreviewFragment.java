/*
 * Preview page for one theme opened from the theme store. It shows the screenshot and, while the
 * theme can't be applied, labels the apply button with the price. A tap either applies the theme
 * or hands off to the base class's purchase flow. Applying logs an analytics event, posts
 * ApplyThemeEvent on the default EventBus and finishes the hosting activity.
 */
package com.talsavia.piping.store.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talsavia.core.R;
import com.talsavia.piping.store.base.PayablePreviewFragment;
import com.talsavia.piping.terminal.TerminalActivity;
import com.ss.common.base.BaseTerminalActivity;

import general.analystics.Analystics;

import indi.shinado.piping.downloadable.Payable;
import indi.shinado.piping.pipes.SystemInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Preview page for a single theme; the base class supplies the Payable and the purchase flow.
 * theme is used after super.onViewCreated, so bindPayable must already have run by then.
 */
public class ThemePreviewFragment extends PayablePreviewFragment {
    
    /**
     * Set only through bindPayable; every use below reads this field.
     */
    private Theme theme;
    private TextView applyButton;

    /**
     * Opens the preview inside TerminalActivity, with the theme under "payable" and the SKU under
     * "sku".
     */
    public static void launch(Context context, Theme theme, String sku) {
        Bundle b = new Bundle();
        b.putSerializable("payable", theme);
        b.putString("sku", sku);
        BaseTerminalActivity.start(context, TerminalActivity.class, ThemePreviewFragment.class, b, 1052672);
    }

    @Override
    protected void onPurchased() {
        // Only the label changes here; each tap still re-checks canApply against the theme's
        // pricing.
        applyButton.setText(R.string.apply);
    }

    @Override
    protected void bindPayable(Payable theme) {
        this.theme = (Theme) theme;
    }

    // Free themes, and every theme on the "baidu" channel, can be applied without purchase
    private boolean canApply(Theme theme){
        return theme.isFree() || "baidu".equals(new SystemInfo(getContext()).getChannel());
    }

    /**
     * The event is posted before this activity finishes. NewThemeStoreFragment, while registered,
     * handles it by updating the download count and finishing its own activity.
     */
    private void apply(Theme theme){
        Analystics.logEvent(getContext(), "ThemeApply", theme.name);
        EventBus.getDefault().post(new ApplyThemeEvent(theme));
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theme_view, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        applyButton = (TextView) view.findViewById(R.id.btn_apply);
        final View loadingView = view.findViewById(talsavia.indi.piping.R.id.loadingView);

        // The same placeholder shows while loading, for an empty URI and on failure, and results
        // are cached both in memory and on disk.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.screenshot)
                .showImageForEmptyUri(R.drawable.screenshot)
                .showImageOnFail(R.drawable.screenshot)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(theme.screenshot, (ImageView)view.findViewById(R.id.screenshot), displayImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The loading view is hidden on failure just as on success, leaving the
                // placeholder visible. On cancel it stays showing.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // A theme that can't be applied shows its pricing text; otherwise the layout's own label
        // stays.
        if (!canApply(theme)){
            applyButton.setText(theme.pricing);
        }
        
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on every tap, so any change to pricing since the view was built is
                // picked up.
                if (canApply(theme)) {
                    apply(theme);
                } else {
                    launchPurchase();
                }
            }
        });
    }
}
