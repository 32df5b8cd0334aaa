/*
 * Widget store adapter that tracks which widget is currently applied. The constructor reads the
 * stored widget id from `InternalConfigs` and keeps the matching item's name for `getAppliedName`.
 * A request to apply only posts a download event. `onApplied` then saves the new id, updates the
 * name and posts an apply event.
 */
package com.talsavia.piping.store.widget;

import android.content.Context;

import billing.BillingManager;

import com.talsavia.piping.store.ApplicableItemAdapter;

import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.pipes.impl.widget.WidgetApplyEvent;
import indi.shinado.piping.pipes.impl.widget.WidgetDownloadEvent;
import indi.shinado.piping.widgets.WidgetItem;

import org.greenrobot.eventbus.EventBus;

public class WidgetStoreAdapter extends ApplicableItemAdapter<WidgetItem>{

    private String appliedName;
    private InternalConfigs configs;

    WidgetStoreAdapter(Context context, BillingManager manager, int layoutId) {
        super(context, manager, layoutId);
        configs = new InternalConfigs(context);

        // If no item matches the stored id, `getById` yields null and `appliedName` stays null.
        WidgetItem item = (WidgetItem) new WidgetItem().getById(configs.getWidgetId());
        if (item != null){
            appliedName = item.name;
        }
    }

    @Override
    protected void onApplyRequested(WidgetItem item) {
        // Nothing is stored here. The config and the applied name change only in `onApplied`.
        EventBus.getDefault().post(new WidgetDownloadEvent(item));
    }

    @Override
    protected String getAppliedName() {
        return appliedName;
    }

    @Override
    protected void onApplied(WidgetItem item) {
        // The id is persisted before the event is posted, so subscribers reading the config see
        // the new widget.
        configs.setWidgetId(item.getServerId());
        appliedName = item.name;

        EventBus.getDefault().post(new WidgetApplyEvent(item));
    }
}
