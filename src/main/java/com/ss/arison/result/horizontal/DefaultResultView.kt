/*
 * Shows pipe results in a RecyclerView, which must be found in the console's root view under the
 * tag "selections", and binds each result through PipeResultAdapter to a result text view chosen
 * by orientation and display mode. setup must run first: it builds the configs, loads a color list
 * from remote config, attaches the adapter, turns on dragging, lays out the list and loads the
 * typeface. displayResult puts the first result's chain of previous pipes in front of the results
 * and replaces the adapter data. On bind, the adapter marks how each item links to its neighbours.
 * A drag opens a popup menu for alias and app actions, which closes once the finger moves past a
 * slop distance; on drop, the shifted items' indices are saved and an OnAppIndexChangeEvent is
 * posted.
 */
package com.ss.arison.result.horizontal

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.ItemTouchHelper
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.ryg.dynamicload.internal.DLProxyImpl
import com.ss.aris.open.console.Console
import com.ss.aris.open.console.IConsoleHelper
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.aris.open.console.impl.DeviceConsole
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.impl.ScriptExecutor
import com.ss.aris.open.pipes.pri.PRI
import com.ss.aris.open.results.IResultTextView
import com.ss.aris.open.results.IResultView
import com.ss.aris.open.results.ResultColor
import com.ss.aris.open.util.Logger
import com.ss.arison.BoolResIds
import com.ss.arison.IdResIds
import com.ss.arison.LayoutResIds
import com.ss.arison.MenuResIds
import com.ss.arison.StringResIds
import com.ss.arison.StyleResIds
import com.ss.berris.impl.WrapContentLinearLayoutManager
import com.ss.berris.impl.callback.ItemDragAndSwipeCallback
import com.ss.berris.impl.pkgName
import app.remoteconfig.RemoteConfigManager
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.pipes.core.AbsPipeManager
import indi.shinado.piping.pipes.core.PipeManager
import indi.shinado.piping.pipes.impl.manage.AliasPipe
import indi.shinado.piping.pipes.impl.manage.OnAppIndexChangeEvent
import indi.shinado.piping.pipes.impl.manage.ScriptEntity
import indi.shinado.piping.pipes.impl.search.applications.ApplicationPipe
import indi.shinado.piping.pipes.system.AppManager
import indi.shinado.piping.utils.DisplayUtil
import org.greenrobot.eventbus.EventBus
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Result view that the console drives through IResultView; every lateinit field is assigned in
 * setup, so no other method may run before it.
 */
class DefaultResultView: IResultView {
    private lateinit var console: Console
    private lateinit var consoleHelper: IConsoleHelper
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: PipeResultAdapter
    private var typeface: Typeface? = null
    /**
     * Picks the layout and the text view kind: 0 list, 1 plain, 2 tag, 3 and 4 grid. setup
     * replaces the default with configs.resultViewStyle.
     */
    private var displayMode = 1
    /**
     * Passed to each item's display call on bind; setTextColor stores it and rebinds every item.
     */
    private var textColor = 0
    /**
     * Maps ResultColor.id to its color string, filled from the remote config JSON in setup.
     */
    private val colors = SparseArray<String>()
    private lateinit var context: Context
    private lateinit var configs: InternalConfigs
    /**
     * Read only in onCreateViewHolder, so a new size reaches only holders created after it is set.
     */
    private var textSize = 11

    /**
     * Grid column count for display modes 3 and 4; landscape uses landscapeColumns instead.
     */
    private val columns = 6
    private val landscapeColumns = 3

    /**
     * Setup order matters: adapter and recyclerView must exist before setupDragging, and
     * displayMode must be read before updateLayout.
     */
    override fun setup(context: Context, console: Console, consoleHelper: IConsoleHelper, rootView: ViewGroup) {
        this.context = context

        var packageName: String? = null
        // When running inside a plugin proxy context, configs are read under the proxy's target
        // package name.
        if(context is DLProxyImpl.DLProxy) {
            packageName = context.targetPackageName
        }

        this.configs = if(packageName == null) InternalConfigs(context) else InternalConfigs(context, packageName)

        this.console = console
        this.consoleHelper = consoleHelper

        adapter = PipeResultAdapter()

        // The package-specific key is tried first, and the shared key is used when it yields an
        // empty string.
        val colors = RemoteConfigManager().getString(RemoteConfigManager.PIPE_COLORS + "_" + context.pkgName).let {
            if(it.isEmpty()) RemoteConfigManager().getString(RemoteConfigManager.PIPE_COLORS)
            else it
        }

        try {
            val list = Gson().fromJson<List<ResultColor>>(colors, object : TypeToken<List<ResultColor>>() {}.type)

            // Gson returns null for empty input, so an empty config string leaves the color map
            // unchanged.
            if (list != null) {
                for (rt in list) {
                    this.colors.put(rt.id, rt.color)
                }
            }

        } catch (e: JsonSyntaxException) {
            // Malformed JSON is logged and leaves the color map as it was, so setup goes on.
            e.printStackTrace()
        }

        displayMode = configs.resultViewStyle

        // The cast throws if the tagged view is missing or is not a RecyclerView.
        recyclerView = rootView.findViewWithTag<View>("selections") as RecyclerView

        Logger.d("DefaultResultView", "init1")
        recyclerView.adapter = adapter

        setupDragging()
        updateLayout()
        loadTypeface()
    }

