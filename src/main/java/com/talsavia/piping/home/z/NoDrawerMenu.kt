/*
 * Turns the launcher's drawer view into a widget container, and gives BaseFolderMenu that
 * container's holder and editable view ids. Editing, collapsing and setting the content colour do
 * nothing here.
 */
package com.talsavia.piping.home.z

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import indi.shinado.piping.core.AbsPipeManager
import talsavia.indi.piping.R

class NoDrawerMenu(launcher: Activity, pipeManager: AbsPipeManager): BaseFolderMenu(launcher, null, pipeManager) {
    init {
        val parent = launcher.findViewById<ViewGroup>(R.id.drawer)
        val contentView = LayoutInflater.from(launcher).inflate(R.layout.container_widgets, parent, false)
        // The container is inflated without being attached, so the old children can be cleared
        // first and the container becomes the drawer's only child.
        parent.removeAllViews()
        parent.addView(contentView)
    }

    override fun setEditable2(editable: Boolean) {

    }

    override fun onCollapse() {
    }

    override fun getWidgetHolderId(): Int {
        return R.id.contentWidgetHolder
    }

    override fun getEditableId(): Int {
        return R.id.contentWidgetEditable
    }

    override fun setContentColor(color: Int) {

    }
}
