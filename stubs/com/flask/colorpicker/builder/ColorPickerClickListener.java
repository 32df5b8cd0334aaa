/*
 * Stand-in for QuadFlask colorpicker's ColorPickerClickListener: hears the chosen colour when the
 * picker dialog's positive button is pressed.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {

    /**
     * allColors holds the one selected colour.
     */
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
