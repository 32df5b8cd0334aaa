package com.ss.aris.open.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ss.aris.open.console.Console;

/**
 * A widget shown on the console: created with the console, asked for its view (for the given
 * style or input), then resumed, paused and destroyed with the screen.
 */
public interface IWidget {

    void onCreate(Context context, Console console);

    View getView(ViewGroup parent, String value);

    void onResume();

    void onPause();

    void onDestroy();
}
