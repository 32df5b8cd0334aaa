/*
 * Maps three string keys to widget instances in the base provider's widget map, then lets
 * WidgetsProviderHelper add further entries to the same map.
 */
package com.talsavia.piping.ariswidget;

import android.content.Context;

import general.WidgetsProviderHelper;

import indi.shinado.piping.widgets.BaseWidgetsProvider;

public class WidgetProvider extends BaseWidgetsProvider {

    public WidgetProvider(Context context) {
        super(context);
        getWidgets().put("com.ss.aris.config.display", new DisplayConfigWidget());
        getWidgets().put("com.ss.basic.widget", new BasicWidget());
        getWidgets().put("com.aris.image", new ImageWidget());
        // The helper receives the map only after the three entries above are in place.
        WidgetsProviderHelper.addWidgets(getWidgets(), context);
    }

}
