package com.ss.aris.open.console.functionality;

import android.graphics.Typeface;

/**
 * A console whose text colours (per ColorType), size and typefaces can be changed.
 */
public interface ITextAris extends IText {

    void setTextColor(ColorType colorType, int color);

    /** Lets the user pick the colour of a kind of text; the listener hears the choice. */
    void selectTextColor(ColorType colorType, OnTextColorSelectListener listener);

    void setTextSize(float size);

    void setTypeface(Typeface typeface);

    void setResultTypeface(Typeface typeface);

    interface OnTextColorSelectListener {
        void onTextColorSelected(int color);
    }
}
