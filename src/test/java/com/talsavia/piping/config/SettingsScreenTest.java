/*
 * Opens the settings screen inside TerminalActivity and checks each kind of row end to end,
 * reading every change back through InternalConfigs. Helpers scroll a row into view by key, tap it
 * and idle the main looper, then act on the latest dialog. open() must run before row(), tap() or
 * the adapter is used, because it sets controller, list and adapter. Tests that change configs
 * before open() get a screen built with those values.
 */
package com.talsavia.piping.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;

import com.activeandroid.ActiveAndroid;
import com.talsavia.piping.terminal.TerminalActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import general.Setting;
import com.talsavia.piping.config.ConfigChangeEvent;
import indi.shinado.piping.config.InternalConfigs;
import talsavia.indi.piping.R;

/**
 * The settings screen (terminal screen "1"): each row type changes the setting the launcher
 * reads through InternalConfigs.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private Application app;
    private InternalConfigs configs;
    private ActivityController<TerminalActivity> controller;
    private BaseConfigAdapter adapter;
    private RecyclerView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        configs = new InternalConfigs(app);
        ActiveAndroid.initialize(app);
        Setting.init(app);
    }

    private void open() {
        // Screen "1" is the settings list. setup() takes the activity through create, start and
        // resume and makes it visible.
        controller = Robolectric.buildActivity(TerminalActivity.class,
                new Intent().putExtra("fragment", "1")).setup();
        list = controller.get().findViewById(R.id.recyclerView);
        adapter = (BaseConfigAdapter) list.getAdapter();
    }

    private View row(String key) {
        // findItemIndex gives -1 for a key that is not listed, which the tests use to check hidden
        // rows.
        int position = adapter.findItemIndex(key);
        list.scrollToPosition(position);
        list.measure(0, 0);
        // The very tall layout makes the RecyclerView bind the scrolled-to row; without a layout,
        // findViewHolderForAdapterPosition returns null.
        list.layout(0, 0, 1000, 100000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(String key) {
        row(key).findViewById(R.id.root).performClick();
        // Idling runs whatever the click posted to the main thread before the test checks results.
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search that checks the view itself and then each child in order. It returns the
     * first view of the given type, or null when there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void toggleRow() {
        open();
        ((CompoundButton) row("cursor").findViewById(R.id.value)).setChecked(false);
        assertFalse(configs.isCursorEnabled());
    }

    @Test
    public void selectionRowCycles() {
        open();
        // Each tap moves to the next value; from the starting value the test expects 1 and then 0
        // again.
        tap("resultViewOrientation");
        assertEquals(1, configs.getResultOrientation());
        tap("resultViewOrientation");
        assertEquals(0, configs.getResultOrientation());
    }

    @Test
    public void colourRow() {
        // Set before open() so the screen is built with input method 1.
        configs.setInputMethod(1);
        open();
        tap("keyboardBackground");
        ok();
        // Confirming without choosing a colour stores opaque black, 0xFF000000.
        assertEquals(0xFF000000, configs.getKeyboardBackground());
    }

    @Test
    public void textRow() {
        open();
        tap("init_text");
        ((EditText) dialog().findViewById(R.id.input)).setText("hello");
        ok();
        assertEquals("hello", configs.getInitText());
        // The row's shown value follows the stored one.
        assertEquals("hello", adapter.getItem(adapter.findItemIndex("init_text")).value);
    }

    @Test
    public void percentageRow() {
        open();
        tap("folderIconSize");
        // A seek bar progress of 50 is stored as 0.5.
        find(dialog().getWindow().getDecorView(), SeekBar.class).setProgress(50);
        ok();
        assertEquals(0.5f, configs.getFolderIconSize(), 0.001f);
    }

    @Test
    public void dependentRowsShowAndHide() {
        open();
        // drawerPosition only shows while drawerEnabled is on. Switching it off removes the row,
        // and switching it on again restores the same row count.
        int rows = adapter.getItemCount();
        assertTrue(adapter.findItemIndex("drawerPosition") > 0);
        ((CompoundButton) row("drawerEnabled").findViewById(R.id.value)).setChecked(false);
        assertEquals(-1, adapter.findItemIndex("drawerPosition"));
        ((CompoundButton) row("drawerEnabled").findViewById(R.id.value)).setChecked(true);
        assertEquals(rows, adapter.getItemCount());

        // Taps 4 minus the starting style value times, e.g. four taps from 0, to reach the state
        // where feed_format is expected to show. One more tap hides it again.
        for (int i = configs.getClickableFeedStyle(); i < 4; i++) tap("clickableFeedStyle");
        assertTrue(adapter.findItemIndex("feed_format") > 0);
        tap("clickableFeedStyle");
        assertEquals(-1, adapter.findItemIndex("feed_format"));
        assertEquals(rows, adapter.getItemCount());
    }

    @Test
    public void feedOnOpensNotificationAccess() {
        open();
        ((CompoundButton) row("isFeedEnabled").findViewById(R.id.value)).setChecked(true);
        assertTrue(configs.isFeedEnabled());
        List<String> started = new ArrayList<>();
        // Drains every intent started on the application and keeps its action, so the check holds
        // whatever order they arrive in.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(i.getAction());
        assertTrue(started.contains(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    @Test
    public void lockWhenOffNeedsAPassword() {
        open();
        // Without a password the tap leaves the lock type at 0; once a password is set, the same
        // tap sets it to 1.
        tap("lockWhenOff2");
        assertEquals(0, configs.getLockType());

        configs.setPassword("1234");
        tap("lockWhenOff2");
        assertEquals(1, configs.getLockType());
    }

    @Test
    public void pickerRows() {
        open();
        tap("iconPackName");
        // Picks the first entry of the list dialog; the row then shows the stored icon pack name.
        dialog().getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(configs.getIconPackName(), adapter.getItem(adapter.findItemIndex("iconPackName")).value);

        configs.setInputMethod(1);
        // The screen is destroyed and opened again so it is built with input method 1.
        controller.pause().stop().destroy();
        open();
        tap("keyboardTheme");
        ok();
        Intent store = shadowOf(app).getNextStartedActivity();
        // Confirming the keyboard theme dialog opens terminal screen "2".
        assertEquals("2", store.getStringExtra("fragment"));
    }

    @Test
    public void oldSettingsListOpensByName() {
        controller = Robolectric.buildActivity(TerminalActivity.class,
                new Intent().putExtra("fragment", ConfigFragment.class.getName())).setup();
        RecyclerView old = controller.get().findViewById(R.id.recyclerView);
        old.measure(0, 0);
        old.layout(0, 0, 1000, 10000);
        ((CompoundButton) old.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.switcher)).setChecked(false);
        assertFalse(configs.isCursorEnabled());
    }

    public static class Subscriber {
        int events;

        @Subscribe
        public void on(ConfigChangeEvent event) {
            events++;
        }
    }

    @Test
    public void changeIsAnnouncedOnExit() {
        Subscriber subscriber = new Subscriber();
        EventBus.getDefault().register(subscriber);
        try {
            open();
            tap("resultViewOrientation");
            // Changes are not announced while the screen is open; one ConfigChangeEvent follows
            // when the screen is destroyed.
            assertEquals(0, subscriber.events);
            controller.pause().stop().destroy();
            assertEquals(1, subscriber.events);
        } finally {
            // Unregistered in finally so the default bus does not keep the subscriber after a
            // failed assertion.
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
