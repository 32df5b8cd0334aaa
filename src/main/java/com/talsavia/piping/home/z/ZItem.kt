/*
 * Models one row for a multi-type list adapter, where itemType selects header or item layout and
 * the row carries a value, label, selection flag, optional pipe and tag.
 */
package com.talsavia.piping.home.z

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.ss.aris.open.pipes.entity.Pipe

class ZItem : MultiItemEntity {

    companion object {
        val Type_Header = 0
        var Type_Item = 1
    }

    /**
     * Copied from Type_Item when the object is built, so reassigning that var only changes items
     * created afterwards.
     */
    override var itemType: Int = Type_Item
    var selected = false
    var pipe : Pipe? = null
    var value: String = ""
    var label: String = ""
    var tag : Any? = null

    constructor(value: String) {
        this.value = value
    }

    constructor(value : String, tag: Any) : this(value){
        this.tag = tag
    }
}
