package indi.shinado.piping.console.io;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.talsavia.piping.keyboard.theme.KeyboardThemeLoader;
import com.ss.aris.open.console.text.OnTypingFinishCallback;

import indi.shinado.piping.console.ConsoleHelper;
import indi.shinado.piping.console.OnConnectionListener;

/**
 * The console's input panel: reads what the user types into the console helper and shows or hides
 * the means to type.
 */
public interface IOHelper {

    /** Binds to the input views inside the panel (tags "input" and "connect"). */
    void init(Context context, View panel, ConsoleHelper helper);

    void setOnConnectionListener(OnConnectionListener listener);

    /** Types the input in as the user would, then calls the callback. */
    void typeInput(String input, OnTypingFinishCallback callback);

    /** The input as it is to be shown: masked in password mode. */
    String getInput();

    void clearInput();

    /** Typing is ignored until the input method is shown again. */
    void blockInput();

    void enterPasswordMode();

    void exitPasswordMode();

    void showInputMethod();

    void hideInputMethod();

    void setInputHidden(boolean hidden);

    /** Whether the panel wants the status bar hidden. */
    boolean needsFullscreen();

    /** A result was selected by a long press. */
    void onPipeSelected();

    void onPause();

    /** A panel whose look can be changed. */
    interface Configurable {

        void setTheme(KeyboardThemeLoader theme);

        void setTypeface(Typeface typeface);

        void setColors(int background, int text, int key);
    }
}
