/*
 * Adds a vertical side list of folder pipes to the dock launcher. doCreate runs the parent setup
 * first, then wires the RecyclerView to a draggable adapter and applies the stored enabled flag;
 * dock enable events later toggle its visibility the same way. updateFolders hands the parent's
 * folder list to the adapter, whose convert delegates each row to bindFolderItem. The highlighted
 * folder id is shared state read both while binding and on click; clicking the highlighted folder
 * resets it to 0 and rebinds every row so its blink stops.
 */
package com.ss.arison.a3is

import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.bdtracker.bat
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.pri.PRI
import com.ss.arison.R
import com.ss.arison.configs.DockEnableEvent

abstract class BaseSideFolderLauncher : BaseDockLauncher() {
    private var sideFolderEnabled: Boolean = false

    lateinit var sideFolderRecyclerView: RecyclerView

    private val folderAdapter = object : BaseItemDraggableAdapter<Pipe, BaseViewHolder>(R.layout.item_folder_side_folder) {
        override fun convert(helper: BaseViewHolder, item: Pipe) {
            bindFolderItem(helper, item)
        }
    }

    override fun doCreate(): Boolean {
        val result = super.doCreate()
        // Runs after super.doCreate so the layout holding the side folder is already set; the
        // lateinit field must be assigned before applySideFolderEnabled touches it.
        sideFolderRecyclerView = findViewById(R.id.side_folder) as RecyclerView
        sideFolderRecyclerView.layoutManager = LinearLayoutManager(that, LinearLayoutManager.VERTICAL, false)
        sideFolderRecyclerView.adapter = folderAdapter
        applySideFolderEnabled(configurations.isSideFolderEnabled)
        return result
    }

    override fun onDockEnableChangeEvent(event: DockEnableEvent) {
        super.onDockEnableChangeEvent(event)
        // The side folder follows the dock's enabled state, so hiding the dock also hides this
        // list.
        applySideFolderEnabled(event.enabled)
    }

    private fun applySideFolderEnabled(enabled: Boolean) {
        sideFolderEnabled = enabled
        if (!sideFolderEnabled) {
            hideSideFolder()
        } else {
            showSideFolder()
        }
    }

    override fun updateFolders(list: ArrayList<Pipe>) {
        super.updateFolders(list)
        folderAdapter.setNewData(list)
    }

    private fun hideSideFolder() {
        sideFolderRecyclerView.visibility = View.GONE
    }

    private fun showSideFolder() {
        sideFolderRecyclerView.visibility = View.VISIBLE
    }

    protected fun bindFolderItem(helper: BaseViewHolder, pipe: Pipe) {
        // A negative id binds no folder. A recycled view is cleared of its previous label,
        // animation and click listener.
        if (pipe.id < 0) {
            helper.getView<TextView>(R.id.folder_label).text = ""
            helper.itemView.clearAnimation()
            helper.itemView.setOnClickListener(null)
            return
        }
        // When the executable does not parse, integerId stays null, so this row never blinks and
        // clicking it never clears the highlight.
        val pri = PRI.parse(pipe.executable)
        var integerId: Int? = null
        if (pri != null) integerId = pri.id
        val contentView = helper.itemView

        val label = helper.getView<TextView>(R.id.folder_label)
        label.text = pipe.displayName.toUpperCase()
        label.setTextColor(themeTextColor)
        label.typeface = typeface
        val id = this@BaseSideFolderLauncher.getHighlightedFolderId()
        // The highlighted folder keeps blinking until it is opened
        if (integerId == null || id != integerId) {
            contentView.clearAnimation()
        } else {
            // Fades from opaque to transparent in 500 ms, then reverses, repeating without end:
            // one full blink takes 1000 ms.
            val alphaAnimation = AlphaAnimation(1.0f, 0.0f)
            alphaAnimation.interpolator = AccelerateInterpolator()
            alphaAnimation.duration = 500
            alphaAnimation.repeatMode = Animation.REVERSE
            alphaAnimation.repeatCount = Animation.INFINITE
            contentView.startAnimation(alphaAnimation)
        }
        contentView.setOnClickListener(View.OnClickListener {
            // Read again at click time because the highlight may have changed since this row was
            // bound.
            val id = this@BaseSideFolderLauncher.getHighlightedFolderId()
            if (integerId != null && id == integerId) {
                this@BaseSideFolderLauncher.setHighlightedFolderId(0)
                folderAdapter.notifyDataSetChanged()
                // The new-themes flag is cleared only when this check returns true.
                if (bat().b(bat.a.aH())) {
                    this@BaseSideFolderLauncher.configurations.setHasNewThemes(false)
                }
            }

            // Every click, highlighted or not, is reported through onEnter before the pipe runs.
            this@BaseSideFolderLauncher.onEnter(pipe, "Folder")
            pipe.startExecution()
        })
    }
}
