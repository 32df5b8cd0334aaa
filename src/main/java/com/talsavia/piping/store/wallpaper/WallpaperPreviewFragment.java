/*
 * Shows a preview of one wallpaper item and lets the user apply or buy it. `open` packs the item
 * and its SKU into a Bundle and starts `TerminalActivity` hosting this fragment. `onViewCreated`
 * looks up the views. `bindPayable` then either downloads a live wallpaper (or reuses the cached
 * file) and builds its view through `GeneralViewLoader`, or shows a static preview image. The
 * apply button either applies the item or starts a purchase. Applying a live wallpaper asks where
 * to put it and writes `InternalConfigs`. A static one is wrapped into a `ThemeItem` for
 * `ThemeDownloadHelper`. Both paths end by posting an `ApplyWallpaperEvent` and finishing the
 * activity.
 */
package com.talsavia.piping.store.wallpaper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.talsavia.core.R;
import com.talsavia.piping.store.base.PayablePreviewFragment;
import com.talsavia.piping.store.theme.ThemeDownloadHelper;
import com.talsavia.piping.store.theme.ThemeItem;
import com.talsavia.piping.terminal.TerminalActivity;
import com.talsavia.piping.wallpaper.GeneralViewLoader;
import com.ss.aris.open.wallpaper.ILiveWallpaper;
import com.ss.common.WrapImageLoader;
import com.ss.common.base.BaseTerminalActivity;

import general.analystics.Analystics;

