package start;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric as the host would. Robolectric creates booter.App from the
 * manifest, the person allows the permissions that the manifest asks for, external storage is mounted,
 * this launches booter.SplashUI and every activity that the app asks for (implicit intents resolved
 * against the manifest, several targets offered in a chooser), plays the system's part in each one's life
 * (the covered one paused and stopped, the uncovered one resumed with its result, a finished one
 * destroyed), delivers the alarms that fall due, draws a frame every 100 ms, shows the soft keyboard
 * for a field (it covers the bottom of the window's visible frame; adjustResize shrinks the content by
 * its height), prints each toast, and reads commands from standard input: tap ID|TEXT [X,Y] [N],
 * press ID|TEXT, swipe LEFT|RIGHT|UP|DOWN ID, type ID TEXT, key BACK|ENTER|SEARCH, back, open URI, send TEXT,
 * wait SECONDS, show, shot FILE, quit. ID@N (TEXT@N) is the N-th shown view with that id (text). A tap
 * is a touch at the view's centre (or its point X,Y) through the newest window of the top screen (its
 * dialog or popup first).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = booter.App.class, shadows = AppShell.VisibleFrame.class, qualifiers = "w360dp-h640dp") // the app itself, not the tests' booter.TestApp
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppShell {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Context app = RuntimeEnvironment.getApplication();
    private int toasts;
    private boolean keyboard; // the soft keyboard is shown
    private View resized; // the content that it shrinks, or null

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppShell.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The person allows every permission that the manifest asks for when the system asks.
        String[] permissions = app.getPackageManager().getPackageInfo(
                app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, booter.SplashUI.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle(1, false);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 2);
            String rest = w.length > 1 ? w[1] : "";
            try {
                switch (w[0]) {
                    case "tap": tap(rest); break;
                    case "press": touch(find(rest), null, 0, 0, true); break;
                    case "swipe": // a finger drawn from the view's centre half its width (height) to the left or right (up or down)
                        String[] s = rest.split("\\s+", 2);
                        if (!s[0].matches("LEFT|RIGHT|UP|DOWN")) throw new IllegalArgumentException("swipe LEFT|RIGHT|UP|DOWN ID");
                        View pager = find(s[1]);
                        int sign = s[0].matches("LEFT|UP") ? -1 : 1;
                        if (s[0].matches("LEFT|RIGHT")) touch(pager, null, pager.getWidth() / 2 * sign, 0, false);
                        else touch(pager, null, 0, pager.getHeight() / 2 * sign, false);
                        break;
                    case "type":
                        String[] f = rest.split("\\s+", 2);
                        EditText field = (EditText) find(f[0]);
                        field.requestFocus();
                        ((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(field, 0);
                        field.setText(f.length > 1 ? f[1] : "");
                        field.setSelection(field.length()); // the cursor stands after the typed text
                        break;
                    case "back": key("BACK"); break;
                    case "key": key(rest); break;
                    case "open": app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rest))
                            .addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); break;
                    case "send": app.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, rest).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); break;
                    case "wait": settle(Integer.parseInt(rest), true); continue;
                    case "shot": shot(rest); break;
                    case "quit": return;
                    case "show": case "": break;
                    default: System.out.println("? commands: tap ID|TEXT [X,Y] [N], press ID|TEXT, swipe LEFT|RIGHT|UP|DOWN ID, type ID TEXT,"
                            + " key BACK|ENTER|SEARCH, back, open URI, send TEXT, wait SECONDS, show, shot FILE, quit (ID@N: the N-th shown)");
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            settle(1, false);
        }
    }

    /**
     * Lets time pass (in 100 ms steps, real time too when asked, for the app's own threads, and longer until
     * the keyboard's change is laid out), shows or hides the soft keyboard, delivers the alarms that fall
     * due, starts the activities the app asked for, drops the finished ones, draws a frame (scrolls and
     * page slides go on as drawn), prints the new toasts and the screen.
     */
    private void settle(int seconds, boolean real) throws InterruptedException {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (int step = 0; step < seconds * 10 || keyboardChanged(); step++) {
            if (real) Thread.sleep(100);
            if (keyboardChanged()) keyboard(!keyboard);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                boolean rtc = a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP;
                if (a.triggerAtTime <= (rtc ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) alarms.fireAlarm(a);
            }
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) start(next);
            finished();
            if (!stack.isEmpty()) for (View w : windows()) frame(w);
        }
        List<Toast> shownToasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shownToasts.size(); toasts++) {
            System.out.println("(toast) " + ReflectionHelpers.getField(Shadow.extract(shownToasts.get(toasts)), "text"));
        }
        if (stack.isEmpty()) {
            System.out.println("== (the app has no screen)");
            return;
        }
        Activity top = stack.peek().get();
        System.out.println("== " + top.getClass().getName() + (top.isFinishing() ? " (finished)" : ""));
        StringBuilder texts = new StringBuilder();
        collect(root(), texts);
        System.out.print(texts);
    }

    /** The system starts an activity of the app: it covers the top one, which is paused and stopped. */
    private void start(Intent next) {
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(next, PackageManager.MATCH_DEFAULT_ONLY);
        if (next.getComponent() == null && targets.size() == 1) {
            next.setClassName(app, targets.get(0).activityInfo.name);
        } else if (next.getComponent() == null) {
            if (targets.isEmpty() || stack.isEmpty()) System.out.println("(host) " + next);
            else chooser(next, targets);
            return;
        }
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> covered = stack.peek();
            if ((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) { // one already there comes to the front
                for (ActivityController<? extends Activity> c : stack) {
                    if (c.get().getClass() != cls || c.get().isFinishing()) continue;
                    if (c != covered) {
                        covered.pause().windowFocusChanged(false);
                        stack.remove(c);
                        stack.push(c.newIntent(next).restart().resume().windowFocusChanged(true));
                        covered.stop();
                    } else c.pause().newIntent(next).resume();
                    return;
                }
            }
            if (covered != null) covered.pause().windowFocusChanged(false);
            if (keyboard) keyboard(false);
            stack.push(Robolectric.buildActivity(cls, next).setup().windowFocusChanged(true));
            if (covered != null) covered.stop();
        } catch (Exception | LinkageError e) {
            System.out.println("! cannot start " + next + ": " + e);
        }
    }

    /** The host's chooser: the person picks one of the targets by its name. */
    private void chooser(Intent next, List<ResolveInfo> targets) {
        String[] names = new String[targets.size()];
        for (int i = 0; i < names.length; i++) names[i] = targets.get(i).activityInfo.name;
        new AlertDialog.Builder(stack.peek().get()).setTitle("(host) open with").setItems(names,
                (dialog, which) -> app.startActivity(new Intent(next).setClassName(app, names[which]))).show();
    }

    /** Destroys the finished activities; an uncovered one gets its result, is started again and resumed. */
    private void finished() {
        for (ActivityController<? extends Activity> c : stack.toArray(new ActivityController<?>[0])) {
            if (!c.get().isFinishing() || c.get().isDestroyed()) continue;
            boolean top = c == stack.peek();
            stack.remove(c);
            if (top) {
                if (keyboard) keyboard(false);
                c.pause().windowFocusChanged(false);
                ActivityController<? extends Activity> uncovered = stack.peek();
                if (uncovered != null) {
                    try {
                        shadowOf(uncovered.get()).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                    } catch (RuntimeException notStartedForResult) {
                        // started without a request code: no result goes back
                    }
                    uncovered.restart().resume().windowFocusChanged(true);
                }
                c.stop();
            }
            c.destroy();
        }
    }

    /** A frame of the window, as the screen draws it (recorded, not shown): scrollers step on as they are drawn. */
    private static void frame(View window) {
        Picture frame = new Picture();
        window.draw(frame.beginRecording(window.getWidth(), window.getHeight()));
        frame.endRecording();
    }

    private boolean keyboardChanged() {
        return !stack.isEmpty() && shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible() != keyboard;
    }

    /** The windows of the top screen, oldest first: the screen itself, then its shown dialogs and popups. */
    private List<View> windows() {
        Activity top = stack.peek().get();
        List<View> shown = new ArrayList<>(List.of(top.getWindow().getDecorView())); // its context is the application's
        for (View w : ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews")) {
            Context c = w.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (c == top && w.isShown()) shown.add(w);
        }
        return shown;
    }

    /** The newest shown window of the top screen: its latest dialog or popup, else the screen itself. */
    private View root() {
        List<View> windows = windows();
        return windows.get(windows.size() - 1);
    }

    /** tap ID|TEXT [X,Y] [N]: N quick touches at the view's point X,Y (its centre when not given). */
    private void tap(String rest) {
        Matcher m = Pattern.compile("(.+?)(?:\\s+(\\d+),(\\d+))?(?:\\s+(\\d+))?").matcher(rest);
        boolean whole = shown(rest) != null || !m.matches(); // a text may end in numbers
        View v = find(whole ? rest : m.group(1));
        int[] point = !whole && m.group(2) != null ? new int[] {Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))} : null;
        int n = !whole && m.group(4) != null ? Integer.parseInt(m.group(4)) : 1;
        for (int i = 0; i < n; i++) touch(v, point, 0, 0, false);
    }

    /**
     * A finger down at the view's centre (or its point), through its window, and up again; a long press holds
     * it as long as a list row needs (its tap timeout, then the long-press timeout); a swipe draws it dx across (dy down).
     */
    private void touch(View v, int[] point, int dx, int dy, boolean longPress) {
        Rect aim = point == null ? new Rect(0, 0, v.getWidth(), v.getHeight()) : new Rect(point[0], point[1], point[0] + 1, point[1] + 1);
        v.requestRectangleOnScreen(new Rect(aim), true); // scrolled into sight (the rect is moved)
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + aim.exactCenterX(), y = at[1] + aim.exactCenterY();
        Rect shown = new Rect();
        if (!v.getGlobalVisibleRect(shown) || !shown.contains((int) x, (int) y)) throw new IllegalStateException("off screen or no size: " + idName(v));
        View window = v.getRootView();
        long down = SystemClock.uptimeMillis();
        event(window, down, MotionEvent.ACTION_DOWN, x, y, longPress
                ? ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100 : dx != 0 || dy != 0 ? 16 : 100);
        for (int i = 1; i <= 10 && (dx != 0 || dy != 0); i++) event(window, down, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 16);
        event(window, down, MotionEvent.ACTION_UP, x + dx, y + dy, 100);
    }

    /** One touch event to the window, then the time (ms) until the next. */
    private static void event(View window, long down, int action, float x, float y, long then) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        window.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(then));
    }

    /**
     * A key to the newest window. The shown soft keyboard takes BACK first (it hides); ENTER and SEARCH on
     * a focused field are the keyboard's action key (the field's editor action).
     */
    private void key(String name) {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("no key " + name);
        if (code == KeyEvent.KEYCODE_BACK && keyboard) {
            keyboard(false);
            return;
        }
        View window = root(), focus = window.findFocus();
        if ((code == KeyEvent.KEYCODE_ENTER || code == KeyEvent.KEYCODE_SEARCH) && focus instanceof TextView && focus.onCheckIsTextEditor()) {
            int action = ((TextView) focus).getImeOptions() & EditorInfo.IME_MASK_ACTION;
            ((TextView) focus).onEditorAction(code == KeyEvent.KEYCODE_SEARCH ? EditorInfo.IME_ACTION_SEARCH
                    : action != EditorInfo.IME_ACTION_UNSPECIFIED ? action : EditorInfo.IME_ACTION_DONE);
            return;
        }
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /**
     * Shows or hides the soft keyboard: it covers the bottom of the window's visible frame and, unless the
     * window pans or does nothing, its content loses the keyboard's height.
     */
    private void keyboard(boolean show) {
        if (resized != null) resized.setPadding(0, 0, 0, 0);
        resized = null;
        keyboard = show;
        VisibleFrame.keyboard = 0;
        if (!show) {
            ((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(null, 0);
            return;
        }
        System.out.println("(keyboard) shown");
        View window = root(), content = window.findViewById(android.R.id.content);
        int height = window.getHeight() * 2 / 5; // a keyboard takes about 2/5 of the screen
        VisibleFrame.keyboard = height;
        int adjust = ((WindowManager.LayoutParams) window.getLayoutParams()).softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
        if (content != null && adjust != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN && adjust != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) {
            (resized = content).setPadding(0, 0, 0, height);
        }
    }

    private View find(String key) {
        View found = shown(key);
        if (found == null) throw new IllegalArgumentException("no visible view " + key);
        return found;
    }

    /** The shown view of the newest window with the id or text KEY, or with KEY@N its N-th such view; else null. */
    private View shown(String key) {
        String[] k = key.split("@(?=\\d+$)");
        List<View> found = new ArrayList<>();
        find(root(), k[0], found);
        int n = k.length > 1 ? Integer.parseInt(k[1]) : 1;
        return n >= 1 && n <= found.size() ? found.get(n - 1) : null;
    }

    private static void find(View v, String key, List<View> found) {
        if (v.isShown() && (v.getId() != View.NO_ID && key.equals(idName(v))
                || v instanceof TextView && key.contentEquals(((TextView) v).getText()))) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), key, found);
        }
    }

    /**
     * The window's visible frame (View.getWindowVisibleDisplayFrame, which Robolectric takes from the display's
     * size, the only use of Display.getRectSize): the shown soft keyboard covers its bottom.
     */
    @Implements(Display.class)
    public static class VisibleFrame extends ShadowDisplay {
        static int keyboard; // the shown keyboard's height, or 0
        @RealObject private Display display;

        @Implementation
        protected void getRectSize(Rect outSize) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            outSize.set(0, 0, metrics.widthPixels, metrics.heightPixels - keyboard);
        }
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void collect(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = v.getId() != View.NO_ID ? idName(v) : null;
            out.append("  ").append(id != null ? id + ": " : "").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private void shot(String file) throws Exception {
        View v = root();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
