/*
 * Update-check contract: checkUpdate reports a newer version's name, code, changelog and download
 * url to a listener.
 */
package general;

import android.app.Activity;

public interface IUpdate {

    interface OnUpdateRequiredListener {
        void onUpdateRequired(String name, int code, String changelog, String url);
    }

    void checkUpdate(Activity activity, OnUpdateRequiredListener listener);
}