    private fun setupDragging() {

        // The callback wraps the adapter, so the touch helper moves items within the adapter's own
        // data list.
        val itemDragAndSwipeCallback = ItemDragAndSwipeCallback(adapter)
        val touchHelper = ItemTouchHelper(itemDragAndSwipeCallback)
        touchHelper.attachToRecyclerView(recyclerView)

        // Turns on dragging
        adapter.enableDragItem(touchHelper)

        adapter.setOnItemDragListener(object : OnItemDragListener {
            private var popupMenu: PopupMenu? = null
            // Position at drag start; onItemDragEnd uses it with the drop position to bound which
            // items get their index saved.
            private var dragStartPosition = 0

            // Drag distance in pixels, converted from 10dp, beyond which the popup menu is closed.
            private val touchSlop = DisplayUtil.dip2px(context, 10f)

            // Builds and shows the menu for the item at position; returns null when the position
            // is past the data or conversion fails, and then no menu is shown.
            private fun showFolderMenu(position: Int, view: View): PopupMenu? {
                if (position >= adapter.data.size) return null

                val pipe = adapter.data[position]
                val isAlias = isAlias(pipe)
                val isFolder = isFolder(pipe)

                // Items with id 18, the base pipe id isAlias looks up as the alias pipe, are
                // converted from their executable to the pipe they point to; other items are used
                // as they are.
                val converted = (if (pipe.id == 18) convertPipe(pipe) else pipe) ?: return null

                val menu = PopupMenu(context, view)
                menu.menuInflater.inflate(MenuResIds.menu_folder_popup, menu.menu)

                // The same menu item removes the pipe from the alias pipe if it is already there,
                // and adds it otherwise.
                menu.menu.findItem(IdResIds.add_or_remove).title = context.getString(if (isAlias) StringResIds.remove else StringResIds.add)
                // Uninstall, info and hide appear only for application entries, which are the only
                // ones acted on through the converted pipe's executable.
                menu.menu.findItem(IdResIds.uninstall).isVisible = isFolder
                menu.menu.findItem(IdResIds.app_info).isVisible = isFolder
                menu.menu.findItem(IdResIds.app_hide).isVisible = isFolder

                // Computed once when the menu is built, so both the hide item's title and the
                // action taken on click follow this value.
                val canHide = if (isFolder) (converted.basePipe as ApplicationPipe).canHideApp(converted) else false

                if (isFolder) menu.menu.findItem(IdResIds.app_hide).title = context.getString(if (canHide) StringResIds.hide else StringResIds.show)

                menu.setOnMenuItemClickListener { menuItem ->

                    val id = menuItem.itemId
                    if (id == IdResIds.add_or_remove) {
                        if (isAlias) removeFromFolder(pipe)
                        else addAlias(pipe)

                    } else if (id == IdResIds.uninstall) AppManager.uninstall(context, converted.executable)
                    else if (id == IdResIds.app_info) AppManager.info(context, converted.executable)
                    else if (id == IdResIds.app_hide) {
                        if (canHide) showHideDialog(converted)
                        else reenable(converted)
                    }

                    (console as DeviceConsole).onEnter(pipe, "menu")
                    return@setOnMenuItemClickListener false
                }
                menu.show()
                return menu
            }

            // Euclidean length of the drag offset, for example x = 6 and y = 8 give 10 px, which
            // counts as beyond slop when touchSlop is 10 px.
            private fun isBeyondSlop(x: Float, y: Float): Boolean {
                val distance = sqrt(x.toDouble().pow(2.0) + y.toDouble().pow(2.0))
                return distance >= touchSlop
            }

            // A long press both starts the drag and opens the menu, so the menu stays visible
            // until the finger moves past the slop.
            override fun onItemDragStart(viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder, pos: Int) {
                dragStartPosition = pos
                popupMenu = showFolderMenu(pos, viewHolder.itemView)
            }

            override fun onItemDragMoving(source: androidx.recyclerview.widget.RecyclerView.ViewHolder, from: Int, target: androidx.recyclerview.widget.RecyclerView.ViewHolder, to: Int) {

            }

            // Saves the new index of every item between the start and drop positions, inclusive,
            // because only those shifted; a negative position skips both the saving and the event.
            override fun onItemDragEnd(viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder, pos: Int) {
                if (dragStartPosition < 0 || pos < 0) return

                val size = adapter.data.size

                // For example, dragging from 5 to 2 rewrites indices 2 to 5, and dragging from 2
                // to 5 covers the same range from the other side; i < size skips positions past
                // the data.
                if (dragStartPosition > pos) {
                    for (i in pos..dragStartPosition) {
                        if (i < size) {
                            ScriptEntity.update(adapter.data[i].executable, i)
                        }
                    }

                } else {
                    for (i in dragStartPosition..pos) {
                        if (i < size) {
                            ScriptEntity.update(adapter.data[i].executable, i)
                        }
                    }
                }

                // Posted after the indices are stored so listeners read the new order.
                EventBus.getDefault().post(OnAppIndexChangeEvent())
            }

            // Clears popupMenu after dismissing it, so later drag moves in the same gesture do
            // nothing.
            override fun onItemDragging(viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder, x: Float, y: Float, contact: Boolean) {
                if (isBeyondSlop(x, y)) {
                    if (popupMenu != null) {
                        popupMenu!!.dismiss()
                        popupMenu = null
                    }
                }
            }
        })
    }

