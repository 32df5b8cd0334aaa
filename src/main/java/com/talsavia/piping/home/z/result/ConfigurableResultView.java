/*
 * Lays out one text view per result pipe inside a container found by tag, and puts views for the
 * pipes that led to the first result in front of it. setup must run before displayResult. It picks
 * the horizontal or vertical container from the configured orientation, builds the optional custom
 * text view loader, loads the font and reads the colors. displayResult clears the container, adds
 * the chain through addPreviousPipe, then styles each result by its id and wires taps to execute
 * and long presses to select. findViewByPipeName depends on each result view's tag being its shown
 * name.
 */
package com.talsavia.piping.home.z.result;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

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

import java.util.List;

public class ConfigurableResultView implements IResultView {
    private InternalConfigs configs;
    protected Console console;
    private Typeface typeface;
    /**
     * Null until setup runs. clear checks for null, while displayResult and findViewByPipeName
     * assume setup has already run.
     */
    private ViewGroup container;
    /**
     * Filled from configs by refresh. setup calls refresh, so a later color change only shows
     * after another refresh.
     */
    private int pipeColor, appColor, contactColor;
    private Context context;
    private IConsoleHelper helper;
    /**
     * Built only when setTextViewItem was called before setup. When it is null,
     * createResultTextView falls back to DefaultResultTextView.
     */
    private ResultTextViewLoader textViewLoader;
    private ResultTextViewItem textViewItem;

    /**
     * Strips only a leading "$", and only one: "$$x" becomes "$x", while "a$b" stays as it is.
     */
    private String removeDollarPrefix(String s) {
        if (s.startsWith("$")) return s.replaceFirst("\\$", "");
        else return s;
    }

    @Override
    public void setup(Context context, Console console, IConsoleHelper helper, ViewGroup console_container) {
        this.context = context;
        this.configs = new InternalConfigs(context);
        int rotation = configs.getResultOrientation();
        // The tag is "selections_h" when the orientation is 0 and "selections_v" for any other
        // value.
        container = (ViewGroup) console_container.findViewWithTag("selections_" + (rotation == 0 ? "h" : "v"));
        this.console = console;
        this.helper = helper;

        // The item must be set before setup. Setting it afterwards stores it but never builds a
        // loader here.
        if (textViewItem != null) {
            textViewLoader = new ResultTextViewLoader(context, textViewItem);
            textViewLoader.load();
        }

        loadTypeface();
        refresh();
    }

    public void setTextViewItem(ResultTextViewItem textViewItem) {
        this.textViewItem = textViewItem;
    }

