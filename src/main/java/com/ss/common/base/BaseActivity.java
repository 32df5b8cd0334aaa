package com.ss.common.base;

import android.support.v7.app.AppCompatActivity;

import com.ss.common.Logger;

/**
 * Base of the app's activities: an AppCompat activity, so support dialogs and fragments work.
 */
public class BaseActivity extends AppCompatActivity {

    /** Writes to the debug log under the activity's class name. */
    protected void debugLog(String msg) {
        Logger.d(getClass().getSimpleName(), msg);
    }
}
