/*
 * A folder menu that lists pipes in a RecyclerView through ApplicationBaseAdapter and passes text,
 * icon and label settings on to that adapter. setupDragAndSwipe makes items draggable. When a drag
 * ends, the current position of each pipe is saved and the remove buttons appear. Clicking an
 * item's child view then removes that pipe through the pipe manager. Subclasses decide where the
 * menu lives and which widget holder ids and content colour it uses.
 */
package com.talsavia.piping.home.z;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.talsavia.piping.application.ApplicationBaseAdapter;
import com.talsavia.piping.dialog.DialogAris;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.addons.folder.AbsDeskMenu;
import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.core.AbsPipeManager;
import indi.shinado.piping.core.PipeManager;
import indi.shinado.piping.pipes.impl.manage.ScriptEntity;

import talsavia.indi.piping.R;

public abstract class BaseFolderMenu extends AbsDeskMenu {

    BaseFolderMenu(Context context, RecyclerView view, AbsPipeManager absPipeManager) {
        super(context, view, absPipeManager);
    }

    @Override
    protected BaseQuickAdapter<Pipe, BaseViewHolder> createAdapter() {
        // The other methods cast adapter to ApplicationBaseAdapter, and setupDragAndSwipe casts it
        // to BaseItemDraggableAdapter, so this returned type has to satisfy both casts.
        return new ApplicationBaseAdapter(context);
    }

    @Override
    public void setTextSize(float size) {
        ((ApplicationBaseAdapter) adapter).setTextSize(size);
    }

    public abstract void setContentColor(int color);

    @Override
    public void setEditable(boolean editable){
        // Only records the flag here. Subclasses may also lock their own views.
        this.editable = editable;
    }

    public abstract int getWidgetHolderId();

    public abstract int getEditableId();

    @Override
    public void setIconSize(float size){
        ((ApplicationBaseAdapter) adapter).setIconScale(size);
    }

    @Override
    public void setLabelVisible(boolean visible) {
        ((ApplicationBaseAdapter) adapter).setLabelVisible(visible);
    }

    @Override
    public boolean collapseEditMode(){
        ApplicationBaseAdapter adapter = (ApplicationBaseAdapter) this.adapter;
        boolean handled = false;
        if (adapter.isRemoveButtonShown()){
            adapter.hideRemoveButton();
            handled = true;
        }
        return handled;
    }

    @Override
    public void setupDragAndSwipe() {
        super.setupDragAndSwipe();

        // With no list, dragging and child clicks are left unset.
        if (recyclerView != null){
            ItemDragAndSwipeCallback callback = new ItemDragAndSwipeCallback((BaseItemDraggableAdapter)adapter);
            ItemTouchHelper helper = new ItemTouchHelper(callback);
            // The touch helper must be attached to the list before the adapter can start drags
            // with it.
            helper.attachToRecyclerView(recyclerView);

            ((BaseItemDraggableAdapter)adapter).enableDragItem(helper);
            ((BaseItemDraggableAdapter)adapter).setOnItemDragListener(new OnItemDragListener() {
                @Override
                public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int i) {

                }

                @Override
                public void onItemDragMoving(RecyclerView.ViewHolder viewHolder, int i, RecyclerView.ViewHolder viewHolder1, int i1) {

                }

                @Override
                public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int i) {
                    if (adapter != null){
                        // After every drag, each pipe's position is stored from 0 upward. Example:
                        // dragging the third of three items to the top saves 0, 1, 2 for the new
                        // order.
                        int j = 0;
                        for (Pipe pipe : adapter.getData()) {
                            ScriptEntity.saveOrder(pipe.getExecutable(), j++);
                        }
                    }

                    ((ApplicationBaseAdapter) adapter).showRemoveButton();
                }

                @Override
                public void onItemDragging(RecyclerView.ViewHolder viewHolder, float x, float y, boolean isSelected) {

                }
            });

            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                    // A child click removes that pipe. The guide dialog appears on the first
                    // removal only.
                    final Pipe pipe = ((ApplicationBaseAdapter) baseQuickAdapter).getItem(position);
                    ((PipeManager)pipeManager).removePipe(pipe);

                    // The flag is marked before the dialog opens, so later removals skip the guide
                    // even if this dialog is dismissed at once.
                    InternalConfigs internalConfigs = new InternalConfigs(context);
                    if (internalConfigs.isFirstTime("alias_guide")) {
                        internalConfigs.markNotFirstTime("alias_guide");
                        DialogAris dialogAris = new DialogAris();
                        dialogAris.showGuideDialog(context,
                                R.string.guide_remove_title,
                                R.string.guide_remove_desc,
                                R.drawable.remove_alias, null);
                    }
                }
            });
        }
    }
}
