/*
 * A home widget built once in onCreate as a TextClock showing the time over the date, coloured
 * from the stored text colour; getView returns that same clock whatever value it gets, and the
 * lifecycle hooks do nothing.
 */
package com.talsavia.piping.ariswidget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextClock;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.widget.ArisWidget;
import com.ss.aris.open.widget.IResource;

import indi.shinado.piping.config.InternalConfigs;

/**
 * The BASIC home widget: the time and date in the console's text colour.
 */
public class BasicWidget implements ArisWidget {

    private TextClock clock;

    @Override
    public void onCreate(Context context, Console console) {
        clock = new TextClock(context);
        // Both formats put the date on a second line; TextClock picks one by the device's 24-hour
        // setting.
        clock.setFormat12Hour("hh:mm\nEEE, MMM d");
        clock.setFormat24Hour("HH:mm\nEEE, MMM d");
        clock.setGravity(Gravity.CENTER);
        clock.setTextColor(new InternalConfigs(context).getTextColor());
    }

    @Override
    public View getView(ViewGroup parent, String value) {
        return clock;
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
}
