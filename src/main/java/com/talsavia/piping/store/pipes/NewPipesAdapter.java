/*
 * Binds pipe entries in a list and drives their download or purchase from a single GET button. A
 * pipe can be downloaded when it is free or the app's channel is baidu; otherwise the button shows
 * its price and a tap goes to purchaseAt in the base adapter. Downloads go through FileDownloader
 * into the download directory. The listener switches each row between the GET button and a
 * progress group, then posts an OnPipeAddEvent when a file completes.
 */
package com.talsavia.piping.store.pipes;

import android.view.View;
import android.widget.Toast;

import com.activeandroid.util.Log;
import com.chad.library.adapter.base.BaseViewHolder;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.talsavia.piping.bill.IBillManager;
import com.talsavia.piping.store.base.PayableAdapter;
import com.ss.common.DefaultApplication;

import general.analystics.Analystics;

import indi.shinado.piping.GlobalDefs;
import indi.shinado.piping.pipes.SystemInfo;
import indi.shinado.piping.pipes.entity.PipeEntity;
import indi.shinado.piping.pipes.events.OnPipeAddEvent;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import talsavia.indi.piping.R;

class NewPipesAdapter extends PayableAdapter<PipeEntity> {

    /**
     * Set once from the app channel in the constructor; when true, every pipe counts as
     * downloadable whatever its price.
     */
    private boolean isBaidu = true;

    NewPipesAdapter(IBillManager manager, int resId) {
        super(manager, resId);

        isBaidu = "baidu".equals(new SystemInfo(DefaultApplication.getContext()).getChannel());
    }

    private void log(String msg){
        Log.e("PipesLoader", msg);
    }

    private boolean canDownload(PipeEntity entity){
        return entity.isFree()||isBaidu;
    }

    /**
     * Builds the target path by appending the pipe's file name to the download directory. It
     * returns the path only if its canonical form lies inside the directory's canonical path plus
     * a separator. A name such as ../x that climbs out of the directory yields null, and so does
     * an IOException.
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
        // An unusable path stops the method here, before any UI change or analytics event, so the
        // row stays as it was.
        String path = downloadPathOf(entity);
        if (path == null) {
            log("invalid file name: " + entity.getFileName());
            return;
        }
        Analystics.logEvent(mContext, "Download", entity.name);
        holder.setVisible(R.id.btn_get, false);
        holder.setVisible(R.id.downloading_group, true);
        log("download: "+ entity.getUrl());
        
        // The returned id is kept on the entity so the pause button can target this task; forced
        // re-download fetches the file even if one already exists at the path.
        entity.fileId = FileDownloader.getImpl().create(entity.getUrl())
                .setForceReDownload(true)
                .setPath(path)
                .setListener(new FileDownloadListener() {

                    // Once a download stops for any reason, the button reads UPDATE or INSTALLED if
                    // the pipe was marked downloaded, otherwise GET.
                    private void updateState(boolean downloading){
                        holder.setVisible(R.id.btn_get, !downloading);
                        holder.setVisible(R.id.downloading_group, downloading);

                        if (!downloading){
                            if (entity.isDownloaded){
                                holder.setEnabled(R.id.btn_get, entity.needUpdate);
                                holder.setText(R.id.btn_get, entity.needUpdate ? "UPDATE" : "INSTALLED");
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
                        // Percent done as a truncated whole number: 512 of 2048 bytes gives 0.25 *
                        // 100 = 25.
                        int progress = (int)(soFarBytes*1f/totalBytes*100f);
                        holder.setText(R.id.progress_text, progress+"%");
                        holder.setProgress(R.id.progress_bar, progress);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        log("complete: ");
                        // Both flags are set before updateState, so the button switches to a
                        // disabled INSTALLED rather than GET or UPDATE.
                        entity.isDownloaded = true;
                        entity.needUpdate = false;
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

    @Override
    protected void convert(BaseViewHolder holder, PipeEntity entity) {
        if (entity!=null) {

            holder.setText(R.id.pipe_name, entity.name);
            holder.setText(R.id.pipe_version, entity.versionName+"");
            holder.setText(R.id.pipe_author, "by "+entity.author);
            holder.setText(R.id.pipe_desc, entity.getDescription());

            // Label rules: a downloaded pipe shows UPDATE or INSTALLED; a pipe not yet downloaded
            // shows GET when downloadable and its price string otherwise.
            if (entity.isDownloaded){
                holder.setText(R.id.btn_get, entity.needUpdate?"UPDATE":"INSTALLED");
            }else{
                if (canDownload(entity)){
                    holder.setText(R.id.btn_get, "GET");
                }else{
                    holder.setText(R.id.btn_get, entity.pricing);
                }
            }

            // The button stays tappable unless the pipe is installed and current; an installed
            // pipe with needUpdate set stays enabled so it can be downloaded again.
            holder.setEnabled(R.id.btn_get, !entity.isDownloaded || entity.needUpdate);

            holder.setOnClickListener(R.id.btn_pause, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pauses whichever task id startDownload last stored on the entity.
                    FileDownloader.getImpl().pause(entity.fileId);
                }
            });

            holder.setOnClickListener(R.id.btn_get, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Downloadability is checked again at tap time, so the choice follows the
                    // entity's state at the tap rather than at bind time.
                    if (canDownload(entity)){
                        startDownload(holder, entity);
                    }else{
                        purchaseAt(entity.sid);
                    }
                }
            });

        }
    }

}
