/*
 * Starts the launcher activity with one registered notes app and drives its console as a user
 * would: appending text, sending the done action as Enter, pressing BACK, posting notifications
 * and clicking results. After every action, settle() runs the main looper until the console's
 * worker threads have ended, so the views can be read. texts() flattens a view tree into bracketed
 * strings for comparison.
 */
package com.talsavia.piping.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.talsavia.piping.instantrun.InstantRunChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import indi.shinado.piping.addons.feed.NotificationListener;
import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.pipes.impl.action.text.InstantEntity;
import talsavia.indi.piping.R;

/** The home console as the app starts it: typing, Enter and BACK. */
@RunWith(RobolectricTestRunner.class)
public class HomeConsoleTest {

    private ArisLauncher launcher;
    private EditText input;

    @Before
    public void start() throws Exception {
        // Set before the launcher starts, so its console begins with "ready"; after "clear", this
        // is the only line left.
        new InternalConfigs(RuntimeEnvironment.getApplication()).setInitText("ready");
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Main");
        // Registers a launchable activity labelled Notes with a MAIN/LAUNCHER filter, so the
        // console can find the app by name.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(notes)
                .nonLocalizedLabel = "Notes";
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(notes, filter);

        launcher = Robolectric.buildActivity(ArisLauncher.class).setup().get();
        input = launcher.findViewById(R.id.input);
        settle();
    }

