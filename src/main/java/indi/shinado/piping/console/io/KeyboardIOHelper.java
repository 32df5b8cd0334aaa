/*
 * Routes console input through an in-app keyboard (KeyboardManage) in place of the system
 * keyboard, and feeds text changes from a disabled EditText into ConsoleHelper. init must run
 * before the methods that touch inputField, keyboardManage or panel. It builds the keyboard, wires
 * its action keys, and adds a TextWatcher that turns a typed separator into "->" and reports each
 * change and the last typed character. Show, hide and block requests set the suspended flag and
 * post a message to InputTextHandler, which calls HandlerHelper on the handler's thread. typeInput
 * replays "->"-joined input part by part from a background thread, posting each append through
 * that handler.
 */
package indi.shinado.piping.console.io;

import android.content.Context;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.talsavia.piping.keyboard.KeyboardManage;
import com.talsavia.piping.keyboard.theme.KeyboardThemeLoader;
import com.ss.aris.open.console.impl.DeviceConsole;
import com.ss.aris.open.console.impl.LauncherConsole;
import com.ss.aris.open.console.text.OnTypingFinishCallback;

import indi.shinado.piping.console.Colorful;
import indi.shinado.piping.console.ConsoleHelper;
import indi.shinado.piping.console.OnConnectionListener;
import indi.shinado.piping.config.InternalConfigs;

import java.lang.ref.WeakReference;

import talsavia.indi.piping.R;

public class KeyboardIOHelper implements Colorful, IOHelper, IOHelper.Configurable {
    private KeyboardManage keyboardManage;
    private OnConnectionListener connectionListener;
    private EditText inputField;
    private boolean suggestionsEnabled = true;
    private ConsoleHelper consoleHelper;
    /**
     * While true, action keys and text-change reporting are ignored. blockInput and
     * hideInputMethod set it, and showInputMethod clears it.
     */
    private boolean suspended = false;
    /**
     * When set, getInput returns asterisks of the same length in place of the text.
     */
    private boolean masked = false;
    private HandlerHelper handlerHelper = new HandlerHelper();
    private InternalConfigs settings;
    /**
     * Set by clearInput so that the one afterTextChanged call caused by clearing is not reported
     * to the console.
     */
    private boolean skipNextChange = false;
    /**
     * "." when dot-as-connection is configured, otherwise empty, which turns off the separator
     * rewrite in the watcher.
     */
    private String separator;
    private InputTextHandler inputHandler;
    /**
     * Kept so that setColors can find the input area after init.
     */
    private View panel;
    /** Applied once init has the views. */
    private KeyboardThemeLoader theme;

    private void log(String message) {
        Log.d(getClass().getSimpleName(), message);
    }

    private HandlerHelper getHandlerHelper() {
        return handlerHelper;
    }

    /**
     * Suspends input without hiding the keyboard, unlike hideInputMethod.
     */
    @Override
    public void blockInput() {
        suspended = true;
        if (inputHandler != null) {
            inputHandler.obtainMessage(InputTextHandler.STATE_IDLE).sendToTarget();
        }
    }

    @Override
    public void setColor(int color) {
        if (keyboardManage != null) {
            keyboardManage.setColor(color);
        }
    }