    /**
     * Both password fields must match; then the application is renamed with that code and the
     * dialog closes, while on a mismatch a toast is shown and the dialog stays open. Two empty
     * fields also match.
     */
    private fun showHideDialog(converted: Pipe) {
        val dialog = Dialog(context, StyleResIds.MGDialog)
        dialog.setContentView(LayoutResIds.dialog_hide_app)
        dialog.show()

        dialog.findViewById<View>(IdResIds.btn_ok).setOnClickListener {

            val pwd = (dialog.findViewById(IdResIds.input_pwd) as TextInputEditText).text.toString()
            val pwd2 = (dialog.findViewById(IdResIds.input_pwd2) as TextInputEditText).text.toString()
            if (pwd == pwd2) {
                val basePipe = converted.basePipe as? ApplicationPipe
                if (basePipe != null) {
                    basePipe.rename(converted, pwd)
                    Toast.makeText(context, StringResIds.hide_code_set, Toast.LENGTH_LONG).show()
                }
                dialog.dismiss()
            } else {
                Toast.makeText(context, StringResIds.hide_code_not_match, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * True for pipes with id 2 or whose executable parses to a PRI with id 2.
     */
    private fun isFolder(pipe: Pipe): Boolean {
        if (pipe.id == 2) return true
        val pri = PRI.parse(pipe.executable)
        return pri != null && pri.id == 2 //is Application
    }

    /**
     * Returns false only for a null pipe; the console's pipe manager must be a PipeManager.
     */
    private fun removeFromFolder(pipe: Pipe?): Boolean {
        pipe?.let {
            val pipeManager = console.pipeManager as PipeManager
            pipeManager.removeFromFolder(it)
            return true
        }

        return false
    }

    /**
     * Returns false when the pipe's base pipe is not an ApplicationPipe, and nothing is re-enabled
     * then.
     */
    private fun reenable(pipe: Pipe): Boolean {
        val basePipe = pipe.basePipe as? ApplicationPipe
        if (basePipe != null) {
            basePipe.reenable(pipe)
            return true
        }
        return false
    }

    private fun addAlias(pipe: Pipe?): Boolean {
        pipe?.let {
            val pipeManager = console.pipeManager as PipeManager
            pipeManager.addAlias(it)
            return true
        }
        return false
    }

    /**
     * Matches by equality and returns the view at that position; findViewByPosition returns null
     * for positions that have no laid-out view.
     */
    override fun findViewByPipe(pipe: Pipe): View? {
        val data = adapter.data

        for (i in data.indices) {
            val item = data[i]
            if (pipe == item) return recyclerView.layoutManager?.findViewByPosition(i)
        }

        return null
    }

    /**
     * Looks only at alias items (id 18) and returns the first whose executable parses to a PRI
     * with the given id.
     */
    override fun findViewByAliasId(id: Int): View? {
        val data = adapter.data

        for (i in data.indices) {
            val item = data[i]
            if (item!!.id == 18) {
                val pri = PRI.parse(item.executable)
                if (pri != null && pri.id == id) return recyclerView.layoutManager?.findViewByPosition(i)
            }
        }

        return null
    }

    /**
     * Inserts each ancestor at the front, so the oldest comes first: C with previous B, whose
     * previous is A, turns [C, …] into [A, B, C, …]. Recursion stops at the first null previous.
     */
    private fun collectPrevious(pipe: Pipe, list: MutableList<Pipe>) {
        val previous = pipe.previous.get()
        if (previous != null) {
            list.add(0, previous)
            collectPrevious(previous, list)
        }
    }

    /**
     * Called from convert for positions that have already run animateIn, instead of animating them
     * again.
     */
    protected fun onItemRebind(view: View, position: Int) {
        // nothing to do for items that were already animated in
    }

    /**
     * Horizontal linear layout used by display modes that are not grids.
     */
    protected fun createLayoutManager(): RecyclerView.LayoutManager {
        return WrapContentLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Re-lays out the list for the new mode before calling start on the pipe manager.
     */
    override fun changeResultDisplay(mode: Int) {
        Logger.d("DefaultResultView", "init2")
        displayMode = mode
        updateLayout()
        console.pipeManager.start()

    }

    protected fun executePipe(pipe: Pipe?) {
        consoleHelper.execute(pipe)
    }

    /**
     * The color type is ignored; one color applies to all items.
     */
    override fun setTextColor(type: ITextureAris.ColorType, textColor: Int) {
        this.textColor = textColor
        adapter.notifyDataSetChanged()
    }

    /**
     * The animated flag is only logged; the data is replaced with an empty list either way.
     */
    override fun clear(animated: Boolean) {
        Logger.d("DefaultResultView", "clear: $animated")
        adapter.setNewData(ArrayList())
    }

    override fun displayResult(resultList: List<Pipe>) {
        Logger.d("DefaultResultView", "display result: ${resultList.size}")
        adapter.setNewData(
            prepareResults(resultList)
        )
    }

    /**
     * Landscape takes precedence over displayMode; grid modes get a fixed height, and the rest
     * wrap their content.
     */
    private fun updateLayout() {
        Logger.d("DefaultResultView", "adapter size: ${adapter.data.size}")

        val layoutParams = recyclerView.layoutParams

        val height: Int
        var manager: RecyclerView.LayoutManager
        when {
            context.resources.getBoolean(BoolResIds.landscape) -> {
                height = DisplayUtil.dip2px(context, 150f).toInt()
                manager = GridLayoutManager(context, landscapeColumns)
            }
            displayMode == 3 -> {
                height = DisplayUtil.dip2px(context, 100f).toInt()
                manager = GridLayoutManager(context, columns)
            }
            displayMode == 4 -> {
                // Both bounds are 4, so the row count is always 4. For example, 13 items give 13 /
                // 6 = 2, raised to 4, so the height is 200dp.
                height = DisplayUtil.dip2px(context, (adapter.data.size / columns).coerceAtLeast(4).coerceAtMost(4) * 50f).toInt()
                manager = GridLayoutManager(context, columns)
            }
            else -> {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                manager = createLayoutManager()
            }
        }

        layoutParams.height = height
        recyclerView.layoutParams = layoutParams
        recyclerView.layoutManager = manager

        // Reattaches the adapter 250 ms later so items are bound again under the new layout
        // manager; Handler() uses the calling thread's looper, so this must run on a looper thread
        // such as the main thread.
        Handler().postDelayed({ recyclerView.adapter = adapter }, 250)
    }

    /**
     * Returns a new empty list for null or empty input; otherwise a copy in which only the first
     * result's chain of previous pipes is put in front.
     */
    protected fun prepareResults(resultList: List<Pipe>?): List<Pipe> {
        val results = resultList?.toMutableList()
        if (results != null && results.isNotEmpty()) {
            collectPrevious(results[0], results)
        } else {
            return ArrayList()
        }

        return results
    }

    /**
     * Landscape always uses the grid text view; unknown modes fall back to the list text view.
     */
    protected fun createResultTextView(parent: ViewGroup): IResultTextView {
        return if (context.resources.getBoolean(BoolResIds.landscape)) GridResultTextView(context, parent)
        else when (displayMode) {
            0 -> ListResultTextView(context, parent)
            1 -> PlainResultTextView(context, parent)
            2 -> TagResultTextView(context, parent)
            3 -> GridResultTextView(context, parent)
            4 -> GridResultTextView(context, parent)
            else -> ListResultTextView(context, parent)
        }
    }

    /**
     * Loads only when no typeface is set yet, from the asset named by the "result" font config
     * plus ".ttf"; any failure falls back to Typeface.DEFAULT.
     */
    private fun loadTypeface() {
        if (typeface == null) {
            try {
                val manager = context.assets
                typeface = Typeface.createFromAsset(manager, configs.getFont("result") + ".ttf")
            } catch (e: Exception) {
                e.printStackTrace()
                typeface = Typeface.DEFAULT
            }

        }
    }

    /**
     * Like textSize, applied only to holders created after this call.
     */
    override fun setTypeface(typeface: Typeface) {
        this.typeface = typeface
    }

    override fun setTextSize(size: Int) {
        this.textSize = size
    }

    /**
     * Checks membership in the alias base pipe's full collection, which is looked up by id 18 and
     * cast to AliasPipe.
     */
    private fun isAlias(p: Pipe): Boolean {
        val pipeManager = console.pipeManager as AbsPipeManager
        val pipe = pipeManager.getBasePipeById(18).let {
            it as AliasPipe
        }
        return pipe.all.contains(p)
    }

    /**
     * Starts 160 px lower and transparent, then slides up over 80 ms after a delay of position ×
     * 30 ms, so position 5 starts after 150 ms; on failure the view is simply made opaque.
     */
    protected fun animateIn(view: View, position: Int) {
        try {
            view.translationY = 160f
            view.alpha = 0f
            ViewCompat.animate(view).setDuration(80).translationY(0f).alpha(1f).setStartDelay((position.toLong() * 30)).setInterpolator(DecelerateInterpolator()).start()
        } catch (e: Exception) {
            e.printStackTrace()
            view.alpha = 1f
        }
    }

    /**
     * Returns null for a null pipe; otherwise the pipe its executable resolves to through the pipe
     * manager.
     */
    private fun convertPipe(pipe: Pipe?): Pipe? {
        if (pipe == null) {
            return null
        } else {
            val pipeManager = console.pipeManager as AbsPipeManager
            return ScriptExecutor.convert(pipeManager, pipe.executable)
        }
    }

    /**
     * Starts empty; displayResult and clear replace its data with setNewData.
     */
    inner class PipeResultAdapter : BaseItemDraggableAdapter<Pipe, ResultTextViewHolder>(ArrayList()) {
        /**
         * Positions that have already animated in; nothing shown here clears it, so a position
         * animates at most once over the adapter's lifetime.
         */
        private val animatedPositions = HashSet<Int>()

        /**
         * Uses the item's previous pipe and the next item's previous pipe to choose its link type:
         * for [A, B, C] with B after A and C after B, A is INPUT, B is BOTH and C is OUTPUT.
         */
        override fun convert(holder: ResultTextViewHolder, item: Pipe) {
            val position = holder.adapterPosition
            val previous = item.previous.get()
            val hasHead = previous != null
            val nextPipe = if ((position < data.size - 1)) data[position + 1] else null
            val hasNext = item == nextPipe?.previous?.get()
            val resultTextView = holder.resultTextView

            // The third argument is true for the first item and for any item that has a previous
            // pipe.
            resultTextView.display(item, textColor, position == 0 || hasHead, if (hasNext && hasHead) IResultTextView.Type.BOTH else (if (hasNext) IResultTextView.Type.INPUT else if (hasHead) IResultTextView.Type.OUTPUT else IResultTextView.Type.NONE))

            val view = resultTextView.view
            // The view id is set to the pipe id, so items that share a pipe id share a view id.
            view.id = item.id
            // A drag moves the view with its item without rebinding it, so the click executes the
            // item bound here.
            view.setOnClickListener { executePipe(item) }

            // The first bind at a position animates; later binds go to onItemRebind.
            val adapterPosition = holder.adapterPosition
            if (!animatedPositions.contains(adapterPosition)) {
                animatedPositions.add(adapterPosition)
                animateIn(view, adapterPosition)
            } else onItemRebind(view, adapterPosition)
        }

        /**
         * The text view kind is chosen from the current displayMode when the holder is created,
         * and the current typeface and text size are copied into it.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultTextViewHolder {
            val textView = createResultTextView(parent)

            textView.setTypeface(typeface)
            textView.setTextSize(textSize)
            return ResultTextViewHolder(textView)
        }
    }

    /**
     * Keeps the IResultTextView so convert can call display on it; its view becomes the holder's
     * item view.
     */
    inner class ResultTextViewHolder(var resultTextView: IResultTextView) : BaseViewHolder(resultTextView.view)

}
