package com.ss.common.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities: an AppCompat activity, so support dialogs and fragments work.
 */
public class BaseActivity extends AppCompatActivity {
}
