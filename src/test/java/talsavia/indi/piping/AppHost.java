package talsavia.indi.piping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.NoSuchElementException;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app under Robolectric as its host, driven by stdin; not a test (surefire skips it by name).
 * mvn -B -q test-compile exec:exec [-Dhost.activity=a.b.SomeActivity] < commands.txt
 * Commands, one per line: TEXT (typed into the console input + Enter; an empty line: Enter alone), :type TEXT
 * (typed, no Enter), :click NAME / :long NAME (a view by
 * resource entry name, or by its text), :back (the BACK key), :text, :screen FILE.png, :wait MS (advance the
 * clock), :quit. After each command the app's typing threads are waited for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(AppHost.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int toasts;

    @Test
    public void host() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("host.activity", "");
        open(name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name));
        settle();
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !stack.isEmpty() && (line = in.readLine()) != null && !line.equals(":quit"); ) {
            System.out.println("> " + line);
            try {
                command(line);
                settle();
            } catch (NoSuchElementException e) {
                System.out.println("? " + e.getMessage());
            } catch (Throwable t) { // the app's exception: print its stack down to this loop
                System.out.println("! " + t + (t.getCause() == null ? "" : " / cause: " + t.getCause()));
                for (StackTraceElement e : t.getStackTrace()) {
                    if (e.getClassName().equals(AppHost.class.getName()) && e.getMethodName().equals("host")) break;
                    System.out.println("!   at " + e);
                }
            }
            report();
        }
    }

    private void command(String line) throws Exception {
        if (!line.startsWith(":")) {
            enter(focusedEditText(), line);
            return;
        }
        String cmd = line.split(" ", 2)[0], arg = line.substring(cmd.length()).trim();
        switch (cmd) {
            case ":back" -> { // the BACK key, to the top window
                long t = SystemClock.uptimeMillis();
                View window = roots().get(0);
                window.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                window.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
            }
            case ":type" -> { TextView t = (TextView) focusedEditText(); t.requestFocus(); t.append(arg); }
            case ":click" -> find(arg).performClick();
            case ":long" -> find(arg).performLongClick();
            case ":text" -> { } // report() prints them after every command
            case ":screen" -> screen(arg);
            case ":wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
            case ":notify" -> post(arg);
            default -> throw new NoSuchElementException("unknown command " + cmd);
        }
    }

    // ---- activities: start the launcher, follow started ones, pop finished ones
    private Activity top() { return stack.peek().get(); }

    private void open(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (ri == null || !ri.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("  (started, not followed: " + intent + ")");
                return;
            }
            intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        if (!stack.isEmpty()) stack.peek().pause().stop();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("  (started " + cls.getName() + ")");
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    /** a service the app started (e.g. the downloader's in-process one): created and started here */
    private static void startService(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            System.out.println("  (service started, not run: " + intent + ")");
            return;
        }
        Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        System.out.println("  (service " + cls.getName() + ")");
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    private void settle() throws Exception {
        for (boolean changed = true; changed && !stack.isEmpty(); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // typing effects run on delays
            // text typed out by the app's worker threads, in real time: until they are done and what they posted ran
            for (int quiet = 0; quiet < 2; quiet = appThreadsRunning() ? 0 : quiet + 1) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            changed = false;
            List<Intent> started = new ArrayList<>(); // oldest first
            for (Intent i; (i = shadowOf(top()).getNextStartedActivity()) != null; ) started.add(0, i);
            for (Intent i : started) { open(i); changed = true; }
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                startService(i);
                changed = true;
            }
            if (top().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) stack.peek().restart().resume().topActivityResumed(true);
                changed = true;
            }
        }
    }

    private static boolean appThreadsRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String c = t.getClass().getName();
            if (t.isAlive() && (c.startsWith("com.talsavia.") || c.startsWith("indi."))) return true;
        }
        return false;
    }

    // ---- windows and views
    private List<Dialog> dialogs() {
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (d.isShowing() && (c == top() || !(c instanceof Activity))) out.add(d);
        }
        return out;
    }

    /** top window first: the newest showing dialog, ..., the activity */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog d : dialogs()) roots.add(0, d.getWindow().getDecorView());
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private static void visible(View v, List<View> out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        out.add(v);
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) visible(g.getChildAt(i), out);
    }

    private static String name(View v) {
        try {
            return v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private View find(String name) {
        for (View root : roots()) {
            List<View> views = new ArrayList<>();
            visible(root, views);
            for (View v : views) if (name.equals(name(v))) return v;
            for (View v : views) if (v instanceof TextView t && name.contentEquals(t.getText())) return v;
        }
        throw new NoSuchElementException("no visible view named " + name);
    }

    private View focusedEditText() {
        View root = roots().get(0), f = root.findFocus();
        if (f instanceof EditText) return f;
        List<View> views = new ArrayList<>();
        visible(root, views);
        for (View v : views) if (v instanceof EditText) return v;
        throw new NoSuchElementException("no EditText in the current window");
    }

    /** type, then Enter: as a soft keyboard's action key if an OnEditorActionListener is set, else KEYCODE_ENTER */
    private static void enter(View v, String text) {
        TextView tv = (TextView) v;
        tv.requestFocus();
        tv.append(text);
        Object editor = ReflectionHelpers.getField(tv, "mEditor");
        Object ict = editor == null ? null : ReflectionHelpers.getField(editor, "mInputContentType");
        if (ict != null && ReflectionHelpers.getField(ict, "onEditorActionListener") != null) {
            int action = tv.getImeOptions() & EditorInfo.IME_MASK_ACTION;
            tv.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
        } else { // through the window, as a hardware key: OnKeyListener, Activity.onKeyDown, ...
            long t = SystemClock.uptimeMillis();
            tv.getRootView().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));
            tv.getRootView().dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0));
        }
    }

    private void report() {
        System.out.println("= " + (stack.isEmpty() ? "(no activity left)" : top().getClass().getName()));
        if (stack.isEmpty()) return;
        for (View root : roots()) {
            List<View> views = new ArrayList<>();
            visible(root, views);
            String where = root == top().getWindow().getDecorView() ? "  " : "  dialog ";
            for (View v : views) {
                if (v instanceof TextView t && (t.length() > 0 || v instanceof EditText)) {
                    System.out.println(where + "[" + name(v) + "] \"" + t.getText().toString().replace("\n", "\\n") + "\"");
                }
            }
        }
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        System.out.flush();
    }

    /** PNG of the current activity's window, with its showing dialogs drawn centred over a dim layer */
    private void screen(String file) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog d : dialogs()) {
            View dv = d.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** :notify PACKAGE TITLE | TEXT: a notification of that app, handed to the app's notification listener as the system would */
    private static void post(String arg) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String[] parts = arg.split(" ", 2), text = (parts.length > 1 ? parts[1] : "").split("\\|", 2);
        Notification n = new Notification.Builder(app, "feed").setContentTitle(text[0].trim())
                .setContentText(text.length > 1 ? text[1].trim() : "").setContentIntent(PendingIntent.getActivity(app, 0,
                        new Intent(Intent.ACTION_MAIN).setPackage(parts[0]), PendingIntent.FLAG_IMMUTABLE)).build();
        ResolveInfo ri = app.getPackageManager().queryIntentServices(new Intent(NotificationListenerService.SERVICE_INTERFACE)
                .setPackage(app.getPackageName()), 0).stream().findFirst().orElseThrow();
        Robolectric.buildService(Class.forName(ri.serviceInfo.name).asSubclass(NotificationListenerService.class)).create().get()
                .onNotificationPosted(new StatusBarNotification(parts[0], parts[0], 1, null, Process.myUid(), 0, n,
                        Process.myUserHandle(), null, System.currentTimeMillis()));
    }
}
