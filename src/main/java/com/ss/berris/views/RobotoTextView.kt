/*
 * A text view that draws its text in the light Roboto font from the app's assets.
 */
package com.ss.berris.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import android.support.v7.widget.AppCompatTextView

class RobotoTextView(context: Context, attributes: AttributeSet) : AppCompatTextView(context, attributes) {

    init {
        // Runs once per instance, reading "Roboto-Light.ttf" from assets each time a view is
        // created.
        typeface = Typeface.createFromAsset(context.assets, "Roboto-Light.ttf")
    }
}
