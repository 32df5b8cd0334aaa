/*
 * Checks InternalConfigs against the "piping" SharedPreferences file that the settings screen
 * writes. setUp opens a fresh InternalConfigs and that preferences file, and tests write through
 * either one and read back through the getters. Robolectric starts each test with empty
 * preferences, so the defaults checked are what an unset value yields: text size 11, white text,
 * drawer on the right and flags set.
 */
package indi.shinado.piping.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.ss.aris.open.console.functionality.IText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Each setting is written the way the program writes it (settings screen key, store apply, theme
 * JSON import) and read through the member the launcher reads.
 */
@RunWith(RobolectricTestRunner.class)
public class InternalConfigsTest {

    private InternalConfigs configs;
    private SharedPreferences screen;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        configs = new InternalConfigs(context);
        // the settings screen writes this file directly, under each row's key
        screen = context.getSharedPreferences("piping", Context.MODE_PRIVATE);
    }

    @Test
    public void liveWallpaperIdsFromThemeAndStoreReachTheLauncher() {
        // setInt writes raw keys; appliedLwId and consoleLwId are the keys the designate-wallpaper
        // getters read.
        configs.setInt("appliedLwId", 5);
        configs.setInt("consoleLwId", 6);
        assertEquals(5, configs.getDesignateWallpaperId());
        assertEquals(6, configs.getDesignateConsoleWallpaperId());

        // The typed setter overwrites the same console value, so it reads 7 instead of 6.
        configs.setDesignateConsoleWallpaperId(7);
        configs.setWallpaperEnabled(true);
        assertEquals(7, configs.getDesignateConsoleWallpaperId());
        // With the wallpaper enabled, isSystemWallpaper is true until a background colour is set,
        // which turns it off.
        assertTrue(configs.isSystemWallpaper());

        configs.setBackgroundColor(Color.BLACK);
        assertFalse(configs.isSystemWallpaper());
    }

    @Test
    public void orientationsAndDrawerFromSettingsScreen() {
        // apply updates the in-memory preferences at once, so the getters see the values on the
        // next line.
        screen.edit().putInt("resultViewOrientation", 1).putInt("system_orientation", 2).apply();
        assertEquals(1, configs.getResultOrientation());
        assertEquals(2, configs.getOrientation());

        // With nothing set the drawer is on the right; after setDrawerOnRight(false) the position
        // reads 1.
        assertTrue(configs.isDrawerOnRight());
        configs.setDrawerOnRight(false);
        assertEquals(1, configs.getDrawerPosition());
    }

    @Test
    public void inputMethodAndKeyboardTheme() {
        screen.edit().putInt("InputMethod", 1).apply();
        assertEquals(1, configs.getInputMethod());

        configs.setKeyboardTheme("Matrix");
        assertEquals("Matrix", configs.getKeyboardTheme());
    }

    @Test
    public void updateModeInitAndExecutingTexts() {
        screen.edit().putInt("update_check_cat", 2).apply();
        assertEquals(2, configs.getUpdateMode());

        // Texts keep their $t and $s placeholders as written, trailing spaces included.
        configs.setInitText("hello//$t");
        configs.setExecutingText("> $s");
        configs.setConsoleOutput("$t console");
        configs.setSystemOutput("$t sys ");
        assertEquals("hello//$t", configs.getInitText());
        assertEquals("> $s", configs.getExecutingText());
        assertEquals("$t console", configs.getConsoleOutput());
        assertEquals("$t sys ", configs.getSystemOutput());

        // "$$" is not kept as written: the getter returns the "$s" placeholder wrapped in a font
        // tag.
        configs.setExecutingText("$$");
        assertEquals("<font color='#8B76AA'>$s</font>", configs.getExecutingText());
    }

    @Test
    public void textSizeAndColourReachTheLauncher() {
        // These are the defaults when nothing has been set.
        assertEquals(11f, configs.getTextSize(), 0f);
        assertEquals(Color.WHITE, configs.getTextColor());

        configs.setTextSize(14);
        configs.setTextColor(Color.GREEN);
        configs.setColor(IText.ColorType.APP, Color.RED);
        assertEquals(14f, configs.getTextSize(), 0f);
        assertEquals(Color.GREEN, configs.getTextColor());
        // The text colour doubles as the BASE colour and is exported under JSON key "9" as
        // #00FF00, while APP keeps its own colour.
        assertEquals(Color.GREEN, configs.getColor(IText.ColorType.BASE));
        assertEquals(Color.RED, configs.getColor(IText.ColorType.APP));
        assertEquals("#00FF00", configs.toJsonObject().optString("9"));
    }

    @Test
    public void passwordAndIconPackName() {
        configs.setPassword("1234");
        assertEquals("1234", configs.getPassword());
        // the settings screen's lock-on-screen-off guard reads the key itself
        assertEquals("1234", screen.getString("pwd", ""));

        // With no icon pack name set the default pack is in use, and setting a name turns that
        // off.
        assertTrue(configs.isDefaultIconPack());
        configs.setIconPackName("Folder");
        assertEquals("Folder", configs.getIconPackName());
        assertFalse(configs.isDefaultIconPack());
    }

    @Test
    public void oneTimeFlagsShareOneMechanism() {
        // An unset flag reads as set and as needing an update.
        assertTrue(configs.isFlagSet("v1230"));
        assertTrue(configs.needsUpdate("v1230"));

        // markDone clears the flag for all five readers, because they share one stored flag.
        configs.markDone("v1230");
        assertFalse(configs.isFlagSet("v1230"));
        assertFalse(configs.needsUpdate("v1230"));
        assertFalse(configs.needsMigration("v1230"));
        assertFalse(configs.isFirstTime("v1230"));
        assertFalse(configs.shouldShow("v1230"));

        // setShown also clears a key containing a colon, and leaves other keys, such as launching,
        // still first-time.
        configs.setShown("version:42");
        assertFalse(configs.isFlagSet("version:42"));
        assertTrue(configs.isFirstTime("launching"));
    }
}
