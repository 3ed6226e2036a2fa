package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric as the host would. Robolectric creates booter.App from the
 * manifest, the person allows the permissions that the manifest asks for, this launches booter.SplashUI, starts each activity that the app asks for, and reads commands
 * from standard input: tap ID|TEXT, type ID TEXT, back, wait SECONDS, show, shot FILE, quit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = booter.App.class) // the app itself, not the tests' booter.TestApp
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppShell {
    private final Deque<Activity> stack = new ArrayDeque<>();

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppShell.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The person allows every permission that the manifest asks for when the system asks.
        String[] permissions = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        stack.push(Robolectric.buildActivity(booter.SplashUI.class).setup().get());
        settle(1);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "tap": find(w.length > 2 ? w[1] + " " + w[2] : w[1]).performClick(); break;
                    case "type": ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
                    case "back": back(); break;
                    case "wait": settle(Integer.parseInt(w[1])); break;
                    case "shot": shot(w[1]); break;
                    case "quit": return;
                    case "show": case "": break;
                    default: System.out.println("? commands: tap ID|TEXT, type ID TEXT, back, wait SECONDS, show, shot FILE, quit");
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            settle(1);
        }
    }

    /** Lets time pass, starts the activities the app asked for and drops the finished ones. */
    private void settle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null) {
                System.out.println("(host) " + next);
                continue;
            }
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                stack.push(Robolectric.buildActivity(cls, next).setup().get());
            } catch (Exception | LinkageError e) {
                System.out.println("! cannot start " + next + ": " + e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (stack.size() > 1 && (stack.peek().isFinishing() || stack.peek().isDestroyed())) stack.pop();
        Activity top = stack.peek();
        System.out.println("== " + top.getClass().getName() + (top.isFinishing() ? " (finished)" : ""));
        StringBuilder texts = new StringBuilder();
        collect(root(), texts);
        System.out.println(texts);
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return stack.peek().getWindow().getDecorView();
    }

    private void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
        else stack.peek().onBackPressed();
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
