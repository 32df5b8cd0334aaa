/*
 * Builds a screen where the user picks and orders the entries used for instant run, using a
 * draggable list of selected entries and a list of unselected candidates. On view creation it
 * merges stored InstantEntity rows, the pipes passed in the "acceptable" argument and a
 * region-dependent set of default web searches, then fills both lists. Moving an entry between the
 * lists saves or deletes it in the database right away. When the view is destroyed, every selected
 * entry gets its list position written as its index, and an InstantRunChangeEvent is posted. The
 * two adapter fields are shared by both lists' click handlers, and both are assigned before
 * onViewCreated returns.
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

public class InstantRunConfigFragment extends BaseFragment {
  /**
   * Its data order is the order the user sees, and onDestroyView persists that order as each
   * entry's index.
   */
  private BaseItemDraggableAdapter<InstantEntity, BaseViewHolder> selectedAdapter;
  private BaseQuickAdapter<InstantEntity, BaseViewHolder> unselectedAdapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.frag_instant_config, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // This depends on onViewCreated having assigned selectedAdapter. Each entry's index is its
    // current position, so dragging the third row to the top gives it index 0 and shifts the
    // former first two rows to 1 and 2.
    List<InstantEntity> entities = selectedAdapter.getData();
    for (int i = 0; i < entities.size(); i++) {
      InstantEntity entity = entities.get(i);
      entity.index = i;
      entity.update();
    }

    // The event is posted only after every update has run, so listeners read the new order.
    EventBus.getDefault().post(new InstantRunChangeEvent());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // init existed entity
    List<InstantEntity> selected = new ArrayList<>();
    List<InstantEntity> allExisted = new Select().from(InstantEntity.class).execute();
    int i = 0;
    // The index is advanced by hand because remove(i) shifts later elements down, so i moves on
    // only when an element stays. For example, [A type 4, B unacceptable, C] leaves selected = [A]
    // and allExisted = [C]. Type 4 entries go to selected without any acceptability check.
    while (i < allExisted.size()) {
      InstantEntity existed = allExisted.get(i);
      if (existed.type == 4) {
        selected.add(existed);
        allExisted.remove(i);
        continue;
      }

      if (!isAcceptable(existed.executable)) {
        allExisted.remove(i);
        continue;
      }

      i ++;
    }

    // unselected
    ArrayList<Pipe> acceptable = getArguments()
      .getParcelableArrayList("acceptable");
    // Pipe id 18 becomes type 2, shown as share, and every other pipe becomes type 0, shown as
    // app.
    List<InstantEntity> unselected = new ArrayList<>();
    if (acceptable != null) {
      for (Pipe p : acceptable) {
        try {
          String script = ScriptConvertor.pipeToScript(p);
          if (isAcceptable(script)) {
            InstantEntity entity = new InstantEntity(script, p.getDisplayName(),
              p.getId() == 18 ? 2 : 0);
            // indexOf uses InstantEntity's equality. A stored row that matches a pipe moves to
            // selected as the stored object, keeping its saved index, while unmatched pipes become
            // unsaved candidates.
            int prev = allExisted.indexOf(entity);
            if (prev >= 0) {
              selected.add(allExisted.get(prev));
              allExisted.remove(prev);
            } else {
              unselected.add(entity);
            }
          }
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      }
    }

    // Stored rows that no pipe matched, such as web entries, stay selected.
    selected.addAll(allExisted);

    //add default
    try {
      // If building the defaults throws, all defaults are skipped, but the lists are still set up.
      // Defaults equal to a selected entry are removed so they are not offered twice.
      List<InstantEntity> defaults = createDefaultEntries();
      // remove selected from defaults
      defaults.removeAll(selected);
      unselected.addAll(defaults);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    // sort selected list
    Collections.sort(selected, new Comparator<InstantEntity>() {
      @Override
      public int compare(InstantEntity first, InstantEntity second) {
        // Sorting is ascending by stored index, and Collections.sort is stable, so entries with
        // equal indexes keep their insertion order.
        return first.index - second.index;
      }
    });

    // A sentinel of type 5 is always placed last, drawn with the add layout, and opens the URL
    // dialog instead of moving between lists.
    unselected.add(new InstantEntity("", "ADD", 5));

    setupUnselectedList(view, unselected);
    setupSelectedList(view, selected);
  }

  /**
   * The region check picks the search set, and each entry is a type 3 web script built from a
   * query prefix. The contains checks compare against entries created earlier in this same call.
   */
  private List<InstantEntity> createDefaultEntries() throws UnsupportedEncodingException {
    List<InstantEntity> list = new ArrayList<>();
    if (VersionUtils.isChina()) {
      InstantEntity baidu = new InstantEntity(ScriptConvertor.toScript(3, "http://www.baidu.com/s?wd="),
        "百度", 3);
      if (!list.contains(baidu)) {
        list.add(baidu);
      }

      InstantEntity coolapk = new InstantEntity(ScriptConvertor.toScript(3, "http://www.coolapk.com/search?q="),
        "酷安", 3);
      if (!list.contains(coolapk)) {
        list.add(coolapk);
      }

      InstantEntity jd = new InstantEntity(ScriptConvertor.toScript(3, "http://search.jd.com/Search?keyword="),
        "京东", 3);
      if (!list.contains(jd)) {
        list.add(jd);
      }

      InstantEntity taobao = new InstantEntity(ScriptConvertor.toScript(3, "http://s.taobao.com/search?q="),
        "淘宝", 3);
      if (!list.contains(taobao)) {
        list.add(taobao);
      }

    } else {
      InstantEntity google = new InstantEntity(ScriptConvertor.toScript(3, "http://www.google.com/search?q="),
        "Google", 3);
      if (!list.contains(google)) {
        list.add(google);
      }

      InstantEntity play = new InstantEntity(ScriptConvertor.toScript(3, "https://play.google.com/store/search?c=apps&q="),
        "Play", 3);
      if (!list.contains(play)) {
        list.add(play);
      }

      InstantEntity amazon = new InstantEntity(ScriptConvertor.toScript(3, "https://www.amazon.com/s/field-keywords="),
        "Amazon", 3);
      if (!list.contains(amazon)) {
        list.add(amazon);
      }
    }
    return list;
  }

  private void setupUnselectedList(View container, List<InstantEntity> list) {
    RecyclerView recyclerView = container.findViewById(R.id.unselected);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
      LinearLayoutManager.VERTICAL, false));
    unselectedAdapter = new UnselectedItemAdapter(list);
    unselectedAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
      @Override
      public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Any other type is saved and appended to the end of the selected list. It receives its
        // real index only when onDestroyView renumbers the list.
        InstantEntity entity = unselectedAdapter.getItem(position);
        if (entity != null) {
          if (entity.type == 5) {
            showAddUrlDialog();
          } else {
            // =====add to instant run=====
            entity.save();
            selectedAdapter.addData(entity);
            unselectedAdapter.remove(position);
          }
        }
      }
    });
    recyclerView.setAdapter(unselectedAdapter);
  }

  private void showAddUrlDialog() {
    // The prefill differs by region, matching the search engine used in the defaults.
    String prefix = "http://www.google.com/search?q=";
    if (VersionUtils.isChina()) {
      prefix = "http://www.baidu.com/s?wd=";
    }
    EditableDialogHelper.showEditDialog(getContext(), R.string.instant_add_url_title,
      prefix, "", new EditableDialogHelper.OnEditListener() {
        @Override
        public void onEdit(String inputUrl) {
          // An invalid URL only shows a toast. A valid one is named from its site, saved, and
          // appended straight to the selected list without passing through the unselected list.
          if (WebsiteUtil.isValidUrl(inputUrl)) {
            try {
              String name = WebsiteUtil.getSiteName(inputUrl);
              InstantEntity entity = new InstantEntity(
                ScriptConvertor.toScript(3, inputUrl), name,
                3);
              entity.save();
              selectedAdapter.addData(entity);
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
   * Each view type maps to a layout. Type 4 is not registered because type 4 entries only ever
   * enter the selected list, and their delete button is hidden, so they never come back here.
   */
  private class UnselectedItemAdapter extends BaseMultiItemQuickAdapter<InstantEntity, BaseViewHolder> {

    private UnselectedItemAdapter(List<InstantEntity> data) {
      super(data);
      addItemType(0, R.layout.item_instant_run);
      addItemType(2, R.layout.item_instant_run);
      addItemType(3, R.layout.item_instant_run);
      // layout of the "ADD" entry
      addItemType(5, R.layout.item_instant_run_add);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, InstantEntity entity) {
      // Drag and delete controls are hidden in this list, and the whole row is the click target
      // passed to the item-child click listener.
      baseViewHolder.setVisible(R.id.btn_drag, false);
      baseViewHolder.setVisible(R.id.btn_delete, false);
      baseViewHolder.setText(com.ss.common.R.id.title, entity.name);
      baseViewHolder.addOnClickListener(R.id.root);

      // Types with no case here, such as the type 5 sentinel, leave the type label unset.
      switch (entity.type) {
        case 0:
          baseViewHolder.setText(R.id.type, R.string.instant_app);
          break;
        case 2:
          baseViewHolder.setText(R.id.type, R.string.instant_share);
          break;
        case 3:
          baseViewHolder.setText(R.id.type, R.string.instant_web);
          break;
      }
    }
  }

  private void setupSelectedList(View container, List<InstantEntity> list) {
    RecyclerView recyclerView = container.findViewById(R.id.selected);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
      LinearLayoutManager.VERTICAL, false));
    selectedAdapter = new BaseItemDraggableAdapter<InstantEntity, BaseViewHolder>
      (R.layout.item_instant_run, list) {
      @Override
      protected void convert(BaseViewHolder baseViewHolder, InstantEntity entity) {
        baseViewHolder.setText(com.ss.common.R.id.title, entity.name);
        switch (entity.type) {
          case 0:
            baseViewHolder.setText(R.id.type, R.string.instant_app);
            break;
          case 2:
            baseViewHolder.setText(R.id.type, R.string.instant_share);
            break;
          case 3:
            baseViewHolder.setText(R.id.type, R.string.instant_web);
            break;
          case 4:
            baseViewHolder.setText(R.id.type, R.string.instant_text);
            break;
        }
        // Type 4 entries cannot be removed. Any other entry is deleted from the database, taken
        // out of this list and inserted at the top of the unselected list, where it can be saved
        // again later.
        if (entity.type == 4) {
          baseViewHolder.setVisible(R.id.btn_delete, false);
        } else {
          baseViewHolder.setVisible(R.id.btn_delete, true);
          baseViewHolder.setOnClickListener(R.id.btn_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              entity.delete();
              remove(entity);
              unselectedAdapter.addData(0, entity);
            }
          });
        }
      }
    };

    // Drag support needs both the touch helper attached to the RecyclerView and the adapter's drag
    // mode. Dragging starts from the btn_drag handle, and the false argument turns off the
    // library's long-press drag option.
    ItemDragAndSwipeCallback callback = new ItemDragAndSwipeCallback(selectedAdapter);
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
    itemTouchHelper.attachToRecyclerView(recyclerView);
    selectedAdapter.enableDragItem(itemTouchHelper, R.id.btn_drag, false);
    selectedAdapter.setOnItemDragListener(new OnItemDragListener() {
      @Override
      public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {

      }

      @Override
      public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target,
                    int to) {
        // This only logs the move. The reordering itself is done on the adapter data by the
        // library callback and persisted in onDestroyView.
        log("from: " + selectedAdapter.getItem(from).name + " to " +
          selectedAdapter.getItem(to).name);
      }

      @Override
      public void onItemDragging(RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {

      }

      @Override
      public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {

      }
    });
    recyclerView.setAdapter(selectedAdapter);
  }

  /**
   * Only type 1 scripts that parse to a PRI are filtered, and every other script, including one
   * that fails to parse, is accepted. Id 2 needs an executable of the form "package,class" whose
   * ACTION_SEND text/plain intent resolves on the device, so an executable without a comma is
   * rejected. Ids 1, 3 and 23 are accepted, and any other id is rejected.
   */
  private boolean isAcceptable(String script) {
    if (ScriptExecutor.getScriptType(script)
      == 1) {
      PRI pri = PRI.parse(script);
      if (pri != null) {
        int id = pri.getId();
        if (id == 2) {
          Intent send = new Intent(Intent.ACTION_SEND);
          String executable = pri.getExecutable();
          if (executable.contains(",")) {
            String[] components = executable.split(",");
            send.setComponent(new ComponentName(components[0], components[1]));
            send.setType("text/plain");
            if (IntentUtil.isIntentAvailable(getContext(), send)) {
              return true;
            }
          }
          return false;
        } else if (id != 3 && id != 23 && id != 1) {
          return false;
        }
      }
    }
    return true;
  }
}