import indi.shinado.piping.GlobalDefs;
import indi.shinado.piping.addons.wallpaper.ApplyWallpaperEvent;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem;
import indi.shinado.piping.bill.SkuItem;
import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.downloadable.Payable;
import indi.shinado.piping.pipes.SystemInfo;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperPreviewFragment extends PayablePreviewFragment{

    /**
     * Stores the item under "payable" and the SKU under "sku". The SKU may be null, and a null SKU
     * makes the apply button apply the item directly instead of starting a purchase.
     */
    public static void open(Context context, LiveWallpaperItem item, SkuItem sku){
        Bundle b = new Bundle();
        b.putSerializable("payable", item);
        b.putSerializable("sku", sku);

        // `TerminalActivity` maps only numeric names to fragments. If this class name is handed
        // back to it, `parseInt` fails on it and the name is kept as is.
        BaseTerminalActivity.start(context, TerminalActivity.class,
                WallpaperPreviewFragment.class, b, 1052672);
    }

    private ViewGroup container;
    private View loadingView;
    /**
     * Holds the view built for a live wallpaper. It stays null for static items, before the
     * download finishes, and when loading fails.
     */
    private View liveView;
    private TextView applyButton;

    /**
     * Set in `bindPayable`, then read by the apply click handler and by `onPurchased`.
     */
    private LiveWallpaperItem wallpaper;

    /**
     * Saves and logs before branching, so both the live and the static path do these two steps.
     */
    private void apply(LiveWallpaperItem item){
        item.save();

        Analystics.logEvent(getContext(), "ApplyWallpaper", item.name);

        if (item.isLive()){
            showApplyDialog(item);
        }else{
            // The static image URL becomes a one-entry JSON object keyed "7", so a url "u" yields
            // {"7":"u"} as the theme's url string for the theme helper to apply.
            ThemeItem theme = new ThemeItem();
            JSONObject object = new JSONObject();
            try {
                object.put("7", item.url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            theme.url = object.toString();
            ThemeDownloadHelper helper = new ThemeDownloadHelper(getContext(), theme, null,
                    new ThemeDownloadHelper.Callback() {
                @Override
                public void onThemeSelected(ThemeItem theme) {
                    // The position sent with the event is `TYPE_WALLPAPER`, not a dialog index.
                    // The activity closes only after the helper reports the theme selected.
                    EventBus.getDefault().post(new ApplyWallpaperEvent(item, LiveWallpaperItem.TYPE_WALLPAPER));
                    getActivity().finish();
                }
            });

            helper.apply();
        }
    }

    private void showApplyDialog(final LiveWallpaperItem item){
        // Index 0 is preselected. Tapping an entry applies at once, since the dialog has no
        // confirm button.
        new AlertDialog.Builder(getContext()).setTitle(R.string.where_to_apply)
                .setSingleChoiceItems(R.array.pick_apply_wallpaper_position, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InternalConfigs configs = new InternalConfigs(getContext());
                        // Choice 0 turns the wallpaper setting off and designates this item's
                        // server id. Any other choice sets it as the console wallpaper instead.
                        if (which == 0){
                            configs.setWallpaperEnabled(false);
                            configs.setDesignateWallpaperId(item.getServerId());
                        }else{
                            configs.setDesignateConsoleWallpaperId(item.getServerId());
                        }

                        // The chosen index itself is sent as the event's type, so subscribers
                        // receive the same position the user picked.
                        EventBus.getDefault().post(new ApplyWallpaperEvent(item, which));

                        dialog.dismiss();
                        getActivity().finish();
                    }
                }).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallpaper_preview, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // `instanceof` is false for null, so this also covers static items and failed loads. It
        // pairs with the `start` call in `showLiveView`.
        if (liveView instanceof ILiveWallpaper){
            ((ILiveWallpaper) liveView).stop();
        }
    }

    @Override
    protected void onPurchased() {
        // Clears the item's price string and relabels the button after a completed purchase.
        wallpaper.pricing = "";
        applyButton.setText(R.string.apply);
    }

    @Override
    protected void bindPayable(Payable payable) {
        // Assumes the payable is a `LiveWallpaperItem`, which is what `open` stores under
        // "payable".
        wallpaper = (LiveWallpaperItem) payable;

        // Live items show the loading view while the file is fetched. Static items get a
        // center-cropped `ImageView` that shows the placeholder until the preview loads.
        if (wallpaper.isLive()){
            loadingView.setVisibility(View.VISIBLE);
            downloadWallpaper(wallpaper);
        }else{
            ImageView imageView = new ImageView(getContext(), null);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            WrapImageLoader.getInstance().displayImage(wallpaper.preview,
                    R.drawable.placeholder_wallpaper, imageView, new WrapImageLoader.OnImageLoadCallback() {
                        // Load failure and success both hide the loading view. A failed load
                        // leaves the placeholder visible.
                        @Override
                        public void onFailed() {
                            hideLoading();
                        }

                        @Override
                        public void onImageLoaded(Bitmap bitmap) {
                            hideLoading();
                        }
                    });

            container.addView(imageView);
        }


        // Locked items show their price on the button. Unlocked ones keep the label from the
        // layout.
        if (!isUnlocked(wallpaper)){
            applyButton.setText(wallpaper.pricing);
        }
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on each click rather than once at bind time. An item with no SKU is
                // applied without any purchase flow.
                if (isUnlocked(wallpaper) || sku == null){
                    apply(wallpaper);
                }else {
                    launchPurchase();
                }
            }
        });
    }

    private boolean isUnlocked(LiveWallpaperItem wallpaper) {
        // An item counts as unlocked when it is free, or when the app's distribution channel
        // equals one specific channel string.
        return wallpaper.isFree() || "baidu".equals(new SystemInfo(getContext()).getChannel());
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void downloadWallpaper(LiveWallpaperItem wallpaper) {
        log("download: " + wallpaper.getUrl());
        // The local file path is the download directory plus the item's file name. An existing
        // file is reused with no network call.
        String path = GlobalDefs.getDownloadPath() + wallpaper.getFileName();
        //get cache
        if (new File(path).exists()) {
            loadLiveView(wallpaper);
        } else {
            // With force re-download off, the downloader may skip the transfer when it already
            // considers this path complete.
            FileDownloader.getImpl().create(wallpaper.getUrl())
                    .setForceReDownload(false)
                    .setPath(path)
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes,
                                         int totalBytes) {
                            log("pending: ");
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes,
                                         int totalBytes) {

                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            log("complete: ");
                            loadLiveView(wallpaper);
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes,
                                         int totalBytes) {
                            log("pause: ");
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            log("error: " + e.getMessage());
                            // On error the loading view is hidden and the exception message is
                            // shown, so no live view is ever added.
                            hideLoading();
                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {
                            log("warn: ");
                        }
                    }).start();
        }
    }

    private void loadLiveView(final LiveWallpaperItem item) {
        // Download callbacks can arrive after teardown. Returning when `destroyed` is set avoids
        // adding a view then.
        if (destroyed) return;

        liveView = GeneralViewLoader.Companion.load(getContext(), item);

        // A null result from the loader is the failure case and shows the error toast.
        if (liveView != null){
            showLiveView();
        }else {
            showLoadError();
        }
    }

    private void showLoadError() {
        hideLoading();
        Toast.makeText(getContext(), "Loading failed", Toast.LENGTH_SHORT).show();
    }

    private void showLiveView() {
        hideLoading();

        liveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the live preview toggles the apply button between visible and gone, so
                // the wallpaper can be seen unobstructed.
                applyButton.setVisibility(applyButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        container.addView(liveView);

        if (liveView instanceof ILiveWallpaper){
            ((ILiveWallpaper) liveView).start();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The views are looked up before `super.onViewCreated`, so these fields are already set
        // when the base class's own setup runs in that call.
        loadingView = view.findViewById(talsavia.indi.piping.R.id.loadingView);
        container = (ViewGroup) view.findViewById(talsavia.indi.piping.R.id.container);
        applyButton = (TextView) view.findViewById(R.id.btn_apply);

        super.onViewCreated(view, savedInstanceState);
    }
}
