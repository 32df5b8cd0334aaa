/*
 * Runs single commands end to end through a PipeManager built on the launcher's PipesLoader, with
 * Robolectric driving a real AppCompatActivity. Most tests type input through run(). run()
 * executes the first search result and then drains the main looper, so posted output, dialogs and
 * started activities exist before the assertions. The guide tests fetch their pipe by numeric id
 * and answer its dialogs with clickOk(). CommandConsole answers permission requests and script
 * runs at once, so flows that would wait on the user finish inside the test. setUp points the
 * cloud data directory property at a temporary folder, so cloud-backed commands read rows from
 * files the test writes there.
 */
package indi.shinado.piping.core;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.ss.aris.open.console.OnEnterListener;
import com.ss.aris.open.console.functionality.IText;
import com.ss.aris.open.console.impl.AdvanceConsole;
import com.ss.aris.open.console.impl.PermissionCallback;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.common.base.BaseTerminalActivity;
import com.talsavia.piping.about.PostCreditSceneFragment;
import com.talsavia.piping.provider.PipesLoader;

import org.junit.Before;
import org.junit.Rule;
import com.ss.arison.a3is.EnableNotificationHintActivity;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.pipes.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each command typed on a console whose pipes come from the launcher's loader.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {

    /**
     * Serves as the cloud data root; JUnit creates a fresh folder for each test and deletes it
     * afterwards, so rows written by one test never reach another.
     */
    @Rule
    public TemporaryFolder cloud = new TemporaryFolder();

    AppCompatActivity activity;
    CommandConsole console;
    PipeManager manager;

    /** A console that enters scripts at once, grants permissions and keeps overlays. */
    static class CommandConsole extends TestConsole implements AdvanceConsole {
        /**
         * Scripts handed to runScript, in call order; the alias guide test compares the whole
         * list.
         */
        final List<String> scripts = new ArrayList<>();
        /**
         * Last view passed to displayOverlay, null until a command shows one; the locate test
         * reads the coordinates from it.
         */
        View overlay;

        /**
         * Records the script and then calls onEnter in the same call, so a pipe waiting for its
         * script to finish continues without any looper step.
         */
        @Override
        public void runScript(String script, OnEnterListener listener) {
            scripts.add(script);
            listener.onEnter();
        }

        /**
         * Answers synchronously with (true, false) and never asks the user.
         */
        @Override
        public void requestPermission(String[] permissions, PermissionCallback callback) {
            callback.onPermissionResult(true, false);
        }

        /**
         * The returned PopupWindow is never shown; only the view is kept for inspection.
         */
        @Override
        public PopupWindow displayOverlay(View view, Pipe pipe, int width, int height, ViewEventCallback callback) {
            overlay = view;
            return new PopupWindow(view);
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The database is initialized before the manager and its loader are created.
        ActiveAndroid.initialize(activity.getApplication());
        console = new CommandConsole();
        // The manager writes its output to the recording console.
        manager = new PipeManager(activity, console, new PipesLoader());
        // constantIsReadFromTheCloudThenFromTheCache writes Constants.json into this folder, and
        // the constant command reads the rows from there.
        System.setProperty("avoscloud.data.dir", cloud.getRoot().getPath());
    }

    void run(String input) {
        // Takes only the top match; input that finds nothing makes get(0) throw
        // IndexOutOfBoundsException, so every string passed here must resolve.
        manager.execute(manager.search(input).get(0));
        // Without idling, callbacks the command posts to the main thread would not have run yet
        // when the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent nextStarted() {
        // Robolectric removes the intent it returns, so each call yields the next started activity
        // and null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void configurationPrintsTheDescriptionOrTheNumberedAndLetteredLists() {
        // Each run appends one entry to shown: index 0 comes from the bare command, index 1 from
        // piping "1" into it, and index 2 from piping "a".
        run("CONFIGURATION");
        run("copy 1->CONFIGURATION");
        run("copy a->CONFIGURATION");
        assertTrue(console.shown.get(0).startsWith("USER_ACCOUNT="));
        assertTrue(console.shown.get(1).startsWith("Address var Inode"));
        assertTrue(console.shown.get(2).contains("Loading configurations"));
    }

    @Test
    public void configAloneOpensTheSettingsScreen() {
        run("config");
        Intent intent = nextStarted();
        assertEquals(BaseTerminalActivity.ACTION, intent.getAction());
        // The "fragment" extra selects the settings screen; "1" is what a bare config sends.
        assertEquals("1", intent.getStringExtra("fragment"));
    }

    @Test
    public void configWithAnItemIdSetsThatItem() {
        // copy outputs "14", and config item a takes it as the display text size; the delta of 0
        // demands exactly 14f.
        run("copy 14->config a");
        assertEquals(14f, new InternalConfigs(activity).getDisplayTextSize(), 0);
    }

    @Test
    public void themeJsonExportedThenImportedGivesTheSameSettings() {
        InternalConfigs configs = new InternalConfigs(activity);
        configs.setTextSize(14);
        configs.setBackgroundColor(Color.BLACK);
        configs.setColor(IText.ColorType.APP, Color.RED);
        configs.setExecutingText("<b>$s</b>");
        configs.setUserName("neo");
        configs.setShadowEnabled(true);
        configs.setShadowColor(Color.BLUE);
        configs.setBoundaryEnabled(true);
        configs.setMonitor("cpu");
        // Captured before any command runs, so both asserts compare against the settings as they
        // were first set.
        String exported = configs.toString();

        // Exports the current settings to the clipboard.
        run("config->copy");
        // Wipes only the "piping" preferences; the clipboard still holds the export that the next
        // run reads back.
        activity.getSharedPreferences("piping", Context.MODE_PRIVATE).edit().clear().commit();
        run("copy->config");

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(exported, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(exported, new InternalConfigs(activity).toString());
    }

    @Test
    public void constantIsReadFromTheCloudThenFromTheCache() throws Exception {
        File rows = new File(cloud.getRoot(), "Constants.json");
        // One row, pi = 3.14. Every query made by this test reads this file.
        Files.write(rows.toPath(), "[{\"objectId\":\"1\",\"name\":\"pi\",\"value\":\"3.14\"}]".getBytes());
        run("copy pi->constant");
        run("copy e->constant");
        // Overwriting with unparseable text makes later cloud reads fail, leaving only what the
        // first pi lookup stored.
        Files.write(rows.toPath(), "not rows".getBytes());
        run("copy pi->constant");
        run("copy e->constant");
        run("constant");
        // Trace: pi from the cloud gives 3.14; e is missing, giving "not found."; pi again gives
        // 3.14 despite the broken file; e gives "failed."; and constant with no input gives "not
        // applicable".
        assertEquals("[3.14, not found., 3.14, failed., not applicable]", console.shown.toString());
    }

    @Test
    public void aliasGuideAddsAnAliasThenRemovesIt() {
        // Base pipe 30 is the alias guide; its default pipe starts the dialog sequence.
        manager.execute(manager.getBasePipeById(30).getDefaultPipe());
        clickOk();
        // The second dialog is posted with a delay, so the looper is advanced one second before
        // answering it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        clickOk();
        // The first OK sends the sample address to add and the second sends it to rm, both through
        // CommandConsole.runScript.
        assertEquals("[http://www.baidu.com->add, http://www.baidu.com->rm]", console.scripts.toString());
    }

    @Test
    public void feedGuideTurnsTheFeedOnAndOpensNotificationAccess() {
        // Base pipe 31 is the feed guide.
        manager.execute(manager.getBasePipeById(31).getDefaultPipe());
        clickOk();
        // Confirming turns on the feed setting and starts two activities, which the next two
        // asserts read one at a time.
        assertTrue(new InternalConfigs(activity).isFeedEnabled());
        // newest first: the hint shown over the notification-access settings, then the settings
        assertEquals(EnableNotificationHintActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void instantRunGuideOpensInstantRun() {
        manager.execute(manager.getBasePipeById(32).getDefaultPipe());
        clickOk();
        // Base pipe 32 confirms into the terminal screen with fragment "3".
        assertEquals("3", nextStarted().getStringExtra("fragment"));
    }

    @Test
    public void customizeGuideOnlyExplains() {
        manager.execute(manager.getBasePipeById(33).getDefaultPipe());
        clickOk();
        assertTrue(console.scripts.isEmpty());
        // No activity was queued, so nextStarted returns null.
        assertEquals(null, nextStarted());
    }

    @Test
    public void aboutShowsThePostCreditScene() {
        run("about");
        Intent intent = nextStarted();
        // Builds the terminal screen from the intent the about command started, which shows the
        // fragment named in its extras.
        BaseTerminalActivity terminal = Robolectric.buildActivity(BaseTerminalActivity.class, intent).setup().get();
        assertTrue(terminal.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PostCreditSceneFragment);
    }

    @Test
    public void locateMeShowsTheDeviceLocation() {
        // The permission, an enabled provider and a simulated fix together give the locate command
        // a location to read.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(12.5);
        location.setLongitude(7.25);
        location.setTime(1);
        shadowOf(locations).simulateLocation(location);
        run("locate");
        // Five decimal places: 12.5 shows as 12.50000 and 7.25 as 7.25000, separated by a comma
        // and a space.
        assertEquals("12.50000, 7.25000", ((TextView) console.overlay.findViewById(R.id.location_coordinates)).getText().toString());
    }

    @Test
    public void windowOffersThePlugins() {
        run("window");
        RecyclerView plugins = ShadowDialog.getLatestDialog().findViewById(com.ss.arison.R.id.recyclerView);
        // The window command opens a dialog whose list adapter holds 40 plugin entries.
        assertEquals(40, plugins.getAdapter().getItemCount());
    }
}
