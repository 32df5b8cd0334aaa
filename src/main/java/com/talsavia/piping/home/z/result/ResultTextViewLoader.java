package com.talsavia.piping.home.z.result;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ss.aris.open.results.IResultTextView;

import indi.shinado.piping.addons.result.ResultTextViewItem;
import indi.shinado.piping.base.BaseViewLoader;

/**
 * Builds the result text views named by a ResultTextViewItem: className(Context, ViewGroup), from
 * the downloaded package (".rtv") or from the app.
 */
public class ResultTextViewLoader extends BaseViewLoader {

    private Class<?> textViewClass;

    public ResultTextViewLoader(Context context, ResultTextViewItem item) {
        super(context, item);
    }

    @Override
    protected String getExtension() {
        return ".rtv";
    }

    @Override
    public void load() {
        prepare();
        try {
            textViewClass = getClassLoader().loadClass(item.getClassName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** A new result text view, or null when the class could not be loaded. */
    public IResultTextView createTextView(ViewGroup parent) {
        try {
            return (IResultTextView) textViewClass.getConstructor(Context.class, ViewGroup.class)
                    .newInstance(context, parent);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public RecyclerView.ItemAnimator getItemAnimator() {
        return new DefaultItemAnimator();
    }
}
