/*
 * Tests the home configuration screens. HomeConfigActivity lists its panel rows in a RecyclerView.
 * ConfigActivity only forwards its extras to terminal screen "1" and then finishes.
 */
package com.ss.berris.configs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ss.common.base.BaseTerminalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talsavia.indi.piping.R;

@RunWith(RobolectricTestRunner.class)
public class HomeConfigActivityTest {

    @Test
    public void homeConfigListsTheConfigPanelRows() {
        HomeConfigActivity activity = Robolectric.setupActivity(HomeConfigActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measuring and laying out by hand makes the RecyclerView create its rows; without this,
        // getChildAt(0) is null.
        list.measure(0, 0);
        list.layout(0, 0, 800, 1600);

        // the app's launcher is the only home here, so the exit row follows the 7 panel rows
        assertEquals(8, list.getAdapter().getItemCount());
        TextView first = list.getChildAt(0).findViewById(R.id.home_config_label);
        // The first row is expected to be the wallpaper entry, read from the activity's own string
        // resource.
        assertEquals(activity.getString(R.string.config_wallpaper), first.getText().toString());
    }

    @Test
    public void configActivityOpensTheConfigScreenWithItsExtras() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle();
        extras.putString("section", "display");
        // The extras travel in the starting intent, as they would from a caller.
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class,
                new Intent(app, ConfigActivity.class).putExtras(extras)).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseTerminalActivity.ACTION, started.getAction());
        // Screen "1" of the terminal activity is opened, and the caller's "section" extra is
        // passed on unchanged.
        assertEquals("1", started.getStringExtra("fragment"));
        assertEquals("display", started.getStringExtra("section"));
        assertEquals(true, activity.isFinishing());
    }
}
