/*
 * Builds a hidden keyboard in code: one horizontal row per string of characters, then a last row
 * of ->, space, del and enter, each key's width set by its layout weight. Every click goes to
 * onKey with the key's code: non-negative codes are characters appended to the attached field,
 * delete trims the field's last character, and other negative codes reach the listener. Keys sit
 * in two lists so colour, style and typeface can be set per group, and attachTo must run before
 * any typing or delete key is pressed.
 */
package com.talsavia.piping.keyboard;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.inputmethodservice.Keyboard;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The console's own on-screen keyboard, built as rows of keys inside a container. Character keys
 * type into the attached field; "->" (-6) and Enter (Keyboard.KEYCODE_DONE) go to the action key
 * listener.
 */
public class KeyboardManage {

    private static final String[] DEFAULT_ROWS = {"1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm."};
    /**
     * Negative like the Keyboard action codes, so onKey passes it to the listener instead of
     * typing it.
     */
    private static final int KEY_CONNECT = -6;

    private final Context context;
    private final LinearLayout keyboardView;
    /**
     * Space is kept here with the characters, so it takes the plain key colour.
     */
    private final List<TextView> charKeys = new ArrayList<>();
    /**
     * Holds ->, del and enter; del is restyled with these although onKey handles it itself.
     */
    private final List<TextView> actionKeys = new ArrayList<>();
    private ActionKeyListener actionKeyListener;
    private EditText target;
    /**
     * Milliseconds per key press; zero or less means no vibration.
     */
    private int vibration;

    public interface ActionKeyListener {
        void onActionKey(int key);
    }

    /** rows: the character keys, row by row; null for the default layout. */
    public KeyboardManage(Context context, LinearLayout container, String[] rows) {
        this.context = context;
        keyboardView = new LinearLayout(context);
        keyboardView.setOrientation(LinearLayout.VERTICAL);
        keyboardView.setVisibility(View.GONE);
        container.addView(keyboardView);
        // Each character becomes its own key with its char value as code; the default rows give 37
        // keys over four rows.
        for (String row : rows == null ? DEFAULT_ROWS : rows) {
            LinearLayout line = addRow();
            for (char c : row.toCharArray()) {
                charKeys.add(addKey(line, String.valueOf(c), 1, c));
            }
        }
        // The last row's weights total 2 + 5 + 2 + 2 = 11, so space takes 5/11 of the width and
        // each other key 2/11.
        LinearLayout last = addRow();
        actionKeys.add(addKey(last, "->", 2, KEY_CONNECT));
        charKeys.add(addKey(last, "space", 5, ' '));
        actionKeys.add(addKey(last, "del", 2, Keyboard.KEYCODE_DELETE));
        actionKeys.add(addKey(last, "enter", 2, Keyboard.KEYCODE_DONE));
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(context);
        keyboardView.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView addKey(LinearLayout row, String label, int weight, final int code) {
        TextView key = new TextView(context);
        key.setText(label);
        key.setGravity(Gravity.CENTER);
        // Ten dp of vertical padding: with density 3 that is 30 px above and below the label.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        key.setPadding(0, padding, 0, padding);
        key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKey(code);
            }
        });
        // Width 0 with a weight makes the row share its width by weight, so in a row of ten
        // weight-1 keys each gets a tenth.
        row.addView(key, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return key;
    }

    private void onKey(int code) {
        // Checked before the code is looked at, so action keys vibrate too.
        if (vibration > 0) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibration);
        }
        // Delete is tested before the general negative case, so it edits the field itself rather
        // than reaching the listener.
        if (code == Keyboard.KEYCODE_DELETE) {
            // target comes only from attachTo, which must have run before this.
            int length = target.getText().length();
            // On an empty field the delete does nothing.
            if (length > 0) target.getText().delete(length - 1, length);
        } else if (code < 0) {
            if (actionKeyListener != null) actionKeyListener.onActionKey(code);
        } else {
            // The code is the key's char, so casting back gives the character; 'a' arrives as 97.
            target.append(String.valueOf((char) code));
        }
    }

    public KeyboardManage setActionKeyListener(ActionKeyListener listener) {
        actionKeyListener = listener;
        // Returns this so calls can be chained.
        return this;
    }

    /** The colour of the character keys. */
    public void setColor(int color) {
        for (TextView key : charKeys) key.setTextColor(color);
    }

    /** The colour of the action keys. */
    public void setAccentColor(int color) {
        for (TextView key : actionKeys) key.setTextColor(color);
    }

    /** Draws the keys in the style of this index of the settings' keyboard styles: 0 classic (framed keys), 1 flat. */
    public void setStyle(int style) {
        // Each key gets its own drawable from a fresh frame() call; any style other than 0 clears
        // the background.
        for (TextView key : charKeys) key.setBackground(style == 0 ? frame() : null);
        for (TextView key : actionKeys) key.setBackground(style == 0 ? frame() : null);
    }

    private GradientDrawable frame() {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable frame = new GradientDrawable();
        // Stroke width is the density cut to an int but at least 1 px: 0.75 gives 1, 1.5 gives 1
        // and 3 gives 3.
        frame.setStroke((int) Math.max(1, density), 0x66FFFFFF);
        frame.setCornerRadius(4 * density);
        return frame;
    }

    public void setTypeface(Typeface typeface) {
        for (TextView key : charKeys) key.setTypeface(typeface);
        for (TextView key : actionKeys) key.setTypeface(typeface);
    }

    /** Milliseconds each key press vibrates; 0 for none. */
    public void setVibration(int vibration) {
        this.vibration = vibration;
    }

    /** Types into the field, whose IME action becomes imeAction | imeFlags; shown when enabled. */
    public void attachTo(EditText field, int imeAction, int imeFlags, boolean enabled) {
        target = field;
        // Sets both IME parts together, replacing the field's earlier options.
        field.setImeOptions(imeAction | imeFlags);
        // enabled only picks visibility; the field becomes the target either way.
        if (enabled) show();
        else hide();
    }

    public void show() {
        keyboardView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        keyboardView.setVisibility(View.GONE);
    }

    public boolean isShown() {
        // True only while the keyboard is VISIBLE; GONE, as at construction or after hide, gives
        // false.
        return keyboardView.getVisibility() == View.VISIBLE;
    }
}
