/*
 * Checks for updates at most every 4 hours and shows a dialog with the version name and changelog.
 * Confirming the dialog opens the given URL with ACTION_VIEW.
 */
package com.talsavia.piping.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.talsavia.piping.dialog.DialogAris;
import com.ss.aris.open.dialog.IDialog;

import general.IUpdate;
import general.UpdateImpl;

import indi.shinado.piping.config.InternalConfigs;

import talsavia.indi.piping.R;

public class UpdateChecker {

    public static void check(final Activity activity){
        final InternalConfigs configs = new InternalConfigs(activity);
        final int mode = configs.getUpdateMode();
        // Any mode above 2 turns checking off. Negative modes still run the check, but no filter
        // below matches them, so they never show a dialog.
        if (mode <= 2) {
            long last = configs.getLastUpdateCheck();
            Log.d("versionCHECK", "last: " + last);
            // check at most every 4 hours
            if (last == 0 || System.currentTimeMillis() - last > 4 * 60 * 60 * 1000L) {
                // The time is saved before the request runs, so a failed check still waits the
                // full 4 hours.
                configs.setLastUpdateCheck(System.currentTimeMillis());

                new UpdateImpl().checkUpdate(activity, new IUpdate.OnUpdateRequiredListener() {
                    @Override
                    public void onUpdateRequired(final String name, final int code, final String changelog, final String url) {
                        // Mode 1 shows every version code, mode 0 only even codes, and mode 2 only
                        // multiples of 10. For example, code 120 shows in all three modes, while
                        // 121 shows only in mode 1.
                        if ((mode == 1)
                                || (mode == 0 && code % 2 == 0)
                                || (mode == 2 && code % 10 == 0)) {
                            new DialogAris().showMessageDialog(activity,
                                    activity.getString(R.string.dialog_new_version_title),
                                    activity.getString(R.string.dialog_new_version_content, name, changelog), new IDialog.OnClickListener() {
                                        @Override
                                        public void onClick() {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(url));
                                            activity.startActivity(intent);
                                        }
                                    });
                        }
                    }
                });
            }
        }
    }
}
