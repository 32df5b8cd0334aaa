/*
 * Checks how PipeManager searches, chains, runs, disables, aliases and resolves scripts. It uses a
 * DefaultPipesLoader whose local set is extended with copy (id 11), clear (id 14) and help (id 17)
 * pipes. setUp registers one launchable activity under the CHROME component in Robolectric's
 * package manager, which gives the application pipe (id 2) an app to find by "chr" and to launch.
 * The helpers first and names wrap manager.search. TestConsole collects what executed pipes print,
 * and the started-activity queue shows what was launched. Each test builds a fresh manager, so
 * state changes such as disabling stay inside one test.
 */
package indi.shinado.piping.core;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.activeandroid.ActiveAndroid;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import indi.shinado.piping.pipes.impl.action.ClearPipe;
import indi.shinado.piping.pipes.impl.action.CopyPipe;
import indi.shinado.piping.pipes.impl.action.NewHelpPipe;
import indi.shinado.piping.pipes.impl.manage.ScriptExecutor;
import indi.shinado.piping.pipes.impl.shortcut.ShortcutPipe;
import indi.shinado.piping.pipes.impl.search.applications.ApplicationPipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PipeManagerTest {

    /**
     * The only launchable app in the fake package manager; its class name is the second half of
     * the application pipe's executable.
     */
    static final ComponentName CHROME = new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main");

    Application app;
    TestConsole console;
    PipeManager manager;

    /** Builds the engine the way the launcher does: a loader with the launcher's extra pipes. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ActiveAndroid.initialize(app);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The label becomes the app's display name, which the disable and enable tests compare.
        pm.addActivityIfNotPresent(CHROME).nonLocalizedLabel = "Chrome";
        // A MAIN plus LAUNCHER filter makes the activity show up as a launchable app.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(CHROME, filter);
        console = new TestConsole();
        manager = new PipeManager(app, console, new DefaultPipesLoader() {
            @Override
            protected Collection<BasePipe> loadFromLocal(Context context) {
                Collection<BasePipe> pipes = super.loadFromLocal(context);
                pipes.add(new CopyPipe(11));
                pipes.add(new ClearPipe(14));
                pipes.add(new NewHelpPipe(17));
                return pipes;
            }
        });
    }

    Pipe first(String input) {
        // Throws IndexOutOfBoundsException when nothing matches.
        return manager.search(input).get(0);
    }

    List<String> names(String input) {
        List<String> names = new ArrayList<>();
        for (Pipe pipe : manager.search(input)) names.add(pipe.getDisplayName());
        return names;
    }

    @Test
    public void holdsTheLoadersPipes() {
        assertTrue(manager.getBasePipeById(2) instanceof ApplicationPipe);
        assertTrue(manager.getBasePipeById(14) instanceof ClearPipe);
        // The count includes the three pipes added in setUp.
        assertEquals(11, manager.getAllPipes().size());
    }

    @Test
    public void typedTextFindsPipesBySearchableName() {
        List<Pipe> results = new ArrayList<>();
        // onInputChanged reports its matches through this listener rather than returning them.
        manager.setOnResultChangedListener((found, instruction) -> results.addAll(found));
        manager.onInputChanged("he");
        assertEquals("$help", results.get(0).getDisplayName());
    }

    @Test
    public void executingShowsTheOutputOnTheConsole() {
        manager.execute(first("help"));
        assertTrue(console.shown.get(0).contains("<item>.disable"));
    }

    @Test
    public void chainedPipeGetsThePreviousOutput() {
        Pipe copy = first("copy hello->copy");
        // In "a->b" the returned pipe is the last one, and its previous link holds the first one.
        assertEquals("$copy", copy.getPrevious().get().getDisplayName());
        manager.execute(copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Only the final output reaches the console, once: the first copy hands "hello" to the
        // second, which puts it on the clipboard.
        assertEquals("[hello]", console.shown.toString());
    }

    @Test
    public void clearClearsTheConsole() {
        manager.execute(first("clear"));
        assertTrue(console.cleared);
    }

    @Test
    public void installedAppsAppearAndLaunch() {
        Pipe chrome = first("chr");
        // An app's executable is "package,activity class".
        assertEquals("com.android.chrome," + CHROME.getClassName(), chrome.getExecutable());
        manager.execute(chrome);
        assertEquals(CHROME, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void disabledPipesAreLeftOutUntilReenabled() {
        String name = first("chr").getDisplayName();
        // Disabling takes the app pipe itself as input.
        manager.execute(first("chr->disable"));
        assertFalse(names("chr").contains(name));

        // Base pipe 22 is the enable pipe; the refresh lets it list the just-disabled item so
        // "enable chr" finds it.
        manager.getBasePipeById(22).refresh();
        Pipe entry = first("enable chr");
        assertEquals(name, entry.getDisplayName());
        manager.execute(entry);
        assertTrue(names("chr").contains(name));
        // Re-enabling removes the entry from the searcher's disabled set, leaving it empty.
        assertTrue(manager.getSearcher().getDisabled().isEmpty());
    }

    @Test
    public void addedAliasRunsItsPipe() {
        manager.execute(first("chr->add"));
        // The alias made by add is stored as the first item of base pipe 18.
        Pipe alias = manager.getBasePipeById(18).getAll().get(0);
        manager.execute(alias);
        assertEquals(CHROME, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void scriptNamesAnAppByItsPackage() {
        // An app script names the package, and the match is the app whose executable has that
        // package before the comma.
        assertEquals(CHROME.getClassName(), manager.getPipeByScript("pipe://id=2/exe=com.android.chrome")
                .getExecutable().split(",")[1]);
        // An uninstalled package gives null.
        assertNull(manager.getPipeByScript("pipe://id=2/exe=com.whatsapp"));
        assertNull(manager.getPipeByScript("http://id=2/exe=com.android.chrome"));
    }

    // search and chaining rules

    @Test
    public void bestMatchComesFirstAndEmptyInputFindsNothing() {
        ShortcutPipe shortcuts = (ShortcutPipe) manager.getBasePipeById(25);
        // A second shortcut with the same name is refused, so only one "Clearing" can appear
        // below.
        assertTrue(shortcuts.addShortcut("Clearing", new Intent(Intent.ACTION_VIEW)));
        assertFalse(shortcuts.addShortcut("Clearing", new Intent(Intent.ACTION_VIEW)));
        // The default pipe whose name matches the input exactly ranks ahead of the shortcut that
        // only starts with it.
        assertEquals("[$clear, Clearing]", names("clear").toString());
        assertTrue(manager.search("").isEmpty());
        assertTrue(manager.search("zzz").isEmpty());
    }

    @Test
    public void chainNeedsAKnownPreviousThatTheNextAccepts() {
        // Chains fail when the first part finds nothing ("zzz"), when the next pipe refuses the
        // previous one's output (help into an app), when a third link is added after disable, and
        // when the part after the arrow is empty.
        assertTrue(manager.search("zzz->copy").isEmpty());
        assertTrue(manager.search("help->chr").isEmpty());
        assertTrue(manager.search("chr->disable->copy").isEmpty());
        assertTrue(manager.search("chr->").isEmpty());
    }

    @Test
    public void pipeTakingThePreviousPipeDoesNotRunIt() {
        manager.execute(first("chr->disable"));
        // disable receives the app pipe itself, so the app is never launched.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(console.shown.get(0).contains("has been disabled"));
    }

    @Test
    public void fullSearchPipeListsItsItemsOnlyAfterItsName() {
        manager.execute(first("chr->disable"));
        manager.getBasePipeById(22).refresh();
        // The enable pipe's items stay out of search until its name is typed, so "enable" alone
        // lists only the pipe itself.
        assertEquals("[$enable]", names("enable").toString());
        assertFalse(names("chr").contains("Chrome"));
        manager.execute(first("enable"));
        // Run with no item, enable prints usage text.
        assertTrue(console.shown.get(console.shown.size() - 1).startsWith("Please use enable"));
    }

    @Test
    public void defaultPipesAreFoundByNameOrId() {
        assertEquals("$enable", manager.getPipeByNameOrId("enable").getDisplayName());
        // Ids are accepted as strings: "17" finds help.
        assertEquals("$help", manager.getPipeByNameOrId("17").getDisplayName());
        // Id 2 belongs to the application pipe, yet the lookup returns null.
        assertNull(manager.getPipeByNameOrId("2"));
    }

    @Test
    public void removedPipeIsNoLongerFound() {
        // Removing help's default pipe takes it out of search results.
        manager.removePipe(manager.getBasePipeById(17).getDefaultPipe());
        assertTrue(manager.search("help").isEmpty());
    }

    @Test
    public void scriptsRunThroughTheManager() {
        List<String> out = new ArrayList<>();
        BasePipe.DisplayOutputCallback callback = new BasePipe.DisplayOutputCallback() {
            @Override
            public void onOutput(String output) {
                out.add(output);
            }
        };
        assertFalse(ScriptExecutor.tryExecute(manager, "copy hi", callback)); // a plain line, e.g. console output
        // %23 is the percent-encoding of #, so the executable is "$#copy"; the script runs copy
        // with no input.
        assertTrue(ScriptExecutor.tryExecute(manager, "pipe://id=11/exe=$%23copy", callback));
        // A pipe id that no pipe has makes tryExecute return false.
        assertFalse(ScriptExecutor.tryExecute(manager, "pipe://id=99/exe=x", callback));
        assertEquals("[]", out.toString()); // only the script ran: it pasted an empty clipboard
        // %24 is the encoding of $, so this script names the same executable, and matchesPipe
        // still finds it after the extra leading scheme.
        assertTrue(ScriptExecutor.matchesPipe("admin.ss.init://pipe://id=11/exe=%24%23copy", first("copy")));
    }
}
