package com.talsavia.piping.wallpaper

import android.content.Context
import android.util.AttributeSet
import android.view.View
import dalvik.system.DexClassLoader
import indi.shinado.piping.GlobalDefs
import indi.shinado.piping.downloadable.Downloadable
import indi.shinado.piping.view.nine.NinePatchChunk
import java.io.File
import java.io.FileInputStream

class GeneralViewLoader {

    companion object {
        fun load( context: Context, entity: Downloadable): View? {
            return if(entity.url.endsWith(".png") ){
                val view = NineWallpaper(context, null)
                val f = File("${GlobalDefs.getDownloadPath()}${entity.fileName}")
                val c = FileInputStream(f).use { NinePatchChunk.createDrawable(context, it, "") }
                view.setBackgroundDrawable(c)
                view
            } else {
                val dexOutputDir: String
                val dir: File = context.getDir("outdex", Context.MODE_PRIVATE)
                dexOutputDir = dir.absolutePath
                val defineClassLoader = DexClassLoader("${GlobalDefs.getDownloadPath()}${entity.fileName}",
                        dexOutputDir, null, context.classLoader )
                try {
                    val viewClass: Class<*> = defineClassLoader.loadClass(entity.className)
                    val constructor = viewClass.getConstructor(Context::class.java, AttributeSet::class.java)
                    return constructor.newInstance(context, null) as View
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                null
            }
        }
    }

}
