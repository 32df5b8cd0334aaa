package com.ss.aris

import android.graphics.Color

/**
 * The default colours of the console's text.
 */
class ColorScheme {
    val textColor = Color.WHITE
}
