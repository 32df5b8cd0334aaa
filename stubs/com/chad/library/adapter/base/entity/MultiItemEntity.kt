/*
 * Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity: an item that names the view type
 * (and so the layout) of its row in a BaseMultiItemQuickAdapter. Java items implement
 * getItemType().
 */
package com.chad.library.adapter.base.entity

interface MultiItemEntity {
    val itemType: Int
}
