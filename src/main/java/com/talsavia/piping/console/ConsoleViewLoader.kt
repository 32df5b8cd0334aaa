/*
 * Ties a ConsoleItem to the base view loader and reports ".csl" as its extension for IResource.
 */
package com.talsavia.piping.console

import android.content.Context
import com.ss.aris.open.widget.IResource
import indi.shinado.piping.addons.console.ConsoleItem
import indi.shinado.piping.base.BaseViewLoader

class ConsoleViewLoader(context: Context, item: ConsoleItem) : BaseViewLoader(context, item), IResource {
    override fun getExtension(): String = ".csl"
}
