/*
 * Stand-in for the icon pack library's IconPack: an installed icon pack app. initAppFilter reads
 * its res/xml/appfilter.xml (<item component="ComponentInfo{pkg/cls}" drawable="name"/>);
 * getDrawableIconForPackage then gives the pack's drawable for an activity.
 */
package com.quanobex.iconpack;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import org.xmlpull.v1.XmlPullParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class IconPack {

    private final Context context;
    private final String packageName;
    private final String name;
    private volatile Map<String, String> drawablesByComponent = Collections.emptyMap();

    public interface AppFilterListener {
        void onAppFilterLoaded();

        void onLoadingError(Exception e);
    }

    IconPack(Context context, String packageName, String name) {
        this.context = context;
        this.packageName = packageName;
        this.name = name;
    }

    public String getPackId() {
        return packageName;
    }

    public String getPackName() {
        return name;
    }

    /**
     * With async the file is read on a new thread, which then calls the listener.
     */
    public void initAppFilter(boolean async, final AppFilterListener listener) {
        Runnable load = () -> {
            try {
                drawablesByComponent = readAppFilter();
                listener.onAppFilterLoaded();
            } catch (Exception e) {
                listener.onLoadingError(e);
            }
        };
        if (async) {
            new Thread(load).start();
        } else {
            load.run();
        }
    }

    private Map<String, String> readAppFilter() throws Exception {
        Resources resources = context.getPackageManager().getResourcesForApplication(packageName);
        int id = resources.getIdentifier("appfilter", "xml", packageName);
        if (id == 0) {
            throw new Resources.NotFoundException("no appfilter in " + packageName);
        }
        Map<String, String> drawables = new HashMap<>();
        XmlResourceParser parser = resources.getXml(id);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                String component = parser.getAttributeValue(null, "component");
                String drawable = parser.getAttributeValue(null, "drawable");
                if (component != null && drawable != null) {
                    drawables.put(component, drawable);
                }
            }
        }
        parser.close();
        return drawables;
    }

    /**
     * The pack's icon for the activity; without one, the app's own icon if fallbackToAppIcon, else
     * null.
     */
    public Drawable getDrawableIconForPackage(Context context, ComponentName component, boolean fallbackToAppIcon) {
        String drawable = drawablesByComponent.get("ComponentInfo{" + component.flattenToString() + "}");
        PackageManager packageManager = context.getPackageManager();
        try {
            Resources resources = packageManager.getResourcesForApplication(packageName);
            int id = drawable == null ? 0 : resources.getIdentifier(drawable, "drawable", packageName);
            if (id != 0) {
                return resources.getDrawable(id, null);
            }
            return fallbackToAppIcon ? packageManager.getActivityIcon(component) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
