package general;

import android.app.Activity;
import android.util.Log;

import com.ss.common.util.CommonUtil;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Stand-in for the update server. The system property {@value #SOURCE} names a URL on this
 * machine (file: or http://localhost) holding the latest version as JSON:
 * {"name", "code", "changelog", "url"}. Unset, there is never an update.
 */
public class UpdateImpl implements IUpdate {

    public static final String SOURCE = "update.source";

    @Override
    public void checkUpdate(final Activity activity, final OnUpdateRequiredListener listener) {
        final String source = System.getProperty(SOURCE);
        if (source == null) return;

        new Thread(() -> {
            try (InputStream in = new URL(source).openStream()) {
                final JSONObject latest = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                final int code = latest.getInt("code");
                if (code > CommonUtil.getVersionCode()) {
                    activity.runOnUiThread(() -> listener.onUpdateRequired(latest.optString("name"),
                            code, latest.optString("changelog"), latest.optString("url")));
                }
            } catch (Exception e) {
                Log.w("UpdateImpl", "update check failed: " + e);
            }
        }).start();
    }
}
