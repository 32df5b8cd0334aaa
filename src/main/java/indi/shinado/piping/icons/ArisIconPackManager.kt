/*
 * Serves icons from a pack stored locally as Icon rows. Construction queries every row with the
 * given packageName once and caches the rows keyed by componentName. Lookups then read only that
 * cache.
 */
package indi.shinado.piping.icons

import android.content.ComponentName
import android.content.Context
import android.widget.ImageView
import com.activeandroid.query.Select
import com.ss.aris.open.icons.AbsIconPackManager
import com.ss.common.WrapImageLoader

class ArisIconPackManager(context: Context, packageName: String) : AbsIconPackManager(context, packageName) {

    private val iconsByComponent = HashMap<String, Icon>()

    init {
        Select().from(Icon::class.java).where("packageName = ?", packageName).execute<Icon>().forEach {
            iconsByComponent[it.componentName] = it
        }
    }

    override fun loadIconForPackage(imageView: ImageView, componentName: ComponentName): Boolean {
        val name = componentName.getPackageName()
        // The key used here is the component's package name, so a hit needs a row whose
        // componentName equals it.
        val icon = iconsByComponent[name]
        if (icon != null) {
            WrapImageLoader.getInstance().displayImage(icon.url, imageView)
            return true
        }
        return false
    }

}
