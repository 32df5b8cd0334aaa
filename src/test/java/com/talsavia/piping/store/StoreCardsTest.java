/*
 * Opens each store card fragment on its own inside a host page and checks the names its list
 * shows. open builds a BaseTerminalActivity whose content fragment is Host, adds the card into
 * Host's container and reads the card's RecyclerView adapter. Cards get their items through
 * arguments, either as a Serializable list under "list" or through their newInstance factories.
 * Host fetches nothing, so each card can list only what it was given.
 */
package com.talsavia.piping.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ss.common.DefaultApplication;
import com.ss.common.base.BaseTerminalActivity;
import com.talsavia.piping.home.wallpaper.WallpaperFragment;
import com.talsavia.piping.store.console.ConsoleStoreFragment;
import com.talsavia.piping.store.keyboard.KeyboardStoreFragment;
import com.talsavia.piping.store.pipes.NewPipesStoreFragment;
import com.talsavia.piping.store.script.ScriptStoreFragment;
import com.talsavia.piping.store.theme.NewThemeStoreFragment;
import com.talsavia.piping.store.theme.Theme;
import com.talsavia.piping.store.widget.WidgetStoreFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import general.Setting;
import indi.shinado.piping.addons.console.ConsoleItem;
import indi.shinado.piping.addons.keyboard.KeyboardItem;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperLegacy;
import indi.shinado.piping.bill.SkuItem;
import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.pipes.entity.PipeEntity;
import indi.shinado.piping.pipes.impl.manage.ScriptEntity;
import indi.shinado.piping.widgets.WidgetItem;

/**
 * The store cards no route opens yet: each shows the items it is given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DefaultApplication.class)
public class StoreCardsTest {

    /** A store page that loads nothing and holds one card. */
    public static class Host extends BaseArisStoreFragment {
        /**
         * The load callbacks ignore what they receive, because no store data is loaded.
         */
        @Override protected void onPurchaseRestored(int count) { }
        @Override protected void onEntityLoaded(BaseEntity entity) { }
        @Override protected void onSkusLoaded(List<SkuItem> skuItems) { }
        /**
         * Returning true here and false below keeps the host from fetching and loading store data
         * during the test.
         */
        @Override protected boolean isFetchBlocked() { return true; }
        @Override protected boolean shouldLoadData() { return false; }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(inflater.getContext());
            // open adds the card under this id, so the frame must carry the container id.
            frame.setId(talsavia.indi.piping.R.id.container);
            return frame;
        }
    }

    @Before
    public void setUp() {
        Setting.init(RuntimeEnvironment.getApplication());
    }

    private static Bundle list(Serializable... items) {
        Bundle args = new Bundle();
        // The varargs are copied into an ArrayList, which is Serializable, and stored under
        // "list", the key the argument-based cards read.
        args.putSerializable("list", new ArrayList<>(Arrays.asList(items)));
        return args;
    }

    private static <T extends Fragment> T with(T fragment, Bundle args) {
        fragment.setArguments(args);
        return fragment;
    }

    /** The items the card lists once opened. */
    private static List<Object> open(Fragment card) {
        BaseTerminalActivity activity = Robolectric.buildActivity(BaseTerminalActivity.class,
                new android.content.Intent().putExtra("fragment", Host.class.getName())).setup().get();
        Fragment host = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // commitNow attaches the card synchronously, so its view exists right after this line.
        host.getChildFragmentManager().beginTransaction().add(talsavia.indi.piping.R.id.container, card).commitNow();
        // Runs the main-looper work the card posted while setting up its list.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = card.getView().findViewById(talsavia.indi.piping.R.id.recyclerView);
        // Copies the adapter data, so later adapter changes don't alter the returned list.
        return new ArrayList<Object>(((BaseQuickAdapter<?, ?>) list.getAdapter()).getData());
    }

    private static String nameOf(Object item) {
        // Themes and legacy wallpapers expose a name field; every other item is read as a
        // PayableDownloadable.
        return item instanceof Theme ? ((Theme) item).name : item instanceof LiveWallpaperLegacy
                ? ((LiveWallpaperLegacy) item).name : ((indi.shinado.piping.downloadable.PayableDownloadable) item).getName();
    }

    private static void assertNames(List<Object> items, String... names) {
        List<String> listed = new ArrayList<>();
        for (Object item : items) listed.add(nameOf(item));
        assertEquals(Arrays.asList(names), listed);
    }

    private static BaseEntity entity(int sid, String name) {
        BaseEntity entity = new BaseEntity();
        entity.sid = sid;
        entity.name = name;
        entity.pricing = "";
        return entity;
    }

    @Test
    public void eachCardListsItsItems() {
        // Each card gets a single item, wrapped in that card's item type around a BaseEntity with
        // its own sid.
        assertNames(open(with(new ConsoleStoreFragment(), list(new ConsoleItem(entity(801, "Amber"))))), "Amber");
        assertNames(open(with(new KeyboardStoreFragment(), list(new KeyboardItem(entity(701, "Keys"))))), "Keys");
        assertNames(open(with(new WidgetStoreFragment(), list(new WidgetItem(entity(101, "Clock"))))), "Clock");
        assertNames(open(ScriptStoreFragment.newInstance(new ArrayList<>(Arrays.asList(new ScriptEntity(entity(401, "Hello")))))), "Hello");
        assertNames(open(NewPipesStoreFragment.newInstance(new ArrayList<>(Arrays.asList(new PipeEntity(entity(201, "Echo")))))), "Echo");
        Theme dark = new Theme();
        dark.name = "Dark";
        // The theme card lists a "System" entry before the given theme.
        assertNames(open(NewThemeStoreFragment.newInstance(new ArrayList<>(Arrays.asList(dark)))), "System", "Dark");
        LiveWallpaperLegacy rain = new LiveWallpaperLegacy();
        rain.name = "Rain";
        rain.clsName = "";
        assertNames(open(WallpaperFragment.newInstance(new ArrayList<>(Arrays.asList(rain)))), "Rain");
    }
}
