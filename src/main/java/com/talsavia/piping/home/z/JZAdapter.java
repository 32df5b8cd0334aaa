/*
 * Renders console rows in a RecyclerView as three item types, chosen in addData from each row's
 * PRI head: widget containers (0), text (1) and feeds (2). Text rows headed admin.ss.init or
 * admin.ss.type run a per-position state machine over three sets. executedPositions marks rows
 * whose script has been tried, executingPositions marks rows already handled, and typingPositions
 * marks rows whose typing animation is still running. Each later bind of a position uses these
 * sets to choose between running the script, typing, or setting the final text. Widget rows cache
 * their view and IWidget per position and reattach the view on rebind. refreshItem, refreshForPipe
 * and clearItems reset or renumber the sets, and the style setters store a value and rebind every
 * row.
 */
package com.talsavia.piping.home.z;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsavia.piping.ariswidget.WidgetProvider;
import com.talsavia.piping.home.z.display.ZView;
import com.talsavia.piping.utils.DisplayUtil;
import com.talsavia.piping.view.RectTextView;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.text.AutoTypeTag;
import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.FeedItem;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.util.JsonUtil;
import com.ss.aris.open.widget.IWidget;

import indi.shinado.piping.core.AbsPipeManager;
import indi.shinado.piping.pipes.impl.manage.ScriptExecutor;
import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.widgets.BaseWidgetsProvider;

import java.util.ArrayList;
import java.util.HashSet;

import talsavia.indi.piping.R;

public class JZAdapter extends BaseMultiItemQuickAdapter<JZItem, BaseViewHolder> {

    private static final String TAG = "JZAdapter";

    /**
     * Keyed by layout position. clearItems empties it along with widgetCache instead of
     * renumbering it.
     */
    private SparseArray<View> viewCache = new SparseArray<>();
    private SparseArray<IWidget> widgetCache = new SparseArray<>();
    private ZView displayView;
    private Console console;
    private BaseWidgetsProvider widgetProvider;
    private float textSize = 12;
    private int textColor = Color.WHITE;
    private boolean showShadow = false;
    private int shadowColor;
    private Typeface typeface = null;
    /**
     * Positions whose typing animation is running. While a position is here, a rebind that finds
     * the row already executing leaves its text alone.
     */
    private HashSet<Integer> typingPositions = new HashSet<>();
    /**
     * Positions bound since the last refresh. A position leaves only when the async output
     * callback fires, on refreshItem, or when its row is removed.
     */
    private HashSet<Integer> executingPositions = new HashSet<>();
    /**
     * Positions whose script has been tried once, so a rebind replays stored output instead of
     * running the script again.
     */
    private HashSet<Integer> executedPositions = new HashSet<>();
    private AbsPipeManager pipeManager;
    /**
     * Null means feed rows are inflated from the layout registered for type 2 in the constructor.
     */
    private Class<?> feedViewClass;
    /** Read at each feed row's bind: the feed style and format. */
    private final InternalConfigs config;

    public JZAdapter(Context context, ZView displayView, Console console, AbsPipeManager pipeManager) {
        // Starts empty; rows arrive only through addData.
        super(new ArrayList<>());

        this.displayView = displayView;
        this.console = console;
        this.pipeManager = pipeManager;
        widgetProvider = new WidgetProvider(context);

        config = new InternalConfigs(context);
        // Shadow settings are read once here, so a change in config shows only in a new adapter.
        showShadow = config.isShadowEnabled();
        shadowColor = config.getShadowColor();

        // item types: 0 widget, 1 text, 2 feed
        addItemType(1, R.layout.item_type_text);
        addItemType(0, R.layout.item_type_container);
        // This layout choice decides the view class tested in the feed branch, and so whether
        // title and content are split by a newline or a colon: style 0 (text) takes the text row.
        if (config.getClickableFeedStyle() == 0)
            addItemType(2, R.layout.item_type_text);
        else
            addItemType(2, R.layout.item_type_feed_simple);
    }


