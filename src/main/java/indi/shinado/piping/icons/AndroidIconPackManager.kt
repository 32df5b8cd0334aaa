/*
 * Supplies app icons from an installed third-party icon pack named by packageName. Construction
 * starts loading icon packs through IconPackManager. When the callback finds the pack, it loads
 * the pack's app filter. Only after the filter loads does loadIconForPackage serve drawables.
 */
package indi.shinado.piping.icons

import android.content.ComponentName
import android.content.Context
import android.widget.ImageView
import com.quanobex.iconpack.IconPack
import com.quanobex.iconpack.IconPackManager
import com.quanobex.iconpack.exceptions.IconPacksNotFoundException
import com.ss.aris.open.icons.AbsIconPackManager

class AndroidIconPackManager(context: Context, packageName: String) : AbsIconPackManager(context, packageName) {

    var iconPack: IconPack? = null
    /**
     * Set only by onAppFilterLoaded. While it is false, including after a missing pack or a
     * loading error, every lookup returns false.
     */
    var iconPackLoaded = false

    init {
        val iconPackManager = IconPackManager()
        iconPackManager.loadIconPacks(context, object: IconPackManager.Listener {
            override fun onIconPacksLoaded() {
                iconPack = try {
                    iconPackManager.getIconPack(packageName)
                } catch (e: IconPacksNotFoundException){
                    // A missing pack leaves iconPack null and iconPackLoaded false for good.
                    return
                }

                iconPack?.initAppFilter(true, object : IconPack.AppFilterListener {
                    override fun onLoadingError(e: Exception) {}
                    override fun onAppFilterLoaded() {
                        iconPackLoaded = true
                    }
                })
            }
        })
    }

    override fun loadIconForPackage(imageView: ImageView, componentName: ComponentName): Boolean {
        if(iconPackLoaded) {
            val icon = iconPack?.getDrawableIconForPackage(context, componentName, false)
            // A null drawable means the pack has no icon for this component, so the method falls
            // through to false.
            if (icon != null) {
                imageView.setImageDrawable(icon)
                return true
            }
        }

        return false
    }
}
