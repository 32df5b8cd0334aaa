/*
 * Binds downloadable pipes and scripts in the store list and announces each finished download over
 * EventBus so other parts of the app can add it. A pipe entity goes out as OnPipeAddEvent. A
 * script is first flagged searchable and then sent as OnScriptAddEvent. A download of any other
 * type posts nothing.
 */
package com.talsavia.piping.store.pipes;

import billing.BillingManager;

import com.chad.library.adapter.base.BaseViewHolder;
import com.talsavia.piping.store.BaseDownloadableAdapter;
import com.talsavia.piping.store.BaseDownloadableViewHolder;
import com.talsavia.piping.store.base.PayableViewHolder;

import indi.shinado.piping.downloadable.Downloadable;
import indi.shinado.piping.downloadable.Payable;
import indi.shinado.piping.downloadable.PayableDownloadable;
import indi.shinado.piping.pipes.entity.PipeEntity;
import indi.shinado.piping.pipes.events.OnPipeAddEvent;
import indi.shinado.piping.pipes.impl.manage.OnScriptAddEvent;
import indi.shinado.piping.pipes.impl.manage.ScriptEntity;

import org.greenrobot.eventbus.EventBus;

import talsavia.indi.piping.R;

class PipeStoreAdapter extends BaseDownloadableAdapter<PayableDownloadable, PayableViewHolder> {
    PipeStoreAdapter(BillingManager billingManager, int layoutId) {
        super(billingManager, layoutId);
    }

    @Override
    protected void onItemDownloaded(BaseViewHolder viewHolder, Downloadable item) {
        if (item instanceof PipeEntity) {
            EventBus.getDefault().post(new OnPipeAddEvent((PipeEntity) item));
        } else if (item instanceof ScriptEntity) {
            ScriptEntity script = (ScriptEntity) item;
            // Set before posting, so receivers of the event already see the script as searchable.
            script.isSearchable = true;
            EventBus.getDefault().post(new OnScriptAddEvent(script));
        }
    }

    @Override
    protected void bindItem(PayableViewHolder holder, PayableDownloadable item) {
        if (item != null) {
            super.bindItem(holder, item);

            holder.setText(R.id.pipe_name, item.name);
            // Concatenating with an empty string hands setText a String, whatever the field's
            // type.
            holder.setText(R.id.pipe_version, item.versionName + "");
            holder.setText(R.id.pipe_author, "by " + item.author);
            holder.setText(R.id.pipe_desc, item.introduction);
        }
    }
}
