/*
 * Store page that lists downloadable widgets from a serialized list in its arguments, shown
 * through a WidgetStoreAdapter in the non-compact layout. When an item is refreshed, onItemUpdate
 * marks it downloaded if a saved WidgetItem row has its server id. It also flags the item for
 * update when its version code is newer than the old item's.
 */
package com.talsavia.piping.store.widget

import android.os.Bundle
import android.view.View
import com.activeandroid.query.Select
import com.chad.library.adapter.base.BaseQuickAdapter
import com.talsavia.piping.store.base.BaseDownloadableShoppingCardFragment
import indi.shinado.piping.downloadable.Downloadable
import indi.shinado.piping.widgets.WidgetItem
import java.util.ArrayList
import talsavia.indi.piping.R

class WidgetStoreFragment : BaseDownloadableShoppingCardFragment() {

    override fun isCompactLayout(): Boolean {
        return false
    }

    override fun getTitleRes(): Int {
        return R.string.page_title_download_widget
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItemUpdate(oldItem: Downloadable?, newItem: Downloadable) {
        // Looks in the local ActiveAndroid table for a row whose cId equals serverId; if no row
        // matches, the item is marked as not downloaded.
        newItem.isDownloaded = Select().from(WidgetItem::class.java).where("cId = ?", newItem.serverId).exists()
        // Both items are cast to WidgetItem, so only widget items may reach this method. A null
        // oldItem skips the version check.
        if(oldItem != null && (newItem as WidgetItem).versionCode > (oldItem as WidgetItem).versionCode){
            newItem.update()
            newItem.needUpdate = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments!!.apply {
            // The list must be stored under ARG_LIST as an ArrayList of WidgetItem, or this cast
            // fails.
            setItems(getSerializable(ARG_LIST) as ArrayList<WidgetItem>)
        }
    }

    override fun createAdapter(): BaseQuickAdapter<*, *> {
        // billManager must already be set by the base class when the adapter is created.
        return WidgetStoreAdapter(context, billManager!!, R.layout.item_widget_store)
    }

    companion object {
        private val ARG_LIST = "list"
    }
}
