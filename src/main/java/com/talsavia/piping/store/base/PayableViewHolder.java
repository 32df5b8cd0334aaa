/*
 * A row holder whose purchases go through the owning adapter; it returns false, so the row shows a
 * failure toast, when that adapter is not a PayableAdapter.
 */
package com.talsavia.piping.store.base;

import android.view.View;

import com.talsavia.piping.store.BaseDownloadableViewHolder;

import indi.shinado.piping.bill.PayableAdapter;

public class PayableViewHolder extends BaseDownloadableViewHolder {
    public PayableViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected boolean purchase(int serverId) {
        return getAdapter() instanceof PayableAdapter && ((PayableAdapter) getAdapter()).purchase(serverId);
    }
}
