/*
 * Robolectric tests for the home console features of ArisLauncher, started the way the app starts
 * it. Each test builds its own InternalConfigs, writes any settings the feature reads at startup,
 * and only then calls start(), which sets up a new launcher and replaces the launcher field. The
 * tests then drive the running home by typing or submitting text, clicking dialog rows, posting
 * EventBus events, sending broadcasts or leaving the settings screen. They check both the views
 * and the values read back through configs. Settings written after start() test live changes, and
 * settings written before it test startup behaviour.
 */
package com.talsavia.piping.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.talsavia.piping.ariswidget.BasicWidget;
import com.talsavia.piping.console.ConsolePicker;
import com.talsavia.piping.console.CornerView;
import com.talsavia.piping.console.OnConsoleBackgroundChangeEvent;
import com.talsavia.piping.home.guide.EmptyConsole;
import com.talsavia.piping.keyboard.KeyboardManage;
import com.talsavia.piping.terminal.TerminalActivity;
import com.talsavia.piping.utils.DisplayUtil;
import com.talsavia.piping.wallpaper.LiveWallpaperPicker;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;


import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.function.Consumer;

import billing.BillingManager;
import general.UpdateImpl;
import indi.shinado.piping.addons.console.ConsoleItem;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem;
import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.pipes.impl.action.configuration.ConfigurationHelper;
import indi.shinado.piping.pipes.impl.widget.WidgetApplyEvent;
import indi.shinado.piping.pipes.impl.widget.WidgetDownloadEvent;
import indi.shinado.piping.widgets.WidgetItem;
import net.simonvt.menudrawer.MenuDrawer;
import talsavia.indi.piping.AppHost;
import talsavia.indi.piping.R;

