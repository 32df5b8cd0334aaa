/*
 * Lets the user pick a console from every ConsoleItem row stored locally, through the shared
 * picker dialog; applying saves the item's serverId as the console id (-1 when cleared) and posts
 * a ConsoleApplyEvent with the item, which may be null.
 */
package com.talsavia.piping.console

import com.activeandroid.query.Select
import com.talsavia.piping.home.BaseItemPicker
import indi.shinado.piping.addons.console.ConsoleApplyEvent
import indi.shinado.piping.addons.console.ConsoleItem
import org.greenrobot.eventbus.EventBus
import talsavia.indi.piping.R

class ConsolePicker : BaseItemPicker<ConsoleItem>() {
    override fun loadItems(): MutableList<ConsoleItem?> {
        return Select().from(ConsoleItem::class.java).execute()
    }

    override fun getSelectedId(): Int = configs.getConsoleId()

    // title of the picker dialog
    override fun getTitleRes(): Int = R.string.select_console

    override fun applyItem(c: ConsoleItem?) {
        configs.setConsoleId(c?.serverId?:-1)
        EventBus.getDefault().post(ConsoleApplyEvent(c))
    }

}
