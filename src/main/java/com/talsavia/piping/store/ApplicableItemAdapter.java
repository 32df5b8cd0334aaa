/*
 * Binds store items that can be downloaded, bought and then applied. For each row it sets the
 * title, and it sets the get button's label and enabled state from the item's download, update,
 * applied and price state. A click downloads a free item that is missing or outdated, applies a
 * free item that is already downloaded, or starts a purchase for a paid one. A finished download
 * calls onApplyRequested and then markApplied. Subclasses supply the currently applied name and
 * what applying and being applied do.
 */
package com.talsavia.piping.store;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import billing.BillingManager;

import com.chad.library.adapter.base.BaseViewHolder;
import com.liulishuo.filedownloader.FileDownloader;
import com.talsavia.piping.store.base.PayableViewHolder;
import com.ss.common.util.CommonUtil;

import indi.shinado.piping.downloadable.Downloadable;
import indi.shinado.piping.downloadable.PayableDownloadable;

import talsavia.indi.piping.R;

public abstract class ApplicableItemAdapter<T extends PayableDownloadable> extends BaseDownloadableAdapter<T,
        PayableViewHolder> {

    protected Context context;

    public ApplicableItemAdapter(Context context, BillingManager billingManager, int itemLayoutId) {
        super(billingManager, itemLayoutId);
        this.context = context;
    }

    /**
     * Shows the button as a disabled APPLIED and then calls onApplied. It does not call
     * onApplyRequested, so a click on an already-downloaded free item reaches only onApplied.
     */
    protected void markApplied(BaseViewHolder viewHolder, T item) {
        viewHolder.setText(R.id.btn_get, "APPLIED");
        viewHolder.setEnabled(R.id.btn_get, false);
        onApplied(item);
    }

    @Override
    protected void bindItem(final PayableViewHolder viewHolder, final T pipeEntity) {
        // This override does not call the parent's bindItem, so the parent's convert call and its
        // onItemDownloaded hook are not used for these rows; this listener handles download
        // completion instead.
        viewHolder.setOnDownloadCompleteListener(new BaseDownloadableViewHolder.OnDownloadCompleteListener() {
            @Override
            public void onDownloaded(
                    BaseDownloadableViewHolder holder,
                    Downloadable downloadable) {
                onApplyRequested((T) downloadable);
                markApplied(viewHolder, (T) downloadable);
            }
        });
        String author = pipeEntity.getAuthor();
        // Example: name "Neon" with a non-empty author A shows "Neon by A", and an empty author
        // leaves just "Neon".
        viewHolder.setText(R.id.item_name, pipeEntity.getName() + (CommonUtil.isEmpty(author)
                ? "" : ((" by " + author))));

        // The button is re-enabled on every bind because rows are recycled, and an earlier row may
        // have left it disabled.
        viewHolder.setEnabled(R.id.btn_get, true);
        // A downloaded item shows UPDATE when outdated. Otherwise it shows a disabled APPLIED if
        // its name matches getAppliedName, else APPLY. An item not yet downloaded shows GET when
        // free, or its price string.
        if(pipeEntity.isDownloaded){
            if(pipeEntity.needUpdate){
                viewHolder.setText(R.id.btn_get, "UPDATE");
            }else{
                if(CommonUtil.isEqual(getAppliedName(), pipeEntity.getName())) {
                    viewHolder.setText(R.id.btn_get, "APPLIED");
                    viewHolder.setEnabled(R.id.btn_get, false);
                }else{
                    viewHolder.setText(R.id.btn_get, "APPLY");
                }
            }
        }else{
            if(pipeEntity.isFree()){
                viewHolder.setText(R.id.btn_get, "GET");
            }else{
                viewHolder.setText(R.id.btn_get, pipeEntity.pricing());
            }
        }

        viewHolder.setOnClickListener(R.id.btn_pause, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileDownloader.getImpl().pause(pipeEntity.fileId);
            }
        });

        viewHolder.setOnClickListener(R.id.btn_get, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A paid item always goes to purchase, even when it is already downloaded, and a
                // false return shows the failure toast.
                if(pipeEntity.isFree()){
                    if(!pipeEntity.isDownloaded || pipeEntity.needUpdate){
                        viewHolder.download(mContext, pipeEntity);
                    }else{
                        markApplied(viewHolder, pipeEntity);
                        // Rebinds every row so that each button label is recomputed against
                        // getAppliedName.
                        notifyDataSetChanged();
                    }
                }else{
                    if(!purchase(pipeEntity.getServerId())){
                        Toast.makeText(mContext, R.string.purchase_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        viewHolder.displayImage(com.talsavia.core.R.id.image_preview, pipeEntity.getPreview(),
                com.talsavia.core.R.drawable.placeholder_console);
    }

    protected abstract void onApplyRequested(T item);

    protected abstract String getAppliedName();

    protected abstract void onApplied(T item);

}
