/*
 * Instantiates item.className from a downloaded file through DexClassLoader, parented to the app
 * class loader, and passes this loader to the widget through setResource. Files ending in .wgt
 * load from getDexPath instead. Exceptions are printed rather than thrown.
 */
package indi.shinado.piping.widgets

import android.content.Context

import com.ss.aris.open.widget.ArisWidget

import dalvik.system.DexClassLoader

import indi.shinado.piping.GlobalDefs
import indi.shinado.piping.base.BaseViewLoader

class WidgetsLoader(private val context: Context, private val item: WidgetItem) :
    BaseViewLoader(context, item) {
    
    override fun getExtension(): String {
        return ".wgt"
    }


    fun loadWidget(): ArisWidget? {
        val outDir = context.getDir("outdex", Context.MODE_PRIVATE)
        val lib = if(getFilePath().endsWith(".wgt")) getDexPath() else getFilePath()
        val classLoader = DexClassLoader(lib, outDir.absolutePath, null, context.classLoader)
        var widget: ArisWidget? = null
        try {
            widget = classLoader.loadClass(item.className).newInstance() as ArisWidget
            widget.setResource(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return widget
    }

    override fun getFilePath(): String {
        return GlobalDefs.getDownloadPath() + item.fileName
    }
}
