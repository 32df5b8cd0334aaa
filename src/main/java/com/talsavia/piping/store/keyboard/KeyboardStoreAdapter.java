/*
 * Drives the keyboard section of the store on top of ApplicableItemAdapter and remembers which
 * keyboard theme is applied. currentName is read from InternalConfigs once, in the constructor,
 * and getAppliedName returns it. onApplied replaces it both in memory and in configs, so the two
 * stay in step as long as themes change only through this adapter.
 */
package com.talsavia.piping.store.keyboard;

import android.content.Context;

import billing.BillingManager;

import com.talsavia.piping.dialog.DialogAris;
import com.talsavia.piping.home.RestartEvent;
import com.talsavia.piping.store.ApplicableItemAdapter;
import com.ss.aris.open.dialog.IDialog;
import com.ss.common.DefaultApplication;

import indi.shinado.piping.addons.keyboard.KeyboardItem;
import indi.shinado.piping.config.InternalConfigs;

import org.greenrobot.eventbus.EventBus;

import talsavia.indi.piping.R;

public class KeyboardStoreAdapter extends ApplicableItemAdapter<KeyboardItem> {
    /**
     * Cached copy of the configured keyboard theme name; the constructor overwrites the empty
     * default.
     */
    private String currentName = "";
    private InternalConfigs configs;

    KeyboardStoreAdapter(Context context, BillingManager billingManager, int layoutId) {
        super(context, billingManager, layoutId);
        configs = new InternalConfigs(DefaultApplication.getContext());
        currentName = configs.getKeyboardTheme();
    }

    @Override
    protected void onApplyRequested(KeyboardItem item) {
        // A dialog appears only while keyboard mode is 0; any other mode shows nothing here.
        // Confirming sets mode 1 and posts a RestartEvent.
        if (configs.getInputMethod() == 0) new DialogAris().show(context, R.string.tip_need_set_default, R.string.config, new IDialog.OnClickListener() {
            @Override
            public void onClick() {
                configs.setInputMethod(1);
                EventBus.getDefault().post(new RestartEvent());
            }
        });
    }

    @Override
    protected String getAppliedName() {
        return currentName;
    }

    @Override
    protected void onApplied(KeyboardItem item) {
        // Memory and stored config are updated together, so an adapter built later reads the same
        // name back from configs.
        currentName = item.getName();
        configs.setKeyboardTheme(currentName);
    }
}
