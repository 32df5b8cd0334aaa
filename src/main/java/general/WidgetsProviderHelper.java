package general;

import android.content.Context;

import com.ss.aris.open.widget.ArisWidget;

import java.util.Map;

/**
 * Where a build registers the widgets it brings beyond the built-in ones; this build brings none.
 */
public class WidgetsProviderHelper {

    public static void addWidgets(Map<String, ArisWidget> widgets, Context context) {
    }
}