    /**
     * Types str into tv. When done it drops the position from typingPositions so later binds
     * show the final text directly, then scrolls and chains the tag's callback. Items without a
     * tag get a default TypingOption.
     */
    private void typeText(final AutoTypeTextView tv, final String str, final int position, final JZItem item) {
        final AutoTypeTag tag = (AutoTypeTag) item.tag;
        tv.typeText(str, new OnMessageDisplayedCallback() {
            @Override
            public void onMessageDisplayed() {
                // Removed before scrolling and the callback, so any later bind of this position
                // takes the final-text branch in convert.
                typingPositions.remove(position);

                if (displayView != null)
                    displayView.scrollToBottom();
                if (tag != null && tag.callback != null)
                    tag.callback.onTypingFinished();
            }
        }, tag == null ? new TypingOption() : tag.option, new AutoTypeTextView.OnNewLineCallback() {
            @Override
            public void onNewLine() {
                // Init rows scroll only when typing ends, not on every new line.
                if (!item.isInit && displayView != null) {
                    displayView.scrollToBottom();
                }
            }
        });
    }

    public void setTextSize(float size) {
        this.textSize = size;
        // Rebinds every row. Text rows that have finished typing take the final-text branch, so no
        // animation restarts.
        notifyDataSetChanged();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        notifyDataSetChanged();
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void convert(final BaseViewHolder helper, final JZItem item) {
        if (item.getItemType() == 1) {
            final AutoTypeTextView tv = helper.getView(R.id.textView);
            tv.setTextColor(textColor);
            tv.setTextSize(textSize);
            if (showShadow) {
                // A 3dp blur converted to pixels with zero offset, so the shadow surrounds the
                // glyphs evenly.
                tv.setShadowLayer(DisplayUtil.dpToPx(mContext, 3.0F), 0, 0, shadowColor);
            }
            if (typeface != null) {
                tv.setTypeface(typeface);
            }

            // This layout position is the key into the three sets, so it must match the indices
            // that refreshItem, refreshForPipe and clearItems use.
            final int position = helper.getLayoutPosition();
            PRI pri = PRI.parse(item.text);
            // Text that isn't a PRI is shown as HTML, with newlines turned into line breaks.
            if (pri == null) {
                Log.d(TAG, position + ". another head, setText: " + item.text);
                tv.setText(Html.fromHtml(item.text.replaceAll("\n", "<br/>")));

            } else {
                if ("admin.ss.init".equals(pri.head)) {
                    // init items survive a non-forced clear
                    item.isInit = true;
                }

                // A PRI with any other head is shown raw, like non-PRI text.
                if (!"admin.ss.type".equals(pri.head) && !"admin.ss.init".equals(pri.head)) {
                    Log.d(TAG, position + ". format error, setText: " + item.text);
                    tv.setText(Html.fromHtml(item.text.replaceAll("\n", "<br/>")));

                } else if (!executingPositions.contains(position)) {
                    // First bind since a refresh. Marking the position keeps later rebinds out of
                    // this block until the output callback or refreshItem clears it.
                    executingPositions.add(position);
                    // After the output callback clears executingPositions, the rebind it triggers
                    // finds the position here and goes to the replay branch, which types
                    // item.output.
                    if (!executedPositions.contains(position)) {
                        executedPositions.add(position);
                        Log.d(TAG, position + ". try execute: " + pri.value);
                        // Only the init script runs: a type row is the console's own output and is
                        // typed out as it is. True means output will come through the callback, so
                        // the raw value is shown meanwhile.
                        if ("admin.ss.init".equals(pri.head) && ScriptExecutor.tryExecute(pipeManager, pri.value, new BasePipe.DisplayOutputCallback() {
                            @Override
                            public void onOutput(final String output) {
                                // Output is stored and the row rebound 300 ms after it arrives;
                                // that rebind types the output through the replay branch.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        executingPositions.remove(position);
                                        item.output = output;
                                        notifyItemChanged(position);
                                    }
                                }, 300);
                            }
                        })) {
                            Log.d(TAG, position + ". executing: ");
                            // The raw script value is shown while output is awaited through the
                            // callback.
                            tv.setText(pri.value);

                        } else {
                            // A type row, or a script that tryExecute didn't take, is typed out
                            // from an empty view. typingPositions keeps the final-text branch from
                            // overwriting it mid-animation.
                            typingPositions.add(position);
                            Log.d(TAG, position + ". unexecutable: ");
                            tv.setText("");
                            typeText(tv, pri.value, position, item);

                        }
                    } else {
                        Log.d(TAG, position + ". already executed: " + item.text);
                        // Marked as typing so a rebind during the replay doesn't set the final
                        // text over the animation.
                        typingPositions.add(position);

                        // With no stored output the script value itself is typed again.
                        if (item.output.isEmpty()) {
                            Log.d(TAG, position + ". empty: ");
                            typeText(tv, pri.value, position, item);

                        } else {
                            Log.d(TAG, position + ". not empty: ");
                            typeText(tv, item.output, position, item);

                        }
                    }

                } else if (!typingPositions.contains(position)) {
                    // Reached when the row is executing but not typing, for example after typing
                    // ended or while output is pending. The final text is set with no animation.
                    // If the row is still typing, the bind leaves the view as it is.
                    Log.d(TAG, position + ". displayed, setText: " + item.text);
                    if (item.output.isEmpty()) {
                        Log.d(TAG, position + ". empty: ");
                        tv.setText(Html.fromHtml(pri.value.replaceAll("\n", "<br/>")));

                    } else {
                        Log.d(TAG, position + ". not empty: ");
                        tv.setText(item.output);

                    }
                }
            }

