/*
 * List adapter for pipes that handles download, purchase lookup and purchase replay itself rather
 * than through a shared base class. Each row's GET button starts a download when the pipe is free
 * or the channel is baidu, and otherwise asks the bill manager about the pipe's product id.
 * Download state is shown by swapping the button for a progress group and back, and completion
 * posts an OnPipeAddEvent. A purchase reported through purchaseWhenLoaded clears the matching
 * pipe's price, or is queued in pendingIds until addData brings items in.
 */
package com.talsavia.piping.store.pipes;

import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.activeandroid.util.Log;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.talsavia.piping.bill.IBillManager;
import com.ss.common.DefaultApplication;

import general.analystics.Analystics;

import indi.shinado.piping.GlobalDefs;
import indi.shinado.piping.pipes.SystemInfo;
import indi.shinado.piping.pipes.entity.PipeEntity;
import indi.shinado.piping.pipes.events.OnPipeAddEvent;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;

import talsavia.indi.piping.R;

class PipesAdapter extends BaseQuickAdapter<PipeEntity, BaseViewHolder> {

    // server ids purchased before the data was loaded
    private HashSet<Integer> pendingIds;

    private boolean isBaidu = true;
    /**
     * Maps server id to store product id; putProductId fills it, and a tap on a paid pipe's button
     * reads it.
     */
    private SparseArray<String> productIds;
    private IBillManager billManager;

    PipesAdapter(IBillManager manager, int resId) {
        super(resId);
        pendingIds = new HashSet<>();
        productIds = new SparseArray<>();
        this.billManager = manager;

        // Decided once per adapter; a baidu channel makes every pipe downloadable without
        // purchase.
        isBaidu = "baidu".equals(new SystemInfo(DefaultApplication.getContext()).getChannel());
    }

    private void log(String msg){
        Log.e("PipesLoader", msg);
    }

    private boolean canDownload(PipeEntity entity){
        return entity.isFree()||isBaidu;
    }

    /**
     * Appends the file name to the download directory and keeps the result only if its canonical
     * path sits under the directory's canonical path plus a separator. Otherwise, or on an
     * IOException, it returns null and no download starts.
     */
    private String downloadPathOf(PipeEntity entity){
        String path = GlobalDefs.getDownloadPath() + entity.getFileName();
        try {
            String base = new File(GlobalDefs.getDownloadPath()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            if (target.startsWith(base + File.separator)) {
                return path;
            }
        } catch (IOException e) {
            log("path: " + e.getMessage());
        }
        return null;
    }

    private void startDownload(BaseViewHolder holder, PipeEntity entity){
        String path = downloadPathOf(entity);
        if (path == null) {
            log("invalid file name: " + entity.getFileName());
            return;
        }
        Analystics.logEvent(mContext, "Download", entity.name);
        holder.setVisible(R.id.btn_get, false);
        holder.setVisible(R.id.downloading_group, true);
        log("download: "+ entity.getUrl());

        // The task id is stored so the pause button in convert can pause this download; forced
        // re-download ignores any existing file at the path.
        entity.fileId = FileDownloader.getImpl().create(entity.getUrl())
                .setForceReDownload(true)
                .setPath(path)
                .setListener(new FileDownloadListener() {

                    // After any stop, a downloaded pipe shows a disabled INSTALLED and any other
                    // pipe an enabled GET; unlike convert, this never shows UPDATE.
                    private void updateState(boolean downloading){
                        holder.setVisible(R.id.btn_get, !downloading);
                        holder.setVisible(R.id.downloading_group, downloading);

                        if (!downloading){
                            if (entity.isDownloaded){
                                holder.setEnabled(R.id.btn_get, false);
                                holder.setText(R.id.btn_get, "INSTALLED");
                            }else{
                                holder.setEnabled(R.id.btn_get, true);
                                holder.setText(R.id.btn_get, "GET");
                            }
                        }
                    }

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        log("pending: ");
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        log("error: "+ e.getMessage());
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();

                        updateState(false);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Truncated whole percent: 300 of 1200 bytes gives 25.
                        int progress = (int)(soFarBytes*1f/totalBytes*100f);
                        holder.setText(R.id.progress_text, progress+"%");
                        holder.setProgress(R.id.progress_bar, progress);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        log("complete: ");
                        // This is set before updateState so the row lands on INSTALLED; needUpdate
                        // is not touched here.
                        entity.isDownloaded = true;
                        updateState(false);

                        EventBus.getDefault().post(new OnPipeAddEvent(entity));

                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        log("pause: ");
                        updateState(false);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        log("warn: ");
                        updateState(false);
                    }
                })
                .start();
    }

    void putProductId(int sid, String productId){
        productIds.put(sid, productId);
    }

    private void purchaseProduct(PipeEntity entity){
        // A pipe whose server id has no registered product id gets no lookup at all.
        String productId = productIds.get(entity.sid);
        if (productId!=null) {
            billManager.isPurchased(productId);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, PipeEntity entity) {
        if (entity!=null) {

            holder.setText(R.id.pipe_name, entity.name);
            holder.setText(R.id.pipe_version, entity.versionName+"");
            holder.setText(R.id.pipe_author, "by "+entity.author);
            holder.setText(R.id.pipe_desc, entity.getDescription());

            // A stored pipe shows UPDATE or INSTALLED. Any other pipe shows GET when downloadable,
            // else its pricing string, which purchaseWhenLoaded may have set to empty.
            if (entity.isDownloaded){
                holder.setText(R.id.btn_get, entity.needUpdate?"UPDATE":"INSTALLED");
            }else{
                if (canDownload(entity)){
                    holder.setText(R.id.btn_get, "GET");
                }else{
                    holder.setText(R.id.btn_get, entity.pricing);
                }
            }

            // The button is enabled for anything not yet downloaded, paid pipes included, and for
            // installed pipes waiting for an update.
            holder.setEnabled(R.id.btn_get, !entity.isDownloaded || entity.needUpdate);

            holder.setOnClickListener(R.id.btn_pause, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileDownloader.getImpl().pause(entity.fileId);
                }
            });

            holder.setOnClickListener(R.id.btn_get, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On other channels, a paid pipe goes to the purchase lookup instead of
                    // downloading.
                    if (canDownload(entity)){
                        startDownload(holder, entity);
                    }else{
                        purchaseProduct(entity);
                    }
                }
            });

        }
    }

    @Override
    public void addData(Collection<? extends PipeEntity> data) {
        // Runs after super so the pending ids are matched against the newly added items.
        super.addData(data);

        // Each pending id is tried again against the full item list, including items added
        // earlier.
        if (!pendingIds.isEmpty()){
            for (int i:pendingIds){
                purchaseWhenLoaded(i);
            }
        }
    }

    // clears the price of the purchased pipe, or remembers the id until data is loaded
    void purchaseWhenLoaded(int sid){
        // When items are present, only the first pipe with this server id is changed and the id is
        // not queued; if no pipe matches, the id is dropped. When there are no items yet, the id
        // is kept for addData to replay.
        if (!getData().isEmpty()) {
            for (PipeEntity entity : getData()) {
                if (entity.sid==sid){
                    entity.pricing = "";
                    notifyDataSetChanged();
                    return;
                }
            }
        }else{
            pendingIds.add(sid);
        }
    }
}
