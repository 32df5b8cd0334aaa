/*
 * Implements the console display as a RecyclerView driven by JZAdapter. init must run first,
 * because every other method uses the adapter or the RecyclerView it creates. Text the console
 * types is wrapped as an admin.ss.type PRI with an AutoTypeTag, which also happens when the text
 * has no PRI head or an http or https head. displayText adds its text as it is, together with its
 * pipe. getItemText counts positions back from the newest row.
 */
package com.talsavia.piping.home.z.display;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.talsavia.piping.home.z.JZAdapter;
import com.talsavia.piping.home.z.JZItem;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.text.AutoTypeTag;
import com.ss.aris.open.console.text.OnTextClickListener;
import com.ss.aris.open.console.text.OnTypingFinishCallback;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;

import indi.shinado.piping.console.base.IDisplayView;
import indi.shinado.piping.base.BaseViewLoader;
import indi.shinado.piping.core.AbsPipeManager;
import indi.shinado.piping.feed.FeedViewItem;

import java.util.List;

import talsavia.indi.piping.R;

public class ZView implements IDisplayView {

    private JZAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public String getItemText(int position) {
        List<JZItem> list = adapter.getData();
        String name = "";
        // Position 0 is the newest row. With 5 rows, position 0 maps to index 4, and position 5
        // maps to -1, which returns the empty name.
        int adjustPosition = list.size() - position - 1;
        if (!list.isEmpty() && adjustPosition >= 0) {
            name = list.get(adjustPosition).getText();
        }

        // PRI rows return only their value, so the admin.ss.type wrapper added in typeText is not
        // exposed.
        PRI pri = PRI.parse(name);
        if (pri != null) {
            return pri.value;
        }
        return name;
    }

    @Override
    public void scrollToBottom() {
        // The scroll waits 100 ms and reads the row count when it runs, so rows added in that time
        // are included.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(adapter.getData().size() - 1);
            }
        }, 100);
    }

    @Override
    public void setTextSize(float size) {
        adapter.setTextSize(size);
    }

    @Override
    public void init(Context context, Console console, AbsPipeManager pipeManager, View parentView) {
        adapter = new JZAdapter(context, this, console, pipeManager);
        recyclerView = (RecyclerView) parentView.findViewById(R.id.recyclerView);
        // Vertical and not reversed, so rows appended by addData appear at the bottom.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setTypeface(Typeface typeface) {
        adapter.setTypeface(typeface);
    }

    @Override
    public void notifyPipe(Pipe pipe) {
        adapter.refreshForPipe(pipe);
    }

    @Override
    public void typeText(String str, OnTypingFinishCallback callback, TypingOption option, OnTextClickListener listener) {
        Log.d("BaseQuickAdapter", "input: " + str);
        PRI pri = PRI.parse(str);
        // Text with an http or https head is wrapped too, so it is typed out whole like plain text
        // instead of being treated as its own PRI row.
        if (pri == null || "http".equals(pri.head) || "https".equals(pri.head)) {
            pri = new PRI("admin.ss.type", str);
        }
        // The tag carries the callback and option, defaulting to a new TypingOption, which
        // JZAdapter.typeText reads, and the listener that a row click calls.
        adapter.addData(new JZItem(pri.toString(), new AutoTypeTag(callback,
                option == null ? new TypingOption() : option, listener)));
    }

    @Override
    public void displayText(String str, Pipe pipe) {
        Log.d("BaseQuickAdapter", "display: " + str);
        JZItem item = new JZItem(str);
        item.pipe = pipe;
        // No tag is attached, so a click on this row only runs the pipe.
        adapter.addData(item);
        scrollToBottom();
    }

    @Override
    public void clear(boolean all) {
        // all true removes init rows too; otherwise they are kept.
        adapter.clearItems(all);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void setTextColor(int textColor) {
        adapter.setTextColor(textColor);
    }

    @Override
    public void setVisible(boolean visible) {
        recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {

    }

    /** Feed rows take the view of the item (a downloaded TextView), or the built-in one for null. */
    public void setFeedView(FeedViewItem item) {
        View view = null;
        if (item != null) {
            // Loads a view from a file with the .fdv extension. Only its class is kept, so the
            // adapter builds a fresh instance for each feed row.
            BaseViewLoader loader = new BaseViewLoader(recyclerView.getContext(), item) {
                @Override
                protected String getExtension() {
                    return ".fdv";
                }
            };
            loader.load();
            view = loader.getView();
        }
        adapter.setFeedViewClass(view == null ? null : view.getClass());
    }

    @Override
    public void destroy() {
        // Detaches the adapter from the RecyclerView.
        recyclerView.setAdapter(null);
    }

}