    @Override
    public void init(Context context, View panel, ConsoleHelper helper) {
        this.consoleHelper = helper;
        this.panel = panel;
        this.settings = new InternalConfigs(context);
        this.separator = settings.isDotAsConnection() ? "." : "";
        inputField = panel.findViewWithTag("input");

        //hide system keyboard
        inputField.setEnabled(false);
        inputField.setFocusable(false);
        inputField.setInputType(InputType.TYPE_NULL);

        // The separate connect view is hidden; connecting is triggered by action key -6 instead.
        View connect = panel.findViewWithTag("connect");
        if (connect != null) {
            connect.setVisibility(View.GONE);
        }

        keyboardManage = new KeyboardManage(
                context,
                panel.findViewById(R.id.inputArea),
                null
        ).setActionKeyListener(new KeyboardManage.ActionKeyListener() {
            @Override
            public void onActionKey(int key) {
                if (suspended) {
                    return;
                }

                switch (key) {
                    // Done resets the click-on-result setting and then enters the input; key -6
                    // calls connect().
                    case Keyboard.KEYCODE_DONE:
                        settings.resetClickOnResult();
                        helper.onEnter();
                        break;
                    case -6:
                        KeyboardIOHelper.this.connect();
                        break;
                }
            }
        });

        LauncherConsole launcher = helper.getConsole();
        // A console typeface is applied only when the console is a DeviceConsole.
        if (launcher instanceof DeviceConsole) {
            keyboardManage.setTypeface(((DeviceConsole) launcher).getTypeface());
        }
        keyboardManage.setVibration(settings.getKeyboardVibration());
        keyboardManage.setStyle(settings.getKeyboardStyle());

        // Built with the no-argument Handler constructor, it uses the Looper of the thread that
        // runs init, so posted Runnables and messages run on that thread.
        inputHandler = new InputTextHandler(this);
        inputField.addTextChangedListener(new TextWatcher() {
            private String previousText;
            private boolean skipChange;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // skipChange is set when the watcher rewrites the text itself. Skipping here keeps
                // previousText as the text from before the separator was typed.
                if (skipChange) {
                    skipChange = false;
                    return;
                }

                previousText = s.toString();
                log("before: " + previousText);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (skipNextChange) {
                    skipNextChange = false;
                    return;
                }

                if (suspended) {
                    return;
                }

                String afterText = s.toString();
                log("after: " + afterText);

                // Example with separator ".": before "ab", typed "ab." becomes "ab->". Its setText
                // skips beforeTextChanged, then afterTextChanged reports ("ab", "ab->") and the
                // char ">". replace swaps every separator, so "a.b." becomes "a->b->".
                if (!separator.isEmpty() && afterText.endsWith(separator)) {
                    afterText = afterText.replace(separator, "->");
                    skipChange = true;
                    inputField.setText(afterText);
                } else {
                    inputField.setSelection(afterText.length());

                    if (suggestionsEnabled) {
                        if (previousText == null) {
                            previousText = "";
                        }
                        // Both texts are lowercased before the console compares them.
                        helper.onInputChanged(previousText.toLowerCase(), afterText.toLowerCase());
                    }

                    if (!afterText.isEmpty()) {
                        helper.onCharTyped(afterText.charAt(afterText.length() - 1) + "");
                    }
                }
            }
        });


        // Shows the history text with the cursor at the end. The setText passes through the
        // watcher, so the text is reported as a change unless input is suspended.
        helper.setOnHistoryListener(new ConsoleHelper.OnHistoryListener() {
            @Override
            public void onHistory(String text) {
                inputField.setText(text);
                inputField.setSelection(inputField.getText().toString().length());
            }
        });

