package com.ss.berris

import android.content.DialogInterface
import android.view.View

/**
 * A screen that shows a view in its own dialog with one button.
 */
interface IDialog {
    fun setButton(view: View, text: String, listener: DialogInterface.OnClickListener)
}