/** The home console's own features, on ArisLauncher as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeaturesTest {

    /**
     * The application Robolectric creates for the test; both configs and the broadcasts below go
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private InternalConfigs configs;
    private ArisLauncher launcher;

    @Before
    public void setUp() {
        // The tests read back through this object the values the launcher stores (padding, console
        // id, wallpaper id), so it is created fresh on the same application before any start().
        configs = new InternalConfigs(app);
        // Written before start() in every test, so each launcher starts with this init text.
        configs.setInitText("ready");
    }

    private void start() throws InterruptedException {
        // setup() takes the activity through create, start and resume. Tests that call start()
        // again after a restart get the new instance here, so views must be looked up again
        // afterwards.
        launcher = Robolectric.buildActivity(ArisLauncher.class).setup().get();
        HomeConsoleTest.settle();
    }

    private void enter(String text) throws InterruptedException {
        // Unlike type(), this submits: the text is appended and then IME_ACTION_DONE runs the
        // editor action, the way pressing enter on the keyboard would.
        EditText input = launcher.findViewById(R.id.input);
        input.append(text);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        HomeConsoleTest.settle();
    }

    private String lockText() {
        // The lock screen's message view, used to tell "LOCKED" from "ACCESS DENIED".
        return ((TextView) launcher.findViewById(R.id.lock_view).findViewById(R.id.text)).getText().toString();
    }

    /** Clicks a view of the first row of the dialog's list. */
    private static void clickInFirstRow(Dialog dialog, int id) throws InterruptedException {
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // A RecyclerView creates its row views only during layout, so the list is measured at
        // exactly 1000 by 1000 and laid out before getChildAt(0). Without this the child would be
        // null.
        int size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).findViewById(id).performClick();
        HomeConsoleTest.settle();
    }

    @Test
    public void aPasswordLocksAtStartAndOnlyThePasswordUnlocks() throws Exception {
        // The password is stored before start() so the launcher comes up already locked.
        configs.setPassword("1234");
        start();
        assertTrue(launcher.isLocked());
        assertEquals("LOCKED", lockText());

        // A wrong code keeps the lock and switches the message. Only the matching "1234" hides the
        // lock view.
        enter("0000");
        assertTrue(launcher.isLocked());
        assertEquals("ACCESS DENIED", lockText());

        enter("1234");
        assertFalse(launcher.isLocked());
        assertEquals(View.GONE, launcher.findViewById(R.id.lock_view).getVisibility());
    }

    @Test
    public void theEditOverlayNudgesThePaddingAndKeepsIt() throws Exception {
        start();
        // A long click on the touch layer is what opens the edit overlay.
        launcher.findViewById(R.id.touchView).performLongClick();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.consoleEditable).getVisibility());

        // One click on the up/down control raises the stored padding at index 2 from 0 to 1, and
        // the console list gets 1 dp of top padding, converted with dpToPx.
        launcher.findViewById(R.id.editable_up_down).performClick();
        assertEquals(1, configs.getPadding(2));
        assertEquals((int) DisplayUtil.dpToPx(launcher, 1), launcher.findViewById(R.id.recyclerView).getPaddingTop());
    }

    @Test
    public void theConsolePickerAppliesAndStoresThePick() throws Exception {
        // The item is saved before start() so it is the first row of the picker. Its sid of 7 is
        // what the pick must store as the console id.
        ConsoleItem item = new ConsoleItem();
        item.sid = 7;
        item.name = "frame";
        item.save();
        start();
        new ConsolePicker().show(launcher);
        clickInFirstRow(ShadowDialog.getLatestDialog(), R.id.preview);
        assertEquals(7, configs.getConsoleId());
    }

    @Test
    public void theLiveWallpaperPickerStoresTheWallpaperApplied() throws Exception {
        LiveWallpaperItem item = new LiveWallpaperItem();
        item.sid = 9;
        item.name = "rain";
        item.save();
        start();
        new LiveWallpaperPicker().show(launcher);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The same dialog is laid out again for each click: preview first, then apply. The apply
        // click is what stores the wallpaper id of 9.
        clickInFirstRow(dialog, R.id.preview);
        clickInFirstRow(dialog, R.id.btn_apply_wallpaper);
        assertEquals(9, configs.getDesignateWallpaperId());
    }

    @Test
    public void theStoredWidgetShowsOnTheHomeScreen() throws Exception {
        // A widget item with id 0 is saved and chosen before start(), so the home must build it at
        // startup. The built widget is expected to be a TextClock.
        new WidgetItem(0, "BASIC", "com.ss.basic.widget").save();
        configs.setWidgetId(0);
        start();
        ViewGroup holder = launcher.findViewById(R.id.contentWidgetHolder);
        assertTrue(holder.getChildAt(0) instanceof TextClock);
    }

    @Test
    public void theWidgetCommandOpensThePickerAndThePickShowsOnTheHome() throws Exception {
        new WidgetItem(0, "BASIC", "com.ss.basic.widget").save();
        start();
        // Submitting "widget" opens the widget picker dialog, and picking its first row must put
        // the widget in the holder with no restart.
        enter("widget");
        clickInFirstRow(ShadowDialog.getLatestDialog(), R.id.preview);
        assertTrue(((ViewGroup) launcher.findViewById(R.id.contentWidgetHolder)).getChildAt(0) instanceof TextClock);
    }

    @Test
    public void aWidgetDownloadedAfterTheStartIsFoundByTheHome() throws Exception {
        start();
        WidgetItem clock = new WidgetItem(3, "CLOCK", "org.example.clock");
        // The class name is set by hand, so the home can build a widget it never saw at startup.
        clock.className = BasicWidget.class.getName();
        clock.save();
        // Both events are posted after start(), and there is no settle before the assert. The
        // holder must therefore change while the posts are handled.
        EventBus.getDefault().post(new WidgetDownloadEvent(clock));
        EventBus.getDefault().post(new WidgetApplyEvent(clock));
        assertTrue(((ViewGroup) launcher.findViewById(R.id.contentWidgetHolder)).getChildAt(0) instanceof TextClock);
    }

    @Test
    public void backgroundColourAndConsoleSkinApplyLive() throws Exception {
        start();
        // One call both paints the background view and stores the colour.
        launcher.setBackgroundColor(Color.RED);
        assertEquals(Color.RED, ((ColorDrawable) launcher.findViewById(R.id.background).getBackground()).getColor());
        assertEquals(Color.RED, configs.getBackgroundColor());

        // A console background change event swaps the style placeholder's child for a CornerView
        // while the home runs.
        EventBus.getDefault().post(new OnConsoleBackgroundChangeEvent(1));
        assertTrue(((ViewGroup) launcher.findViewById(R.id.console_style_place_holder)).getChildAt(0) instanceof CornerView);
    }

    @Test
    public void theFirstStartShowsTheTour() throws Exception {
        start();
        // All text in the window is gathered so the tour's start title can be found wherever the
        // guide draws it.
        String shown = HomeConsoleTest.texts(launcher.getWindow().getDecorView());
        assertTrue(shown.contains(launcher.getString(R.string.guide_start_title)));
    }

    @Test
    public void aNewerVersionOnTheUpdateSourceIsOffered() throws Exception {
        // A temporary JSON file with a higher version code and the changelog "faster" acts as the
        // update source. It is passed through a system property that is cleared in finally so
        // later tests do not see it.
        File latest = File.createTempFile("latest", ".json");
        Files.write(latest.toPath(), "{\"name\":\"9.9\",\"code\":10000,\"changelog\":\"faster\",\"url\":\"file:///apk\"}".getBytes());
        System.setProperty(UpdateImpl.SOURCE, latest.toURI().toString());
        try {
            start();
            // The update dialog can show up only after several settles. The loop stops at the
            // first AlertDialog or after 100 rounds, so a missing dialog fails on the asserts
            // instead of hanging.
            for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
                HomeConsoleTest.settle();
            }
            String shown = HomeConsoleTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(shown.contains(launcher.getString(R.string.dialog_new_version_title)));
            assertTrue(shown.contains("faster"));
        } finally {
            System.clearProperty(UpdateImpl.SOURCE);
        }
    }

    @Test
    public void aChangedSystemWallpaperShowsThrough() throws Exception {
        start();
        // After a system wallpaper change the home switches to system wallpaper mode and makes its
        // own background transparent so the wallpaper shows through.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        HomeConsoleTest.settle();
        assertTrue(configs.isSystemWallpaper());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) launcher.findViewById(R.id.background).getBackground()).getColor());
    }

    @Test
    public void anInstalledShortcutBecomesAPipeAndTheConsoleSaysSo() throws Exception {
        start();
        // The legacy shortcut install broadcast, with a name and the intent to run. The console
        // list must then show the shortcut's name.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Docs")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW));
        app.sendBroadcast(shortcut);
        HomeConsoleTest.settle();
        assertTrue(HomeConsoleTest.texts(launcher.findViewById(R.id.recyclerView)).contains("Docs"));
    }

    @Test
    public void aRestartEventStartsTheConsoleAgain() throws Exception {
        start();
        // A RestartEvent makes the launcher start the "com.ss.aris.start" action and finish
        // itself.
        EventBus.getDefault().post(new RestartEvent());
        assertEquals("com.ss.aris.start", shadowOf(launcher).getNextStartedActivity().getAction());
        assertTrue(launcher.isFinishing());
    }

    /**
     * Appends without submitting and returns the view that echoes the typed text, so callers can
     * check what it shows (with a cursor it is "cle_" for "cle") and its visibility.
     */
    private TextView type(String text) throws InterruptedException {
        ((EditText) launcher.findViewById(R.id.input)).append(text);
        HomeConsoleTest.settle();
        return launcher.findViewById(R.id.inputDisplay);
    }

    /** The first key of the keyboard added last to the area. */
    private static View firstKey(ViewGroup area) {
        // The keyboard is taken as the last child of the area. The key is the first child of its
        // first row.
        ViewGroup keyboard = (ViewGroup) area.getChildAt(area.getChildCount() - 1);
        return ((ViewGroup) keyboard.getChildAt(0)).getChildAt(0);
    }

    /** Changes the row with this title on the settings screen, leaves it, and starts the home that restarts. */
    private void changeOnSettingsScreen(int title, Consumer<View> change) throws InterruptedException {
        // Terminal screen "1" is the settings screen.
        ActivityController<TerminalActivity> settingsScreen = Robolectric.buildActivity(
                TerminalActivity.class, new Intent().putExtra("fragment", "1")).setup();
        RecyclerView list = settingsScreen.get().findViewById(R.id.recyclerView);
        // The list is laid out 100000 pixels tall so every settings row is created and the title
        // search can reach any of them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 100000);
        // Every row whose title matches is changed. If none match, nothing changes and the
        // caller's later asserts fail.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (app.getString(title).equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                change.accept(row);
            }
        }
        // Leaving the settings screen is what restarts the home: the old launcher starts
        // "com.ss.aris.start" and finishes. start() then builds the new launcher that reads the
        // changed setting.
        settingsScreen.pause().stop().destroy();
        assertEquals("com.ss.aris.start", shadowOf(launcher).getNextStartedActivity().getAction());
        assertTrue(launcher.isFinishing());
        start();
    }

    @Test
    public void theCursorTurnedOffOnTheSettingsScreenLeavesTheTypedTextBare() throws Exception {
        start();
        // With the cursor on, the typed "cle" is shown with a trailing underscore.
        assertEquals("cle_", type("cle").getText().toString());
        changeOnSettingsScreen(R.string.title_config_cursor,
                row -> ((CompoundButton) row.findViewById(R.id.value)).setChecked(false));
        // The launcher after the restart has an empty input, so typing "cle" again shows just
        // "cle" once the cursor is off.
        assertEquals("cle", type("cle").getText().toString());
    }

    @Test
    public void hideInputTurnedOnOnTheSettingsScreenHidesInputThatMatchesNothing() throws Exception {
        start();
        changeOnSettingsScreen(R.string.title_config_hide_input,
                row -> ((CompoundButton) row.findViewById(R.id.value)).setChecked(true));
        // "zzzz" matches nothing, so with hide input on the typed text is hidden rather than gone.
        assertEquals(View.INVISIBLE, type("zzzz").getVisibility());
    }

    @Test
    public void theKeyboardStylePickedOnTheSettingsScreenDrawsTheKeysFlat() throws Exception {
        // Input method 1 is set before start() so the home adds its own keyboard to the input
        // area, with keys drawn on a background.
        configs.setInputMethod(1);
        start();
        assertNotNull(firstKey(launcher.findViewById(R.id.inputArea)).getBackground());
        // Clicking the keyboard style row changes the style, and after the restart the keys have
        // no background.
        changeOnSettingsScreen(R.string.config_keyboard_style, row -> row.findViewById(R.id.root).performClick());
        assertNull(firstKey(launcher.findViewById(R.id.inputArea)).getBackground());
    }

    @Test
    public void theKeyboardBackgroundPickedOnTheSettingsScreenColoursTheKeyboard() throws Exception {
        configs.setInputMethod(1);
        start();
        changeOnSettingsScreen(R.string.config_keyboard_background, row -> {
            // The click opens a colour dialog. Its positive button accepts the colour offered, and
            // idling the main looper runs the click's posted work before the settings screen is
            // destroyed. The keyboard area ends up black.
            row.findViewById(R.id.root).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertEquals(Color.BLACK, ((ColorDrawable) launcher.findViewById(R.id.inputArea).getBackground()).getColor());
    }

    @Test
    public void theInputHidesOnlyWhileTypedTextMatchesNothingAndTheStyleIndexPicksTheKeys() throws Exception {
        // The flag is set by its storage key, without the settings screen or a restart.
        configs.setBoolean("hideInputWhen0", true);
        start();
        // "cle" matches something and stays visible, while appending "zz" to make "clezz" matches
        // nothing and hides it.
        assertEquals(View.VISIBLE, type("cle").getVisibility());
        assertEquals(View.INVISIBLE, type("zz").getVisibility());
        ((EditText) launcher.findViewById(R.id.input)).setText("");
        assertEquals(View.VISIBLE, type("").getVisibility());
        // Turning the flag off on the running home takes effect at once, so text that matches
        // nothing stays visible.
        configs.setBoolean("hideInputWhen0", false);
        assertEquals(View.VISIBLE, type("zz").getVisibility());

        // The keyboard is built on a bare LinearLayout, outside any launcher, to check style
        // indexes directly: 0 draws keys on a background, 1 draws them flat.
        LinearLayout area = new LinearLayout(app);
        KeyboardManage keyboard = new KeyboardManage(app, area, null);
        keyboard.setStyle(0);
        assertNotNull(firstKey(area).getBackground());
        keyboard.setStyle(1);
        assertNull(firstKey(area).getBackground());
    }

    @Test
    public void connectingOnTheTourShowsTheConnectedTipOnAResult() throws Exception {
        start();
        // Typing "c" gives the tour a result to connect to before its connect button is clicked.
        type("c");
        HomeConsoleTest.settle();
        launcher.findViewById(R.id.btn_connect).performClick();
        HomeConsoleTest.settle();
        String shown = HomeConsoleTest.texts(launcher.getWindow().getDecorView());
        assertTrue(shown.contains(launcher.getString(R.string.guide_connected_title)));
    }

    @Test
    public void aThemeFromTheStoreAndTheDrawerAndKeyboardItemsRestartTheHome() throws Exception {
        start();
        // A store theme, given as config JSON, is applied through an empty console and must
        // restart the home.
        ConfigurationHelper.applyConfigJson("{\"9\":\"#ff0000\"}", new EmptyConsole(), configs);
        assertTrue(launcher.isFinishing());
        // Each command runs on a fresh launcher, because the previous one finished. The command is
        // the assert message, so a failure names the command that did not restart.
        for (String command : new String[]{"copy false->config 3", "copy false->config 2", "copy 1->config o"}) {
            start();
            enter(command);
            assertTrue(command, launcher.isFinishing());
        }
    }

    @Test
    public void anItemAddedOnTheConsoleShowsOnTheDeskAndATapRunsIt() throws Exception {
        // Desk mode is set before start() so the desk list and drawer exist.
        configs.setDeskMode(true);
        start();
        // "aris->add" adds the Aris item, and the desk shows it as "[Aris]".
        enter("aris->add");
        RecyclerView desk = desk();
        assertTrue(HomeConsoleTest.texts(desk).contains("[Aris]"));

        // A down and an up at (1,1) with the same timestamp make a tap on the first desk row. It
        // must start LaunchActivity.
        long t = SystemClock.uptimeMillis();
        desk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        desk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        HomeConsoleTest.settle();
        assertEquals(LaunchActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDeskDrawerSitsOnTheSideSetOpensWithASwipeOnlyWithSlideToOpenAndShowsLabelsOnlyWithShowLabels() throws Exception {
        configs.setDeskMode(true);
        start();
        // The MenuDrawer is the first child of the drawer container, and the menu view's parent is
        // what gets positioned.
        MenuDrawer drawer = (MenuDrawer) ((ViewGroup) launcher.findViewById(R.id.drawer)).getChildAt(0);
        View menu = (View) launcher.findViewById(R.id.mdMenu).getParent();
        // By default the menu's right edge is the drawer's right edge. A swipe in from near that
        // edge does not open it, because sliding is off by default.
        assertEquals(drawer.getWidth(), menu.getRight());
        swipe(drawer, drawer.getWidth() - 2, drawer.getWidth() / 2f);
        assertFalse(drawer.isMenuVisible());
        enter("aris->add");
        assertEquals(View.GONE, deskLabel().getVisibility());

        // Position 1 moves the menu to the left edge. With sliding and labels on, a swipe from x =
        // 2 toward the middle opens it and the desk rows show their labels.
        configs.setDrawerPosition(1);
        configs.setBoolean("isDrawerSlidable", true);
        configs.setBoolean("showDrawerLabel", true);
        start();
        // start() replaced the launcher, so the drawer is looked up again.
        drawer = (MenuDrawer) ((ViewGroup) launcher.findViewById(R.id.drawer)).getChildAt(0);
        assertEquals(0, ((View) launcher.findViewById(R.id.mdMenu).getParent()).getLeft());
        swipe(drawer, 2, drawer.getWidth() / 2f);
        assertTrue(drawer.isMenuVisible());
        assertEquals(View.VISIBLE, deskLabel().getVisibility());
    }

    /** The desk's list, laid out. */
    private RecyclerView desk() {
        // The desk list is measured and laid out so its row views exist for texts() and for touch
        // dispatch.
        RecyclerView desk = launcher.findViewById(R.id.menus);
        desk.measure(0, 0);
        desk.layout(0, 0, 1000, 1000);
        return desk;
    }

    private View deskLabel() {
        return desk().getChildAt(0).findViewById(R.id.label);
    }

    /** A finger moved across the view from x0 to x1, then the drawer's animation. */
    private static void swipe(View view, float x0, float x1) {
        // The drag runs across the vertical middle of the view in 5 steps. Idling the main looper
        // for a second lets the drawer's open or close animation end before isMenuVisible is
        // checked.
        AppHost.drag(view, x0, view.getHeight() / 2f, x1, view.getHeight() / 2f, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theFeedRowFollowsTheFeedStyle() throws Exception {
        // The feed is on and the format is "[$title] $content". The feed style starts at 0.
        configs.setFeedEnabled(true);
        configs.setInt("clickableFeedStyle", 0);
        configs.setFeedFormat("[$title] $content");
        start();
        StringBuilder shown = new StringBuilder();
        // For each style the same notification is posted on the running home, and the text of the
        // last console row is appended. Style 0 gives "[Tea:At four]", style 2 gives "[Tea]", and
        // style 4 gives "[[Tea] At four]", the format applied.
        for (int style : new int[] {0, 2, 4}) {
            configs.setInt("clickableFeedStyle", style);
            HomeConsoleTest.postNotification("Tea", "At four", null);
            ViewGroup list = launcher.findViewById(R.id.recyclerView);
            shown.append(HomeConsoleTest.texts(list.getChildAt(list.getChildCount() - 1)));
        }
        assertEquals("[Tea:At four][Tea][[Tea] At four]", shown.toString());
    }

    @Test
    public void theKeyboardShowsOnReturnOnlyWithShowKeyboardOnReturn() throws Exception {
        configs.setInputMethod(1);
        // A controller is kept instead of using start(), so the same home can be sent away and
        // brought back. The keyboard view is taken once, so the check assumes the home keeps it
        // across returns.
        ActivityController<ArisLauncher> home = Robolectric.buildActivity(ArisLauncher.class).setup();
        HomeConsoleTest.settle();
        ViewGroup area = home.get().findViewById(R.id.inputArea);
        View keyboard = area.getChildAt(area.getChildCount() - 1);
        for (boolean on : new boolean[] {false, true}) {
            configs.setShowKeyboard(on);
            // Pausing, stopping, restarting and resuming the same instance is a return to the
            // home. The keyboard must be visible after it exactly when show keyboard on return is
            // on.
            home.pause().stop().restart().resume();
            HomeConsoleTest.settle();
            assertEquals(on, keyboard.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void theContactsPipeAsksForItsPermissionAndListsTheContactsOnceGranted() throws Exception {
        // The contacts pipe is switched on in the "piping" preferences before start(), so startup
        // asks for the contacts permission.
        app.getSharedPreferences("piping", 0).edit().putBoolean("isContactEnabled", true).commit();
        start();
        ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);

        // A fake contacts provider is registered under the contacts authority, so the inserted
        // "Ann Lee" is what the pipe can read.
        Robolectric.setupContentProvider(AppHost.DeviceContacts.class, ContactsContract.AUTHORITY);
        ContentValues ann = new ContentValues();
        ann.put(Contacts.DISPLAY_NAME, "Ann Lee");
        app.getContentResolver().insert(Contacts.CONTENT_URI, ann);
        // The permission is granted in the shadow, and then the result is handed to the launcher
        // by hand, using the request code it recorded.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        launcher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ((EditText) launcher.findViewById(R.id.input)).append("ann");
        HomeConsoleTest.settle();
        assertTrue(HomeConsoleTest.texts(launcher.findViewById(R.id.selections)).contains("[Ann Lee]"));
    }

    private static boolean adLoadReported() {
        // The ad load is seen only through this log tag and message, with the tag spelled as it is
        // logged.
        return ShadowLog.getLogsForTag("Analystics").stream().anyMatch(log -> log.msg.equals("InterstitialAd [loading]"));
    }

    @Test
    public void anUnpaidUserGetsAnInterstitialLoadedAndAPremiumUserNone() throws Exception {
        start();
        assertTrue(adLoadReported());

        // The log is cleared so the check sees only what the second start logs.
        ShadowLog.clear();
        // Marks "premium" as bought. The call with no arguments in finally drops it again, so
        // later tests start unpaid.
        BillingManager.setPurchasedForTest("premium");
        try {
            start();
            assertFalse(adLoadReported());
        } finally {
            BillingManager.setPurchasedForTest();
        }
    }

    @Test
    public void theFirstKeyTypedAfterAClearWhileInputIsBlockedReachesTheConsole() throws Exception {
        configs.setInputMethod(1);
        start();
        // The input is blocked and then cleared, and the input method is shown again. The first
        // key typed afterwards must still show as "c_".
        launcher.blockInput();
        launcher.clear();
        launcher.showInputMethod();
        HomeConsoleTest.settle();
        assertEquals("c_", type("c").getText().toString());
    }
}