        // A theme stored by setTheme before init is applied here; setTheme after init only stores
        // it.
        if (theme != null) {
            setColors(theme.getBackgroundColor(), theme.getTextColor(), theme.getKeyColor());
        }
    }

    @Override
    public void setOnConnectionListener(OnConnectionListener listener) {
        connectionListener = listener;
    }

    @Override
    public void typeInput(final String userInput, final OnTypingFinishCallback callback) {
        log("input:" + userInput);

        // For "a->b": clear, append "a", wait 800 ms, append "->", append "b", wait 800 ms, then
        // call back. Each append runs on the handler's thread and passes through the watcher,
        // while the callback runs on the background thread. Input without "->" is cleared and
        // passed whole to consoleHelper.input.
        if (userInput.contains("->")) {
            inputField.setText("");
            final String[] parts = userInput.split("->");
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    int count = 0;
                    for (final String part : parts) {
                        count++;

                        inputHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                log("append: " + part);
                                inputField.append(part);
                            }
                        });

                        try {
                            Thread.sleep(800L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (count != parts.length) {
                            inputHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    inputField.append("->");
                                }
                            });
                        } else {
                            log("input finished: ");
                            //finished
                            if (callback != null) {
                                callback.onTypingFinished();
                            }
                        }
                    }
                }
            }.start();
        } else {
            inputField.setText("");
            consoleHelper.input(userInput, "Input");
        }
    }

    @Override
    public void setInputHidden(boolean hidden) {
        // Attaches the keyboard to the input field with a Done action, passing the inverse of
        // hidden as the last argument.
        keyboardManage.attachTo(inputField, EditorInfo.IME_ACTION_DONE, 0, !hidden);
    }

    /**
     * Suspends input first, then posts the hide to the handler's thread.
     */
    @Override
    public void hideInputMethod() {
        suspended = true;
        if (inputHandler != null) {
            inputHandler.obtainMessage(InputTextHandler.STATE_HIDE_KEYBOARD).sendToTarget();
        }
    }

    @Override
    public void setAccentColor(int color) {
        if (keyboardManage != null) {
            keyboardManage.setAccentColor(color);
        }
    }

    @Override
    public void showInputMethod() {
        suspended = false;
        if (inputHandler != null) {
            inputHandler.obtainMessage(InputTextHandler.STATE_SHOW_KEYBOARD).sendToTarget();
        }
    }

    /**
     * The flag is consumed by the next afterTextChanged, which returns before the suspended check.
     */
    @Override
    public void clearInput() {
        skipNextChange = true;
        inputField.setText("");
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
    public String getInput() {
        if (masked) {
            int length = inputField.getText().toString().length();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < length; i++) {
                builder.append("*");
            }
            return builder.toString();
        } else {
            return inputField.getText().toString();
        }
    }

    /**
     * With an empty field, the console's last input is entered again as "Last Text" and the field
     * shows "->"; nothing happens if that last input is empty too. Otherwise "->" is appended
     * unless the text already ends with it. The listener is told only when the text changed.
     */
    public void connect() {
        String text = inputField.getText().toString();
        if (text.isEmpty()) {
            String lastInput = consoleHelper.getLastInput();
            if (!lastInput.isEmpty()) {
                consoleHelper.input(lastInput, "Last Text");
                inputField.setText("->");
                if (connectionListener != null) {
                    connectionListener.onConnect();
                }
            }
        } else if (!text.endsWith("->")) {
            inputField.append("->");
            if (connectionListener != null) {
                connectionListener.onConnect();
            }
        }
    }

    @Override
    public void onPause() {
        // Hides the keyboard directly without setting suspended, so text changes are still
        // reported.
        keyboardManage.hide();
    }

    public boolean isKeyboardShown() {
        return keyboardManage.isShown();
    }

    @Override
    public boolean needsFullscreen() {
        return true;
    }

    @Override
    public void onPipeSelected() {
        showInputMethod();
    }

    @Override
    public void setTheme(KeyboardThemeLoader theme) {
        this.theme = theme;
    }

    @Override
    public void setTypeface(Typeface typeface) {
        keyboardManage.setTypeface(typeface);
    }

    /**
     * Text color goes to setColor and key color to setAccentColor; needs the panel set by init.
     */
    @Override
    public void setColors(int background, int text, int key) {
        panel.findViewById(R.id.inputArea).setBackgroundColor(background);
        setColor(text);
        setAccentColor(key);
    }

    /**
     * The null checks on inputField make hide and show requests sent before init do nothing.
     */
    private class HandlerHelper {
        private void onIdle() {

        }

        private void hideKeyboard() {
            if (inputField != null) {
                keyboardManage.hide();
            }
        }

        private void showKeyboard() {
            if (inputField != null) {
                keyboardManage.show();
            }
        }
    }


    /**
     * Static and holding a WeakReference, so queued messages do not keep the KeyboardIOHelper
     * strongly reachable.
     */
    private static class InputTextHandler extends Handler {
        public static final int STATE_IDLE = 1;
        private static final int STATE_SHOW_KEYBOARD = 2;
        private static final int STATE_HIDE_KEYBOARD = 3;
        private WeakReference<KeyboardIOHelper> helperRef;

        InputTextHandler(KeyboardIOHelper helper) {
            helperRef = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            KeyboardIOHelper.HandlerHelper helper = helperRef.get().getHandlerHelper();

            switch (msg.what) {
                case STATE_IDLE:
                    helper.onIdle();
                    break;
                case STATE_HIDE_KEYBOARD:
                    helper.hideKeyboard();
                    break;
                case STATE_SHOW_KEYBOARD:
                    helper.showKeyboard();
                    break;
            }
        }
    }

}
