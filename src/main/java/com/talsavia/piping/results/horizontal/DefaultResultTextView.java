/*
 * Adapts a TerminalResultTextView inflated from view_result_text to the IResultTextView interface
 * by forwarding the text, color, typeface and setup calls to that one view. The view is inflated
 * once in the constructor, and getView returns that same instance whatever parent or name is
 * passed.
 */
package com.talsavia.piping.results.horizontal;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.aris.open.results.IResultTextView;

import talsavia.indi.piping.R;

public class DefaultResultTextView extends IResultTextView {
    private TerminalResultTextView terminalView;

    public DefaultResultTextView(Context context, ViewGroup parent) {
        super(context, parent);
        // With attachToRoot false, the parent only supplies layout params, and whoever calls
        // getView attaches the returned view.
        terminalView = (TerminalResultTextView) LayoutInflater.from(context)
                .inflate(R.layout.view_result_text, parent, false);
    }

    @Override
    public View getView(ViewGroup parent, String name) {
        return terminalView;
    }

    @Override
    public void setText(CharSequence text) {
        terminalView.setText(text);
    }

    @Override
    public void setTextColor(int color) {
        terminalView.setTextColor(color);
    }

    @Override
    public void setTypeface(Typeface typeface) {
        terminalView.setTypeface(typeface);
    }

    @Override
    public void setup(int tintColor, boolean tints, Type layoutType) {
        terminalView.setup(tintColor, tints, layoutType);
    }
}
