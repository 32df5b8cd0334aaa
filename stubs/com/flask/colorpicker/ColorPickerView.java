/*
 * Stand-in for QuadFlask colorpicker's ColorPickerView: instead of a colour wheel, a preview swatch
 * over red, green and blue seek bars; getSelectedColor() is the opaque colour they set.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerView extends LinearLayout {

    /**
     * The wheel styles callers may ask for; this stand-in shows the same seek bars for each.
     */
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private final View preview;
    private final SeekBar[] channels = new SeekBar[3];

    public ColorPickerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        preview = new View(context);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, padding * 3));
        for (int i = 0; i < channels.length; i++) {
            channels[i] = new SeekBar(context);
            channels[i].setMax(255);
            channels[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    preview.setBackgroundColor(getSelectedColor());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            addView(channels[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setInitialColor(int color) {
        channels[0].setProgress(Color.red(color));
        channels[1].setProgress(Color.green(color));
        channels[2].setProgress(Color.blue(color));
        preview.setBackgroundColor(getSelectedColor());
    }

    public int getSelectedColor() {
        return Color.rgb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress());
    }
}
