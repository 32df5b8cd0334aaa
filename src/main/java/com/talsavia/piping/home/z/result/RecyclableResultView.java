/*
 * Shows result pipes in a RecyclerView, with the pipes that led to the first result placed ahead
 * of it in the same list. setup must run before anything uses recyclerView or configs. It builds
 * the optional text view loader, then finds the horizontal or vertical RecyclerView by tag and
 * attaches the adapter and a matching layout manager, then loads the font and colors.
 * displayResult puts the first result's chain in front of the given list and hands it to
 * ResultAdapter. bindPipeItem then works out each item's arrows from its neighbours and wires taps
 * and long presses.
 */
package com.talsavia.piping.home.z.result;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsavia.core.R;
import com.talsavia.piping.results.horizontal.DefaultResultTextView;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.IConsoleHelper;
import com.ss.aris.open.console.functionality.ITextAris;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.results.IResultTextView;
import com.ss.aris.open.results.IResultView;
import com.ss.aris.open.widget.IResource;

import indi.shinado.piping.addons.result.ResultTextViewItem;
import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.pipes.ExecuteAnalysisHelper;

import java.util.ArrayList;
import java.util.List;

public class RecyclableResultView implements IResultView {
    private InternalConfigs configs;
    protected Console console;
    private Typeface typeface;
    private int pipeColor, appColor, contactColor;
    private Context context;
    private IConsoleHelper helper;
    private ResultTextViewLoader textViewLoader;
    private ResultTextViewItem textViewItem;
    private RecyclerView recyclerView;
    private ResultAdapter adapter;

    /**
     * The adapter exists from construction, so clear and displayResult can update its data before
     * setup. Only setup attaches it to a view.
     */
    public RecyclableResultView() {
        adapter = new ResultAdapter();
    }

    private String removeDollarPrefix(String s) {
        if (s.startsWith("$")) return s.replaceFirst("\\$", "");
        else return s;
    }

    @Override
    public void setup(Context context, Console console, IConsoleHelper helper, ViewGroup console_container) {
        this.context = context;
        this.configs = new InternalConfigs(context);

        this.console = console;
        this.helper = helper;

        // The loader is built before setupRecyclerView so that its item animator can be applied
        // there.
        if (textViewItem != null) {
            textViewLoader = new ResultTextViewLoader(context, textViewItem);
            textViewLoader.load();
        }

        setupRecyclerView(console_container);
        loadTypeface();
        refresh();
    }

    private void setupRecyclerView(View console_container) {
        int rotation = configs.getResultOrientation();
        // The view tagged "selections_h" (orientation 0) or "selections_v" must be a RecyclerView,
        // or the cast fails.
        recyclerView = (RecyclerView) console_container.findViewWithTag("selections_" + (rotation == 0 ? "h" : "v"));

        recyclerView.setAdapter(adapter);
        // Orientation 0 scrolls horizontally and any other value vertically, matching the tag
        // chosen above.
        recyclerView.setLayoutManager(new LinearLayoutManager(context,
                rotation == 0 ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL,
                false));
        if (textViewLoader != null) {
            recyclerView.setItemAnimator(textViewLoader.getItemAnimator());
        }
    }

    public void setTextViewItem(ResultTextViewItem textViewItem) {
        this.textViewItem = textViewItem;
    }

