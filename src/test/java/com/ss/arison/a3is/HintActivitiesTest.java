/*
 * Checks two hint screens, each opened through its companion start method. The intent recorded on
 * the application is taken, the activity is built from it, and its first text and tap-to-close
 * behaviour are checked.
 */
package com.ss.arison.a3is;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ss.arison.R;

@RunWith(RobolectricTestRunner.class)
public class HintActivitiesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private <T extends Activity> T startedHint(Class<T> type) {
        // Pops the intent that start() recorded on the application. It must name the expected
        // class, or the test fails here.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // Building from the same intent carries its extras, such as the flag passed to
        // SetHomeHintActivity, into the activity.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private String hintText(Activity hint) {
        // Expects R.id.root to be a ViewGroup whose first child is a TextView; anything else
        // throws ClassCastException.
        return ((TextView) ((ViewGroup) hint.findViewById(R.id.root)).getChildAt(0)).getText().toString();
    }

    @Test
    public void setHomeHintAfterTheTaskShowsItsSecondLayoutAndClosesOnTap() {
        // Passing true is expected to select the layout whose text starts with "Done!".
        SetHomeHintActivity.Companion.start(app, true);
        SetHomeHintActivity hint = startedHint(SetHomeHintActivity.class);

        assertTrue(hintText(hint).startsWith("Done!"));
        hint.findViewById(R.id.root).performClick();
        assertTrue(hint.isFinishing());
    }

    @Test
    public void notificationHintShowsItsLayoutAndClosesOnTap() {
        EnableNotificationHintActivity.Companion.start(app);
        EnableNotificationHintActivity hint = startedHint(EnableNotificationHintActivity.class);

        assertTrue(hintText(hint).contains("notification access"));
        hint.findViewById(R.id.root).performClick();
        assertTrue(hint.isFinishing());
    }
}
