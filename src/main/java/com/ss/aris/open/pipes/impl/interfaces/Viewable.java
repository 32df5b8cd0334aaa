package com.ss.aris.open.pipes.impl.interfaces;

import android.view.View;
import android.view.ViewGroup;

/**
 * A pipe that can show a value of its own (for example in a feed) as a view; null when it cannot.
 */
public interface Viewable {
    View getView(ViewGroup parent, String value);
}
