package com.ss.aris.open.results;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view of one result: its text, colours and typeface; setup tints it and marks, by Type,
 * whether the result takes input, gives output, both or neither.
 */
public abstract class IResultTextView {

    public enum Type {
        BOTH, INPUT, OUTPUT, NONE
    }

    protected final Context context;
    private final ViewGroup parent;

    public IResultTextView(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
    }

    /** The view, for the parent given at creation. */
    public View getView() {
        return getView(parent, null);
    }

    public abstract View getView(ViewGroup parent, String name);

    public abstract void setText(CharSequence text);

    public abstract void setTextColor(int color);

    public abstract void setTypeface(Typeface typeface);

    public abstract void setup(int tintColor, boolean tints, Type layoutType);
}
