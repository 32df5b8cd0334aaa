/*
 * Beyond wiring its parts, the console keeps an executing flag that is raised while a pipe runs, a
 * held message shows, or a pipe's output is being typed, and reports each change through
 * onExecutingChanged. Pipes report their output through the shared output callback, which types it
 * out and keeps the flag raised until typing ends. Permission and activity-result requests each
 * keep one pending callback, which is cleared once answered. A ticker posted on the activity's
 * handler redraws the input line so the cursor blinks.
 */
package indi.shinado.piping.console;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ss.aris.open.console.CharacterInputCallback;
import com.ss.aris.open.console.OnEnterListener;
import com.ss.aris.open.console.SingleLineInputCallback;
import com.ss.aris.open.console.impl.AdvanceConsole;
import com.ss.aris.open.console.impl.LauncherConsole;
import com.ss.aris.open.console.impl.PermissionCallback;
import com.ss.aris.open.console.impl.ResultCallback;
import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.console.text.OnTypingFinishCallback;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.results.IResultView;
import com.ss.common.base.BaseActivity;

import indi.shinado.piping.addons.folder.AbsDeskMenu;
import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.console.base.IDisplayView;
import indi.shinado.piping.console.io.IOHelper;
import indi.shinado.piping.core.PipeManager;
import indi.shinado.piping.pipes.IPipesLoader;
import indi.shinado.piping.pipes.impl.action.text.TextPipe;
import indi.shinado.piping.widgets.BaseWidgetsProvider;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A launcher screen that is a console. onCreate reads the settings, lets the subclass prepare and
 * set its layout, builds the parts through the factories (pipes, input panel, output, results,
 * desk menu, widgets), then calls init() and, if it succeeds, onStartup(). Typed input is searched
 * by the pipe manager and the results shown; Enter runs the first result and types its output.
 */
public abstract class DefaultLauncher extends BaseActivity implements LauncherConsole {

    protected InternalConfigs settings;
    protected IPipesLoader pipesLoader;
    protected ConsoleHelper consoleHelper;
    protected IOHelper ioHelper;
    protected IDisplayView displayView;
    protected IResultView resultView;
    protected AbsDeskMenu deskMenu;
    /**
     * Created with the activity and stopped in onDestroy; nothing here starts it, so the cursor
     * stays steady until a subclass calls start().
     */
    protected final Ticker ticker = new Ticker();
    /** Whether lock() may lock this console. */
    protected boolean lockEnabled = true;
    /** A pipe is running or its output is being typed. */
    protected boolean executing = false;

    private PipeManager pipeManager;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so posted runnables and ticks run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * True from the moment a pipe hands over its output until that output has been typed, so that
     * onEnter does not clear the executing flag while typing goes on.
     */
    private boolean outputTyping = false;
    /**
     * Raised before each request, so the first request uses 1; permission and activity requests
     * share this counter, and an answer goes to the pending callback of its kind.
     */
    private int requestCode = 0;
    private PermissionCallback permissionCallback;
    private ResultCallback resultCallback;

    /**
     * Handed to pipes through getOutputCallback; this is the path by which a finished pipe's
     * message reaches the screen.
     */
    private final BasePipe.OutputCallback outputCallback = new BasePipe.OutputCallback() {
        @Override
        public void onFinished(String script, CharSequence msg) {
            // Set before typing starts, so that if the pipe finishes inside pipeManager.execute,
            // onEnter sees typing under way and leaves the flag raised.
            outputTyping = true;
            setExecuting(true);
            input(msg.toString(), new OnMessageDisplayedCallback() {
                @Override
                public void onMessageDisplayed() {
                    // Typing has ended: the console is idle again unless a later call raises the
                    // flag.
                    outputTyping = false;
                    setExecuting(false);
                }
            });
        }
    };

    /**
     * Called in onCreate after onPrepare; the layout must hold the views the IO helper looks up,
     * for example an EditText tagged "input" when InputMethodIOHelper is used.
     */
    protected abstract void setLayout();

    protected abstract IPipesLoader createPipesLoader();

    protected abstract IOHelper createIOHelper();

    protected abstract IDisplayView createDisplayView();

    protected abstract IResultView createResultView();

    /**
     * Receives the desk-mode and drawer settings read from InternalConfigs in onCreate.
     */
    protected abstract AbsDeskMenu createDeskMenu(boolean showDesk, boolean drawerEnabled);

    protected abstract BaseWidgetsProvider getWidgetsProvider();

    /** The view that shows the input line. */
    protected abstract TextView getInputTextView();

    /** Sets up the screen once the parts exist; onStartup follows if it returns true. */
    protected abstract boolean init();

    /**
     * Runs only when init() returned true.
     */
    protected abstract void onStartup();

    /** A result was selected by a long press. */
    public abstract void onSelected(Pipe pipe);

    /** Runs once the settings are read, before the layout is set. */
    protected void onPrepare() {
    }

