/*
 * Bridges an EditText and the ConsoleHelper. A text watcher reports every change as the whole text
 * before and after, plus the last character when the text grew. The editor action reports Enter,
 * and the helper's history listener writes text back into the field. The blocked flag silences
 * both typing and Enter until showInputMethod clears it. The masked flag changes only what
 * getInput returns, not the field.
 */
package indi.shinado.piping.console.io;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.aris.open.console.text.OnTypingFinishCallback;

import indi.shinado.piping.console.ConsoleHelper;
import indi.shinado.piping.console.OnConnectionListener;

/**
 * Input through the system input method, into the panel's EditText (tag "input"); the button
 * tagged "connect" appends "->".
 */
public class InputMethodIOHelper implements IOHelper {

    private EditText inputField;
    private InputMethodManager inputMethodManager;
    private OnConnectionListener connectionListener;
    /**
     * Set by blockInput and cleared only by showInputMethod, which onPipeSelected also calls.
     */
    private boolean blocked = false;
    /**
     * While true, getInput hides the text for display.
     */
    private boolean masked = false;

    @Override
    public void init(Context context, View panel, final ConsoleHelper helper) {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputField = panel.findViewWithTag("input");
        inputField.addTextChangedListener(new TextWatcher() {
            // Holds the whole text from just before each change, because ConsoleHelper swaps this
            // suffix of its line for the new text.
            private String before = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                before = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While blocked, the field still changes, but the helper is not told.
                if (blocked) return;
                String after = s.toString();
                helper.onInputChanged(before, after);
                // Only growth reports a character, and it is the new text's last one. Typing "c"
                // after "ab" gives "c", while pasting "xy" into "ab" reports "y", and deleting
                // reports nothing.
                if (after.length() > before.length()) {
                    helper.onCharTyped(after.substring(after.length() - 1));
                }
            }
        });
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter sends both down and up events, so only the down counts;
                // input-method actions arrive with a null event. Returning true consumes the
                // action either way.
                if (!blocked && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    helper.onEnter();
                }
                return true;
            }
        });
        helper.setOnHistoryListener(new ConsoleHelper.OnHistoryListener() {
            @Override
            public void onHistory(String text) {
                // setText fires the text watcher, so unless blocked the helper also hears this
                // change; the cursor then moves to the end.
                inputField.setText(text);
                inputField.setSelection(text.length());
            }
        });
        View connect = panel.findViewWithTag("connect");
        if (connect != null) {
            connect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps "->" from being appended twice in a row; append fires the watcher, so
                    // the helper sees the arrow.
                    if (!inputField.getText().toString().endsWith("->")) {
                        inputField.append("->");
                        if (connectionListener != null) connectionListener.onConnect();
                    }
                }
            });
        }
    }

    @Override
    public void setOnConnectionListener(OnConnectionListener listener) {
        connectionListener = listener;
    }

    @Override
    public void typeInput(String input, OnTypingFinishCallback callback) {
        // The whole text is set at once, giving a single watcher call, and the callback runs
        // synchronously right after it.
        inputField.setText(input);
        if (callback != null) callback.onTypingFinished();
    }

    @Override
    public String getInput() {
        String input = inputField.getText().toString();
        // The regex "." turns each character except line breaks into "*", so "abc" shows as "***".
        return masked ? input.replaceAll(".", "*") : input;
    }

    @Override
    public void clearInput() {
        inputField.setText("");
    }

    @Override
    public void blockInput() {
        blocked = true;
    }

    @Override
    public void enterPasswordMode() {
        masked = true;
    }

    @Override
    public void exitPasswordMode() {
        masked = false;
    }

    @Override
    public void showInputMethod() {
        // Showing the input method also lifts a block.
        blocked = false;
        inputField.requestFocus();
        inputMethodManager.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void hideInputMethod() {
        inputMethodManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    }

    @Override
    public void setInputHidden(boolean hidden) {
        inputField.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public boolean needsFullscreen() {
        // This panel never asks for the status bar to be hidden.
        return false;
    }

    @Override
    public void onPipeSelected() {
        // A long-press selection brings the keyboard back and lifts any block.
        showInputMethod();
    }

    @Override
    public void onPause() {
        // The soft keyboard is hidden while the console is away.
        hideInputMethod();
    }
}
