/*
 * Base for a home-screen menu that lists alias pipes and runs the one the user taps. The
 * constructor gets the adapter from the subclass, and onStarted does the rest in order: it applies
 * the stored drawer settings, fills the list and attaches the adapter and the tap handler.
 * setupDragAndSwipe is called last. Subclasses supply the display setters, the edit-mode logic and
 * any drag-and-swipe wiring.
 */
package indi.shinado.piping.addons.folder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.SimpleClickListener;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;

import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.core.AbsPipeManager;
import indi.shinado.piping.pipes.impl.manage.AliasPipe;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu on the home screen. Subclasses supply the adapter and, if the menu lists pipes, the
 * RecyclerView; once the console has started the list shows the aliases.
 */
public abstract class AbsDeskMenu {
    protected Context context;
    protected RecyclerView recyclerView;
    protected AbsPipeManager pipeManager;
    protected BaseQuickAdapter<Pipe, BaseViewHolder> adapter;
    protected boolean editable = true;

    public AbsDeskMenu(Context context, RecyclerView recyclerView, AbsPipeManager pipeManager) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.pipeManager = pipeManager;
        // createAdapter runs during this constructor, before the subclass's field initializers and
        // constructor body, so an override must not depend on subclass fields.
        adapter = createAdapter();
    }

    protected abstract BaseQuickAdapter<Pipe, BaseViewHolder> createAdapter();

    public abstract void setTextSize(float size);

    public abstract void setEditable(boolean editable);

    public abstract void setIconSize(float size);

    public abstract void setLabelVisible(boolean visible);

    /** Leaves the edit mode; true if it was on. */
    public abstract boolean collapseEditMode();

    public void setRightAligned(boolean rightAligned) {
    }

    /** Whether a swipe from the menu's edge opens it. */
    public void setSlidable(boolean slidable) {
    }

    public void setEditable2(boolean editable) {
    }

    public void onCollapse() {
    }

    public void onRelease() {
    }

    /**
     * The back press counts as handled only when collapseEditMode reports that edit mode was on.
     */
    public boolean onBackPressed() {
        return collapseEditMode();
    }

    public void setBackgroundColor(int color) {
        if (recyclerView != null) recyclerView.setBackgroundColor(color);
    }

    public void setEnabled(boolean enabled) {
        if (recyclerView != null) recyclerView.setEnabled(enabled);
    }

    /** The console has started: the menu takes its settings and lists the aliases. */
    public void onStarted() {
        InternalConfigs configs = new InternalConfigs(context);
        setRightAligned(configs.isDrawerOnRight());
        setSlidable(configs.isDrawerSlidable());
        setIconSize(configs.getFolderIconSize());
        setLabelVisible(configs.isDrawerLabelShown());
        // The settings above are applied even without a RecyclerView; only the list setup below
        // needs the view.
        if (recyclerView == null) return;

        recyclerView.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false));

        // Final so that the tap handler indexes the same list that was handed to the adapter.
        final List<Pipe> pipes = new ArrayList<>();

        // 18 is the id of the alias pipe
        AliasPipe aliasPipe = (AliasPipe) pipeManager.getBasePipeById(18);
        // With no alias pipe under that id, the list stays empty and the adapter is given no rows.
        if (aliasPipe != null) {
            for (Pipe item : aliasPipe.getAll()) {
                PRI pri = PRI.parse(item.getExecutable());
                // Items whose executable does not parse as a PRI are skipped, so row positions
                // match indexes in pipes.
                if (pri != null) {
                    Log.d(getClass().getSimpleName(), "item: " + pri.toString());
                    pipes.add(item);
                }
            }
        }

        // The data is set before the adapter is attached, so the first layout pass already shows
        // the rows.
        adapter.setNewData(pipes);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new SimpleClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped position maps straight to the pipe at that index, whose execution
                // then starts.
                pipes.get(position).startExecution();
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        // Called after the adapter is attached, so subclass wiring can work on the filled list.
        setupDragAndSwipe();
    }

    /** Lets the user reorder and remove the listed pipes; subclasses wire it. */
    public void setupDragAndSwipe() {
    }

    public void onPipeAdded(Pipe pipe) {
        // Appends a row to the adapter's data.
        adapter.addData(pipe);
    }
}
