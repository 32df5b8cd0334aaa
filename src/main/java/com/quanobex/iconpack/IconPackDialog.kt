/*
 * Builds the icon-pack chooser and its two message dialogs. showIconPackPicker first asks an
 * IconPackManager to load packs. Only inside that callback does it merge stored IconPackItem rows
 * with the manager's packs into two parallel lists of names and IDs, headed by a "NONE" entry. The
 * chosen index is written to InternalConfigs as both a name and an ID, the caller's
 * OnIconPackApplyListener gets the name, and showIconPackApplied confirms the change to the user.
 */
package com.quanobex.iconpack

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import com.activeandroid.query.Select
import com.talsavia.core.R
import indi.shinado.piping.icons.IconPackItem
import indi.shinado.piping.config.InternalConfigs

class IconPackDialog{
    
    fun showIconPackNotFound(context: Context){
        AlertDialog.Builder(context)
                .setTitle(R.string.oops)
                .setMessage(R.string.icon_pack_not_found)
                .setPositiveButton(R.string.ok, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                .show()
    }

    fun showIconPackPicker(context: Context, listener: OnIconPackApplyListener){
        val config = InternalConfigs(context)
        val manager = IconPackManager()
        manager.loadIconPacks(context, object : IconPackManager.Listener {
            override fun onIconPacksLoaded() {
                val localPacks = Select().from(IconPackItem::class.java).execute<IconPackItem>()
                val onlinePacks = manager.getIconPacks()

                val packNames = ArrayList<String>()
                val packIds = ArrayList<String>()

                // Index 0 is the no-pack choice with an empty-string ID, so picking it saves
                // "NONE" as the name and "" as the ID.
                packNames.add("NONE")
                packIds.add("")

                localPacks.forEach {
                    // Stored rows whose ID is already listed are skipped, so duplicate rows give
                    // one entry; packs from the manager below are appended without this check.
                    if (!packIds.contains(it.getPackId())) {
                        packNames.add(it.getPackName())
                        packIds.add(it.getPackId())
                    }
                }

                onlinePacks.forEach{
                    packNames.add(it.getPackName())
                    packIds.add(it.getPackId())
                }

                if (packNames.isNotEmpty()){
                    val items = packNames.toTypedArray()
                    val packName = config.getIconPackName()
                    // The saved choice is matched by name, not by ID; when the name is not in the
                    // list, indexOf gives -1 and the clamp turns it into 0, which preselects
                    // "NONE".
                    val index = packNames.indexOf(packName).coerceAtLeast(0)

                    AlertDialog.Builder(context)
                            .setTitle(R.string.select_icon_pack)
                            .setSingleChoiceItems(items, index, object: DialogInterface.OnClickListener{
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    // packNames and packIds were filled in step, so the same index
                                    // gives the matching ID.
                                    val selectedPackName = packNames[which]

                                    config.setIconPackName(selectedPackName)
                                    config.setIconPackId(packIds[which])
                                    dialog.dismiss()

                                    listener.onIconPackApplied(selectedPackName)
                                    showIconPackApplied(context)
                                }

                            })
                            .show()
                } else {
                    showIconPackNotFound(context)
                }
            }
        })
    }

    fun showIconPackApplied(context: Context){
        AlertDialog.Builder(context)
                .setTitle(R.string.tips)
                .setMessage(R.string.icon_pack_applied)
                .setPositiveButton(R.string.ok, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                .show()
    }

    interface OnIconPackApplyListener{
        fun onIconPackApplied(name: String)
    }
}
