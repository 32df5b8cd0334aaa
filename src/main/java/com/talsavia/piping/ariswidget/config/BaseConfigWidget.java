package com.talsavia.piping.ariswidget.config;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.widget.ArisWidget;
import com.ss.aris.open.widget.IResource;

/**
 * A settings panel shown as a console widget. The widget's input is handed over parsed; the
 * panel's text can be recoloured and given the console's typeface.
 */
public abstract class BaseConfigWidget implements ArisWidget {

    public abstract View getView(ViewGroup container, PRI pri);

    @Override
    public View getView(ViewGroup parent, String value) {
        return getView(parent, PRI.parse(value));
    }

    @Override
    public void onCreate(Context context, Console console) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void setResource(IResource resource) {
    }

    /** Sets the colour of every text in the view. */
    protected void applyColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyColor(group.getChildAt(i), color);
            }
        }
    }

    /** Sets the typeface of every text in the view. */
    protected void applyTypeface(View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(group.getChildAt(i), typeface);
            }
        }
    }
}
