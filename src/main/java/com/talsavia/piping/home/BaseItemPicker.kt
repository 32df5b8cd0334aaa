/*
 * Shared base for dialogs that let the user choose one downloadable item from a two-row,
 * sideways-scrolling grid. Calling show first is required: it sets context and configs, reads the
 * current selection through getSelectedId, and loads items through loadItems. An empty list gets a
 * wait-for-update prompt instead of the grid. Taps toggle the selection by serverId and pass the
 * result to applyItem, which subclasses implement to store and announce it.
 */
package com.talsavia.piping.home

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talsavia.core.R
import indi.shinado.piping.abstraction.TerminalHelper
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.downloadable.PayableDownloadable

abstract class BaseItemPicker<T: PayableDownloadable> {
    /**
     * serverId of the applied item, or -1 for none; it is reloaded on each show, changed by taps,
     * and every tile is compared against it.
     */
    private var selectedId =-1
    lateinit var context: Context
    /**
     * Created in show before getSelectedId runs; subclasses use it in getSelectedId and applyItem,
     * so calling those before show throws UninitializedPropertyAccessException.
     */
    lateinit var configs: InternalConfigs
    /**
     * Assigned only at the end of showPicker; the click listener dismisses it when the trailing
     * null tile is tapped.
     */
    private lateinit var dialog: AlertDialog

    /**
     * Its Yes button sends the same terminal action as the trailing null tile in the grid.
     */
    private fun showEmptyDialog(context: Context){
        AlertDialog
                .Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.tip_wait_for_update)
                .setMessage(R.string.ok)
                .setPositiveButton(R.string.yes, DialogInterface.OnClickListener { _, _ -> TerminalHelper.sendAction(context, 2, 1048592) })
                .setNegativeButton(R.string.no, DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() })
                .show()
    }

    abstract fun getTitleRes(): Int

    fun show(context: Context) {
        this.context = context
        configs = InternalConfigs(context)
        selectedId = getSelectedId()

        val list = loadItems()
        for (c in list) {
            if(c ==null) {
                Log.d("ConsolePicker", "c is null")
            }else{
                Log.d("ConsolePicker", c.name+":"+c.className)
            }
        }

        // The check runs before the null tile is added, so an empty list never reaches the grid.
        if(list.isEmpty()){
            showEmptyDialog(context)
        }else {
            // the trailing null entry is shown as an extra tile
            list.add(null)
            showPicker(context, list)
        }
    }

    fun showPicker(context: Context, list: List<T?>){
        val view= LayoutInflater.from(context).inflate(R.layout.dialog_recycler, null, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)

        // With span count 2 and horizontal orientation, items fill each column top then bottom, so
        // four items plus the null tile take three columns.
        val layoutManager = GridLayoutManager(context, 2, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.setLayoutManager(layoutManager)

        val quickAdapter = object : BaseQuickAdapter<T?, BaseViewHolder>(R.layout.item_console, list) {
            override fun convert(helper: BaseViewHolder?, item: T?) {
                if (helper != null) {
                    // The null tile always shows its label, set to the disable text.
                    if(item == null){
                        helper.setImageResource(R.id.preview, R.drawable.placeholder_console)
                        helper.setText(R.id.text_applied, R.string.tip_disable)
                        helper.setVisible(R.id.text_applied, true)
                    }else{
                        helper.displayImage(R.id.preview, item.preview, R.drawable.placeholder_console)
                        val isSelected = selectedId == item.serverId
                        helper.setVisible(R.id.text_applied, isSelected)
                        helper.setText(R.id.text_applied, if (isSelected) R.string.tip_applied else R.string.apply)
                    }
                    // Only taps on the preview image reach onItemChildClick; other parts of a tile
                    // do nothing.
                    helper.addOnClickListener(R.id.preview)
                }
            }

        }
        recyclerView.setAdapter(quickAdapter)
        quickAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                val c = quickAdapter.getItem(position)

                // The null tile sends the terminal action and closes the dialog without touching
                // selectedId or calling applyItem.
                if (c == null) {
                    TerminalHelper.sendAction(context, 2, 1048592)
                    dialog.dismiss()
                } else {
                    // tapping the applied item again deselects it
                    if (selectedId == c.serverId) {
                        selectedId = -1
                        applyItem(null)
                    } else {
                        selectedId = c.serverId
                        applyItem(c)
                    }

                    // Every tile is rebound because both the previously applied tile and the newly
                    // tapped one change their label.
                    quickAdapter.notifyDataSetChanged()
                }
            }
        })

        dialog = AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(getTitleRes())
                .setView(view)
                .show()

    }

    abstract fun getSelectedId(): Int
    abstract fun loadItems(): MutableList<T?>
    abstract fun applyItem(t:T?)

}
