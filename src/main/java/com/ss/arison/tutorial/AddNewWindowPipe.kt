/*
 * Ghost action pipe that lets the user add a window plugin. Executing it with the executable
 * "show_window" logs an event and shows a tutorial overlay, and only a tap on that overlay opens
 * the plugin picker; any other executable, or a null pipe, opens the picker at once. The picker is
 * a dialog with a two-column grid of registered plugins. Choosing one dismisses the dialog and
 * builds a pipe script for pipe id 58 carrying the plugin id, which the pipe manager resolves and
 * starts.
 */
package com.ss.arison.tutorial

import android.app.Dialog
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

import com.bytedance.bdtracker.avi
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.util.DisplayUtil
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.pipes.BasePipe
import com.ss.aris.open.pipes.action.GhostActionPipe
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.pri.PRI
import com.ss.arison.R
import com.ss.arison.plugins.PluginItem
import com.ss.arison.plugins.PluginRegistry

class AddNewWindowPipe(id: Int) : GhostActionPipe(id) {
    override fun getDisplayName() = "window"

    override fun doExecute(pipe: Pipe?, callback: BasePipe.OutputCallback?) {
        // A null pipe or executable becomes "", which takes the direct picker branch.
        val name = pipe?.executable ?: ""
        if(name == "show_window") {
            avi.a(context, "widget", "show_window")
            val tutorialView = LayoutInflater.from(context).inflate(R.layout.layout_add_new_window_tutorial, null)
            // The cast throws ClassCastException if the console is not an AdvanceConsole.
            val overlay = (console as AdvanceConsole).displayOverlay(tutorialView, pipe, 100, 100, OverlayCallback())
            tutorialView.setOnClickListener {
                overlay.dismiss()
                selectPlugins()
            }
        }else{
            selectPlugins()
        }

    }

    private fun selectPlugins(){
        val dialog = Dialog(context, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_select_plugin)
        dialog.show()

        val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(context, 2)

        val goPremium = dialog.findViewById<View>(R.id.btn_go_premium)
        goPremium.visibility = View.GONE


        val adapter = PluginPreviewAdapter(R.layout.item_plugin_preview)
        adapter.setNewData(PluginRegistry.getPlugins())
        recyclerView.addItemDecoration(object: RecyclerView.ItemDecoration(){
            // 5 dp in pixels: at density 2 this is 10 px, giving top 10 and left and right 5 each,
            // so two neighbouring columns are 10 px apart.
            private val spacing: Float = DisplayUtil.dip2px(context, 5F)

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.top = spacing.toInt()
                outRect.left = (spacing / 2).toInt()
                outRect.right = (spacing / 2).toInt()
            }
        })
        recyclerView.adapter = adapter
        recyclerView.addOnItemTouchListener(object : OnItemClickListener(){
            override fun onSimpleItemClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = adapter.getItem(position)
                // getItem yields null for an out-of-range position; the dialog then stays open.
                if(item != null){
                    dialog.dismiss()
                    select(item)
                }
            }
        })

    }

    private fun select(item: PluginItem){
        // For a plugin with id 7 the executable becomes "?widgetId=7".
        val pri = PRI("pipe").addId(58).addExecutable("?widgetId=${item.id}")
        val pipe = pipeManager.getPipeByScript(pri.toString())
        // Nothing runs if the script resolves to no pipe.
        pipe?.startExecution()
    }
}
