package indi.shinado.piping.console;

import android.util.Log;

import com.ss.aris.open.console.CharacterInputCallback;
import com.ss.aris.open.console.IConsoleHelper;
import com.ss.aris.open.console.InputCallback;
import com.ss.aris.open.console.SingleLineInputCallback;
import com.ss.aris.open.console.impl.LauncherConsole;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.core.AbsPipeManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Sits between the input panel and the launcher. It holds the input line (the panel's text is its
 * tail), has the pipe manager search it, and on Enter hands the line to whoever waits for input or
 * runs the first result.
 */
public class ConsoleHelper implements IConsoleHelper {

    private final DefaultLauncher console;
    private final AbsPipeManager pipeManager;
    private final List<InputCallback> inputCallbacks = new ArrayList<>();
    private List<Pipe> results = new ArrayList<>();
    private String input = "";
    private String lastInput = "";
    private SingleLineInputCallback lineCallback;
    private CharacterInputCallback characterCallback;
    private OnTextInputCallback textInputCallback;
    private OnHistoryListener historyListener;

    public ConsoleHelper(DefaultLauncher console, AbsPipeManager pipeManager) {
        this.console = console;
        this.pipeManager = pipeManager;
        pipeManager.setOnResultChangedListener(new AbsPipeManager.OnResultChangedListener() {
            @Override
            public void onResultChanged(Collection<Pipe> pipes, Instruction instruction) {
                results = new ArrayList<>(pipes);
                ConsoleHelper.this.console.displayResults(pipes, instruction, 0);
            }
        });
    }

    public LauncherConsole getConsole() {
        return console;
    }

    /** The panel's text changed from before to after. */
    public void onInputChanged(String before, String after) {
        input = input.endsWith(before) ? input.substring(0, input.length() - before.length()) + after : after;
        console.showInput();
        if (textInputCallback != null) {
            textInputCallback.onTextInput(input);
            return;
        }
        for (InputCallback callback : new ArrayList<>(inputCallbacks)) {
            callback.onInput(input);
        }
        if (lineCallback == null) {
            pipeManager.onInputChanged(input);
        }
    }

    public void onCharTyped(String character) {
        if (characterCallback != null) {
            characterCallback.onCharacterInput(character);
        }
    }

    /** The program puts text in as the input line, e.g. a script typed for the user. */
    public void input(String text, String source) {
        Log.d("ConsoleHelper", source + ": " + text);
        onInputChanged(input, text);
    }

    public void onEnter() {
        if (textInputCallback != null) {
            textInputCallback.onTextInput("\n");
            return;
        }
        String line = input;
        Pipe first = results.isEmpty() ? null : results.get(0);
        clearInput();
        if (lineCallback != null) {
            SingleLineInputCallback callback = lineCallback;
            lineCallback = null;
            callback.onUserInput(line);
            return;
        }
        lastInput = line;
        console.onEnter(first);
    }

    @Override
    public void execute(Pipe pipe) {
        lastInput = input;
        clearInput();
        console.onEnter(pipe);
    }

    @Override
    public void selectOnLongPress(Pipe pipe) {
        if (historyListener != null) {
            historyListener.onHistory(pipe.getDisplayName());
        }
        console.onSelected(pipe);
    }

    public String getInput() {
        return input;
    }

    public String getLastInput() {
        return lastInput;
    }

    /** Empties the input line and the panel. */
    public void clearInput() {
        if (historyListener != null) {
            historyListener.onHistory("");
        }
        input = "";
    }

    /** What was waiting for the user's input stops waiting. */
    public void onInterrupted() {
        lineCallback = null;
        characterCallback = null;
    }

    /** Starts over: nothing waits for input and the line is empty. */
    public void reset() {
        onInterrupted();
        clearInput();
    }

    public void waitForSingleLineInput(SingleLineInputCallback callback) {
        lineCallback = callback;
    }

    public void waitForCharacterInput(CharacterInputCallback callback) {
        characterCallback = callback;
    }

    public void addInputCallback(InputCallback callback) {
        inputCallbacks.add(callback);
    }

    public void removeInputCallback(InputCallback callback) {
        inputCallbacks.remove(callback);
    }

    /** While set, the input goes to the callback as it is typed, Enter as "\n", and nothing is searched. */
    public void setOnTextInputCallback(OnTextInputCallback callback) {
        textInputCallback = callback;
    }

    public void removeTextInputCallback() {
        textInputCallback = null;
    }

    /** The panel hears here the text the console puts in. */
    public void setOnHistoryListener(OnHistoryListener listener) {
        historyListener = listener;
    }

    public interface OnTextInputCallback {
        void onTextInput(String text);
    }

    public interface OnHistoryListener {
        void onHistory(String text);
    }
}
