/*
 * Binds a store list row to a PayableDownloadable and drives its get button through purchase,
 * download and completion. convert sets the button's label and enabled state and wires the click
 * handlers: a priced item goes to the subclass's purchase, and a free item goes to download, which
 * hides the button, shows the downloading group and starts a FileDownloader task. The task's
 * listener feeds progress into the row. On completed or warn it marks the item downloaded,
 * restores the button and notifies the optional completion listener, while error and pause only
 * restore the button. The item's fileId links the pause button to the running task.
 */
package com.talsavia.piping.store;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseViewHolder;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import general.analystics.Analystics;

import indi.shinado.piping.GlobalDefs;
import indi.shinado.piping.downloadable.Downloadable;
import indi.shinado.piping.downloadable.PayableDownloadable;
import indi.shinado.piping.pipes.entity.PipeEntity;
import indi.shinado.piping.pipes.impl.manage.ScriptEntity;

import talsavia.indi.piping.R;

public abstract class BaseDownloadableViewHolder extends BaseViewHolder {

    public BaseDownloadableViewHolder(View view) {
        super(view);
    }

    /**
     * Called after the item has been marked downloaded and the row restored, both for real
     * downloads and for script entries that skip the transfer.
     */
    public interface OnDownloadCompleteListener{
        void onDownloaded(BaseDownloadableViewHolder holder, Downloadable item);
    }

    private OnDownloadCompleteListener onDownloadCompleteListener;
    public void setOnDownloadCompleteListener(OnDownloadCompleteListener listener){
        onDownloadCompleteListener = listener;
    }

    private void log(String s){
        Log.d(getClass().getSimpleName(), s);
    }

    /**
     * needUpdate is cleared before the button is restored, so a finished update reads INSTALLED.
     */
    private void onDownloadComplete(PayableDownloadable downloadable){
        downloadable.isDownloaded = true;
        downloadable.needUpdate = false;
        onUIChange (downloadable, false);

        if(onDownloadCompleteListener != null)
            onDownloadCompleteListener.onDownloaded(this, downloadable);
    }

    //switches between the get button and the downloading group
    private void onUIChange (PayableDownloadable downloadable, boolean isDownloading){
        setVisible(R.id.btn_get, !isDownloading);
        setVisible(R.id.downloading_group, isDownloading);

        if(!isDownloading){
            // An update that failed or was paused keeps UPDATE, so it can be tried again.
            if(downloadable.isDownloaded){
                setEnabled(R.id.btn_get, downloadable.needUpdate);
                setText(R.id.btn_get, downloadable.needUpdate ? "UPDATE" : "INSTALLED");
            }
            else {
                setEnabled(R.id.btn_get, true);
                setText(R.id.btn_get, "GET");
            }
        }
    }

    public void convert (PayableDownloadable downloadable) {
        // Example labels: a downloaded item with needUpdate shows UPDATE, one without it shows
        // INSTALLED, an undownloaded free item shows GET, and any other item shows its pricing
        // text.
        if(downloadable.isDownloaded) setText(R.id.btn_get, downloadable.needUpdate ? "UPDATE" : "INSTALLED");
        else {
            if(downloadable.isFree()) setText(R.id.btn_get, "GET");
            else setText(R.id.btn_get, downloadable.pricing());
        }

        // The button is disabled only for an installed item with no pending update.
        setEnabled(R.id.btn_get, !downloadable.isDownloaded || downloadable.needUpdate);

        setOnClickListener(R.id.btn_pause, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses by the id stored when the task started; the listener's paused callback
                // then restores the button.
                FileDownloader.getImpl().pause(downloadable.fileId);
            }
        });

        setOnClickListener(R.id.btn_get, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!downloadable.isFree()){
                    // A failed purchase only shows a toast; the row is left unchanged and no
                    // download starts here.
                    boolean result = purchase (downloadable.getServerId());
                    if(!result){
                        Toast.makeText(v.getContext(), R.string.purchase_failed, Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    download(v.getContext(), downloadable);
                }

            }
        });

    }

    protected abstract boolean purchase(int serverId);

    public void download(Context context, PayableDownloadable downloadable){
        // The event label strips Entity and Item from the class name, so a ScriptEntity named "x"
        // logs "Script:x".
        Analystics.logEvent(context, "Downloads", downloadable.getClass().getSimpleName().replace("Entity", "").replace("Item", "")+":"+downloadable.getName());
        // Downloads started from this entry point always force a fresh download instead of
        // resuming an existing file.
        download(context, downloadable, true);
    }

    protected void download(final Context context, final PayableDownloadable downloadable, boolean forceReDownload){
        // Script entries count as installed at once, with no file transfer and no save here.
        if(downloadable instanceof ScriptEntity){
            onDownloadComplete(downloadable);
            return;
        }

        setVisible(R.id.btn_get, false);
        setVisible(R.id.downloading_group, true);

        // The file is written to the shared download folder under the item's own file name.
        String path = GlobalDefs.getDownloadPath()+downloadable.getFileName();
        BaseDownloadTask task = FileDownloader.getImpl()
                .create(downloadable.getUrl()).setForceReDownload(forceReDownload).setPath(path)
                .setListener(new FileDownloadListener() {

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        log("pending: ");
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Percentage from bytes, truncated toward zero: 512 of 2048 bytes gives
                        // 25.
                        int progress = (int) ((soFarBytes/(float)totalBytes)*100);
                        setText(R.id.progress_text, progress+"%");
                        setProgress(R.id.progress_bar, progress);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        log("complete: ");
                        // Pipe entities are not saved here; every other kind is persisted before
                        // completion is reported.
                        if(!(downloadable instanceof PipeEntity)){
                            downloadable.save();
                        }

                        onDownloadComplete(downloadable);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        log("error: "+e.getMessage());
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();

                        // Restores the button without marking the item downloaded, so it reads GET
                        // again or keeps UPDATE.
                        onUIChange(downloadable, false);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        log("pause: ");


                        onUIChange(downloadable, false);
                    }

                    // warn is handled like a finished download but skips the save step done in
                    // completed.
                    @Override
                    protected void warn(BaseDownloadTask task) {
                        onDownloadComplete(downloadable);
                    }
                });
        // Stores the task id so the pause button can reach this download.
        downloadable.fileId = task.start();
    }
}
