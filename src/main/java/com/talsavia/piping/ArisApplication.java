/*
 * Runs once at process start. It enables logging only for debuggable builds, initialises Setting,
 * and installs a StrictMode VM policy. It then copies legacy wallpaper, keyboard and theme records
 * into their current types a single time, guarded by a first-time flag, and finally sets the crash
 * handler to restart the app at LaunchActivity.
 */
package com.talsavia.piping;

import android.os.StrictMode;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.activeandroid.query.Select;
import com.talsavia.piping.home.LaunchActivity;
import com.talsavia.piping.store.keyboard.KeyboardItemLegacy;
import com.talsavia.piping.store.theme.ThemeLegacy;
import com.talsavia.piping.utils.Methods;
import com.ss.common.DefaultApplication;
import com.ss.common.Logger;

import general.Setting;

import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperLegacy;
import indi.shinado.piping.config.InternalConfigs;

import java.util.List;

public class ArisApplication extends DefaultApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.isLogEnabled = Methods.isDebuggable();

        Setting.init(this);

        // The builder enables no detections, so this installs an empty VM policy that replaces any
        // earlier one.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());

        InternalConfigs configs = new InternalConfigs(this);

        // one-time migration of legacy items
        if(configs.isFirstTime("v1232")){
            // The flag is marked before copying begins, so the migration is attempted at most once
            // for this flag.
            configs.markNotFirstTime("v1232");

            // Each legacy wallpaper record is copied into a new LiveWallpaperItem, and the legacy
            // rows are left in place.
            List<LiveWallpaperLegacy> lives = new Select().from(LiveWallpaperLegacy.class).execute();
            for(LiveWallpaperLegacy live : lives){
                new LiveWallpaperItem(live).save();
            }

            List<KeyboardItemLegacy> kbs = new Select().from(KeyboardItemLegacy.class).execute();
            for(KeyboardItemLegacy item : kbs){
                item.toKeyboardItem().save();
            }

            List<ThemeLegacy> themes = new Select().from(ThemeLegacy.class).execute();
            for(ThemeLegacy item : themes){
                item.toThemeItem().save();
            }
        }

        // Configures the CustomActivityOnCrash library so that a crash reopens the app at
        // LaunchActivity.
        CaocConfig.Builder.create()
                .restartActivity(LaunchActivity.class)
                .apply();
    }
}
