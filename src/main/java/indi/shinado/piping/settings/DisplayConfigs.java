package indi.shinado.piping.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.ss.aris.open.console.functionality.IText;

/**
 * Text size and text colours of the console, in the "piping" preferences under the keys
 * InternalConfigs.getTextSize ("text_size") and getTextColor ("text_color", the base colour) read.
 * The defaults are those of InternalConfigs.buildConfigJsonString.
 */
public class DisplayConfigs {

    private Context context;
    private SharedPreferences prefs;

    public DisplayConfigs(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("piping", Context.MODE_PRIVATE);
    }

    public float getTextSize() {
        return prefs.getFloat("text_size", 11f);
    }

    public void setTextSize(float textSize) {
        prefs.edit().putFloat("text_size", textSize).apply();
    }

    public int getBaseColor() {
        return getColor(IText.ColorType.BASE);
    }

    public int getColor(IText.ColorType type) {
        switch (type) {
            case APP:
                return getColor(type, Color.parseColor("#69985f"));
            case CONTACT:
                return getColor(type, Color.parseColor("#c8504a"));
            case PIPE:
                return getColor(type, Color.parseColor("#5F8B98"));
            default:
                return getColor(type, Color.WHITE);
        }
    }

    public int getColor(IText.ColorType type, int defaultColor) {
        return prefs.getInt(colorKey(type), defaultColor);
    }

    public void setColor(IText.ColorType type, int color) {
        prefs.edit().putInt(colorKey(type), color).apply();
    }

    private String colorKey(IText.ColorType type) {
        return type == IText.ColorType.BASE ? "text_color" : "text_color_" + type;
    }

    /**
     * The height of the display in pixels.
     */
    public int getHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
