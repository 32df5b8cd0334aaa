package talsavia.indi.piping;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app under Robolectric as its host, driven by stdin; not a test (surefire skips it by name).
 * mvn -B -q test-compile exec:exec [-Dhost.activity=a.b.SomeActivity] [-Davoscloud.data.dir=DIR] [-Dupdate.source=URL]
 *   < commands.txt
 * Commands, one per line: TEXT (typed into the console input + Enter; an empty line: Enter alone), :type TEXT
 * (typed, no Enter), :click NAME / :long NAME (a view by resource entry name, its text or its class's simple name,
 * NAME#N the Nth; lists scroll to it), :seek NAME VALUE, :back / :home (the keys), :broadcast ACTION [key=value ...],
 * :location LAT LON, :contact NAME, :tap X Y, :swipe X1 Y1 X2 Y2 (a finger on the top window, in :screen's pixels),
 * :text, :screen FILE.png, :wait MS (advance the clock), :quit. After each command
 * the app's typing threads are waited for; permission requests are allowed as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    public static void main(String[] args) {
        for (String p : new String[] {"avoscloud.data.dir", "update.source"}) { // the pom passes an unset one empty
            if (System.getProperty(p, "").isEmpty()) System.clearProperty(p);
        }
        Result r = new JUnitCore().run(AppHost.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Set<PermissionsRequest> answered = new HashSet<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private int toasts;

    @Test
    public void host() throws Exception {
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        String name = System.getProperty("host.activity", "");
        open(name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name));
        settle();
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.equals(":quit"); ) {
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
            case ":home" -> home();
            case ":click" -> press(find(arg), false);
            case ":long" -> press(find(arg), true);
            case ":seek" -> { // a touch on the bar where VALUE lies
                SeekBar s = (SeekBar) find(arg.substring(0, arg.lastIndexOf(' ')));
                float w = s.getWidth() - s.getPaddingLeft() - s.getPaddingRight();
                int value = Integer.parseInt(arg.substring(arg.lastIndexOf(' ') + 1));
                float x = s.getPaddingLeft() + w * (value - s.getMin()) / (s.getMax() - s.getMin());
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    long t = SystemClock.uptimeMillis();
                    s.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, s.getHeight() / 2f, 0));
                }
            }
            case ":broadcast" -> { // as the system or another app sends it; a value intent:... is an Intent
                String[] a = arg.split(" ");
                Intent intent = new Intent(a[0]);
                for (int i = 1; i < a.length; i++) {
                    String[] kv = a[i].split("=", 2);
                    if (!kv[1].startsWith("intent:")) intent.putExtra(kv[0], kv[1]);
                    else intent.putExtra(kv[0], Intent.parseUri(kv[1], Intent.URI_INTENT_SCHEME));
                }
                app.sendBroadcast(intent);
            }
            case ":location" -> { // the device's last known location, a GPS fix of now
                String[] a = arg.split(" ");
                Location l = new Location(LocationManager.GPS_PROVIDER);
                l.setLatitude(Double.parseDouble(a[0]));
                l.setLongitude(Double.parseDouble(a[1]));
                l.setTime(System.currentTimeMillis());
                shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(l.getProvider(), l);
            }
            case ":contact" -> { // added to the device's contacts
                ContentValues values = new ContentValues();
                values.put(Contacts.DISPLAY_NAME, arg);
                app.getContentResolver().insert(Contacts.CONTENT_URI, values);
            }
            case ":text" -> { } // report() prints them after every command
            case ":screen" -> screen(arg);
            case ":wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
            case ":notify" -> post(arg);
            case ":tap", ":swipe" -> { // a finger at points of :screen's picture: down at the first, moved to the last, up
                String[] a = arg.split(" ");
                float[] p = new float[a.length];
                for (int i = 0; i < a.length; i++) p[i] = Float.parseFloat(a[i]);
                touch(p);
            }
            default -> throw new NoSuchElementException("unknown command " + cmd);
        }
    }

    // ---- activities: start the launcher, follow started ones, pop finished ones
    private Activity top() {
        if (stack.isEmpty()) throw new NoSuchElementException("no activity left (:home shows the home)");
        return stack.peek().get();
    }

    private void open(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null || !ri.activityInfo.packageName.equals(app.getPackageName())) {
                String data = intent.getData() == null ? "" : " " + intent.getData(); // toString hides most of it
                System.out.println("  (started, not followed: " + intent + data + ")");
                return;
            }
            intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        if (!stack.isEmpty()) stack.peek().pause().stop();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("  (started " + cls.getName() + ")");
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    /** the HOME key: the system brings the home activity to the front with the HOME intent, or starts it */
    private void home() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String home = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        for (ActivityController<? extends Activity> c : stack) {
            if (!c.get().getClass().getName().equals(home)) continue;
            if (c == stack.peek()) c.pause();
            else {
                stack.peek().pause().stop();
                stack.remove(c);
                stack.push(c);
                c.restart();
            }
            c.newIntent(intent).resume().topActivityResumed(true);
            return;
        }
        open(intent);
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
        for (boolean changed = true; changed; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // typing effects run on delays
            // text typed out by the app's worker threads, in real time: until they are done and what they posted ran
            for (int quiet = 0; quiet < 2; quiet = appThreadsRunning() ? 0 : quiet + 1) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            changed = false;
            List<Intent> started = new ArrayList<>(); // oldest first
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(0, i);
            for (Intent i : started) { open(i); changed = true; }
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                startService(i);
                changed = true;
            }
            if (stack.isEmpty()) break;
            PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
            if (asked != null && answered.add(asked)) { // the user allows it
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                System.out.println("  (allowed " + String.join(", ", asked.requestedPermissions) + ")");
                ReflectionHelpers.setField(top(), "mHasCurrentPermissionsRequest", false); // answered: a next request may ask
                top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]); // all PERMISSION_GRANTED
                changed = true;
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) { // finished below the top
                if (c != stack.peek() && c.get().isFinishing()) { stack.remove(c); c.destroy(); changed = true; }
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
    /** a window of the current activity, or of no activity */
    private boolean mine(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c == top() || !(c instanceof Activity);
    }

    /** top window first: the newest showing dialog or popup window (an overlay), ..., the activity */
    @SuppressWarnings("unchecked")
    private List<View> roots() {
        List<View> roots = new ArrayList<>(), dialogs = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && mine(d.getContext())) dialogs.add(d.getWindow().getDecorView());
        }
        for (View v : (List<View>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews")) {
            boolean popup = v.getClass().getName().equals(PopupWindow.class.getName() + "$PopupDecorView");
            if (dialogs.contains(v) || popup && v.isShown() && mine(v.getContext())) roots.add(0, v);
        }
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

    private static List<View> matches(View root, String name) {
        List<View> views = new ArrayList<>(), out = new ArrayList<>();
        visible(root, views);
        for (View v : views) if (name.equals(name(v))) out.add(v);
        for (View v : views) if (v instanceof TextView t && name.contentEquals(t.getText())) out.add(v);
        for (View v : views) if (name.equals(v.getClass().getSimpleName())) out.add(v);
        return out;
    }

    /** NAME or NAME#N (the Nth match in the window); not in view, the window's lists scroll from their top to it */
    private View find(String arg) {
        Matcher m = Pattern.compile("(.+)#(\\d+)").matcher(arg);
        String name = m.matches() ? m.group(1) : arg;
        int n = m.matches() ? Integer.parseInt(m.group(2)) : 1;
        for (View root : roots()) {
            List<View> hits = matches(root, name);
            if (hits.size() < n) {
                for (int i = 0; i < 50 && scroll(root, -1); i++) { }
                hits = matches(root, name);
                for (int i = 0; i < 50 && hits.size() < n && scroll(root, 1); i++) hits = matches(root, name);
            }
            if (hits.size() >= n) return hits.get(n - 1);
        }
        throw new NoSuchElementException("no view named " + arg);
    }

    /** one page of the window's first list or scroll view that can go that way (-1 up or left, 1 down or right) */
    private static boolean scroll(View root, int dir) {
        List<View> views = new ArrayList<>();
        visible(root, views);
        for (View v : views) {
            boolean vertical = v.canScrollVertically(dir);
            if (!vertical && !v.canScrollHorizontally(dir)) continue;
            int dx = dir * v.getWidth() * 3 / 4, dy = dir * v.getHeight() * 3 / 4;
            if (v instanceof AbsListView list) list.scrollListBy(dy);
            else if (vertical) v.scrollBy(0, dy);
            else v.scrollBy(dx, 0);
            shadowOf(Looper.getMainLooper()).idle();
            return true;
        }
        return false;
    }

    /** a tap (or long press) as it lands on a device: on the nearest clickable view from v up, or v's list row */
    private static void press(View v, boolean longPress) {
        while (!(longPress ? v.isLongClickable() : v.isClickable()) && v.getParent() instanceof View p
                && !(p instanceof AdapterView)) v = p;
        if (longPress) v.performLongClick(); // in a list: its item long-click listener
        else if (!v.isClickable() && v.getParent() instanceof AdapterView<?> list) {
            int at = list.getPositionForView(v);
            list.performItemClick(v, at, list.getItemIdAtPosition(at));
        } else v.performClick();
    }

    /** a touch through the top window, as a finger's: its points are :screen's pixels (a dialog is drawn centred) */
    private void touch(float[] p) {
        View window = roots().get(0), decor = top().getWindow().getDecorView();
        float dx = (decor.getWidth() - window.getWidth()) / 2f, dy = (decor.getHeight() - window.getHeight()) / 2f;
        drag(window, p[0] - dx, p[1] - dy, p[p.length - 2] - dx, p[p.length - 1] - dy, p.length > 2 ? 5 : 0);
    }

    /** A finger down on the view at (x0, y0), moved to (x1, y1) in that many moves and up there, a frame between events. */
    public static void drag(View view, float x0, float y0, float x1, float y1, int moves) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= moves + 1; i++) { // down, the moves to the last point, up there
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > moves ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, moves) / (float) Math.max(moves, 1);
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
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
            String where = root == top().getWindow().getDecorView() ? "  "
                    : root.getClass().getName().contains("Popup") ? "  popup " : "  dialog ";
            Map<String, Integer> count = new HashMap<>(), seen = new HashMap<>();
            for (View v : views) count.merge(name(v), 1, Integer::sum);
            for (View v : views) {
                String label = name(v); // a name the window repeats: numbered as :click NAME#N takes it
                if (!label.isEmpty() && count.get(label) > 1) label += "#" + seen.merge(label, 1, Integer::sum);
                String text = v instanceof TextView t && (t.length() > 0 || v instanceof EditText)
                        ? " \"" + t.getText().toString().replace("\n", "\\n") + "\"" : "";
                String state = v instanceof Checkable c ? (c.isChecked() ? " (on)" : " (off)")
                        : v instanceof SeekBar s ? " (SeekBar " + s.getProgress() + "/" + s.getMax() + ")" : "";
                if (!text.isEmpty() || !state.isEmpty()) System.out.println(where + "[" + label + "]" + text + state);
            }
        }
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        System.out.flush();
    }

    /** PNG of the current activity's window, with its showing dialogs and popups drawn centred over a dim layer */
    private void screen(String file) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        List<View> windows = roots();
        for (int i = windows.size() - 2; i >= 0; i--) {
            View dv = windows.get(i);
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

    /** Stand-in for the device's contacts provider: the contacts :contact added, as ContactsContract.Contacts rows */
    public static class DeviceContacts extends ContentProvider {
        private final List<String> names = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            String[] all = {Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME};
            MatrixCursor c = new MatrixCursor(columns != null ? columns : all);
            for (int i = 0; i < names.size(); i++) {
                c.newRow().add(Contacts._ID, i + 1).add(Contacts.LOOKUP_KEY, "c" + (i + 1))
                        .add(Contacts.DISPLAY_NAME, names.get(i));
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            names.add(values.getAsString(Contacts.DISPLAY_NAME));
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, names.size());
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * :notify PACKAGE TITLE | TEXT: a notification of that app, handed to the app's notification listener as the system
     * would; it opens a VIEW of notification:PACKAGE#TITLE
     */
    private void post(String arg) throws Exception {
        String[] parts = arg.split(" ", 2), text = (parts.length > 1 ? parts[1] : "").split("\\|", 2);
        Notification n = new Notification.Builder(app, "feed").setContentTitle(text[0].trim())
                .setContentText(text.length > 1 ? text[1].trim() : "").setContentIntent(PendingIntent.getActivity(app, 0,
                        new Intent(Intent.ACTION_VIEW, Uri.fromParts("notification", parts[0], text[0].trim())),
                        PendingIntent.FLAG_IMMUTABLE)).build();
        ResolveInfo ri = app.getPackageManager().queryIntentServices(new Intent(NotificationListenerService.SERVICE_INTERFACE)
                .setPackage(app.getPackageName()), 0).stream().findFirst().orElseThrow();
        Robolectric.buildService(Class.forName(ri.serviceInfo.name).asSubclass(NotificationListenerService.class)).create().get()
                .onNotificationPosted(new StatusBarNotification(parts[0], parts[0], 1, null, Process.myUid(), 0, n,
                        Process.myUserHandle(), null, System.currentTimeMillis()));
    }
}
