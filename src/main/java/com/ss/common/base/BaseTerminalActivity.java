package com.ss.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts the fragment named in its intent, with the intent's extras as the fragment's arguments.
 * {@link #start(Context, String, Bundle, int)} reaches the app's terminal activity through
 * {@link #ACTION}, which that activity declares in the manifest.
 */
public class BaseTerminalActivity extends AppCompatActivity {

    public static final String ACTION = "com.ss.common.action.TERMINAL";
    private static final String EXTRA_FRAGMENT = "fragment";

    public static void start(Context context, Class<? extends Activity> activity,
                             Class<? extends Fragment> fragment, Bundle args, int flags) {
        open(context, new Intent(context, activity), fragment.getName(), args, flags);
    }

    public static void start(Context context, String fragmentName, Bundle args, int flags) {
        open(context, new Intent(ACTION).setPackage(context.getPackageName()), fragmentName, args, flags);
    }

    private static void open(Context context, Intent intent, String fragmentName, Bundle args, int flags) {
        if (args != null) {
            intent.putExtras(args);
        }
        intent.putExtra(EXTRA_FRAGMENT, fragmentName).addFlags(flags);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    protected String getFragmentName(Intent intent) {
        return intent.getStringExtra(EXTRA_FRAGMENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this, getFragmentName(getIntent()), getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    /**
     * Shows the title, with an up arrow that closes the screen when {@code showBack} is set (on a
     * theme with an action bar).
     */
    public void setTitle(String title, boolean showBack) {
        setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showBack);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
