/*
 * Checks that BaseTerminalActivity hosts the fragment named in its starting intent. start()
 * records an intent on the application, and building the activity from that intent must place the
 * fragment, with its arguments, in the content view.
 */
package com.ss.common.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseTerminalActivityTest {

    /**
     * Public, static and with a no-argument constructor, because the fragment manager has to
     * create it from its class name.
     */
    public static class Screen extends Fragment {
    }

    private Fragment hosted(Intent started) {
        BaseTerminalActivity activity = Robolectric.buildActivity(BaseTerminalActivity.class, started).setup().get();
        // The hosted fragment is looked up in the activity's content container.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void hostsTheFragmentNamedInTheIntentWithItsArguments() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle args = new Bundle();
        args.putString("payable", "theme");
        BaseTerminalActivity.start(app, BaseTerminalActivity.class, Screen.class, args, 0);

        Fragment fragment = hosted(shadowOf(app).getNextStartedActivity());
        assertEquals(Screen.class, fragment.getClass());
        assertEquals("theme", fragment.getArguments().getString("payable"));
    }

    @Test
    public void byNameGoesToTheTerminalAction() {
        Application app = RuntimeEnvironment.getApplication();
        // The by-name overload takes the class name as a string and null arguments, and its intent
        // carries the terminal action.
        BaseTerminalActivity.start(app, Screen.class.getName(), null, 0);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BaseTerminalActivity.ACTION, started.getAction());
        assertEquals(Screen.class, hosted(started).getClass());
    }
}
