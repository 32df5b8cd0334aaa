/*
 * Binds payable items by passing each one to its view holder's convert as a PayableDownloadable,
 * and routes the holder's download-complete event to onItemDownloaded, which does nothing unless a
 * subclass overrides it. A subclass that overrides bindItem without calling super loses both
 * steps.
 */
package com.talsavia.piping.store;

import billing.BillingManager;

import com.chad.library.adapter.base.BaseViewHolder;

import indi.shinado.piping.bill.PayableAdapter;
import indi.shinado.piping.downloadable.Downloadable;
import indi.shinado.piping.downloadable.Payable;
import indi.shinado.piping.downloadable.PayableDownloadable;

public abstract class BaseDownloadableAdapter<T extends Payable, K extends BaseDownloadableViewHolder> extends PayableAdapter<T, K> {

    public BaseDownloadableAdapter(BillingManager billingManager, int itemLayoutId) {
        super(billingManager, itemLayoutId);
    }

    protected void onItemDownloaded(BaseViewHolder viewHolder, Downloadable downloadable){

    }

    @Override
    protected void bindItem(final K viewHolder, T payable) {
        // The cast requires every bound item to be a PayableDownloadable; any other Payable throws
        // ClassCastException here.
        viewHolder.convert((PayableDownloadable) payable);
        viewHolder.setOnDownloadCompleteListener(new BaseDownloadableViewHolder.OnDownloadCompleteListener() {
            @Override
            public void onDownloaded(BaseDownloadableViewHolder holder, Downloadable downloadable) {
                onItemDownloaded(viewHolder, downloadable);
            }
        });
    }
}
