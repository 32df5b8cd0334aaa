/*
 * Robolectric tests for the instant-run screen, opened in TerminalActivity by "3" or by the name
 * of ConfigFragment. Tapping a candidate moves it to the selected list. The ADD row asks for a URL
 * and lists it by its host. The selection and its order are stored, and they come back when the
 * screen is reopened. Destroying the screen posts one InstantRunChangeEvent. The last test runs
 * the guide pipe and checks that an app taking shared plain text appears as a candidate. The
 * helpers lay out the list first, find rows by entity name through the adapter data, and idle the
 * main looper after each click.
 */
package com.talsavia.piping.instantrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.activeandroid.ActiveAndroid;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ss.aris.open.pipes.BasePipe;
import com.talsavia.piping.guide.InstantRunGuidePipe;
import com.talsavia.piping.home.guide.EmptyConsole;
import com.talsavia.piping.terminal.TerminalActivity;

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
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import indi.shinado.piping.core.DefaultPipesLoader;
import indi.shinado.piping.core.PipeManager;
import indi.shinado.piping.pipes.impl.action.text.InstantEntity;
import com.talsavia.piping.instantrun.InstantRunChangeEvent;
import indi.shinado.piping.pipes.impl.search.applications.ApplicationPipe;
import talsavia.indi.piping.R;

/**
 * The instant-run screen (terminal screen "3"): candidates move to the selected list, which keeps
 * its order in storage.
 */
@RunWith(RobolectricTestRunner.class)
public class InstantRunScreenTest {

    private Application app;
    private ActivityController<TerminalActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // ActiveAndroid is initialized on the test application before any screen is opened.
        ActiveAndroid.initialize(app);
    }

    private void open(Intent intent) {
        // Kept so a test can destroy the screen and open it again with the same intent.
        controller = Robolectric.buildActivity(TerminalActivity.class, intent).setup();
    }

    private RecyclerView list(int id) {
        RecyclerView list = controller.get().findViewById(id);
        // A RecyclerView binds view holders only during layout, so the list is laid out 10000
        // pixels tall and every position has a holder for findViewHolderForAdapterPosition.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list;
    }

    private List<String> names(int id) {
        List<String> names = new ArrayList<>();
        // The adapter's data order is the displayed order, so the returned names can be compared
        // as ordered lists.
        for (Object entity : ((BaseQuickAdapter) list(id).getAdapter()).getData()) {
            names.add(((InstantEntity) entity).name);
        }
        return names;
    }

    private void tap(int listId, String name, int viewId) {
        // The name must be in the list. For a missing name indexOf gives -1, and no holder is
        // found for it.
        int position = names(listId).indexOf(name);
        list(listId).findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        // Lets the work posted by the click run, so the next read sees the moved entry.
        ShadowLooper.idleMainLooper();
    }

    private void addUrl(String url) {
        tap(R.id.unselected, "ADD", R.id.root);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(url);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static class Subscriber {
        int events;

        @Subscribe
        public void on(InstantRunChangeEvent event) {
            events++;
        }
    }

    @Test
    public void addedUrlKeepsItsPlaceAfterReopening() {
        Intent intent = new Intent().putExtra("fragment", "3");
        open(intent);
        tap(R.id.unselected, "Google", R.id.root);
        addUrl("https://duckduckgo.com/?q=");
        assertEquals(Arrays.asList("Google", "duckduckgo.com"), names(R.id.selected));

        // drag the new entry above Google
        RecyclerView selected = list(R.id.selected);
        ((com.chad.library.adapter.base.BaseItemDraggableAdapter) selected.getAdapter()).onItemDragMoving(
                selected.findViewHolderForAdapterPosition(1), selected.findViewHolderForAdapterPosition(0));

        // Registered only around destroy, so the count holds just the events posted when the
        // screen is left, which must be exactly one.
        Subscriber subscriber = new Subscriber();
        EventBus.getDefault().register(subscriber);
        controller.pause().stop().destroy();
        EventBus.getDefault().unregister(subscriber);
        assertEquals(1, subscriber.events);

        open(intent);
        // The reopened screen keeps the dragged order, and Google, being selected, is not offered
        // again as a candidate.
        assertEquals(Arrays.asList("duckduckgo.com", "Google"), names(R.id.selected));
        assertTrue(!names(R.id.unselected).contains("Google"));
    }

    @Test
    public void removedEntryReturnsToTheCandidates() {
        Intent intent = new Intent().putExtra("fragment", "3");
        open(intent);
        tap(R.id.unselected, "Play", R.id.root);
        // Deleting a selected entry puts it back first among the candidates. After reopening,
        // nothing is selected.
        tap(R.id.selected, "Play", R.id.btn_delete);
        assertEquals("Play", names(R.id.unselected).get(0));
        controller.pause().stop().destroy();

        open(intent);
        assertTrue(names(R.id.selected).isEmpty());
    }

    @Test
    public void oldScreenOpensByName() {
        // The screen opened by its class name works like screen "3".
        open(new Intent().putExtra("fragment", ConfigFragment.class.getName()));
        tap(R.id.unselected, "Google", R.id.root);
        assertEquals(Arrays.asList("Google"), names(R.id.selected));
    }

    @Test
    public void oldScreenListsAnAddedUrlAfterReopening() {
        Intent intent = new Intent().putExtra("fragment", ConfigFragment.class.getName());
        open(intent);
        addUrl("https://duckduckgo.com/?q=");
        controller.pause().stop().destroy();
        open(intent);
        assertEquals(Arrays.asList("duckduckgo.com"), names(R.id.selected));
    }

    @Test
    public void guideOffersTheAppsThatTakeSharedText() {
        // A fake "Notes" app with a launcher entry and a SEND filter for text/plain. The checked
        // MalformedMimeTypeException is rethrown as an AssertionError.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName notes = new ComponentName("com.notes", "com.notes.Main");
        pm.addActivityIfNotPresent(notes).nonLocalizedLabel = "Notes";
        IntentFilter launch = new IntentFilter(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(notes, launch);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            send.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(notes, send);

        final InstantRunGuidePipe guide = new InstantRunGuidePipe(32);
        // The manager is built with a loader that supplies only the application pipe and the
        // guide. The reference is dropped, and the test goes on with the guide alone.
        new PipeManager(app, new EmptyConsole(), new DefaultPipesLoader() {
            @Override
            protected Collection<BasePipe> loadFromLocal(Context context) {
                return Arrays.<BasePipe>asList(new ApplicationPipe(2), guide);
            }
        });
        // Running the guide's default pipe with a callback that ignores output shows a dialog. Its
        // positive button starts an activity, whose intent is then opened as the terminal screen
        // to check that Notes is a candidate.
        guide.startExecution(guide.getDefaultPipe(), new BasePipe.OutputCallback() {
            @Override
            public void onFinished(String script, CharSequence msg) {
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        open(shadowOf(app).getNextStartedActivity());
        assertTrue(names(R.id.unselected).contains("Notes"));
    }
}
