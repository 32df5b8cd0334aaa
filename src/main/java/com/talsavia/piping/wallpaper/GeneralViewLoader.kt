/*
 * Turns a downloaded file into a wallpaper view. A URL ending in ".png" yields a NineWallpaper
 * whose background is a nine-patch drawable read from the file. Anything else is loaded as a dex
 * archive, and the entity's named class is created through its (Context, AttributeSet) constructor
 * with null attributes. The result is null when loading or creating that class throws.
 */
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
                // The download path and file name are joined with no separator between them, so
                // the path from GlobalDefs must already end with one.
                val file = File("${GlobalDefs.getDownloadPath()}${entity.fileName}")
                val drawable = FileInputStream(file).use { NinePatchChunk.createDrawable(context, it, "") }
                view.setBackgroundDrawable(drawable)
                view
            } else {
                val dexOutputDir = context.getDir("outdex", Context.MODE_PRIVATE).absolutePath
                val classLoader = DexClassLoader("${GlobalDefs.getDownloadPath()}${entity.fileName}",
                        dexOutputDir, null, context.classLoader )
                try {
                    val viewClass: Class<*> = classLoader.loadClass(entity.className)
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
