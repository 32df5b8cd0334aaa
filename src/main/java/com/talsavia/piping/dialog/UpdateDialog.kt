package com.talsavia.piping.dialog

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ss.aris.open.util.FileUtil
import com.ss.common.WrapImageLoader
import talsavia.indi.piping.R

class UpdateDialog {
    fun show(context: Context, code: String) {
        FileUtil.getStringFromAssets(context, "update/$code")?.let {
            // Splitting on "\n" keeps empty pieces, so a blank line, or a trailing newline,
            // becomes an empty text row.
            val texts = it.split("\n")
            // Rows are inflated in the dialog's light theme, so their text shows on its background.
            val builder = AlertDialog.Builder(context, android.support.design.R.style.Theme_AppCompat_Light_Dialog_Alert)
            val inflater = LayoutInflater.from(builder.context)
            val view = inflater.inflate(R.layout.dialog_log, null)
            val layout = view.findViewById<LinearLayout>(R.id.linearLayout)

            for (text in texts) {
                if (text.startsWith("assets://")) {
                    val imageView = inflater.inflate(R.layout.view_image, layout, false) as ImageView
                    WrapImageLoader.getInstance().displayImage(text, imageView)
                    layout.addView(imageView)
                } else {
                    val tv = inflater.inflate(R.layout.view_text, layout, false) as TextView
                    tv.setText(text)
                    layout.addView(tv)
                }
            }

            builder
                    .setTitle(R.string.tip_reminder)
                    .setView(view)
                    .setPositiveButton(R.string.yes, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                    .show()
        }
    }
}
