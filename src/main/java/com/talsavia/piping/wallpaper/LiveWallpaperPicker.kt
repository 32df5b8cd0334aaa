/*
 * Shows a dialog with a horizontal list of stored live wallpapers, where each entry can be
 * designated as the main theme or the console theme. show(context) loads the entries, appends a
 * blank one as the last row and resolves the names of the currently designated items.
 * show(context, items) then builds the list. Tapping a preview toggles selectedPosition, which
 * decides the single row whose apply buttons are visible. An apply button saves the server ID to
 * InternalConfigs, updates the cached name and posts an ApplyWallpaperEvent on the default
 * EventBus, while the last row launches TerminalHelper instead of being selected.
 */
package com.talsavia.piping.wallpaper

import android.content.Context
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import com.activeandroid.query.Select
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import indi.shinado.piping.abstraction.TerminalHelper
import indi.shinado.piping.addons.wallpaper.ApplyWallpaperEvent
import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem
import indi.shinado.piping.config.InternalConfigs
import org.greenrobot.eventbus.EventBus
import talsavia.indi.piping.R

class LiveWallpaperPicker() {
    
    private lateinit var configs: InternalConfigs
    /**
     * Position of the row whose button layout is visible; -1 means none, which is the state when
     * the list first opens.
     */
    private var selectedPosition: Int = -1
    /**
     * Names of the designated items; rows are labelled by comparing names, not server IDs, and
     * these start as "" and stay unchanged when no item matches.
     */
    private var consoleName: String = ""
    private var wallpaperName: String = ""

    fun show(context: Context){
        configs = InternalConfigs(context)

        val designateWallpaperId = configs.getDesignateWallpaperId()
        val designateConsoleWallpaperId = configs.getDesignateConsoleWallpaperId()
        val items = Select().from(LiveWallpaperItem::class.java).execute<LiveWallpaperItem>()
        // This blank item must stay last, because the adapter and the click handler both treat
        // position itemCount - 1 as the restore entry.
        items.add(LiveWallpaperItem()) //empty entry shown as the last item

        items.forEach {
            if(it.serverId == designateWallpaperId) {
                wallpaperName = it.name ?: ""
            }

            if(it.serverId == designateConsoleWallpaperId) {
                consoleName = it.name ?: ""
            }
        }

        show(context, items)
    }

    fun show(context: Context, items: List<LiveWallpaperItem> ) {
        val layout = LayoutInflater.from(context).inflate(R.layout.layout_wallpaper_picker, null, false)
        val recyclerView = layout.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        val adapter = object : BaseQuickAdapter<LiveWallpaperItem, BaseViewHolder>(R.layout.item_view_live_wallpaper, items) {
            override fun convert(helper: BaseViewHolder?, item: LiveWallpaperItem?) {
                if(helper == null || item == null) return

                val position = helper.adapterPosition

                // The last row ignores the item's data and shows a placeholder with the restore
                // label.
                if(position == itemCount - 1) {
                    helper.setImageResource(R.id.preview, com.talsavia.core.R.drawable.placeholder_theme)
                    helper.setVisible(R.id.text_applied, true)
                    helper.setText(R.id.text_applied, R.string.restore_last_designate_theme)
                } else {
                    helper.displayImage(R.id.preview, item.preview)

                    // The main-theme check runs first, so an item whose name matches both cached
                    // names is labelled as the main theme.
                    if ( wallpaperName == item.name) {
                        helper.setVisible(R.id.text_applied, true)
                        helper.setText(R.id.text_applied, R.string.designate_main_theme)
                        helper.setText(R.id.btn_apply_console, R.string.console_theme_same_as_main)
                        helper.setText(R.id.btn_apply_wallpaper, R.string.apply_theme)

                    } else if ( consoleName == item.name){
                        helper.setVisible(R.id.text_applied, true)
                        helper.setText(R.id.text_applied, R.string.designate_console_theme)
                        helper.setText(R.id.btn_apply_console, R.string.apply)
                        helper.setText(R.id.btn_apply_wallpaper, R.string.console_theme_same_as_main)

                    } else {
                        helper.setVisible(R.id.text_applied, false)
                        helper.setText(R.id.btn_apply_console, R.string.apply)
                        helper.setText(R.id.btn_apply_wallpaper, R.string.apply_theme)
                    }
                }

                // Rebinding is what shows or hides the buttons, so every change to
                // selectedPosition must be followed by a notify call.
                helper.setVisible(R.id.button_layout, selectedPosition == position)
                helper.setOnClickListener(R.id.btn_apply_wallpaper, View.OnClickListener {
                    applyWallpaper(item)
                    onItemClicked(helper, position)
                })
                helper.setOnClickListener(R.id.btn_apply_console, View.OnClickListener {
                    applyConsole(item)
                    onItemClicked(helper, position)
                })
                // Registers the preview with the child-click listener set after the adapter, which
                // receives the row position.
                helper.addOnClickListener(R.id.preview)
            }

            private fun applyWallpaper(item: LiveWallpaperItem){
                configs.setDesignateWallpaperId(item.serverId)
                wallpaperName = item.name ?: ""
                EventBus.getDefault().post(ApplyWallpaperEvent(item, LiveWallpaperItem.TYPE_WALLPAPER))
            }

            // Clears the selection after an apply and refreshes only the clicked row, which
            // rebinds it with the updated cached names.
            private fun onItemClicked(helper: BaseViewHolder, position: Int) {
                selectedPosition = -1
                helper.setVisible(R.id.button_layout, false)
                notifyItemChanged(position)
            }

            private fun applyConsole(item: LiveWallpaperItem) {
                configs.setDesignateConsoleWallpaperId(item.serverId)
                consoleName = item.name ?: ""
                EventBus.getDefault().post(ApplyWallpaperEvent(item, LiveWallpaperItem.TYPE_CONSOLE))
            }
        }

        recyclerView.adapter = adapter
        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(baseAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The restore row is never selected, so its buttons stay hidden; tapping its
                // preview opens the terminal through TerminalHelper instead.
                if(position == adapter.itemCount -1) {
                    TerminalHelper.launch(context, 2, 1048592)
                } else {
                    // Tapping the selected preview again deselects it: with selectedPosition 2,
                    // tapping row 2 gives -1 and tapping row 4 gives 4. The whole list is
                    // refreshed so the previously selected row hides its buttons too.
                    selectedPosition = if(selectedPosition == position) -1 else position
                    adapter.notifyDataSetChanged()
                }

            }
        })

        AlertDialog.Builder(context, R.style.AppDialog)
                .setTitle(R.string.designate_theme)
                .setView(layout)
                .create()
                .show()
    }
}
