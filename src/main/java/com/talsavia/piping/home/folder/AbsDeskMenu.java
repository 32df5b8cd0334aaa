package com.talsavia.piping.home.folder;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.SimpleClickListener;
import com.talsavia.piping.home.ArisLauncher;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;

import indi.shinado.piping.pipes.impl.manage.AliasPipe;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the list view and adapter. setupList must run before getPipeView, because
 * layoutManager is only assigned there.
 */
public abstract class AbsDeskMenu{
    protected ArisLauncher launcher;
    protected LinearLayoutManager layoutManager;
    protected BaseQuickAdapter<Pipe, BaseViewHolder> adapter;

    public AbsDeskMenu(ArisLauncher launcher) {
        this.launcher = launcher;
        // Runs inside the base constructor, before subclass fields are initialised, so
        // createAdapter must not depend on them.
        adapter = createAdapter();
    }

    protected abstract RecyclerView getRecyclerView();

    public View getPipeView(Pipe pipe){
        // indexOf gives -1 when the pipe is not in the adapter data, which leads to returning
        // null.
        int index = adapter.getData().indexOf(pipe);
        if (index >= 0) return layoutManager.c(index);
        else return null;
    }

    public abstract void setAlpha(float a);

    public abstract void setBackgroundColor(int color);

    public abstract void setBackgroundDrawable(Drawable d);

    public abstract void setExpanded(boolean expanded);

    protected abstract BaseQuickAdapter<Pipe, BaseViewHolder> createAdapter();

    public abstract void setTranslationY(float y);

    public abstract void setIconColor(int color);

    public void removePipe(Pipe pipe){
        adapter.b(pipe);
    }

    public abstract void setDragEnabled(boolean enabled);

    public void setupList() {
        RecyclerView menuContent = getRecyclerView();
        layoutManager = new LinearLayoutManager(launcher,
                LinearLayoutManager.VERTICAL, false);
        menuContent.setLayoutManager(layoutManager);

        // The click listener indexes this list by adapter position, so it has to stay in step with
        // what the adapter shows.
        List<Pipe> pipes = new ArrayList<>();

        // 18 is the id of the alias pipe
        AliasPipe aliasPipe = (AliasPipe) launcher
                .getPipeManager().getBasePipeById(18);
        if (aliasPipe != null) {
            for (Pipe item : aliasPipe.getAll()) {
                // Aliases whose executable does not parse to a PRI are left out of the menu.
                PRI pri = PRI.parse(item.getExecutable());
                if (pri != null) {
                    Log.d(getClass().getSimpleName(), "item: " + pri.toString());
                    pipes.add(item);
                }
            }
        }

        adapter.a(pipes);
        menuContent.setAdapter(adapter);

        menuContent.a(new SimpleClickListener() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                pipes.get(position).startExecution();
            }

            @Override
            public void b(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void c(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void d(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

    public void addPipe(Pipe pipe) {
        adapter.a(pipe);
    }

    public List<Pipe> getPipes() {
        return adapter.getData();
    }

}