    /** From now on the results are built with this item's text view (the default one for null). */
    public void applyTextViewItem(ResultTextViewItem item) {
        setTextViewItem(item);
        // Cleared first so that a null item falls back to DefaultResultTextView.
        textViewLoader = null;
        if (item != null) {
            textViewLoader = new ResultTextViewLoader(context, item);
            textViewLoader.load();
        }
        // A fresh adapter drops the holders built with the old text view. It starts empty, so no
        // results show until the next displayResult. setup must have run, since recyclerView is
        // used here.
        adapter = new ResultAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void loadTypeface() {
        try {
            typeface = Typeface.createFromAsset(context.getAssets(),
                    configs.getFont("result") + ".ttf");
        } catch (Exception e) {
            e.printStackTrace();
            typeface = Typeface.DEFAULT;
        }
    }

    @Override
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Inserts each previous pipe at index 0 while walking back, so the chain ends up oldest first.
     * For results [R, S] with A -> B -> R, B goes in to give [B, R, S], then A gives [A, B, R, S].
     */
    private void collectPreviousPipes(Pipe pipe, List<Pipe> pipes){
        Pipe previous = pipe.getPrevious().get();
        if (previous != null) {
            pipes.add(0, previous);
            collectPreviousPipes(previous, pipes);
        }
    }

    private IResultTextView createResultTextView() {
        return textViewLoader != null ? textViewLoader.createTextView(recyclerView)
                : new DefaultResultTextView(context, recyclerView);
    }

    @Override
    public void clear(boolean keepLastResult) {
        // With keepLastResult only the last item survives: [A, B, R] becomes [R]. Otherwise, or
        // when the list is empty, the new list is empty.
        List<Pipe> kept = new ArrayList<Pipe>();
        int size = adapter.getData().size();
        if (keepLastResult && size > 0) kept.add(adapter.getData().get(size - 1));
        adapter.setNewData(kept);
    }

    @Override
    public void displayResult(List<Pipe> pipes) {
        if (pipes == null || pipes.size() == 0) {
            adapter.setNewData(new ArrayList<Pipe>());
        } else {
            // This changes the caller's list in place, and that same list is handed to the
            // adapter.
            collectPreviousPipes(pipes.get(0), pipes);
            adapter.setNewData(pipes);
        }
    }

    @Override
    public View findViewByPipeName(String s) {
        if (adapter != null) {
            // Compares against the display name as shown (without its "$"), ignoring case. It
            // returns null if the matching position is not laid out.
            List<Pipe> pipes = adapter.getData();
            for(int i=0; i<pipes.size(); i++){
                if(s.equalsIgnoreCase(removeDollarPrefix(pipes.get(i).getDisplayName()))){
                    return recyclerView.getLayoutManager().findViewByPosition(i);
                }
            }
        }
        return null;
    }

    @Override
    public void refresh() {
        appColor = configs.getColor(ITextAris.ColorType.APP);
        pipeColor = configs.getColor(ITextAris.ColorType.PIPE);
        contactColor = configs.getColor(ITextAris.ColorType.CONTACT);
    }

    @Override
    public void setResource(IResource resource) {

    }

    /**
     * Both holder-creation hooks build a ResultTextViewHolder around a fresh result text view, and
     * convert styles that holder for its pipe.
     */
    class ResultAdapter extends BaseQuickAdapter<Pipe, BaseViewHolder> {

        ResultAdapter() {
            super(new ArrayList<Pipe>());
        }


        @Override
        protected void convert(BaseViewHolder baseViewHolder, Pipe pipe) {
            // The cast holds because both create methods return a ResultTextViewHolder.
            bindPipeItem((ResultTextViewHolder) baseViewHolder, pipe);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createResultViewHolder(viewGroup, i);
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup viewGroup, int i) {
            return createResultViewHolder(viewGroup, i);
        }

        public ResultTextViewHolder createResultViewHolder(ViewGroup parent, int viewType) {
            IResultTextView view = createResultTextView();
            // The font is set only when a holder is created, so setTypeface affects later holders
            // only.
            view.setTypeface(typeface);
            return new ResultTextViewHolder(view);
        }

        protected void bindPipeItem(ResultTextViewHolder holder, final Pipe pipe) {
            // The position is read at bind time and captured by the listeners below. A tap acts on
            // whatever item is at that index when tapped.
            final int position = holder.getAdapterPosition();
            boolean isFirst = position == 0;
            // hasPrevious checks the pipe's own link, while hasNext needs the next item to point
            // back to this pipe. In [A, B, R, S] with A -> B -> R, A gets INPUT, B gets BOTH, R
            // gets OUTPUT, and S gets NONE if it has no previous.
            boolean hasPrevious = pipe.getPrevious().get() != null;
            Pipe nextPipe;
            if (position < getData().size()-1) {
                nextPipe = getData().get(position + 1);
            } else {
                nextPipe = null;
            }
            boolean hasNext = nextPipe !=null && pipe.equals(nextPipe.getPrevious().get());

            IResultTextView textView = holder.textView;
            int id = pipe.getId();
            // The first item and every item with a previous pipe are emphasized.
            boolean isEmphasized = isFirst || hasPrevious;
            IResultTextView.Type type;
            if(hasNext && hasPrevious){
                type = IResultTextView.Type.BOTH;
            } else if (hasNext){
                type = IResultTextView.Type.INPUT;
            } else if(hasPrevious){
                type = IResultTextView.Type.OUTPUT;
            } else {
                type = IResultTextView.Type.NONE;
            }

            // Items that are not emphasized leave the text color untouched here.
            if (isEmphasized) {
                textView.setTextColor(ContextCompat.getColor(context, R.color.result_emphasis));
            }
            switch (id) {
                case 2:
                    textView.setup(appColor, isEmphasized, type);
                    break;
                case 1:
                    textView.setup(contactColor, isEmphasized, type);
                    break;
                default:
                    textView.setup(pipeColor, isEmphasized, type);
                    break;
            }

            textView.setText(removeDollarPrefix(pipe.getDisplayName()));
            final View v = textView.getView();
            v.setId(pipe.getId());
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // show the enter hint once
                    if (!configs.isEnterHintShown() && configs.incrementExecutionCount() >= 3) {
                        configs.setEnterHintShown();
                        console.input(context.getString(R.string.hint_on_enter));
                    }
                    ExecuteAnalysisHelper.logEvent(context, "Click");
                    helper.execute(getItem(position));
                }
            });
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Reads through the outer adapter field, so it uses the data of whichever
                    // adapter is current.
                    helper.selectOnLongPress(adapter.getItem(position));
                    return true;
                }
            });
        }
    }

    /**
     * Keeps the IResultTextView next to its root view so that bindPipeItem can restyle it on each
     * bind.
     */
    class ResultTextViewHolder extends BaseViewHolder {
        IResultTextView textView;

        ResultTextViewHolder(IResultTextView textView) {
            super(textView.getView());
            this.textView = textView;
        }
    }

}
