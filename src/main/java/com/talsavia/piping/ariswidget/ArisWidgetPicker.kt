/*
 * Lists every stored WidgetItem from the database and marks the one whose id the configs hold;
 * applying a choice stores its server id and posts the item on the EventBus.
 */
package com.talsavia.piping.ariswidget

import com.activeandroid.query.Select
import com.talsavia.piping.home.BaseItemPicker
import indi.shinado.piping.pipes.impl.widget.WidgetApplyEvent
import indi.shinado.piping.widgets.WidgetItem
import org.greenrobot.eventbus.EventBus
import talsavia.indi.piping.R

/**
 * Picks the home widget among the stored ones; the launcher shows it on WidgetApplyEvent.
 */
class ArisWidgetPicker : BaseItemPicker<WidgetItem>() {
    override fun loadItems(): MutableList<WidgetItem?> = Select().from(WidgetItem::class.java).execute()

    override fun getSelectedId(): Int = configs.getWidgetId()

    override fun getTitleRes(): Int = R.string.addon_widget

    override fun applyItem(t: WidgetItem?) {
        // A null pick stores -1 and still posts the event, carrying a null item.
        configs.setWidgetId(t?.serverId ?: -1)
        EventBus.getDefault().post(WidgetApplyEvent(t))
    }
}
