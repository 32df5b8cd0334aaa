/*
 * Applies a store theme by sending link-style themes to their page, gathering the extra resources
 * a theme lists, buying it when it is paid, and downloading those resources one by one before
 * reporting the theme through Callback. apply calls applyThemeFlow, which calls prepareDownloads.
 * prepareDownloads fills pendingItems and shows a confirmation dialog whose button leads to
 * checkPurchaseAndApply. That method either goes through purchaseItem or calls showDownloadDialog,
 * which walks pendingItems and writes each finished resource into InternalConfigs. The context
 * must be able to show dialogs and start activities.
 */
package com.talsavia.piping.store.theme;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import billing.BillManagerWrap;

import com.activeandroid.query.Select;
import com.liulishuo.filedownloader.FileDownloader;
import com.talsavia.piping.store.BaseDownloadableViewHolder;
import com.talsavia.piping.store.promotion.PromotionHelper;
import com.ss.aris.open.dialog.IDialog;
import com.ss.common.WrapImageLoader;

import general.PlatformsHelper;
import general.RemoteConfig;
import general.analystics.Analystics;

import indi.shinado.piping.GlobalDefs;
import indi.shinado.piping.addons.console.ConsoleItem;
import indi.shinado.piping.addons.font.ApplyFontEvent;
import indi.shinado.piping.addons.font.FontItem;
import indi.shinado.piping.icons.IconPackItem;
import indi.shinado.piping.addons.keyboard.KeyboardItem;
import indi.shinado.piping.addons.result.ResultTextViewItem;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem;
import indi.shinado.piping.bill.PurchaseItem;
import indi.shinado.piping.bill.PurchaseItemCallback;
import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.downloadable.Downloadable;
import indi.shinado.piping.downloadable.Payable;
import indi.shinado.piping.downloadable.PayableDownloadable;
import indi.shinado.piping.pipes.SystemInfo;
import indi.shinado.piping.pipes.impl.widget.WidgetDownloadEvent;
import indi.shinado.piping.utils.WebsiteUtil;
import indi.shinado.piping.widgets.WidgetItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import talsavia.indi.piping.R;

public class ThemeDownloadHelper {
    /**
     * Receives the theme once its pending resources are handled, or straight away when nothing
     * needs downloading.
     */
    public interface Callback {
        void onThemeSelected(ThemeItem item);
    }

    /**
     * The theme being applied; its pricing is cleared after a successful purchase, before the
     * follow-up checks run.
     */
    private final ThemeItem theme;
    /**
     * May be null; both purchase checks test for null and then skip purchasing.
     */
    private BillManagerWrap billManager;
    private Context context;
    private final Callback callback;
    private AlertDialog dialog;
    private DialogViewHolder dialogViewHolder;
    /**
     * Resources still to download. prepareDownloads clears and refills it, queueDownload appends
     * to it, and showDownloadDialog reads it by index.
     */
    private List<PayableDownloadable> pendingItems = new ArrayList<>();
    /**
     * Looked up by theme.sid in prepareDownloads to decide on the preview button and to build its
     * store link.
     */
    private SparseArray<String> packageNames = new SparseArray<>();
    private InternalConfigs configs;

    public ThemeDownloadHelper(Context context, ThemeItem theme, BillManagerWrap billManager, Callback callback) {
        this.context = context;
        this.billManager = billManager;
        this.theme = theme;
        this.callback = callback;
        configs = new InternalConfigs(context);

        // theme ids that have a preview app on Google Play
        packageNames.put(5028, "com.ss.a2is.sylas");
        packageNames.put(5029, "com.ss.a2is.aron");
        packageNames.put(5026, "com.ss.a2is.eliseo");
    }

    /**
     * Progress view inside the download dialog. Each bind starts the download of one item. When
     * that download finishes, the item is applied to InternalConfigs according to its type, and
     * then completeListener is told.
     */
    private class DialogViewHolder extends BaseDownloadableViewHolder {
        private String title = "";
        /**
         * Replaced on each bindDownload; calling it after the type-specific handling is how
         * showDownloadDialog moves on to the next item.
         */
        private OnDownloadCompleteListener completeListener;

        DialogViewHolder(View itemView) {
            super(itemView);
        }

        public void bindDownload(PayableDownloadable item, String title, OnDownloadCompleteListener complete) {
            completeListener = complete;
            this.title = title;
            convert(item);
        }

