/*
 * Checks, in one test, that the icon pack picker lists the available packs, stores the chosen one,
 * and that app icons are then taken from it. A pack app is registered for the themes intent, and
 * the store pack plus one Icon row for an uninstalled app package are saved in the database. The
 * test clicks the store pack in the picker dialog and checks that InternalConfigs now holds its
 * name and id. It then renders the app's pipe into a FolderItemLayout, waiting for the icon to
 * load in the background. Finally it clears the pack id and checks that no icon is set.
 */
package indi.shinado.piping.icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;

import com.quanobex.iconpack.IconPackDialog;
import com.ss.aris.open.icons.FolderItemLayout;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;
import com.ss.common.DefaultApplication;
import com.ss.common.base.BaseActivity;

import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.pipes.impl.search.applications.ApplicationPipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import talsavia.indi.piping.R;

/**
 * Runs under DefaultApplication rather than a plain Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DefaultApplication.class)
public class IconPackChoiceTest {

    @Test
    public void pickerListsThePacksStoresTheChoiceAndAppIconsComeFromIt() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo installed = new ResolveInfo();
        installed.activityInfo = new ActivityInfo();
        installed.activityInfo.packageName = "com.example.icons";
        installed.activityInfo.name = "com.example.icons.Main";
        installed.activityInfo.applicationInfo = new ApplicationInfo();
        installed.activityInfo.applicationInfo.packageName = "com.example.icons";
        installed.activityInfo.applicationInfo.nonLocalizedLabel = "Example Icons";
        // An app resolving the themes intent is what the picker lists as an installed pack; its
        // label comes from applicationInfo.nonLocalizedLabel.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("org.adw.launcher.THEMES"), installed);
        // the store's pack, as the update helper seeds it, with an icon for one app
        new IconPackItem(0, "@com.ss.icon.folder", "Folder", "", "", "", "").save();
        // Maps the notes package to the store pack's id and points at a drawable bundled with the
        // app.
        new Icon("com.example.notes", "@com.ss.icon.folder", "drawable://" + R.drawable.ic_tick).save();

        BaseActivity activity = Robolectric.setupActivity(BaseActivity.class);
        new IconPackDialog().showIconPackPicker(activity, name -> { });
        ListView packs = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Three entries, with the installed pack last at index 2; index 1, clicked next, is the
        // store pack, as the stored name "Folder" confirms.
        assertEquals(3, packs.getAdapter().getCount());
        assertEquals("Example Icons", packs.getAdapter().getItem(2));
        shadowOf(packs).performItemClick(1);

        InternalConfigs configs = new InternalConfigs(app);
        assertEquals("Folder", configs.getIconPackName());
        assertEquals("@com.ss.icon.folder", configs.getIconPack());

        // The app pipe's context lets it find and load icons.
        ApplicationPipe apps = new ApplicationPipe(2);
        apps.setContext(app);
        // Executable in the "package,activity class" form.
        Pipe notes = new Pipe(2, "Notes", new SearchableName("notes"), "com.example.notes,com.example.notes.Main");
        notes.setBasePipe(apps);
        FolderItemLayout layout = new FolderItemLayout(activity, null);
        ImageView icon = new ImageView(activity);
        layout.addView(icon);
        // Looks for an ImageView inside the layout to show the icon in.
        notes.displayIcon(layout);
        // the app is not installed, so only the pack's icon can show; it loads in the background
        for (int i = 0; i < 250 && icon.getDrawable() == null; i++) {
            // Sleeping gives the background load time, and idling then runs the result it posted
            // to the main thread; at most 250 × 20 ms, about 5 seconds.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(icon.getDrawable());

        // With no pack selected, the pack's icon is not used.
        configs.setIconPackId("");
        ImageView plain = new ImageView(activity);
        layout.removeAllViews();
        layout.addView(plain);
        notes.displayIcon(layout);
        // Checked at once without idling, right after displayIcon returns.
        assertNull(plain.getDrawable());
    }
}
