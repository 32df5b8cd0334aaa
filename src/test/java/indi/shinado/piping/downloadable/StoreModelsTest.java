package indi.shinado.piping.downloadable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.talsavia.piping.store.keyboard.KeyboardItemLegacy;

import indi.shinado.piping.addons.console.ConsoleItem;
import indi.shinado.piping.addons.keyboard.KeyboardItem;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperLegacy;
import indi.shinado.piping.saas.ISObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StoreModelsTest {

    @Before
    public void openDatabase() {
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
    }

    /** A server row holding the given name/value pairs; absent fields read as 0, false or null. */
    private static ISObject row(Object... pairs) {
        Map<Object, Object> values = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) values.put(pairs[i], pairs[i + 1]);
        return (ISObject) Proxy.newProxyInstance(ISObject.class.getClassLoader(), new Class[]{ISObject.class},
                (proxy, method, args) -> values.containsKey(args[0]) ? values.get(args[0])
                        : method.getReturnType() == int.class ? (Object) 0
                        : method.getReturnType() == boolean.class ? (Object) false : null);
    }

    @Test
    public void legacyRowsMigrateToTheRowsTheLauncherReads() {
        LiveWallpaperLegacy live = new LiveWallpaperLegacy();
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
        keyboard.save();

        // the v1232 migration steps
        for (LiveWallpaperLegacy l : new Select().from(LiveWallpaperLegacy.class).<LiveWallpaperLegacy>execute()) {
            new LiveWallpaperItem(l).save();
        }
        for (KeyboardItemLegacy k : new Select().from(KeyboardItemLegacy.class).<KeyboardItemLegacy>execute()) {
            k.toKeyboardItem().save();
        }

        LiveWallpaperItem item = new Select().from(LiveWallpaperItem.class).where("cId = " + 12).executeSingle();
        assertEquals("Rain rain.png a.Rain http://host/rain 1.99",
                item.name + " " + item.preview + " " + item.className + " " + item.url + " " + item.pricing);
        assertTrue(item.isLive());
        assertEquals(live.getFileName(), item.getFileName());
        assertEquals(live.getSku(), item.getSku());
        KeyboardItem kb = new Select().from(KeyboardItem.class).where("cName = ?", "Matrix").executeSingle();
        assertEquals(3, kb.getServerId());
    }

    @Test
    public void aStoreEntryIsKeptOncePerServerId() {
        ISObject v1 = row("sid", 40, "type", 8, "name", "Hacker", "className", "a.Hacker",
                "pricing", "", "versionCode", 1, "enabled", true, "updatedAt", new Date(5));
        BaseEntity first = new BaseEntity(v1, false);
        assertTrue(first.save() > 0);

        BaseEntity second = new BaseEntity(row("sid", 40, "type", 8, "name", "Hacker", "versionCode", 2,
                "updatedAt", new Date(6)), false);
        assertTrue(second.save() < 0);
        second.update();
        List<BaseEntity> stored = new Select().from(BaseEntity.class).where("sId = ?", 40).execute();
        assertEquals(1, stored.size());
        assertEquals(2, stored.get(0).versionCode);

        ConsoleItem console = (ConsoleItem) first.toDownloadable();
        assertEquals("a.Hacker 40 Hacker.csl", console.className + " " + console.getServerId() + " " + console.getFileName());

        second.remove();
        assertNull(new Select().from(BaseEntity.class).where("sId = ?", 40).executeSingle());
    }

    @Test
    public void aDownloadedItemIsStoredOnceAndKeepsItsPurchase() {
        ConsoleItem item = new ConsoleItem();
        item.sid = 7;
        item.pricing = "0.99";
        item.update();
        assertNull(item.getById(7));

        item.purchase();
        item.setPrice("US$0.99");
        assertTrue(item.isFree());
        item.save();
        ConsoleItem newer = new ConsoleItem();
        newer.sid = 7;
        newer.versionCode = 3;
        newer.save();

        List<ConsoleItem> stored = new Select().from(ConsoleItem.class).where("cId = ?", 7).execute();
        assertEquals(1, stored.size());
        assertEquals(3, stored.get(0).versionCode);
    }
}