        @Override
        public void convert(PayableDownloadable item) {
            super.convert(item);
            setText(R.id.total_progress_text, title);
            download(context, item, false);
            setOnDownloadCompleteListener(new OnDownloadCompleteListener() {
                @Override
                public void onDownloaded(BaseDownloadableViewHolder holder, Downloadable item) {
                    // Each resource type updates its own setting: a keyboard stores its name as
                    // the keyboard theme, an icon pack its package name and id, and widget,
                    // console and result view items their server ids.
                    if (item instanceof KeyboardItem) {
                        configs.setKeyboardTheme(((KeyboardItem) item).getName());
                    } else if (item instanceof IconPackItem) {
                        configs.setIconPackName(((IconPackItem)item).getPackName());
                        configs.setIconPackId(((IconPackItem)item).getPackId());
                    } else if (item instanceof WidgetItem) {
                        // Besides saving the id, a widget is also posted as a WidgetDownloadEvent.
                        configs.setWidgetId(item.getServerId());
                        EventBus.getDefault().post(new WidgetDownloadEvent((WidgetItem) item));
                    } else if (item instanceof ConsoleItem) {
                        configs.setConsoleId(item.getServerId());
                    } else if (item instanceof ResultTextViewItem) {
                        configs.setResultTextViewId(item.getServerId());
                    } else if (item instanceof FontItem) {
                        // The font path is the download directory joined with the item's file
                        // name; the console setting is then reset to "default" and ApplyFontEvent
                        // is posted.
                        configs.setFontPath(GlobalDefs.getDownloadPath() + item.getFileName());
                        new InternalConfigs(context).putString("console", "default");
                        EventBus.getDefault().post(new ApplyFontEvent());
                    } else if (item instanceof LiveWallpaperItem && !((LiveWallpaperItem)item).isLive()) {
                        String path = GlobalDefs.getDownloadPath() + item.getFileName();
                        WrapImageLoader.getInstance().loadImage(path, new WrapImageLoader.OnImageLoadCallback() {
                            @Override
                            public void onImageLoaded(Bitmap bitmap) {
                                // The wallpaper flag is set before setBitmap, so it stays set even
                                // when setBitmap throws, since the exception is only printed.
                                configs.setWallpaperEnabled(true);

                                WallpaperManager wm = WallpaperManager.getInstance(context);
                                try {
                                    wm.setBitmap(bitmap);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailed() { }
                        });
                    }
                    if (completeListener != null) {
                        completeListener.onDownloaded(holder, item);
                    }
                }
            });
        }

        @Override
        protected boolean purchase(int position) {
            return true;
        }
    }

    /**
     * Downloads pendingItems in order, one at a time. index is the position to process, and each
     * completed download calls this method again with index + 1 until the list runs out; then done
     * receives the theme. With three items the dialog shows (1/3), (2/3) and (3/3), and the call
     * with index 3 finishes. An empty list calls done at once and never shows a dialog.
     */
    private void showDownloadDialog(final int index, final ThemeItem item, final Callback done) {
        if (index < pendingItems.size()) {
            PayableDownloadable downloadable = pendingItems.get(index);

            // The dialog is built only on the first pass; later passes rebind the same view holder
            // inside it.
            if (dialog == null) {
                View view = LayoutInflater.from(context).inflate(R.layout.vh_download_horizontal2, null);
                dialogViewHolder = new DialogViewHolder(view);
                dialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.processing)
                        .setView(view)
                        .setCancelable(false)
                        .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Every pending item's download is paused, including items that
                                // have already finished.
                                for (Downloadable downloadable : pendingItems) {
                                    FileDownloader.getImpl().pause(downloadable.fileId);
                                }
                            }
                        }).show();
            }
            dialogViewHolder.bindDownload(downloadable, "(" + (index + 1) + "/" + pendingItems.size() + ")", new BaseDownloadableViewHolder.OnDownloadCompleteListener() {
                @Override
                public void onDownloaded(BaseDownloadableViewHolder holder, Downloadable downloaded) {
                    showDownloadDialog(index + 1, item, done);
                }
            });
        } else {
            // Nothing is left to download: the progress dialog, when one was shown, closes.
            if (dialog != null) dialog.dismiss();
            done.onThemeSelected(item);
        }
    }

    /**
     * Buys the theme by its SKU. On success the pricing is cleared and the flow continues by
     * platform. On Google Play with the promotion flag off, a premium promotion is shown first,
     * with checkPurchaseAndApply as its follow-up Runnable. On Google Play with the flag on,
     * checkPurchaseAndApply runs directly. Elsewhere the whole applyThemeFlow runs again.
     */
    private void purchaseItem(Payable item) {
        billManager.purchase(item.getSku(), new PurchaseItemCallback() {
            @Override
            public void onPurchased(PurchaseItem purchaseItem) {
                theme.pricing = "";

                if (PlatformsHelper.isGooglePlay() && !RemoteConfig.Companion.getConfig().getBoolean(RemoteConfig.Companion.getPromotionKey())) {
                    PromotionHelper promotionHelper = new PromotionHelper();
                    promotionHelper.showPremiumPromotion(context, billManager,
                            PromotionHelper.Companion.getPostPurchasePrefix()  + "Store",
                            new Runnable() {
                        @Override
                        public void run() {
                            checkPurchaseAndApply();
                        }
                    });
                } else if (PlatformsHelper.isGooglePlay()) {
                    checkPurchaseAndApply();
                } else {
                    applyThemeFlow();
                }
            }

            @Override
            public void onFailed(PurchaseItem item) {

            }
        });
    }

    /**
     * A theme counts as free when isFree says so, or when SystemInfo reports the one channel name
     * compared here.
     */
    private boolean isFreeForUser(final ThemeItem theme) {
        return theme.isFree() || ("baidu".equals(new SystemInfo(context).getChannel()));
    }

    /**
     * Sorts the theme's entries into resources to download and builds the text of a confirmation
     * dialog that lists them. It shows that dialog and returns true when at least one resource was
     * queued. Otherwise it returns false without a dialog, and applyThemeFlow goes straight to
     * purchase or to the callback.
     */
    private boolean prepareDownloads(List<String> entries, ThemeItem theme) {
        boolean hasResources = true;
        StringBuilder content = new StringBuilder(context.getString(R.string.theme_requires_resources));
        // Starting from an empty list keeps resources from an earlier run from being downloaded
        // again.
        pendingItems.clear();

        for (String url : entries) {
            // A valid URL is classed by its extension: ".otf" and ".ttf" become fonts, ".png",
            // ".jpg" and ".jpeg" become wallpapers, and any other URL is dropped.
            if (WebsiteUtil.isValidUrl(url)) {
                if (url.endsWith(".otf") || url.endsWith(".ttf")) {
                    content.append("· ").append(context.getString(R.string.font));
                    FontItem fontItem = new FontItem();
                    fontItem.url = url;
                    pendingItems.add(fontItem);
                } else if (url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".jpeg")) {
                    content.append("· ").append(context.getString(R.string.wallpaper));
                    LiveWallpaperItem wallpaperItem = new LiveWallpaperItem();
                    wallpaperItem.url = url;
                    wallpaperItem.preview = url;
                    pendingItems.add(wallpaperItem);
                }
                continue;
            }

            // Any entry that is not a valid URL is treated as a server id and looked up in the
            // local BaseEntity table; an entry with no matching row is skipped.
            BaseEntity entity = new Select().from(BaseEntity.class).where("sid = ?", url).executeSingle();
            if (entity != null) {
                content.append("· ").append(entity.name);
                // Each listed type adds its label in brackets, so an entity named "Calm" of type 7
                // adds "· Calm [" plus the keyboard label and "]". A type missing from the switch
                // reaches the default branch, whose continue jumps to the next entry, so that
                // entity is never queued.
                switch (entity.type) {
                    case 1:
                        content.append(" [").append(context.getString(R.string.addon_widget)).append("]");
                        break;
                    case 3:
                        content.append(" [").append(context.getString(R.string.live_wallpaper)).append("]");
                        break;
                    case 6:
                        content.append(" [").append(context.getString(R.string.addon_result_view)).append("]");
                        break;
                    case 7:
                        content.append(" [").append(context.getString(R.string.keyboard)).append("]");
                        break;
                    case 8:
                        content.append(" [").append(context.getString(R.string.console)).append("]");
                        break;
                    case 9:
                        content.append(" [").append(context.getString(R.string.addon_feed_view)).append("]");
                        break;
                    case 11:
                        content.append(" [").append(context.getString(R.string.addon_icon_pack)).append("]");
                        break;
                    default:
                        continue;
                }
                pendingItems.add(entity.toDownloadable());
                // A non-empty pricing adds " (priced)" to the line; the item is queued either way.
                if (!entity.pricing.isEmpty()) {
                    content.append(" (priced)");
                }
                content.append("\n");
            }
        }

        if (!pendingItems.isEmpty()) {
            boolean hasPremiumPromo = PlatformsHelper.isGooglePlay() && !theme.isFree() && RemoteConfig.Companion.getConfig().getBoolean(RemoteConfig.Companion.getPromotionKey());
            if (hasPremiumPromo) {
                context.getString(R.string.get_pro);
            }

            if (hasPremiumPromo) {
                new IDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        PromotionHelper promotionHelper = new PromotionHelper();
                        promotionHelper.showPremiumPromotion(context, billManager,
                                PromotionHelper.Companion.getPrePurchasePrefix()  + "ThemeStore", null);
                    }
                };
            }

            // The preview button is offered only when the remote preview flag is on, the theme is
            // not free for this user, and its sid has an entry in packageNames.
            boolean showPreview = RemoteConfig.Companion.getConfig().getBoolean(RemoteConfig.Companion.getPreviewKey()) &&
                    !isFreeForUser(theme) &&
                    packageNames.get(theme.sid) != null;
            if (showPreview) {
                Analystics.logEvent(context, "ThemeApplyV2", "displayWithPreview");
            } else {
                Analystics.logEvent(context, "ThemeApplyV2", "display");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.theme_applied));
            builder.setMessage(content.toString());
            builder.setPositiveButton(isFreeForUser(theme) ? "GET" : theme.pricing, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (showPreview) {
                        Analystics.logEvent(context, "ThemeApplyV2", "click", "get");
                    }
                    // checkPurchaseAndApply either starts the purchase or, for a free theme,
                    // starts the downloads.
                    checkPurchaseAndApply();
                }
            });

            if (showPreview) {
                builder.setNegativeButton(R.string.preview, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analystics.logEvent(context, "ThemeApplyV2", "click", "preview");
                        String link = "https://play.google.com/store/apps/details?id=" + packageNames.get(theme.sid);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        context.startActivity(intent);
                    }
                });
            }
            builder.show();
            return true;
        } else {
            hasResources =  false;
        }
        return hasResources;
    }

    /**
     * A theme whose url begins with "http" only gets a dialog that opens that url through
     * ACTION_VIEW. Any other url is treated as a list of entries to prepare.
     */
    private void applyThemeFlow() {
        if (theme.url.startsWith("http")) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.found_in_google)
                    .setMessage(R.string.go_google_play_to_install)
                    .setPositiveButton(R.string.goto_google_play, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Analystics.logEvent(context, "ThemeApplyV2", "goGP");
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(theme.url)));
                        }
                    }).show();
        } else {
            // When prepareDownloads finds nothing to download, a paid theme is bought if a bill
            // manager exists; otherwise the theme goes to the callback directly.
            if (!prepareDownloads(InternalConfigs.toList(theme.getUrl()), theme)) {
                if (!isFreeForUser(theme) && billManager != null) {
                    purchaseItem(theme);
                } else {
                    callback.onThemeSelected(theme);
                }
            }
        }
    }

    /**
     * The gate between purchase and download: a paid theme with a bill manager goes to
     * purchaseItem; otherwise pendingItems are downloaded from index 0, with callback as the final
     * step.
     */
    private void checkPurchaseAndApply() {
        if (!isFreeForUser(theme) && billManager != null) {
            purchaseItem(theme);
        } else {
            showDownloadDialog(0, theme, callback);
        }
    }

    /**
     * Logs a count keyed by the theme url, then runs the flow.
     */
    public void apply() {
        Analystics.logCount(context, "ThemeApply" + theme.getUrl());
        applyThemeFlow();
    }

    /**
     * Appends one item to whatever is already pending and runs the same purchase-or-download
     * check, so for a paid theme the theme's purchase comes first.
     */
    public void queueDownload(PayableDownloadable item) {
        pendingItems.add(item);
        checkPurchaseAndApply();
    }
}
