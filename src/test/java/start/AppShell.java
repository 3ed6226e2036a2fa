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
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric as the host would. Robolectric creates booter.App from the
 * manifest, the person allows the permissions that the manifest asks for, external storage is mounted,
 * this launches booter.SplashUI and every activity that the app asks for (implicit intents resolved
 * against the manifest, several targets offered in a chooser), plays the system's part in each one's life
 * (the covered one paused and stopped, the uncovered one resumed with its result, a finished one
 * destroyed), delivers the alarms that fall due, shows the soft keyboard for a field (adjustResize
 * shrinks the content by its height), prints each toast, and reads commands from standard input:
 * tap ID|TEXT [N], press ID|TEXT, type ID TEXT, key BACK|ENTER|SEARCH, back, open URI, send TEXT,
 * wait SECONDS, show, shot FILE, quit. A tap is a touch at the view's centre through the newest window
 * of the top screen (its dialog or popup first).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = booter.App.class) // the app itself, not the tests' booter.TestApp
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
                    case "press": touch(find(rest), true); break;
                    case "type":
                        String[] f = rest.split("\\s+", 2);
                        EditText field = (EditText) find(f[0]);
                        field.requestFocus();
                        ((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(field, 0);
                        field.setText(f.length > 1 ? f[1] : "");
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
                    default: System.out.println("? commands: tap ID|TEXT [N], press ID|TEXT, type ID TEXT, key BACK|ENTER|SEARCH,"
                            + " back, open URI, send TEXT, wait SECONDS, show, shot FILE, quit");
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            settle(1, false);
        }
    }

    /**
     * Lets time pass (in 100 ms steps, real time too when asked, for the app's own threads), delivers the
     * alarms that fall due, starts the activities the app asked for, drops the finished ones, shows or
     * hides the soft keyboard, prints the new toasts and the screen.
     */
    private void settle(int seconds, boolean real) throws InterruptedException {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (int step = 0; step < seconds * 10; step++) {
            if (real) Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
                boolean rtc = a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP;
                if (a.triggerAtTime <= (rtc ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) alarms.fireAlarm(a);
            }
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) start(next);
            finished();
        }
        boolean shown = shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
        if (shown != keyboard && !stack.isEmpty()) keyboard(shown);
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

    /** The newest shown window of the top screen: its latest dialog or popup, else the screen itself. */
    private View root() {
        Activity top = stack.peek().get();
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = windows.size() - 1; i >= 0; i--) {
            Context c = windows.get(i).getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (c == top && windows.get(i).isShown()) return windows.get(i);
        }
        return top.getWindow().getDecorView();
    }

    /** tap ID|TEXT [N]: N quick touches. */
    private void tap(String rest) {
        int n = 1;
        if (find(root(), rest) == null && rest.matches(".+\\s\\d+")) {
            n = Integer.parseInt(rest.substring(rest.lastIndexOf(' ') + 1));
            rest = rest.substring(0, rest.lastIndexOf(' ')).trim();
        }
        View v = find(rest);
        for (int i = 0; i < n; i++) touch(v, false);
    }

    /** A finger down and up at the view's centre, through its window; a long press holds it. */
    private void touch(View v, boolean longPress) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true); // scrolled into sight
        if (!v.getGlobalVisibleRect(new Rect())) throw new IllegalStateException("off screen or no size: " + idName(v));
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View window = v.getRootView();
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            window.dispatchTouchEvent(e);
            e.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                    action == MotionEvent.ACTION_DOWN && longPress ? ViewConfiguration.getLongPressTimeout() + 100 : 100));
        }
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

    /** Shows or hides the soft keyboard; unless the window pans or does nothing, its content loses the keyboard's height. */
    private void keyboard(boolean show) {
        if (resized != null) resized.setPadding(0, 0, 0, 0);
        resized = null;
        keyboard = show;
        if (!show) {
            ((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(null, 0);
            return;
        }
        System.out.println("(keyboard) shown");
        View window = root(), content = window.findViewById(android.R.id.content);
        int adjust = ((WindowManager.LayoutParams) window.getLayoutParams()).softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
        if (content != null && adjust != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN && adjust != WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) {
            (resized = content).setPadding(0, 0, 0, window.getHeight() * 2 / 5); // a keyboard takes about 2/5 of the screen
        }
    }

    private View find(String key) {
        View found = find(root(), key);
        if (found == null) throw new IllegalArgumentException("no visible view " + key);
        return found;
    }

    private static View find(View v, String key) {
        if (v.isShown()) {
            if (v.getId() != View.NO_ID && key.equals(idName(v))) return v;
            if (v instanceof TextView && key.contentEquals(((TextView) v).getText())) return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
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