    /** Runs the main looper while the console types text out on its worker threads. */
    static void settle() throws InterruptedException {
        // Stops only after two rounds in a row with no typing thread alive; any round that sees
        // one resets the count to 0. Each round sleeps 20 ms for the workers and then runs 500 ms
        // of main-looper time.
        for (int quiet = 0; quiet < 2; quiet = typing() ? 0 : quiet + 1) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    private static boolean typing() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Matches any live thread whose own class is named under com.talsavia., that is,
            // Thread subclasses from that package. Instances of the plain Thread class never
            // match.
            if (t.isAlive() && t.getClass().getName().startsWith("com.talsavia.")) return true;
        }
        return false;
    }

    private String texts(int id) {
        return texts(launcher.findViewById(id));
    }

    /**
     * Walks the tree depth first and wraps each TextView's text in brackets, e.g. two result rows
     * give "[String][Google]".
     */
    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    private void type(String text) throws InterruptedException {
        input.append(text);
        settle();
    }

    private void enter() throws InterruptedException {
        // The done action is how Enter reaches the console here.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
    }

    @Test
    public void typedTextShowsItsResultsAndEnterRunsTheFirst() throws Exception {
        launcher.display("a line");
        settle();
        assertTrue(texts(R.id.recyclerView).contains("[a line]"));

        type("cle");
        // The shown input line is the typed text followed by a "_" cursor.
        assertEquals("cle_", ((TextView) launcher.findViewById(R.id.inputDisplay)).getText().toString());
        assertTrue(texts(R.id.selections).startsWith("[clear]"));

        enter();
        // Running the first selection, clear, leaves only the init text.
        assertEquals("[ready]", texts(R.id.recyclerView));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void enterOnAnAppNameStartsTheApp() throws Exception {
        type("notes");
        enter();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("org.example.notes.Main", started.getComponent().getClassName());
    }

    @Test
    public void aNotificationShowsWhileTheFeedIsOnAndItsRowOpensItsTargetOrTheApp() throws Exception {
        PendingIntent target = PendingIntent.getActivity(launcher, 0,
                new Intent(Intent.ACTION_VIEW, Uri.parse("notes://lunch")), PendingIntent.FLAG_IMMUTABLE);
        postNotification("Lunch", "at noon", target);
        // With the feed off, a posted notification is not shown.
        assertFalse(texts(R.id.recyclerView).contains("Lunch"));

        new InternalConfigs(launcher).setFeedEnabled(true);
        postNotification("Lunch", "at noon", target);
        ViewGroup list = launcher.findViewById(R.id.recyclerView);
        // The newest row is the last child of the list.
        View row = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.textView);
        assertEquals("Lunch\nat noon", ((TextView) row).getText().toString());
        row.performClick();
        // With notification clicks off, the row opens the notifying app's launcher activity. After
        // setNotiClick(true), it fires the notification's own intent instead.
        assertEquals("org.example.notes.Main", shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        new InternalConfigs(launcher).setNotiClick(true);
        postNotification("Lunch", "at noon", target);
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.textView).performClick();
        assertEquals("notes://lunch", shadowOf(launcher).getNextStartedActivity().getDataString());
    }

    /** A notification of the notes app, handed to the app's notification listener as the system does. */
    static void postNotification(String title, String text, PendingIntent target) throws InterruptedException {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "feed").setContentTitle(title)
                .setContentText(text).setContentIntent(target).build();
        // Calls the listener service directly with a StatusBarNotification from org.example.notes,
        // as the system would deliver it.
        Robolectric.buildService(NotificationListener.class).create().get().onNotificationPosted(new StatusBarNotification(
                "org.example.notes", "org.example.notes", 1, null, 0, 0, n, Process.myUserHandle(), null, 0));
        settle();
    }

    @Test
    public void backClearsTheInputAndStaysHome() throws Exception {
        type("cle");
        long t = SystemClock.uptimeMillis();
        // Down and then up through the window's decor view, so the key goes through the activity's
        // normal key handling.
        launcher.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        launcher.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        settle();
        assertEquals("", input.getText().toString());
        assertEquals("", texts(R.id.selections));
        // BACK only clears the input and the selections; the home activity stays open.
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void typedTextIsOfferedToTheInstantRunEntries() throws Exception {
        type("hello world");
        // Free text is offered to each instant-run entry, here String and Google.
        assertEquals("[String][Google]", texts(R.id.selections));
        ArrayList<View> google = new ArrayList<>();
        launcher.findViewById(R.id.selections).findViewsWithText(google, "Google", View.FIND_VIEWS_WITH_TEXT);
        google.get(0).performClick();
        settle();
        // The text is appended to the search address as typed, without encoding.
        assertEquals("http://www.google.com/search?q=hello world", shadowOf(launcher).getNextStartedActivity().getDataString());

        // "20->config a" runs config with 20 as its input, and the text size is expected to become
        // 20.
        type("20->config a");
        enter();
        assertEquals(20f, new InternalConfigs(launcher).getTextSize(), 0);

        // Deleting the Google entry and posting InstantRunChangeEvent makes the console drop it
        // from later selections.
        new Select().from(InstantEntity.class).where("cName = ?", "Google").<InstantEntity>executeSingle().delete();
        EventBus.getDefault().post(new InstantRunChangeEvent());
        type("hello");
        assertEquals("[String]", texts(R.id.selections));
    }

    @Test
    public void rmRemovesTheAliasThatAddAdded() throws Exception {
        type("add"); // the help line it prints is shown, not run as "String->add"
        enter();
        // The whole list text is the failure message, so a failing run shows what was printed.
        assertTrue(texts(R.id.recyclerView), texts(R.id.recyclerView).endsWith("[Use <item>->add to add an app, contact or pipe to the desk.]"));
        type("notes->add");
        enter();
        type("notes->rm");
        enter();
        type("xyzzy->rm");
        enter();
        assertTrue(texts(R.id.recyclerView).contains("[Notes has been removed.]"));
        assertTrue(texts(R.id.recyclerView).contains("[xyzzy has no alias.]"));
        type("notes");
        // After add and then rm, "notes" still finds the app itself plus the instant-run entries.
        assertEquals("[Notes][String][Google]", texts(R.id.selections));
    }

    @Test
    public void aWidgetShownAfterAClearIsTheNewOne() throws Exception {
        launcher.display("com.ss.aris.config.display://");
        settle();
        type("cle");
        enter();
        launcher.display("com.aris.image://");
        settle();
        ViewGroup list = launcher.findViewById(R.id.recyclerView);
        // After a clear, the earlier display panel must be gone, and the second row, after the
        // init text, must hold the image widget's ImageView.
        assertFalse(texts(list).contains("Console font"));
        assertTrue(((ViewGroup) list.getChildAt(1).findViewById(R.id.container)).getChildAt(0) instanceof ImageView);
    }
}
