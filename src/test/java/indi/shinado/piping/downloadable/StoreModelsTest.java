/*
 * Tests the stored models of downloadable items on an ActiveAndroid database. It covers copying
 * legacy wallpaper and keyboard rows into the current tables, building a BaseEntity from a cloud
 * query response and keeping one row per server id, and keeping one ConsoleItem row per id. Each
 * test starts by initializing the database. The server test points the cloud data directory
 * property at a temporary folder and writes Pipe.json there for the query to read.
 * forgetServerData clears that property afterwards, so the folder is not used after the test ends.
 */
package indi.shinado.piping.downloadable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.talsavia.piping.store.keyboard.KeyboardItemLegacy;

import indi.shinado.piping.addons.console.ConsoleItem;
import indi.shinado.piping.addons.keyboard.KeyboardItem;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperLegacy;
import indi.shinado.piping.saas.IFoundCallback;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.SaasFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreModelsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void openDatabase() {
        // Runs before each test, because every model here saves or queries through ActiveAndroid.
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void forgetServerData() {
        // The property is process-wide, so it is removed once the test using it is finished.
        System.clearProperty("avoscloud.data.dir");
    }

    @Test
    public void legacyRowsMigrateToTheRowsTheLauncherReads() {
        LiveWallpaperLegacy live = new LiveWallpaperLegacy();
        // sId is the legacy server id; after migration it is read back from the cId column.
        live.sId = 12;
        live.name = "Rain";
        live.screenshot = "rain.png";
        live.clsName = "a.Rain";
        live.url = "http://host/rain";
        live.pricing = "1.99";
        live.save();
        KeyboardItemLegacy keyboard = new KeyboardItemLegacy();
        keyboard.sId = 3;
        keyboard.name = "Matrix";
        // The keyboard row gets only an id and a name, so migration must cope with the other
        // fields unset.
        keyboard.save();

        // the v1232 migration steps
        for (LiveWallpaperLegacy l : new Select().from(LiveWallpaperLegacy.class).<LiveWallpaperLegacy>execute()) {
            // Each legacy wallpaper row is copied into a new LiveWallpaperItem row; the legacy row
            // itself is left in place.
            new LiveWallpaperItem(l).save();
        }
        for (KeyboardItemLegacy k : new Select().from(KeyboardItemLegacy.class).<KeyboardItemLegacy>execute()) {
            k.toKeyboardItem().save();
        }

        // The id is concatenated into the SQL, which gives "cId = 12".
        LiveWallpaperItem item = new Select().from(LiveWallpaperItem.class).where("cId = " + 12).executeSingle();
        // Field mapping: screenshot becomes preview and clsName becomes className; name, url and
        // pricing carry over unchanged.
        assertEquals("Rain rain.png a.Rain http://host/rain 1.99",
                item.name + " " + item.preview + " " + item.className + " " + item.url + " " + item.pricing);
        assertTrue(item.isLive());
        // File name and SKU are computed the same way on both sides, so items bought or downloaded
        // before migration are still found.
        assertEquals(live.getFileName(), item.getFileName());
        assertEquals(live.getSku(), item.getSku());
        KeyboardItem kb = new Select().from(KeyboardItem.class).where("cName = ?", "Matrix").executeSingle();
        // The keyboard's legacy sId 3 becomes its server id.
        assertEquals(3, kb.getServerId());
    }

    @Test
    public void aServerEntryIsKeptOncePerServerId() throws Exception {
        System.setProperty("avoscloud.data.dir", folder.getRoot().getPath());
        // One row with server id 40, type 8, versionCode 1 and enabled set.
        Files.write(new File(folder.getRoot(), "Pipe.json").toPath(), ("[{\"objectId\":\"a1\",\"sid\":40,"
                + "\"type\":8,\"name\":\"Hacker\",\"className\":\"a.Hacker\",\"pricing\":\"\",\"versionCode\":1,"
                + "\"enabled\":true,\"updatedAt\":{\"__type\":\"Date\",\"iso\":\"2020-01-31T08:00:00.000Z\"}}]")
                .getBytes(StandardCharsets.UTF_8));
        List<ISObject> rows = new ArrayList<>();
        // Asks for every row updated after the epoch, which includes the one written above.
        SaasFactory.getQuery(RuntimeEnvironment.getApplication(), "Pipe").greaterThan("updatedAt", new Date(0))
                .find(new IFoundCallback() {
                    @Override
                    public void found(List<? extends ISObject> list) {
                        rows.addAll(list);
                    }

                    @Override
                    public void onFailed() {
                    }
                });
        // Results are delivered through the main looper, so rows stays empty until it is idled.
        shadowOf(Looper.getMainLooper()).idle();

        BaseEntity first = new BaseEntity(rows.get(0), false);
        assertTrue(first.enabled && first.isLegal(false) && !first.isLegal(true));
        // The first save inserts a row and returns a positive id; saving a second entity with
        // server id 40 returns a negative value and inserts nothing.
        assertTrue(first.save() > 0);
        BaseEntity second = new BaseEntity(rows.get(0), false);
        second.versionCode = 2;
        assertTrue(second.save() < 0);
        // update writes versionCode 2 over the stored row, which leaves one row with the new
        // version.
        second.update();
        List<BaseEntity> stored = new Select().from(BaseEntity.class).where("sId = ?", 40).execute();
        assertEquals(1, stored.size());
        assertEquals(2, stored.get(0).versionCode);

        ConsoleItem console = (ConsoleItem) first.toDownloadable();
        // An entity of type 8 converts to a ConsoleItem whose file name is its name plus ".csl".
        assertEquals("a.Hacker 40 Hacker.csl", console.className + " " + console.getServerId() + " " + console.getFileName());

        second.remove();
        // remove on the second instance deletes the row stored for server id 40.
        assertNull(new Select().from(BaseEntity.class).where("sId = ?", 40).executeSingle());
    }

    @Test
    public void aDownloadedItemIsStoredOnceAndKeepsItsPurchase() {
        ConsoleItem item = new ConsoleItem();
        item.sid = 7;
        item.pricing = "0.99";
        // update on an item that was never saved creates no row, so the lookup by id 7 finds
        // nothing.
        item.update();
        assertNull(item.getById(7));

        item.purchase();
        item.setPrice("US$0.99");
        // After purchase, isFree is true even though a price is set.
        assertTrue(item.isFree());
        item.save();
        ConsoleItem newer = new ConsoleItem();
        newer.sid = 7;
        newer.versionCode = 3;
        // A second save with the same id replaces the first row rather than adding one, as the
        // count and versionCode 3 below show.
        newer.save();

        List<ConsoleItem> stored = new Select().from(ConsoleItem.class).where("cId = ?", 7).execute();
        assertEquals(1, stored.size());
        assertEquals(3, stored.get(0).versionCode);
    }
}