            // A click runs the row's pipe, if it has one, and then the tag's text listener, if
            // there is one; either may be absent.
            helper.setOnClickListener(R.id.textView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onSimpleItemClick: " + item.text + (item.pipe == null));
                    if (item.pipe != null) {
                        item.pipe.startExecution();
                    }
                    AutoTypeTag tag = (AutoTypeTag) item.tag;
                    if (tag != null && tag.listener != null) {
                        tag.listener.onTextClicked(item.text);
                    }
                }
            });

        } else if (item.getItemType() == 2) {
            // Feed rows hold the JSON left in item.text after addData stripped the com.ss.feed
            // head.
            final FeedItem feed = JsonUtil.fromJson(item.text, FeedItem.class);
            TextView tv = helper.getView(R.id.textView);
            tv.setTextColor(textColor);
            tv.setTextSize(textSize);
            if (typeface != null) {
                tv.setTypeface(typeface);
            }

            // feed styles: 0 text, 1 button, 2 title only, 3 content only, 4 the custom format
            int style = config.getClickableFeedStyle();
            if (style == 2) {
                tv.setText(feed.title);

            } else if (style == 3) {
                tv.setText(feed.content);

            } else if (style == 4) {
                // Placeholders are replaced literally. With format "$title - $content", title A
                // and content B, the row shows "A - B".
                tv.setText(config.getFeedFormat().replace("$title", feed.title).replace("$content", feed.content));

            } else if (tv instanceof RectTextView) {
                tv.setText(feed.title + "\n" + feed.content);

            } else {
                tv.setText(feed.title + ":" + feed.content);

            }

            helper.setOnClickListener(R.id.textView, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Feeds without an intent fall back to the row's pipe. An intent that converts
                    // to null makes the click do nothing.
                    if (feed.intent == null) {
                        if (item.pipe != null) {
                            item.pipe.startExecution();
                        }

                    } else {
                        Intent intent = feed.intent.toIntent();
                        if (intent != null) {
                            mContext.startActivity(intent);
                        }

                    }
                }
            });

        } else {
            int position = helper.getLayoutPosition();
            View view = viewCache.get(position);

            ViewGroup layout = helper.getView(R.id.container);
            // First bind at this position: the provider looks up a widget by the row text, and
            // onCreate runs before getView. If no widget matches, nothing is cached and the
            // container is left untouched.
            if (view == null) {
                IWidget widget = widgetProvider.getWidget(item.text);
                if (widget != null) {
                    widget.onCreate(mContext, console);
                    view = widget.getView(layout, item.text);

                    viewCache.put(position, view);
                    widgetCache.put(position, widget);
                }

            } else {
                // Later binds resume the cached widget instead of creating a new one.
                IWidget widget = widgetCache.get(position);
                if (widget != null) {
                    widget.onResume();
                }

            }

            if (view != null) {

                // The cached view may still sit in another holder's container. It is detached from
                // its old parent first, because addView throws IllegalStateException for a child
                // that already has a parent.
                layout.removeAllViews();

                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }

                layout.addView(view);
            }
        }
    }

    /**
     * Clears both flags, so the next bind runs the script again from the first-run branch.
     * typingPositions is left as it is.
     */
    void refreshItem(int position) {
        executedPositions.remove(position);
        executingPositions.remove(position);
        notifyItemChanged(position);
    }

    @Override
    public void addData(JZItem item) {
        //init the type
        int type = 1;
        // A head known to the widget provider gives type 0. com.ss.feed gives type 2. Anything
        // else, including text that isn't a PRI, stays type 1.
        PRI pri = PRI.parse(item.text);
        if (pri != null) {
            if (widgetProvider.hasWidget(pri.head)) {
                type = 0;

            } else if ("com.ss.feed".equals(pri.head)) {
                type = 2;
                // Only the value is kept, so convert can parse it directly as FeedItem JSON.
                item.text = pri.value;

            }
        }
        item.itemType = type;

        super.addData(item);
    }

    public void refreshForPipe(Pipe pipe) {
        // count mirrors the index in getData, which is the position refreshItem expects.
        int count = 0;

        for (JZItem item : getData()) {
            if (ScriptExecutor.matchesPipe(item.text, pipe)) {
                refreshItem(count);
            }
            count++;
        }
    }

    public void clearItems(boolean always) {
        int size = getData().size();
        // Walks backwards so that a removal never shifts an index still to be visited. Each
        // removal renumbers the two sets: removing index 1 from {0,2,3} leaves {0,1,2}.
        for (int i=size-1; i>=0; i--) {
            JZItem item = getData().get(i);
            Log.d(TAG, "clear: " + item.isInit + " " + item.text);
            // With always true every row goes; otherwise rows marked isInit during a bind are
            // kept.
            if (always || !item.isInit) {
                getData().remove(i);
                removePosition(executingPositions, i);
                removePosition(executedPositions, i);
            }
        }
        // Widget rows are never init rows, so none is kept and no cached widget belongs to a row.
        viewCache.clear();
        widgetCache.clear();

        notifyDataSetChanged();
    }

    /** Drops position from positions and moves the later ones up one, as their rows move up. */
    private static void removePosition(HashSet<Integer> positions, int position) {
        HashSet<Integer> shifted = new HashSet<>();
        for (int p : positions) {
            // Removing position 1 from {0,1,3} drops 1 and moves 3 to 2, giving {0,2}.
            if (p != position) shifted.add(p > position ? p - 1 : p);
        }
        positions.clear();
        positions.addAll(shifted);
    }

    /** Feed rows are built as this TextView class (null: from the layout). */
    public void setFeedViewClass(Class<?> feedViewClass) {
        // Rebinds all rows; only view holders created after this call use the new class.
        this.feedViewClass = feedViewClass;
        notifyDataSetChanged();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Used only for type 2 with a class set. The class needs a (Context, AttributeSet)
        // constructor, which receives a null AttributeSet. The new view gets the id textView so
        // convert's lookup finds it. Any exception falls through to the layout-inflated view.
        if (viewType == 2 && feedViewClass != null) {
            try {
                TextView view = (TextView) feedViewClass.getConstructor(Context.class, AttributeSet.class)
                        .newInstance(mContext, null);
                view.setId(R.id.textView);
                return new BaseViewHolder(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onCreateDefViewHolder(parent, viewType);
    }

    public void setTextColor(int color) {
        // Used by text and feed rows on rebind; widget rows ignore it.
        this.textColor = color;
        notifyDataSetChanged();
    }

}
