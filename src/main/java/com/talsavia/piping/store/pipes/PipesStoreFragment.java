/*
 * Lists store pipes and scripts in a fragment. newInstance packs the item list into the arguments
 * under "list", and onViewCreated reads it back from that key and passes it to setItems. The
 * fragment therefore needs to be created through newInstance or given an equivalent bundle. Each
 * incoming item is checked against the local PipeEntity or ScriptEntity table to mark it as
 * downloaded, and compared with its previous copy to flag an update.
 */
package com.talsavia.piping.store.pipes;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsavia.piping.store.base.BaseDownloadableShoppingCardFragment;

import indi.shinado.piping.downloadable.Downloadable;
import indi.shinado.piping.downloadable.PayableDownloadable;
import indi.shinado.piping.pipes.entity.PipeEntity;
import indi.shinado.piping.pipes.impl.manage.ScriptEntity;

import java.util.ArrayList;
import java.util.List;

import talsavia.indi.piping.R;

public class PipesStoreFragment extends BaseDownloadableShoppingCardFragment {

    public static PipesStoreFragment newInstance(ArrayList<PayableDownloadable> items) {
        PipesStoreFragment fragment = new PipesStoreFragment();
        Bundle args = new Bundle();
        args.putSerializable("list", items);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemUpdate(Downloadable oldItem, Downloadable newItem) {
        if (newItem instanceof PayableDownloadable) {
            int sid = newItem.getServerId();
            // The instanceof tests choose which local table to query by server id; an item that is
            // neither a pipe nor a script counts as not downloaded.
            boolean isDownloaded = newItem instanceof PipeEntity && new PipeEntity().getById(sid) != null
                    || newItem instanceof ScriptEntity && new ScriptEntity().getById(sid) != null;

            newItem.isDownloaded = isDownloaded;
            if (oldItem != null && oldItem instanceof PayableDownloadable) {
                // A higher versionCode than the old copy, such as 2 after 1, sets needUpdate;
                // nothing here clears the flag.
                if (((PayableDownloadable) newItem).versionCode > ((PayableDownloadable) oldItem).versionCode) {
                    newItem.needUpdate = true;
                }
            }
        }
    }

    @Override
    protected boolean isCompactLayout() {
        return false;
    }

    @Override
    protected int getTitleRes() {
        return R.string.pipes;
    }

    @Override
    protected BaseQuickAdapter<? extends Downloadable, ? extends BaseViewHolder> createAdapter() {
        return new PipeStoreAdapter(getBillManager(), R.layout.item_pipes_store);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<PayableDownloadable> result = (List) getArguments().getSerializable("list");
        setItems(result);
    }

}
