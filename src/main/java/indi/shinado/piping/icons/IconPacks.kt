package indi.shinado.piping.icons

import android.content.Context
import com.ss.aris.open.icons.AbsIconPackManager
import indi.shinado.piping.config.InternalConfigs

/**
 * The icon pack chosen in the settings (InternalConfigs.getIconPack): an id starting with "@" is a
 * pack from the store, any other an installed icon-pack app, an empty one none. Made again when the
 * choice changes.
 */
object IconPacks {

    private var id = ""
    private var iconPack: AbsIconPackManager? = null

    fun get(context: Context): AbsIconPackManager? {
        val chosen = InternalConfigs(context).iconPack
        if (chosen != id) {
            id = chosen
            iconPack = when {
                chosen.isEmpty() -> null
                chosen.startsWith("@") -> ArisIconPackManager(context.applicationContext, chosen)
                else -> AndroidIconPackManager(context.applicationContext, chosen)
            }
        }
        return iconPack
    }
}
