/*
 * Keeps a map from a head string to ArisWidget instances, filled at construction from saved
 * WidgetItem rows plus one built-in web widget, and later by addWidget. Each item is loaded
 * through WidgetsLoader, and items that load as null are skipped. getWidget parses input with PRI
 * and looks up the parsed head.
 */
package indi.shinado.piping.widgets

import android.content.Context

import com.activeandroid.query.Select
import com.ss.aris.open.pipes.pri.PRI
import com.ss.aris.open.widget.ArisWidget

import indi.shinado.piping.widgets.impl.WebWidget

open class BaseWidgetsProvider(private val context: Context)
{
    protected var widgets = HashMap<String, ArisWidget>()
        private set

    /**
     * Saved widgets load first, so the built-in entry overwrites any saved item keyed
     * admin.ss.web.
     */
    init {
        loadSavedWidgets()
        registerBuiltInWidgets()
    }

    private fun createWidget(context: Context, item: WidgetItem): ArisWidget? {
        val loader = WidgetsLoader(context, item)
        loader.prepare()
        return loader.loadWidget()
    }

    private fun registerBuiltInWidgets() {
        widgets["admin.ss.web"] = WebWidget()
    }

    private fun loadSavedWidgets() {
        for (item in Select().from(WidgetItem::class.java).execute<WidgetItem>()) {
            createWidget(context, item)?.let {
                widgets[item.pkg] = it
            }
        }
    }

    fun addWidget(widget: WidgetItem) {
        createWidget(context, widget)?.let {
            widgets[widget.pkg] = it
        }
    }


    fun hasWidget(head: String): Boolean {
        return widgets[head] != null
    }

    fun getWidget(input: String): ArisWidget? {
        return PRI.parse(input)?.let {
            widgets[it.head]
        }
    }
}
