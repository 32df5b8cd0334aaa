/*
 * Shows a compact list of theme cards, with a built-in default theme added in front of the list
 * passed through the fragment arguments, and applies a theme when its screenshot is tapped. A tap
 * goes through startThemeDownload to a ThemeDownloadHelper. Its selection callback writes the
 * theme's config JSON into the app configuration and closes the activity. While the view exists,
 * the fragment is registered on the default EventBus, so an ApplyThemeEvent raises the theme's
 * server-side download count and also closes the activity. Store refreshes pass through
 * onItemUpdate, which marks items already saved locally and flags newer versions.
 */
package com.talsavia.piping.store.theme;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.activeandroid.query.Select;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsavia.core.R;
import com.talsavia.piping.home.guide.EmptyConsole;
import com.talsavia.piping.store.base.BaseDownloadableShoppingCardFragment;
import com.talsavia.piping.store.base.PayableViewHolder;

import general.analystics.Analystics;

import indi.shinado.piping.bill.PayableAdapter;
import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.downloadable.Downloadable;
import indi.shinado.piping.pipes.impl.action.configuration.ConfigurationHelper;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.ISucceedCallback;
import indi.shinado.piping.saas.SaasFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ThemeStoreFragment extends BaseDownloadableShoppingCardFragment{
    /**
     * Replaced by each call to downloadTheme, so it holds the helper of the latest tap only.
     */
    private ThemeDownloadHelper downloadHelper = null;
    /**
     * Receives picked images through onActivityResult; that forwarding is skipped while this is
     * null.
     */
    private ThemeUploadHelper uploadHelper;

    @Override
    protected int getTitleRes() {
        return R.string.themes;
    }

    @Override
    protected boolean isCompactLayout() {
        return true;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        return new PayableAdapter<ThemeItem, PayableViewHolder>(getBillManager(), R.layout.item_theme) {
            @Override
            protected void bindItem(final PayableViewHolder holder, final ThemeItem item) {
                // The click looks the item up by the row's position at the time of the click, as
                // a theme added to the top later moves the rows without binding them again.
                holder.displayImage(R.id.screenshot, item.preview, R.drawable.placeholder_theme);
                holder.setText(talsavia.indi.piping.R.id.intro, item.name + " by " + item.author);
                holder.setOnClickListener(R.id.screenshot, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ThemeItem item = getData().get(holder.getAdapterPosition());
                        startThemeDownload(item);
                    }
                });
            }
        };
    }

    private void startThemeDownload(ThemeItem item) {
        // When needsDownload is false the theme is handed over at once; otherwise a progress
        // dialog waits until it is.
        if (needsDownload(item)){
            showDownloadProgress(item);
        } else {
            downloadTheme(item);
        }
    }

    // Polls every 500 ms until the item is ready, then starts the download
    private AlertDialog showDownloadProgress(final ThemeItem item) {
        final AlertDialog dialog = ProgressDialog.show(getContext(), getString(R.string.preparing_theme),
                getString(R.string.please_wait));
        final Handler handler = new Handler();
        // The runnable reposts itself rather than a new one, so only one poll is pending at a
        // time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (needsDownload(item)){
                    handler.postDelayed(this, 500);
                } else {
                    downloadTheme(item);
                    dialog.dismiss();
                }

            }
        }, 500);
        return dialog;
    }

    private boolean needsDownload(ThemeItem item) {
        return false;
    }

    private void downloadTheme(ThemeItem item) {
        // The callback applies the chosen theme and then finishes the hosting activity, so the
        // store closes after a selection.
        downloadHelper = new ThemeDownloadHelper(getContext(), item,
                getStoreFragment().getBillManager(), new ThemeDownloadHelper.Callback() {
            @Override
            public void onThemeSelected(ThemeItem item) {
                applyTheme(item);
                getActivity().finish();
            }
        });
        downloadHelper.apply();
    }

    public static ThemeStoreFragment newInstance(ArrayList<ThemeItem> themes){
        ThemeStoreFragment fragment = new ThemeStoreFragment();
        Bundle bundle = new Bundle();
        // Stored as a Serializable under "list"; onViewCreated reads the same key back, so the two
        // keys must match.
        bundle.putSerializable("list", themes);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView, so each created view registers once;
        // EventBus throws when the same subscriber is registered twice.
        EventBus.getDefault().register(this);

        List<ThemeItem> list = (List<ThemeItem>) getArguments().getSerializable("list");
        // Without the argument no items are set, not even the default theme.
        if (list != null){
            ThemeItem defaultTheme = createDefaultTheme();
            // The default theme goes at index 0 of a copy: the argument list stays as passed, so
            // a recreated view lists it once.
            list = new ArrayList<>(list);
            list.add(0, defaultTheme);
            setItems(list);
        }
    }

    private ThemeItem createDefaultTheme(){
        ThemeItem item = new ThemeItem();
        item.sid = 1;
        item.name = "Default";
        item.author = "Aris";
        item.preview = "drawable://" + R.drawable.preview_default_theme;
        // url carries the current configuration as JSON text, not a link; applyTheme hands it to
        // applyConfigJson, so choosing Default re-applies the settings as they were when the view
        // was built.
        item.url = new InternalConfigs(getContext()).buildConfigJsonString();
        return item;
    }

    protected void applyTheme(ThemeItem theme) {
        if (theme != null) {
            // The JSON from the url field is applied to the app's InternalConfigs, then the choice
            // is sent to analytics under the theme's name.
            ConfigurationHelper.applyConfigJson(theme.getUrl(), new EmptyConsole(), new InternalConfigs(getContext()));
            Analystics.sendEvent(getContext(), "ThemeChooseApply", theme.name);
        }
    }

    @Override
    public void onItemUpdate(Downloadable oldItem, Downloadable newItem) {
        // isDownloaded is true when a local ThemeItem row has a cId equal to the item's server id.
        newItem.isDownloaded = new Select().from(ThemeItem.class).where(
                "cId = ?", newItem.getServerId()).exists();

        // Example: old versionCode 3 and new 4 saves the new item over the local row and sets
        // needUpdate; an equal or lower version, or no old item, changes nothing more.
        if (oldItem != null && (
                ((ThemeItem)newItem).versionCode > ((ThemeItem)oldItem).versionCode
        )){
            ((ThemeItem)newItem).update();
            newItem.needUpdate = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (uploadHelper != null){
            uploadHelper.handleImagePicked(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onThemeApplyEvent(ApplyThemeEvent event){
        ThemeItem theme = event.theme;
        // Only themes with a non-empty objectId are counted on the server; any other event just
        // closes the activity.
        if (theme != null && theme.objectId != null && !theme.objectId.isEmpty()){
            ISObject object = SaasFactory.getObject(getContext(), "ThemeItem");
            object.setObjectId(theme.objectId);
            object.increment("downloads");
            object.save(new ISucceedCallback() {
                @Override
                public void onSucceed(String response) {
                    log("update downloads succeed: " );
                }

                @Override
                public void onFail(String errResponse) {
                    log("update downloads failed: " );
                }
            });
        }

        // Runs right after save is started, without waiting for its callback, and for every event,
        // including one with a null theme.
        getActivity().finish();
    }
}
