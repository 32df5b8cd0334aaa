package com.talsavia.piping.keyboard.theme;

import android.content.res.Resources;
import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a downloaded keyboard theme: a JSON file with the colours "background", "text" and "key"
 * ("#RRGGBB" or "#AARRGGBB"). Such a theme needs nothing from the app's resources.
 */
public class KeyboardThemeLoader {

    private final String path;
    private int backgroundColor, textColor, keyColor;

    public KeyboardThemeLoader(Resources resources, String path) {
        this.path = path;
    }

    /** False when the file is missing or not a theme. */
    public boolean load() {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            if (in.read(data) != data.length) return false;
            JSONObject theme = new JSONObject(new String(data, "UTF-8"));
            backgroundColor = Color.parseColor(theme.getString("background"));
            textColor = Color.parseColor(theme.getString("text"));
            keyColor = Color.parseColor(theme.getString("key"));
            return true;
        } catch (IOException | JSONException | IllegalArgumentException e) {
            return false;
        }
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getKeyColor() {
        return keyColor;
    }
}
