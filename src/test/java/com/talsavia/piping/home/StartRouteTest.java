/*
 * Robolectric tests for where the app's launch routes the user. The first LaunchActivity start
 * opens TerminalActivity on the theme preview, and once ArisLauncher has run, it opens
 * MainActivity instead. MainActivity then sends a HOME intent, which resolves to ArisLauncher when
 * this app is the only home. When another home is installed, it shows a dialog whose positive
 * button opens home settings and whose negative button starts ArisLauncher. In the first test the
 * home's setup must come between the two LaunchActivity starts.
 */
package com.talsavia.piping.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.talsavia.piping.home.guide.ThemePreviewFragment;
import com.talsavia.piping.terminal.TerminalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app icon first opens the theme chooser, and once the home has run, MainActivity, which goes home when this
 * app is home and asks how to launch otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRouteTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds and sets up the activity and returns the first intent it started, or null if it
     * started none.
     */
    private Intent startedBy(Class<? extends android.app.Activity> activity) {
        return shadowOf(Robolectric.buildActivity(activity).setup().get()).getNextStartedActivity();
    }

    @Test
    public void asHomeTheFirstStartOffersThemesAndLaterStartsGoHome() {
        Intent chooser = startedBy(LaunchActivity.class);
        assertEquals(TerminalActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals(ThemePreviewFragment.class.getName(), chooser.getStringExtra("fragment"));

        Robolectric.buildActivity(ArisLauncher.class).setup(); // the home's first start
        assertEquals(MainActivity.class.getName(), startedBy(LaunchActivity.class).getComponent().getClassName());

        Intent home = startedBy(MainActivity.class);
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Resolved against the package manager, where this app's launcher is the only home.
        ComponentName resolved = home.resolveActivity(app.getPackageManager());
        assertEquals(ArisLauncher.class.getName(), resolved.getClassName());
    }

    @Test
    public void notHomeTheDialogOffersSettingsOrTheConsole() {
        // A second home activity with MAIN, HOME and DEFAULT is registered, so this app is not the
        // only home and MainActivity asks how to go on.
        ComponentName other = new ComponentName("org.example.home", "org.example.home.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, filter);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        boolean settingsOpened = false;
        // Every started intent is drained, because the positive click may start more than one. It
        // is enough that the home settings action is among them.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            settingsOpened |= Settings.ACTION_HOME_SETTINGS.equals(i.getAction());
        }
        assertTrue(settingsOpened);

        // A new MainActivity shows a new dialog, so the latest dialog is that one. Its negative
        // button must start ArisLauncher.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ArisLauncher.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
