package com.ss.aris.open.console.impl;

import android.content.Intent;

/**
 * Hears the result of an activity a console started for a pipe.
 */
public interface ResultCallback {
    void onActivityResult(int resultCode, Intent data);
}
