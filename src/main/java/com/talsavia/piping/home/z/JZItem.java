package com.talsavia.piping.home.z;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ss.aris.open.console.text.AutoTypeTag;
import com.ss.aris.open.pipes.entity.Pipe;

/**
 * One row of the console output: its text (often a PRI), the item type JZAdapter picks for it
 * (0 widget, 1 text, 2 feed) and what a typed row needs.
 */
public class JZItem implements MultiItemEntity {

    public String text;
    /** The AutoTypeTag of a typed row. */
    public Object tag;
    /** The pipe a tap on the row runs. */
    public Pipe pipe;
    /** Init rows stay when the output is cleared without force. */
    public boolean isInit = false;
    /** What the row's script gave. */
    public String output = "";
    public int itemType;

    public JZItem(String text) {
        this.text = text;
    }

    public JZItem(String text, AutoTypeTag tag) {
        this(text);
        this.tag = tag;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getText() {
        return text;
    }
}