    /**
     * The font file name is the configured result font plus ".ttf". If the asset cannot be loaded,
     * the error is logged and Typeface.DEFAULT is used.
     */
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
        // Applies only to views created after this call; views already in the container keep their
        // font.
        this.typeface = typeface;
    }



    /**
     * Recurses before adding its own view, so the previous pipes land oldest first. It returns
     * true only if the pipe has a previous. "more" means previous has one too: for A -> B -> R,
     * A gets INPUT and B gets BOTH.
     */
    private boolean addPreviousPipe(Pipe pipe) {
        Pipe previous = pipe.getPrevious().get();
        if (previous != null) {
            boolean more = addPreviousPipe(previous);

            IResultTextView textView = createResultTextView();
            textView.setTypeface(typeface);
            textView.setText(removeDollarPrefix(previous.getDisplayName()));

            textView.setTextColor(ContextCompat.getColor(context, R.color.result_emphasis));
            switch (previous.getId()) {
                case 2:
                    textView.setup(appColor, true, more ? IResultTextView.Type.BOTH : IResultTextView.Type.INPUT);
                    break;
                case 1:
                    textView.setup(contactColor, true, more ? IResultTextView.Type.BOTH : IResultTextView.Type.INPUT);
                    break;
                default:
                    textView.setup(pipeColor, true, more ? IResultTextView.Type.BOTH : IResultTextView.Type.INPUT);
                    break;
            }
            container.addView(textView.getView());
            return true;
        }

        return false;
    }

    private IResultTextView createResultTextView() {
        return textViewLoader != null ? textViewLoader.createTextView(container)
                : new DefaultResultTextView(context, container);
    }

    @Override
    public void clear(boolean keepLastResult) {
        // Removes every view, whatever keepLastResult is.
        if (container != null) container.removeAllViews();
    }

    @Override
    public void displayResult(List<Pipe> pipes) {
        // Both branches start by clearing. An empty list also leaves the container empty, because
        // the loop body never runs.
        if (pipes == null) {
            container.removeAllViews();
        } else {
            container.removeAllViews();
            IResultTextView textView;
            // Set only on the first pass. It tells the first result whether chain views were added
            // in front of it.
            boolean hasPrevious = false;
            int index = 0;
            for (final Pipe pipe : pipes) {
                // Previous pipes are looked up only for the first result, so a chain that leads to
                // a later result is not drawn.
                if (index == 0) {
                    hasPrevious = addPreviousPipe(pipe);
                }

                textView = createResultTextView();
                // A font failure is logged and the view is still added.
                try {
                    textView.setTypeface(typeface);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int id = pipe.getId();
                // With A -> R, the views read A (INPUT) then R (BOTH). With no previous pipe, R
                // alone gets NONE. Either way it keeps the emphasis text color.
                if (index == 0) {//first one
                    textView.setTextColor(ContextCompat.getColor(context, R.color.result_emphasis));
                    if (hasPrevious) {//has previous pipe
                        switch (id) {
                            case 2://app
                                textView.setup(appColor, true, IResultTextView.Type.BOTH);
                                break;
                            case 1:
                                textView.setup(contactColor, true, IResultTextView.Type.BOTH);
                                break;
                            default:
                                textView.setup(pipeColor, true, IResultTextView.Type.BOTH);
                                break;
                        }

                    } else {//no previous pipe
                        switch (id) {
                            case 2://app
                                textView.setup(appColor, true, IResultTextView.Type.NONE);
                                break;
                            case 1:
                                textView.setup(contactColor, true, IResultTextView.Type.NONE);
                                break;
                            default:
                                textView.setup(pipeColor, true, IResultTextView.Type.NONE);
                                break;
                        }
                    }
                } else {//other pipes are plain style
                    // Later results use their category color as the text color and are set up
                    // without emphasis or arrows.
                    switch (id) {
                        case 2://app
                            textView.setTextColor(appColor);
                            textView.setup(appColor, false, IResultTextView.Type.NONE);
                            break;
                        case 1:
                            textView.setTextColor(contactColor);
                            textView.setup(contactColor, false, IResultTextView.Type.NONE);
                            break;
                        default:
                            textView.setTextColor(pipeColor);
                            textView.setup(pipeColor, false, IResultTextView.Type.NONE);
                            break;
                    }
                }
                String name = removeDollarPrefix(pipe.getDisplayName());
                textView.setText(name);
                // The tag holds the shown name without its "$". findViewByPipeName matches it
                // exactly, case included.
                textView.getView().setTag(name);
                textView.getView().setId(pipe.getId());

                // pipe is final per loop pass, so each listener acts on the pipe its view was
                // built for.
                textView.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // show the enter hint once
                        if (!configs.isEnterHintShown() && configs.incrementExecutionCount() >= 3) {
                            configs.setEnterHintShown();
                            console.input(context.getString(R.string.hint_on_enter));
                        }
                        ExecuteAnalysisHelper.logEvent(context, "Click");
                        helper.execute(pipe);
                    }
                });
                textView.getView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        helper.selectOnLongPress(pipe);
                        // Returning true consumes the long press, so Android does not also fire a
                        // click.
                        return true;
                    }
                });
                container.addView(textView.getView());
                index++;
            }
        }
    }

    @Override
    public View findViewByPipeName(String s) {
        // Scans the children in order and returns the first one whose tag equals s, or null if
        // none does. s must not be null.
        int count = container.getChildCount();
        View v;
        for (int i = 0; i < count; i++) {
            v = container.getChildAt(i);
            if (s.equals(v.getTag())) return v;
        }
        return null;
    }

    @Override
    public void refresh() {
        // Views already in the container keep their old colors until the next displayResult.
        appColor = configs.getColor(ITextAris.ColorType.APP);
        pipeColor = configs.getColor(ITextAris.ColorType.PIPE);
        contactColor = configs.getColor(ITextAris.ColorType.CONTACT);
    }

    @Override
    public void setResource(IResource resource) {

    }
}
