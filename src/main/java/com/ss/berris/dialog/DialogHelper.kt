/*
 * Creates, shows and returns a progress Dialog in the MGDialog style; the title and content views
 * are filled after show, and the returned Dialog is the caller's handle for closing it.
 */
package com.ss.berris.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView

import talsavia.indi.piping.R

class DialogHelper {
    companion object {
        fun showProgress(context: Context, title: String, content: String) = Dialog(context, R.style.MGDialog).apply {
            setContentView(R.layout.dialog_progress)
            show()
            findViewById<TextView>(R.id.progress_title).text = title
            findViewById<TextView>(R.id.progress_content).text = content
        }
    }
}
