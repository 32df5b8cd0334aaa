/*
 * Stand-in for the icon pack library's IconPackManager: finds the installed icon packs, the apps
 * with an activity answering one of the launchers' icon-pack intents (ADW, Nova, Apex, GO).
 */
package com.quanobex.iconpack;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.quanobex.iconpack.exceptions.IconPacksNotFoundException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IconPackManager {

    private static final String[] ICON_PACK_ACTIONS = {
            "org.adw.launcher.THEMES", "com.novalauncher.THEME", "com.anddoes.launcher.THEME", "com.gau.go.launcherex.theme"};

    private final Map<String, IconPack> iconPacks = new LinkedHashMap<>();

    public interface Listener {
        void onIconPacksLoaded();
    }

    public void loadIconPacks(Context context, Listener listener) {
        iconPacks.clear();
        PackageManager packageManager = context.getPackageManager();
        for (String action : ICON_PACK_ACTIONS) {
            for (ResolveInfo info : packageManager.queryIntentActivities(new Intent(action), 0)) {
                ActivityInfo activity = info.activityInfo;
                if (!iconPacks.containsKey(activity.packageName)) {
                    iconPacks.put(activity.packageName, new IconPack(context.getApplicationContext(), activity.packageName,
                            activity.applicationInfo.loadLabel(packageManager).toString()));
                }
            }
        }
        listener.onIconPacksLoaded();
    }

    /**
     * The packs found by the last loadIconPacks.
     */
    public List<IconPack> getIconPacks() {
        return new ArrayList<>(iconPacks.values());
    }

    public IconPack getIconPack(String packageName) throws IconPacksNotFoundException {
        IconPack iconPack = iconPacks.get(packageName);
        if (iconPack == null) {
            throw new IconPacksNotFoundException("no icon pack installed as " + packageName);
        }
        return iconPack;
    }
}
