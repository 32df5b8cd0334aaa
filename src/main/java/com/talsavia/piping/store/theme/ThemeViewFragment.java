/*
 * Standalone theme detail page that runs its own billing. It creates a BillingManager, queries the
 * SKU of a theme that can't be applied yet and records the returned SKUs by theme id. Purchase
 * updates whose SKU ends in this theme's sId clear its pricing and relabel the apply button.
 * Tapping apply either applies the theme (posting ApplyThemeEvent and finishing the activity) or,
 * for an unpaid theme whose SKU was returned, calls isPurchased on the billing manager. The
 * manager is released when the view is destroyed.
 */
package com.talsavia.piping.store.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import billing.BillingManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talsavia.core.R;
import com.talsavia.piping.bill.IBillManager;
import com.talsavia.piping.bill.PurchaseCallback;
import com.talsavia.piping.bill.PurchaseItem;
import com.talsavia.piping.bill.SkuItem;
import com.talsavia.piping.bill.SkusQueryCallback;
import com.talsavia.piping.terminal.TerminalActivity;
import com.ss.common.base.BaseFragment;
import com.ss.common.base.BaseTerminalActivity;

import general.analystics.Analystics;

import indi.shinado.piping.pipes.SystemInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ThemeViewFragment extends BaseFragment {

    private TextView applyButton;
    private IBillManager billingManager;

    /**
     * Filled by the SKU query callback and read by the click handler. A tap before the query has
     * returned finds no SKU and does nothing.
     */
    private SparseArray<String> skuByThemeId = new SparseArray<>();

    // SKUs end with "_<sId>"
    private int parseThemeId(String sku){
        // For "theme_Dark_7" this returns 7. Taking the text after the last underscore keeps names
        // with underscores working, such as "theme_My_Dark_7". A SKU with no underscore is parsed
        // whole and throws NumberFormatException unless it is all digits.
        return Integer.parseInt(sku.substring(sku.lastIndexOf("_")+1));
    }

    /**
     * The theme is stored under "ArisTheme", the key onViewCreated reads back.
     */
    public static void launch(Context context, Theme theme) {
        Bundle b = new Bundle();
        b.putSerializable("ArisTheme", theme);
        BaseTerminalActivity.start(context, TerminalActivity.class, ThemeViewFragment.class, b, 1052672);
    }

    // Free themes, and every theme on the "baidu" channel, can be applied without purchase
    private boolean canApply(Theme theme){
        return theme.isFree() || "baidu".equals(new SystemInfo(getContext()).getChannel());
    }

    private void apply(Theme theme){
        Analystics.logEvent(getContext(), "ThemeApply", theme.name);
        EventBus.getDefault().post(new ApplyThemeEvent(theme));
        getActivity().finish();
    }

    private void setupBilling(final Theme theme){
        billingManager = new BillingManager();
        // Each purchase's SKU is parsed to a theme id. On a match with this theme, pricing is
        // cleared so that canApply passes on the next tap, and the button is relabelled.
        billingManager.setup(getActivity(), null, new PurchaseCallback() {
            @Override
            public void onPurchasesUpdated(List<PurchaseItem> purchases) {
                if (purchases != null) {
                    for (PurchaseItem purchase : purchases) {
                        int sId = parseThemeId(purchase.sku);
                        if (theme.sId == sId){
                            theme.pricing = "";
                            applyButton.setText(R.string.apply);
                        }
                    }
                }
            }
        });
        List<String> skus = new ArrayList<>();
        // The list stays empty for a theme that can already be applied, and querySkus is called
        // with it anyway.
        if (!canApply(theme)) {
            // Same format as Theme.getSku, so parseThemeId recovers the sId.
            skus.add("theme_" + theme.name + "_" + theme.sId);
        }
        billingManager.querySkus(skus, new SkusQueryCallback() {
            @Override
            public void onSkusQueried(List<SkuItem> skus) {
                if (skus != null && !skus.isEmpty()) {
                    for (SkuItem sku : skus) {
                        skuByThemeId.put(parseThemeId(sku.sku), sku.sku);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theme_view, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        billingManager.release();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a theme argument the method returns before anything is wired, so no billing is
        // set up and the button gets no click handler.
        final Theme theme = (Theme) getArguments().getSerializable("ArisTheme");
        if (theme == null){
            return;
        }

        // Assigned before setupBilling because the purchase callback registered there writes to
        // this button.
        applyButton = (TextView) view.findViewById(R.id.btn_apply);
        final View loadingView = view.findViewById(talsavia.indi.piping.R.id.loadingView);

        setupBilling(theme);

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
        
        if (!canApply(theme)){
            applyButton.setText(theme.pricing);
        }
        
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canApply(theme)) {
                    apply(theme);
                } else {
                    // Looks up by sId; the key exists only if the SKU query returned this theme's
                    // SKU.
                    String sku = skuByThemeId.get(theme.sId);
                    if (sku != null) {
                        billingManager.isPurchased(sku);
                    }
                }
            }
        });
    }
}
