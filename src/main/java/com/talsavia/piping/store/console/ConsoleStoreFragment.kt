/*
 * Shows console items in the store, taken from the fragment's "list" argument. Each item is marked
 * downloaded when a ConsoleItem row with its server id exists locally. A newer version of an item
 * already in the list is written to the database and flagged for update. Applying an item saves
 * its server id in InternalConfigs, makes it the current name shown as applied, and posts a
 * ConsoleApplyEvent on EventBus.
 */
package com.talsavia.piping.store.console

import android.os.Bundle
import android.view.View
import com.activeandroid.query.Select
import com.chad.library.adapter.base.BaseQuickAdapter
import com.talsavia.piping.store.ApplicableItemAdapter
import com.talsavia.piping.store.base.BaseDownloadableShoppingCardFragment
import indi.shinado.piping.addons.console.ConsoleApplyEvent
import indi.shinado.piping.addons.console.ConsoleItem
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.downloadable.Downloadable
import org.greenrobot.eventbus.EventBus
import talsavia.indi.piping.R

class ConsoleStoreFragment : BaseDownloadableShoppingCardFragment() {
    lateinit var configs: InternalConfigs
    var currentName: String = ""

    override fun onItemUpdate(oldItem: Downloadable?, newItem: Downloadable) {
        // Downloaded state is looked up on every update by matching the cId column to the server
        // id, whether or not an old item exists.
        newItem.isDownloaded = Select().from(ConsoleItem::class.java)
                .where("cId = ?", newItem.serverId)
                .exists()
        if (oldItem == null) return
        // Only a strictly higher versionCode saves the new item and sets needUpdate. For example,
        // versions 5 over 4 trigger it, while 4 over 4 leaves the stored row alone.
        if ((newItem as ConsoleItem).versionCode > (oldItem as ConsoleItem).versionCode){
            newItem.update()
            newItem.needUpdate = true
        }
    }

    override fun isCompactLayout(): Boolean {
        return false
    }

    override fun getTitleRes(): Int {
        return R.string.console
    }

    override fun createAdapter(): BaseQuickAdapter<*, *> {
        return object: ApplicableItemAdapter<ConsoleItem>(context, billManager, R.layout.item_console_store){
            override fun onApplyRequested(item: ConsoleItem?) {
                this@ConsoleStoreFragment.showMessage("downloaded: ${item?.className}")
            }

            /**
             * The adapter compares against this name to tell which item is applied, and onApplied
             * changes it with no reload.
             */
            override fun getAppliedName(): String {
                return currentName
            }

            override fun onApplied(item: ConsoleItem?) {
                item?:return

                // The id saved here is read back in onViewCreated, so the applied console survives
                // the fragment being recreated.
                configs.setConsoleId(item.serverId)
                currentName = item.name

                this@ConsoleStoreFragment.showMessage("apply: ${item.className}")
                EventBus.getDefault().post(ConsoleApplyEvent(item))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configs = InternalConfigs(context)
        // currentName is restored from the saved console id before setItems binds the list, so the
        // applied item is known from the first display. If there is no saved item, the name stays
        // empty.
        val item = ConsoleItem().getById(configs.getConsoleId()) as ConsoleItem?
        if (item != null){
            currentName = item.name
        }
        // The fragment must be created with arguments holding a serializable "list" of
        // ConsoleItem.
        setItems(arguments!!.getSerializable("list") as ArrayList<ConsoleItem>)
    }
}
