/*
 * Store page that lists the pipes handed in as a serialized argument, shown by NewPipesAdapter in
 * a linear list. Before the items are shown, each pipe is matched by server id against the locally
 * stored pipes. A match is marked downloaded, and also due for update when the store copy is
 * newer.
 */
package com.talsavia.piping.store.pipes;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsavia.piping.store.base.BaseShoppingCardFragment;

import indi.shinado.piping.downloadable.Downloadable;
import indi.shinado.piping.pipes.entity.PipeEntity;
import indi.shinado.piping.pipes.entity.PipesDAO;

import java.util.ArrayList;
import java.util.List;

import talsavia.indi.piping.R;

public class NewPipesStoreFragment extends BaseShoppingCardFragment{

    public static NewPipesStoreFragment newInstance(ArrayList<PipeEntity> list){
        NewPipesStoreFragment fragment = new NewPipesStoreFragment();
        Bundle bundle = new Bundle();
        // The list must be serializable to travel in the arguments Bundle; onViewCreated reads it
        // back under the same key.
        bundle.putSerializable("list", list);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected BaseQuickAdapter<? extends Downloadable, BaseViewHolder> createAdapter() {
        return new NewPipesAdapter(getBillManager(), R.layout.item_pipe_new);
    }

    @Override
    protected int getTitleRes() {
        return R.string.pipes;
    }

    @Override
    protected boolean useGridLayout() {
        return false;
    }

    protected void checkInstalledPipes(List<PipeEntity> pipes){
        if (pipes!=null && !pipes.isEmpty()){
            for (PipeEntity pipe:pipes){
                PipeEntity old = PipesDAO.getPipe(pipe.sid);
                if (old!=null){
                    pipe.isDownloaded = true;

                    // Only a strictly higher store versionCode flags an update: store 5 against
                    // local 3 sets needUpdate, while equal versions leave it false.
                    if (pipe.versionCode>old.versionCode){
                        pipe.needUpdate = true;
                    }
                }
            }

            setItems(pipes);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<PipeEntity> pipes = (List<PipeEntity>) getArguments().getSerializable("list");
        checkInstalledPipes(pipes);
    }
}