    /**
     * The order matters: settings before onPrepare, the layout before the content root is looked
     * up, and the pipe manager before the ConsoleHelper, which registers itself as the manager's
     * result listener in its constructor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first, because onPrepare, createDeskMenu, displayResults and showInput all consult
        // the settings.
        settings = new InternalConfigs(this);
        onPrepare();
        setLayout();
        // The content frame, which now holds the layout set just above; every part binds its views
        // inside it.
        ViewGroup root = findViewById(android.R.id.content);

        pipesLoader = createPipesLoader();
        pipeManager = new PipeManager(this, this, pipesLoader);
        // From here on, every search result goes through the helper into displayResults.
        consoleHelper = new ConsoleHelper(this, pipeManager);
        ioHelper = createIOHelper();
        // Binds the input views and sets the helper's history listener, so text the helper puts in
        // reaches the field.
        ioHelper.init(this, root, consoleHelper);
        displayView = createDisplayView();
        displayView.init(this, this, pipeManager, root);
        resultView = createResultView();
        resultView.setup(this, this, consoleHelper, root);
        deskMenu = createDeskMenu(settings.isDeskMode(), settings.isDrawerEnabled());
        getWidgetsProvider();

        // Registered here and unregistered in onDestroy. EventBus throws if the instance's class
        // declares no @Subscribe method, so a subclass must declare one.
        EventBus.getDefault().register(this);
        // init() runs only after every part above exists; onStartup is skipped when it returns
        // false.
        if (init()) {
            onStartup();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        displayView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        displayView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick, so the handler stops redrawing the input after the activity is
        // gone.
        ticker.stop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public PipeManager getPipeManager() {
        return pipeManager;
    }

    /** The pipe manager's results for the input. */
    public void displayResults(Collection<Pipe> results, Instruction instruction, int index) {
        // Copied into a list for the result view.
        resultView.displayResult(new ArrayList<>(results));
        TextView view = getInputTextView();
        if (view != null) {
            // matched becomes true as soon as any result comes from a pipe other than TextPipe.
            boolean matched = false; // the instant-run entries are offered for any text, so they are no match
            for (Pipe pipe : results) matched |= !(pipe.getBasePipe() instanceof TextPipe);
            // Hidden only when the setting is on, the typed text is not empty and nothing matched.
            // For example, "xyz" with only a TextPipe entry hides the line, while empty input
            // never does.
            boolean hidden = settings.isHideInputWhen0() && !matched && !consoleHelper.getInput().isEmpty();
            view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /** Enter on the input, or a tap on a result: runs the pipe, whose output is typed out. */
    public void onEnter(Pipe pipe) {
        // Null when there were no results, since ConsoleHelper passes the first result or null.
        if (pipe == null) return;
        setExecuting(true);
        pipeManager.execute(pipe);
        // If the output was handed over and is still typing, the flag stays raised for the output
        // callback to clear; otherwise the run is over and the flag drops at once.
        if (!outputTyping) setExecuting(false);
    }

    public void onExecutingChanged(boolean executing) {
    }

    private void setExecuting(boolean executing) {
        // Listeners hear only real changes: calling with true twice gives one notification.
        if (this.executing != executing) {
            this.executing = executing;
            onExecutingChanged(executing);
        }
    }

    /** Shows the input line, with the cursor when it is on; it blinks while the ticker runs. */
    void showInput() {
        TextView view = getInputTextView();
        if (view != null) {
            // Uses the IO helper's text, which is masked in password mode. The "_" appears when
            // the cursor setting is on and either the ticker is stopped (a steady cursor) or the
            // blink is in its shown phase; for example "ls" shows as "ls_" or "ls".
            view.setText(ioHelper.getInput() + (settings.isCursorEnabled() && (ticker.cursorShown || !ticker.running) ? "_" : ""));
        }
    }

    @Override
    public void display(String content) {
        display(content, null);
    }

    @Override
    public void display(String content, Pipe pipe) {
        displayView.displayText(content, pipe);
    }

    @Override
    public void input(String text) {
        input(text, null);
    }

    @Override
    public void input(String text, final OnMessageDisplayedCallback callback) {
        // A null callback passes null through; otherwise the typing-finished event is turned into
        // the message-displayed event.
        displayView.typeText(text, callback == null ? null : new OnTypingFinishCallback() {
            @Override
            public void onTypingFinished() {
                callback.onMessageDisplayed();
            }
        }, null, null);
    }

    @Override
    public String getLastInput(int parameter) {
        // Splits the last run line on single spaces. For "open maps now", parameter 1 gives "maps"
        // and 5 gives ""; an empty line splits into [""], so 0 gives "". The parameter must not be
        // negative.
        String[] words = consoleHelper.getLastInput().split(" ");
        return parameter < words.length ? words[parameter] : "";
    }

    @Override
    public void waitForSingleLineInput(SingleLineInputCallback callback, boolean enableHistory) {
        consoleHelper.waitForSingleLineInput(callback);
    }

    @Override
    public void waitForPasswordInput(final SingleLineInputCallback callback, boolean enableHistory) {
        // Masking starts now and ends in the wrapper below, just before the caller gets the line.
        ioHelper.enterPasswordMode();
        consoleHelper.waitForSingleLineInput(new SingleLineInputCallback() {
            @Override
            public void onUserInput(String input) {
                ioHelper.exitPasswordMode();
                callback.onUserInput(input);
            }
        });
    }

    @Override
    public void waitForCharacterInput(CharacterInputCallback callback) {
        consoleHelper.waitForCharacterInput(callback);
    }

    @Override
    public void shareIntentByScript(String script) {
        // A plain-text share with no chooser title; the script is the shared text.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, script);
        startActivity(Intent.createChooser(intent, null));
    }

    @Override
    public void runScript(String script, final OnEnterListener listener) {
        // Types the script into the input as if by the user, then presses Enter, so the script is
        // searched and its first result runs, or it goes to whatever waits for a line.
        ioHelper.typeInput(script, new OnTypingFinishCallback() {
            @Override
            public void onTypingFinished() {
                // runOnUiThread runs at once when already on the UI thread and posts otherwise, so
                // the Enter always happens on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        consoleHelper.onEnter();
                        // The listener hears of it after the Enter has been handled.
                        if (listener != null) listener.onEnter();
                    }
                });
            }
        });
    }

    @Override
    public void hold(Pipe pipe, String content) {
        display(content, pipe);
        // The flag stays raised until releaseInput or intercept lowers it.
        setExecuting(true);
    }

    @Override
    public void releaseInput() {
        setExecuting(false);
    }

    @Override
    public void intercept() {
        // Drops both flags at once, so the console counts as idle even if output is still being
        // typed.
        outputTyping = false;
        setExecuting(false);
    }

    @Override
    public void blockInput() {
        // InputMethodIOHelper ignores typing and Enter until showInputMethod is called.
        ioHelper.blockInput();
    }

    @Override
    public BasePipe.OutputCallback getOutputCallback() {
        return outputCallback;
    }

    @Override
    public void requestPermission(String[] permissions, PermissionCallback callback) {
        // Only one permission request can be pending; a new one replaces the earlier callback.
        permissionCallback = callback;
        ActivityCompat.requestPermissions(this, permissions, ++requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions, grantResults);
        if (permissionCallback == null) return;
        // An empty result, as when the request is cancelled, counts as not granted.
        boolean granted = grantResults.length > 0;
        boolean ask = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // ask stays true only while every denied permission would still show a rationale.
                // For example, with one permission granted and one denied that still has a
                // rationale, the result is granted false and ask true.
                ask &= ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
            }
        }
        permissionCallback.onPermissionResult(granted, ask);
        // Cleared so that a later, unrelated answer does not reach this caller.
        permissionCallback = null;
    }

    @Override
    public void requestResult(Intent intent, ResultCallback callback) {
        resultCallback = callback;
        startActivityForResult(intent, ++requestCode);
    }

    @Override
    protected void onActivityResult(int code, int resultCode, Intent data) {
        super.onActivityResult(code, resultCode, data);
        if (resultCallback != null) {
            resultCallback.onActivityResult(resultCode, data);
            // Cleared after one use; the request code is not checked.
            resultCallback = null;
        }
    }

    /** Shows the view (width by height dp) over the console; closing it tells the callback. */
    public PopupWindow displayOverlay(View view, Pipe pipe, int width, int height,
                                      final AdvanceConsole.ViewEventCallback callback) {
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels, truncating: 300 dp at density 2.0 gives 600 px. The window is
        // focusable, so it takes key input while shown.
        PopupWindow window = new PopupWindow(view, (int) (width * density), (int) (height * density), true);
        // Fires on every dismissal, however caused, so the callback must not be null.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                callback.onViewClosed();
            }
        });
        // Centred over the activity's content frame.
        window.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        return window;
    }

    public void runDelayed(Runnable runnable, long delay) {
        // Runs on the handler's thread, the main thread, after at least delay milliseconds.
        handler.postDelayed(runnable, delay);
    }

    /** Blinks the cursor at the end of the input line. */
    protected class Ticker implements Runnable {

        /**
         * Milliseconds per toggle, so a full on-and-off blink takes twice this; a new value
         * applies from the next repost.
         */
        private int interval = 1000;
        private boolean running = false;
        private boolean cursorShown = false;

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public void start() {
            // The guard keeps a second start from posting a second loop, which would double the
            // blink rate.
            if (!running) {
                running = true;
                handler.post(this);
            }
        }

        public void stop() {
            running = false;
            handler.removeCallbacks(this);
            // Reset, so a stopped ticker leaves the cursor steady in showInput rather than stuck
            // in a hidden phase.
            cursorShown = false;
        }

        @Override
        public void run() {
            // Flips the phase, redraws, and reposts itself; the loop runs until stop() removes the
            // pending post.
            cursorShown = !cursorShown;
            showInput();
            handler.postDelayed(this, interval);
        }
    }
}
