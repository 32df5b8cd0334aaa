/*
 * Lets the user pick and order the entries offered for instant run, using a draggable selected
 * list that is stored and an unselected list built from pipes passed in the arguments plus
 * built-in search sites. On view creation it loads the stored InstantEntity rows and drops those
 * that isAcceptable rejects, except type 4. It then matches the rest against the candidates, so a
 * candidate that is already stored lands in the selected list, and sorts that list by stored
 * index. Moving an item between the lists saves or deletes its row at once. When the view is
 * destroyed, each selected row gets its list position as index, is updated, and an
 * InstantRunChangeEvent is posted.
 */
package com.talsavia.piping.instantrun;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.talsavia.piping.config.EditableDialogHelper;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.util.IntentUtil;
import com.ss.aris.open.util.VersionUtils;
import com.ss.common.base.BaseFragment;

import indi.shinado.piping.pipes.impl.action.text.InstantEntity;
import indi.shinado.piping.pipes.impl.manage.ScriptConvertor;
import indi.shinado.piping.pipes.impl.manage.ScriptExecutor;
import indi.shinado.piping.utils.WebsiteUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import talsavia.indi.piping.R;

public class ConfigFragment extends BaseFragment{
    /**
     * Its order becomes each entity's stored index in onDestroyView. It is created in
     * setupSelectedList, which runs after setupUnselectedList, so the unselected click handler
     * uses it only at click time.
     */
    private BaseItemDraggableAdapter<InstantEntity, BaseViewHolder> selectedAdapter;
    /**
     * Holds the candidates with no stored row; its last item is the ADD row of type 5.
     */
    private BaseQuickAdapter<InstantEntity, BaseViewHolder> unselectedAdapter;


    /**
     * Builds the built-in website candidates: four when VersionUtils.isChina() is true, otherwise
     * three. Each is type 3, with a script from ScriptConvertor.toScript(3, prefix). If toScript
     * throws, the exception leaves the method and the caller gets no defaults at all.
     */
    private List<InstantEntity> defaultEntities() throws UnsupportedEncodingException {
        List<InstantEntity> entities = new ArrayList<>();
        if (VersionUtils.isChina()) {
            InstantEntity entity = new InstantEntity(ScriptConvertor.toScript(3, "http://www.baidu.com/s?wd="),
                    "百度", 3);
            if (!entities.contains(entity)) {
                entities.add(entity);
            }
            entity = new InstantEntity(ScriptConvertor.toScript(3, "http://www.coolapk.com/search?q="),
                    "酷安", 3);
            if (!entities.contains(entity)) {
                entities.add(entity);
            }
            entity = new InstantEntity(ScriptConvertor.toScript(3, "http://search.jd.com/Search?keyword="),
                    "京东", 3);
            if (!entities.contains(entity)) {
                entities.add(entity);
            }
            entity = new InstantEntity(ScriptConvertor.toScript(3, "http://s.taobao.com/search?q="),
                    "淘宝", 3);
            if (!entities.contains(entity)) {
                entities.add(entity);
            }
        } else {
            InstantEntity entity = new InstantEntity(ScriptConvertor.toScript(3, "http://www.google.com/search?q="),
                    "Google", 3);
            if (!entities.contains(entity)) {
                entities.add(entity);
            }
            entity = new InstantEntity(ScriptConvertor.toScript(3, "https://play.google.com/store/search?c=apps&q="),
                    "Play", 3);
            if (!entities.contains(entity)) {
                entities.add(entity);
            }
            entity = new InstantEntity(ScriptConvertor.toScript(3,
                    "https://www.amazon.com/s/field-keywords="), "Amazon", 3);
            if (!entities.contains(entity)) {
                entities.add(entity);
            }
        }
        return entities;
    }

