/*
 * Merges Downloadable items into the card list. An item already in the adapter is replaced at its
 * position instead of being added again, and each incoming item passes through onItemUpdate before
 * it is stored.
 */
package com.talsavia.piping.store.base

import indi.shinado.piping.downloadable.Downloadable

abstract class BaseDownloadableShoppingCardFragment: BaseShoppingCardFragment() {
    abstract fun onItemUpdate(oldItem: Downloadable?, newItem: Downloadable)

    override fun addItemToTop(item: Any) {
        item as Downloadable
        // The lookup uses equals, so any item that equals a listed one counts as a match, and
        // onItemUpdate receives that old entry.
        val index = adapter.data.indexOf(item)
        if (index >= 0){
            val old = adapter.data[index] as Downloadable
            onItemUpdate(old, item)
            adapter.setData(index, item)
        } else{
            super.addItemToTop(item)
        }
    }

    override fun setItems(list: MutableList<*>?) {
        // A null or empty list returns before the super call, so the list already shown stays as
        // it is.
        if (list == null || list.isEmpty()) return
        val downloadables = list.filterIsInstance<Downloadable>()
        for (downloadable in downloadables){
            onItemUpdate(null, downloadable)
        }
        super.setItems(list)
    }
}
