/*
 * Hosts fragments by name and expands numeric shortcuts into fragment class names. For example,
 * "2" becomes the store fragment's class name, while "4" or a real class name come back unchanged.
 * `onCreate` and `onResume` only delegate to the base activity.
 */
package com.talsavia.piping.terminal;

import android.content.Intent;
import android.os.Bundle;

import com.talsavia.piping.config.ArisConfigFragment;
import com.talsavia.piping.instantrun.InstantRunConfigFragment;
import com.talsavia.piping.store.ArisStoreFragment;
import com.ss.common.base.BaseTerminalActivity;

public class TerminalActivity extends BaseTerminalActivity {
    @Override
    protected String getFragmentName(Intent intent) {
        String stored = super.getFragmentName(intent);

        try{
            // A non-numeric name, or a null one, makes `parseInt` throw `NumberFormatException`.
            // The name is then returned unchanged.
            int id = Integer.parseInt(stored);

            // Ids 1, 2 and 3 map to the config, store and instant-run fragments. Any other number
            // falls through and is returned as the digit string.
            switch (id){
                case 1:
                    stored = ArisConfigFragment.class.getName();
                    break;
                case 2:
                    stored = ArisStoreFragment.class.getName();
                    break;
                case 3:
                    stored = InstantRunConfigFragment.class.getName();
                    break;
            }
        }catch (NumberFormatException e){
            // not a numeric shortcut, keep the stored fragment name
        }

        return stored;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