    /**
     * Tapping an item's root view, which UnselectedItemAdapter.convert registers as a child click,
     * either opens the add dialog for the ADD row or moves the item. The item is read before
     * remove(position) so that the position still points at it, and it is saved before it joins
     * the selected list.
     */
    private void setupUnselectedList(View root, List<InstantEntity> entities) {
        RecyclerView rv = root.findViewById(R.id.unselected);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        unselectedAdapter = new UnselectedItemAdapter(entities);
        unselectedAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                InstantEntity item = unselectedAdapter.getItem(position);
                if (item != null) {
                    if (item.type == 5) {
                        showAddDialog();
                    } else {
                        item.save();
                        selectedAdapter.addData(item);
                        unselectedAdapter.remove(position);
                    }
                }
            }
        });
        rv.setAdapter(unselectedAdapter);
    }

    /**
     * Scripts whose type is not 1 pass, and so do type 1 scripts that PRI.parse cannot read. PRI
     * ids 1, 23 and 3 pass, and other ids are rejected except id 2. Id 2 passes only if its
     * executable holds a comma-separated pair and an ACTION_SEND text/plain intent for that
     * component resolves on the device. For example, data "p,c" targets ComponentName(p, c).
     */
    private boolean isAcceptable(String executable) {
        if (ScriptExecutor.getScriptType(executable) == 1) {
            PRI pri = PRI.parse(executable);
            if (pri != null) {
                switch (pri.getId()) {
                    case 1:
                    case 23:
                    case 3:
                        return true;
                    case 2:
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        String data = pri.getExecutable();
                        if (data.contains(",")) {
                            String[] split = data.split(",");
                            intent.setComponent(new ComponentName(split[0], split[1]));
                            intent.setType("text/plain");
                            if (IntentUtil.isIntentAvailable(getContext(), intent)) {
                                return true;
                            }
                        }
                        return false;
                    default:
                        return false;
                }
            }
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_config_instant_run, container, false);
    }

    /**
     * Writes positions 0..n-1 into index so that the sort in onViewCreated restores this order
     * next time. The event lets other listeners reload the entries.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        List<InstantEntity> list = selectedAdapter.getData();
        for (int i = 0; i < list.size(); i++) {
            InstantEntity instantEntity = list.get(i);
            instantEntity.index = i;
            instantEntity.update();
        }
        EventBus.getDefault().post(new InstantRunChangeEvent());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<InstantEntity> inList = new ArrayList<>();
        // Loads every stored entity; items are removed from this list below, while the stored rows
        // stay.
        List<InstantEntity> savedList = new Select().from(InstantEntity.class).execute();

        //remove disabled
        for (int i = 0; i < savedList.size(); ) {
            InstantEntity entity = savedList.get(i);
            if (entity.type == 4) {
                inList.add(entity);
            } else if (!isAcceptable(entity.executable)) {
                savedList.remove(i);
                continue;
            }

            i++;
        }

        // Pipes passed by the caller under "acceptable"; a null list adds no pipe candidates.
        ArrayList<Pipe> acceptable = getArguments().getParcelableArrayList("acceptable");
        List<InstantEntity> entities = new ArrayList<>();

        //acceptable pipes
        if (acceptable != null) {
            for (Pipe pipe : acceptable) {
                try {
                    String executable = ScriptConvertor.pipeToScript(pipe);
                    if (isAcceptable(executable)) {
                        // Pipe id 18 gets type 2, shown as a script; every other pipe gets type 0,
                        // shown as a pipe.
                        InstantEntity e = new InstantEntity(executable, pipe.getDisplayName(),
                                pipe.getId() == 18 ? 2 : 0);
                        // indexOf matches by equals. A stored match is used in place of the new
                        // object so that its stored index is kept for sorting.
                        int index = savedList.indexOf(e);
                        if (index < 0) {
                            entities.add(e);
                        } else {
                            inList.add(savedList.get(index));
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            //default urls
            for (InstantEntity e : defaultEntities()) {
                //do not load again
                int index = savedList.indexOf(e);
                if (index < 0) {
                    entities.add(e);
                } else {
                    inList.add(savedList.get(index));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Stored entries that no pipe or default matched (websites from the add dialog) are
        // selected as well.
        for (InstantEntity e : savedList) {
            if (!inList.contains(e)) {
                inList.add(e);
            }
        }

        // Sorts ascending by stored index. Collections.sort is stable, so entries with equal
        // indices keep the order in which they were added.
        Collections.sort(inList, new Comparator<InstantEntity>() {
            @Override
            public int compare(InstantEntity first, InstantEntity second) {
                return first.index - second.index;
            }
        });

        // The ADD row has an empty executable and type 5, which UnselectedItemAdapter maps to its
        // own layout.
        entities.add(new InstantEntity("", "ADD", 5));
        setupUnselectedList(view, entities);
        setupSelectedList(view, inList);
    }

    /**
     * Prefills a search prefix. A valid URL becomes a type 3 entity named by
     * WebsiteUtil.getSiteName; it is saved at once and appended straight to the selected list. An
     * invalid URL only shows a toast.
     */
    private void showAddDialog() {
        String defaultText = VersionUtils.isChina() ? "http://www.baidu.com/s?wd=" :
                "http://www.google.com/search?q=";

        EditableDialogHelper.showEditDialog(getContext(), R.string.add_instant_run, defaultText,
                "", new EditableDialogHelper.OnEditListener() {
            @Override
            public void onEdit(String inputUrl) {
                if (WebsiteUtil.isValidUrl(inputUrl)) {
                    try {
                        String title = WebsiteUtil.getSiteName(inputUrl);
                        InstantEntity instantEntity = new InstantEntity(ScriptConvertor.toScript(3, inputUrl), title, 3);
                        instantEntity.save();
                        selectedAdapter.addData(instantEntity);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), "URL invalid", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Type 4 rows get no delete button, so they can't leave this list. Delete removes the row from
     * storage and from this list, then puts the same object at the top of the unselected list; it
     * is saved again if re-added.
     */
    private void setupSelectedList(View root, List<InstantEntity> list) {
        RecyclerView rv = root.findViewById(R.id.selected);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        selectedAdapter = new BaseItemDraggableAdapter<InstantEntity, BaseViewHolder>(R.layout.item_config_instant_run, list) {
            @Override
            protected void convert(BaseViewHolder helper, final InstantEntity item) {
                helper.setText(com.ss.common.R.id.title, item.name);
                switch (item.type) {
                    case 2:
                        helper.setText(R.id.type, R.string.script);
                        break;
                    case 3:
                        helper.setText(R.id.type, R.string.website);
                        break;
                    case 4:
                        helper.setText(R.id.type, R.string.text);
                        break;
                    case 0:
                        helper.setText(R.id.type, R.string.pipe);
                        break;
                }
                if (item.type == 4) {
                    helper.setVisible(R.id.btn_delete, false);
                } else {
                    helper.setVisible(R.id.btn_delete, true);
                    helper.setOnClickListener(R.id.btn_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.delete();
                            remove(item);
                            unselectedAdapter.addData(0, item);
                        }
                    });
                }
            }
        };

        // Hooks the adapter's drag callback into an ItemTouchHelper. Dragging starts from the
        // R.id.btn_drag handle, and the adapter reorders its data, which onDestroyView later
        // persists.
        ItemDragAndSwipeCallback swipeCallback = new ItemDragAndSwipeCallback(selectedAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(swipeCallback);
        touchHelper.attachToRecyclerView(rv);

        selectedAdapter.enableDragItem(touchHelper, R.id.btn_drag, false);
        selectedAdapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {

            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
                // Only logs the names at both positions while an item moves; the reordering itself
                // is done by the adapter.
                log("from: " + selectedAdapter.getItem(from).name + " to " + selectedAdapter.getItem(to).name);
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {

            }
        });

        rv.setAdapter(selectedAdapter);
    }

    /**
     * Registers a layout for types 0, 2 and 3 and for the ADD type 5. Type 4 rows have no delete
     * button in the selected list, so they are never moved here.
     */
    private class UnselectedItemAdapter extends BaseMultiItemQuickAdapter<InstantEntity, BaseViewHolder> {
        private UnselectedItemAdapter(List<InstantEntity> list) {
            super(list);
            addItemType(0, R.layout.item_config_instant_run);
            addItemType(2, R.layout.item_config_instant_run);
            addItemType(3, R.layout.item_config_instant_run);
            addItemType(5, R.layout.item_config_instant_run_add);
        }

        @Override
        protected void convert(BaseViewHolder helper, InstantEntity item) {
            // Drag and delete are hidden here. The root is registered as a child click so that
            // onItemChildClick in setupUnselectedList fires.
            helper.setVisible(R.id.btn_drag, false);
            helper.setVisible(R.id.btn_delete, false);
            helper.setText(com.ss.common.R.id.title, item.name);
            helper.addOnClickListener(R.id.root);
            switch (item.type) {
                case 2:
                    helper.setText(R.id.type, R.string.script);
                    break;
                case 3:
                    helper.setText(R.id.type, R.string.website);
                    break;
                case 0:
                    helper.setText(R.id.type, R.string.pipe);
                    break;
            }
        }
    }
}
