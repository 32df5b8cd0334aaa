/*
 * Drives the store screen end to end under Robolectric, over a catalogue file and a local download
 * server. Each test adds rows to the shared rows array. openStore then writes them as Pipe.json
 * into the temporary data folder and starts TerminalActivity with route "2", and the helpers read
 * what the cards list, click rows and wait for downloads. Downloads go to an HttpServer on a free
 * loopback port, whose handler answers every request with its own path. Rows must be added before
 * openStore, because later additions are never written to the file.
 */
package com.talsavia.piping.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.ss.common.DefaultApplication;
import com.ss.common.base.BaseTerminalActivity;
import com.sun.net.httpserver.HttpServer;
import com.talsavia.piping.home.guide.EmptyConsole;
import com.talsavia.piping.home.guide.ThemePreviewFragment;
import com.talsavia.piping.store.theme.ThemeStoreFragment;
import com.talsavia.piping.store.web.WebFragment;
import com.talsavia.piping.terminal.TerminalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import billing.BillingManager;
import general.Setting;
import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.core.DefaultPipesLoader;
import indi.shinado.piping.core.PipeManager;
import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.downloadable.PayableDownloadable;
import indi.shinado.piping.pipes.entity.PipeEntity;
import talsavia.indi.piping.R;

/**
 * The store as TerminalActivity "2" shows it, over catalogue rows in a temporary LeanCloud
 * stand-in folder and downloads from a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DefaultApplication.class)
public class ArisStoreTest {

    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so one test's
     * Pipe.json never reaches another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private HttpServer server;
    private String base;
    /**
     * Rows in insertion order. row() appends to it and openStore serialises the whole array, so
     * this is the order written to Pipe.json.
     */
    private final JsonArray rows = new JsonArray();

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        Setting.init(app);
        // The catalogue file openStore writes lands in this directory, so the property must be set
        // before any store screen opens.
        System.setProperty("avoscloud.data.dir", folder.getRoot().getPath());
        // Port 0 lets the system pick a free port and backlog 0 means the system default, so runs
        // never fight over a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Echoes the request path as a 200 body: a GET of /rain.png returns the nine bytes
            // "/rain.png", so every path on this server downloads successfully.
            byte[] body = exchange.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Called before every test with no names; restoredPurchasesUnlockTheirItems calls it again
        // with SKU names shaped pipe_<name>_<sid>.
        BillingManager.setPurchasedForTest();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, so its port is released before the next setUp
        // creates another.
        server.stop(0);
    }

    /** A catalogue row ("Pipe" class): enabled, free and for any version unless changed. */
    private JsonObject row(int sid, int type, String name, String url) {
        JsonObject row = new JsonObject();
        // objectId is "o" plus the sid, so ids stay unique as long as the sids passed in do.
        row.addProperty("objectId", "o" + sid);
        row.addProperty("sid", sid);
        row.addProperty("type", type);
        row.addProperty("name", name);
        row.addProperty("author", "Ann");
        row.addProperty("url", url);
        row.addProperty("preview", "");
        row.addProperty("pricing", "");
        row.addProperty("enabled", true);
        // Target version 0 fits any app version;
        // leavesOutOldThemesOtherKindsNewerTargetsAndDisabledRows raises it to 99999 for a row the
        // store stores but does not list.
        row.addProperty("targetVersion", 0);
        JsonObject date = new JsonObject();
        date.addProperty("__type", "Date");
        // The seconds field is 10 plus the number of rows already added, so update times strictly
        // increase: the first row gets :10 and the second :11. This holds for up to 50 rows, whose
        // seconds run 10 to 59.
        date.addProperty("iso", "2020-01-01T00:00:" + (10 + rows.size()) + ".000Z");
        row.add("updatedAt", date);
        // The row is stored before it is returned, so a caller that changes its properties
        // afterwards still changes the stored row, as long as openStore has not run yet.
        rows.add(row);
        return row;
    }

    /** The pipe "Echo", whose file names EchoPipe. */
    private void pipe(String pricing) {
        // Sid 2040 is the id the engine and banner-link tests look up, and className makes the
        // downloaded pipe come up as EchoPipe.
        JsonObject row = row(2040, 2, "Echo", base + "/echo");
        row.addProperty("className", EchoPipe.class.getName());
        row.addProperty("pricing", pricing);
    }

    private void idle(long ms) {
        // Advances Robolectric's paused main looper by ms of virtual time, running every posted or
        // delayed task due in that span; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Activity openStore() throws IOException {
        // Only the rows present now are written, so rows added after this call are never seen by
        // the store.
        Files.write(new File(folder.getRoot(), "Pipe.json").toPath(), rows.toString().getBytes(StandardCharsets.UTF_8));
        // Robolectric records the started intent instead of launching it, so the next line builds
        // the activity from that recorded intent.
        BaseTerminalActivity.start(app, "2", null, 0);
        Activity activity = Robolectric.buildActivity(TerminalActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // One second of virtual time lets the catalogue load and the cards fill before callers
        // read them.
        idle(1000);
        return activity;
    }

    private static void collect(View view, List<TextView> out) {
        // Depth-first, so TextViews come in layout order and nested ones are included; row()
        // relies on this order to take the first match.
        if (view instanceof TextView) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The names of the items the cards list. */
    private static List<String> listed(Activity activity) {
        List<String> names = new ArrayList<>();
        collectListed(activity.getWindow().getDecorView(), names);
        return names;
    }

    private static void collectListed(View view, List<String> names) {
        if (view instanceof RecyclerView) {
            // Reads the adapter's data rather than its child views, so items scrolled out of view
            // count too, and does not descend into the list itself. Every RecyclerView on screen
            // is assumed to hold a BaseQuickAdapter of PayableDownloadable items.
            for (Object item : ((BaseQuickAdapter<?, ?>) ((RecyclerView) view).getAdapter()).getData()) {
                names.add(((PayableDownloadable) item).getName());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectListed(((ViewGroup) view).getChildAt(i), names);
        }
    }

    /** Whether the n-th item of the pipes card is free to get. */
    private static boolean free(Activity activity, int n) {
        // Finds the pipes card through the row showing "Ping", so the test must list a Ping row. n
        // indexes that card's adapter data: 0 is Echo and 1 is Ping in
        // restoredPurchasesUnlockTheirItems.
        RecyclerView list = (RecyclerView) row(activity, "Ping").getParent();
        return ((PayableDownloadable) ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().get(n)).isFree();
    }

    /** The list row showing this text. */
    private static View row(Activity activity, String text) {
        List<TextView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        for (TextView view : views) {
            // The whole text must match exactly, and the first such TextView in layout order wins.
            if (!view.getText().toString().equals(text)) continue;
            View row = view;
            while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
            return row;
        }
        throw new AssertionError("no row shows " + text);
    }

    private static TextView getButton(Activity activity, String text) {
        // btn_get is looked up inside the matched row only, so the button belongs to that item
        // even when other rows carry their own.
        return row(activity, text).findViewById(talsavia.indi.piping.R.id.btn_get);
    }

    /** Runs the download service the downloader started, then waits for the condition. */
    private void awaitDownload(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Robolectric records a service start without running it, so the downloader's service is
        // built here and given one start command by hand.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
        // Polls at most 200 times. Each pass sleeps 20 ms of real time for the download's worker
        // threads and idles 20 ms of virtual main-looper time for their callbacks, so the wait
        // ends after about 4 s.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        // Fails the test if the condition still does not hold after the last pass.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void listsBannersThemesPipesAndWallpapersFromTheCatalogue() throws IOException {
        row(1001, 10, "Sale", base + "/sale");
        row(5030, 5, "Dark", "{\"9\":\"#ff0000\"}");
        pipe("");
        row(4001, 4, "Hello", "pipe://id=2/exe=hello");
        row(3001, 3, "Rain", base + "/rain.png");
        Activity activity = openStore();

        // Default is listed though no row names it, and Hello comes before Echo although Echo was
        // added first, so the listed order comes from the screen, not from the catalogue order.
        // The Sale row is absent because the banner is a ViewPager, not a RecyclerView.
        assertEquals(Arrays.asList("Default", "Dark", "Hello", "Echo", "Rain"), listed(activity));
        ViewPager banner = (ViewPager) ((ViewGroup) activity.findViewById(talsavia.indi.piping.R.id.banner)).getChildAt(0);
        // One page, for the single banner row Sale.
        assertEquals(1, banner.getAdapter().getCount());
    }

    @Test
    public void leavesOutOldThemesOtherKindsNewerTargetsAndDisabledRows() throws IOException {
        row(5030, 5, "Dark", "{}");
        row(5000, 5, "Old", "{}");
        row(1500, 1, "Clock", base + "/clock");
        row(2050, 2, "Future", base + "/future").addProperty("targetVersion", 99999);
        row(2060, 2, "Gone", base + "/gone").addProperty("enabled", false);
        // Only Dark is listed beside Default. The next two checks show that the row with the
        // higher targetVersion is still saved locally, while the disabled row is not saved at all.
        assertEquals(Arrays.asList("Default", "Dark"), listed(openStore()));
        assertTrue(new Select().from(BaseEntity.class).where("sid = ?", 2050).exists());
        assertFalse(new Select().from(BaseEntity.class).where("sid = ?", 2060).exists());
    }

    @Test
    public void aFreePipeDownloadsAndTheEngineFindsIt() throws Exception {
        pipe("");
        // Created before the store opens, so the assertions show that an already running manager
        // picks up the newly downloaded pipe.
        PipeManager manager = new PipeManager(app, new EmptyConsole(), new DefaultPipesLoader());
        Activity activity = openStore();

        getButton(activity, "Echo").performClick();
        awaitDownload(() -> manager.getBasePipeById(2040) != null);

        // search finds the pipe by "echo" and shows EchoPipe's display name.
        assertEquals("$echo", manager.search("echo").get(0).getDisplayName());
        assertEquals("INSTALLED", getButton(activity, "Echo").getText().toString());
        // A second, fresh manager also finds the pipe, so the install outlives the running
        // manager.
        assertNotNull(new PipeManager(app, new EmptyConsole(), new DefaultPipesLoader()).getBasePipeById(2040));
    }

    @Test
    public void aFailedUpdateCanBeTriedAgain() throws Exception {
        // A local record of Echo under sid 2040 makes it count as installed, so the catalogue row
        // with versionCode 2 is offered as an update.
        BaseEntity installed = new BaseEntity();
        installed.sid = 2040;
        installed.type = 2;
        installed.name = "Echo";
        installed.save();
        new PipeEntity(installed).save();
        pipe("");
        // rows.get(0) is the Echo row, the only one. Its url moves to port 1 on the loopback
        // address, away from the test server, so the download is expected to fail.
        rows.get(0).getAsJsonObject().addProperty("versionCode", 2);
        rows.get(0).getAsJsonObject().addProperty("url", "http://127.0.0.1:1/echo");
        Activity activity = openStore();

        getButton(activity, "Echo").performClick();
        // The wait ends once the button is visible again after the attempt.
        awaitDownload(() -> getButton(activity, "Echo").getVisibility() == View.VISIBLE);

        // After the failure the button goes back to UPDATE and stays enabled, so the update can be
        // tried again.
        assertEquals("UPDATE", getButton(activity, "Echo").getText().toString());
        assertTrue(getButton(activity, "Echo").isEnabled());
    }

    @Test
    public void aPricedPipeAsksToPayAndStaysLocked() throws IOException {
        pipe("$0.99");
        Activity activity = openStore();

        getButton(activity, "Echo").performClick();
        idle(100);

        // No purchase is granted here, so the click ends in the purchase-failed toast, the button
        // keeps the price and no download service is started.
        assertEquals(app.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("$0.99", getButton(activity, "Echo").getText().toString());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void restoredPurchasesUnlockTheirItems() throws IOException {
        pipe("$0.99");
        row(2041, 2, "Ping", base + "/ping").addProperty("pricing", "$0.99");
        // Granting both SKU names makes each priced pipe free once the store restores purchases on
        // opening.
        BillingManager.setPurchasedForTest("pipe_Echo_2040", "pipe_Ping_2041");
        Activity activity = openStore();

        assertEquals(Arrays.asList(true, true), Arrays.asList(free(activity, 0), free(activity, 1)));
    }

    @Test
    public void aFreeThemeApplies() throws IOException {
        row(5030, 5, "Dark", "{\"9\":\"#ff0000\"}");
        Activity activity = openStore();

        // The row label joins the theme name and author with " by ". Clicking the screenshot of a
        // free theme applies it with no dialog.
        row(activity, "Dark by Ann").findViewById(com.talsavia.core.R.id.screenshot).performClick();
        idle(100);

        // The row's "9" entry, #ff0000, becomes the base colour, which is Color.RED.
        assertEquals(Color.RED, new InternalConfigs(app).getBaseColor());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aThemeWithAFontClosesItsProgressDialogOnceApplied() throws Exception {
        // The "d" entry points at a file on the test server, so applying this theme needs a
        // download.
        row(5031, 5, "Mono", "{\"d\":\"" + base + "/mono.ttf\"}");
        Activity activity = openStore();

        row(activity, "Mono by Ann").findViewById(com.talsavia.core.R.id.screenshot).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The store finishing marks the theme as applied.
        awaitDownload(activity::isFinishing);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRecreatedThemeCardListsTheDefaultThemeOnce() throws IOException {
        row(5030, 5, "Dark", "{}");
        Activity activity = openStore();

        // The cards are child fragments of the page shown in android.R.id.content.
        FragmentManager cards = ((android.support.v7.app.AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content).getChildFragmentManager();
        for (Fragment card : cards.getFragments()) {
            if (card instanceof ThemeStoreFragment) {
                // Detach and attach with commitNow tear down and rebuild the theme card's view
                // synchronously, as a recreation would.
                cards.beginTransaction().detach(card).commitNow();
                cards.beginTransaction().attach(card).commitNow();
            }
        }

        // Default is still listed once, not added a second time by the rebuild.
        assertEquals(Arrays.asList("Default", "Dark"), listed(activity));
    }

    @Test
    public void aLiveWallpaperIsPreviewedAndAppliedAndTheStoreCloses() throws Exception {
        // className names View, a class the test can load, so the preview has something to show.
        row(3001, 3, "Rain", base + "/rain").addProperty("className", View.class.getName());
        Activity store = openStore();

        // The wallpaper row is found by the add-to-home hint it shows, not by its name.
        row(store, app.getString(talsavia.indi.piping.R.string.add_to_home_to_apply)).findViewById(com.talsavia.core.R.id.screenshot).performClick();
        // The click starts a preview TerminalActivity, built here from the recorded intent.
        Activity preview = Robolectric.buildActivity(TerminalActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ViewGroup shown = preview.findViewById(talsavia.indi.piping.R.id.container);
        // The preview downloads the wallpaper first, and the wallpaper appears in the container
        // once that is done.
        awaitDownload(() -> shown.getChildCount() > 0);
        preview.findViewById(com.talsavia.core.R.id.btn_apply).performClick();
        idle(100);
        // The apply click opens a list of places to set the wallpaper, and the test chooses item
        // 0.
        ListView positions = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        positions.performItemClick(positions.getChildAt(0), 0, 0);

        // Choosing stores sid 3001 as the designated wallpaper and closes both the preview and the
        // store.
        assertEquals(3001, new InternalConfigs(app).getDesignateWallpaperId());
        assertTrue(preview.isFinishing());
        assertTrue(store.isFinishing());
    }

    @Test
    public void aPricedWallpaperAsksToPayAndIsNotApplied() throws Exception {
        JsonObject rain = row(3001, 3, "Rain", base + "/rain");
        rain.addProperty("className", View.class.getName());
        rain.addProperty("pricing", "$0.99");
        Activity store = openStore();

        row(store, app.getString(talsavia.indi.piping.R.string.add_to_home_to_apply)).findViewById(com.talsavia.core.R.id.screenshot).performClick();
        Activity preview = Robolectric.buildActivity(TerminalActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ViewGroup shown = preview.findViewById(talsavia.indi.piping.R.id.container);
        awaitDownload(() -> shown.getChildCount() > 0);
        TextView apply = preview.findViewById(com.talsavia.core.R.id.btn_apply);
        // A priced wallpaper shows its price on the apply button.
        assertEquals("$0.99", apply.getText().toString());
        apply.performClick();
        idle(100);

        // the purchase is refused: no dialog asks where to apply it
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertNotEquals(3001, new InternalConfigs(app).getDesignateWallpaperId());
        assertEquals("$0.99", apply.getText().toString());
        assertFalse(preview.isFinishing());
    }

    @Test
    public void theFirstRunChooserListsTheThemes() throws IOException {
        row(5030, 5, "Dark", "{}");
        // The chooser is launched without openStore, so the catalogue file is written here.
        Files.write(new File(folder.getRoot(), "Pipe.json").toPath(), rows.toString().getBytes(StandardCharsets.UTF_8));
        ThemePreviewFragment.Companion.launch(app);
        Activity activity = Robolectric.buildActivity(TerminalActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle(1000);

        assertEquals(Arrays.asList("Default", "Dark"), listed(activity));
    }

    @Test
    public void aBannerOpensItsPageWhosePipeLinksOfferThePipe() throws IOException {
        row(1001, 10, "Sale", base + "/sale");
        pipe("");
        WebFragment page = openBannerPage(openStore());

        // The banner page loads the banner row's url in its WebView.
        assertEquals(base + "/sale", shadowOf((WebView) page.getView().findViewById(talsavia.indi.piping.R.id.webView)).getLastLoadedUrl());
        // goDownload accepts a pipe link with a numeric id and offers the pipe with that sid in a
        // dialog, whose text views are then searched for the name Echo.
        assertTrue(page.goDownload("aris://pipe?id=2040"));
        idle(100);
        List<TextView> views = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
        boolean offered = false;
        for (TextView view : views) offered |= view.getText().toString().equals("Echo");
        assertTrue(offered);
    }

    /** The page of the store's first banner. */
    private WebFragment openBannerPage(Activity store) {
        // The banner container's first child is its ViewPager, and that pager's first child is the
        // first banner page.
        ViewPager banner = (ViewPager) ((ViewGroup) store.findViewById(talsavia.indi.piping.R.id.banner)).getChildAt(0);
        banner.getChildAt(0).performClick();
        // The click starts a BaseTerminalActivity whose content fragment is the banner's web page.
        Activity web = Robolectric.buildActivity(BaseTerminalActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        return (WebFragment) ((android.support.v7.app.AppCompatActivity) web).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void aPipeLinkWithABadIdIsNotOffered() throws IOException {
        row(1001, 10, "Sale", base + "/sale");
        WebFragment page = openBannerPage(openStore());

        // goDownload refuses both a non-numeric id and a link with no id at all.
        assertFalse(page.goDownload("aris://pipe?id=abc"));
        assertFalse(page.goDownload("aris://pipe"));
    }
}
