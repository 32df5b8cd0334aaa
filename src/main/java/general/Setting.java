package general;

import android.content.Context;

/**
 * Keeps the application context for the helpers of this package that take none.
 */
public class Setting {

    static Context context;

    public static void init(Context context) {
        Setting.context = context.getApplicationContext();
    }
}
