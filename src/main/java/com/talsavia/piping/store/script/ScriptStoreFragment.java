/*
 * Shows a store list of scripts that arrive as a serializable argument, with a button on each row
 * to add the script. When the view is created, each script is checked against the local
 * ScriptEntity table so that stored ones appear as installed. The list then goes to the base class
 * through setItems. Tapping GET posts an OnScriptAddEvent on the default EventBus for a subscriber
 * elsewhere to handle.
 */
package com.talsavia.piping.store.script;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Select;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsavia.piping.store.base.BaseShoppingCardFragment;

import indi.shinado.piping.pipes.impl.manage.OnScriptAddEvent;
import indi.shinado.piping.pipes.impl.manage.ScriptEntity;
import indi.shinado.piping.pipes.utils.WebsiteUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import talsavia.indi.piping.R;

public class ScriptStoreFragment extends BaseShoppingCardFragment {

    /**
     * Row binding takes name, author and description straight from the entity. The button's label
     * and enabled state follow entity.installed, so the button of an installed script cannot be
     * tapped.
     */
    private BaseQuickAdapter<ScriptEntity, BaseViewHolder> adapter = new BaseQuickAdapter<ScriptEntity, BaseViewHolder>(R.layout.item_pipe_new) {
        @Override
        protected void convert(final BaseViewHolder holder, final ScriptEntity entity) {
            holder.setText(R.id.pipe_name, entity.getName());
            holder.setText(R.id.pipe_author, entity.author);
            holder.setText(R.id.pipe_desc, entity.desc);
            if (entity.installed) {
                holder.setEnabled(R.id.btn_get, false);
                holder.setText(R.id.btn_get, "INSTALLED");
            } else {
                holder.setEnabled(R.id.btn_get, true);
                holder.setText(R.id.btn_get, "GET");
            }
            holder.setOnClickListener(R.id.btn_get, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only posts the event and relabels this row's button;
                    // entity.installed itself is not changed here.
                    EventBus.getDefault().post(new OnScriptAddEvent(entity));
                    holder.setEnabled(R.id.btn_get, false);
                    holder.setText(R.id.btn_get, "INSTALLED");
                }
            });

        }
    };

    public static ScriptStoreFragment newInstance(ArrayList<ScriptEntity> scripts){
        ScriptStoreFragment fragment = new ScriptStoreFragment();
        Bundle b = new Bundle();
        // The key "list" must match the one read back in onViewCreated.
        b.putSerializable("list", scripts);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected boolean isCompactLayout() {
        return false;
    }

    @Override
    protected int getTitleRes() {
        return R.string.apis;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_store_frame, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionButton(R.string.be_a_developer, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                WebsiteUtil.open(getContext(), "https://help.docs.example/di-qi-zhang-ff1a-kai-fa-zhe-mo-shi.html");
            }
        });
        // Relies on newInstance having set the arguments; the stored ArrayList is cast back to a
        // List here.
        loadScripts((List<ScriptEntity>) getArguments().getSerializable("list"));
    }

    // Marks scripts that are already stored locally as installed
    private void loadScripts(List<ScriptEntity> scripts) {
        // Runs one database query per script. For example, a stored row with sId 12 matches an
        // incoming script with sId 12 and flips that entity to installed before it is displayed.
        for (ScriptEntity script : scripts) {
            if (new Select().from(ScriptEntity.class).where("sId = ?", script.sId).exists()) {
                script.installed = true;
            }
        }
        // Items are handed over only after every flag is set, so the first bind already shows the
        // right button label.
        setItems(scripts);
    }


}
