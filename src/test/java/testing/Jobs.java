package testing;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: lets the app's background replies arrive, and records the app's messages. */
public final class Jobs {
    private Jobs() {
    }

    /**
     * Runs the main looper (and its clock, a second a turn) until the condition holds, for up to a minute of real
     * time (a loaded machine is slow; a condition that holds ends the wait at once).
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
            main.idle();
            if (condition.getAsBoolean()) return;
            main.idleFor(Duration.ofSeconds(1));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Records each MessageProxy message of the given ids that the app sends. */
    public static List<Message> record(int... ids) {
        List<Message> got = new CopyOnWriteArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        };
        MessageProxy.register(ids, handler);
        return got;
    }

    /** Waits until a message with the id has been recorded, and returns it. */
    public static Message waitForMessage(List<Message> got, int id) {
        waitFor("message " + id, () -> got.stream().anyMatch(m -> m.what == id));
        return got.stream().filter(m -> m.what == id).findFirst().get();
    }

    /** Waits up to a minute, the main looper running, until the worker has booted and opened the native client. */
    public static void waitForBoot() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
            main.idle();
            if (booter.WorkerBooter.isToolsMode() && booter.WorkerBooter.isNativeInitialized()) return;
            main.idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for the worker to boot");
    }

    /**
     * Registers the account as the registration screens do (which signs it in) unless this run has it
     * already, then signs out as the settings screen does. Returns the new user's id (0 when the run had it).
     * A sign-in loads the friend list (40060008) and the blacklist (40060009) twice: on the account's
     * activation and on the login.
     */
    public static int register(String account, String password) {
        waitForBoot(); // a boot that an earlier test left unfinished runs again in this one
        List<Message> got = record(40010003, 40020001, 40020006, 40060008, 40060009);
        login.account.LoginManager.loginByPhone(account, password, "");
        waitFor("registration", () -> got.stream().anyMatch(m -> m.what == 40010003 && m.arg1 != 0)
                || got.stream().anyMatch(m -> m.what == 40020001));
        // the sign-in's reloads and lists are in before signing out, so no late one follows
        if (got.stream().anyMatch(m -> m.what == 40020001)) {
            waitForSignInLists(got);
        }
        int id = cn.velmeria.common.torvedor.base.manager.MasterManager.getMasterId();
        login.account.LoginManager.sendLoginType(id);
        waitFor("signed out", () -> cn.velmeria.common.torvedor.base.manager.MasterManager.getMasterId() == 0);
        return id;
    }

    /**
     * Registers the account (see register), then signs it in as the app does at its start, and waits until
     * it is online, the sign-in has reloaded the account's own lists (40020006) and the server's friend list
     * and blacklist are in, twice each: a sign-in runs onMasterLogin twice (LoginResultHandler.saveLoginData
     * and LoginManager.onLoginSuccess), so no late reload or reply undoes what a test sets up.
     */
    public static void signIn(String account, String password) {
        register(account, password);
        List<Message> got = record(40020006, 40060008, 40060009);
        login.account.LoginManager.loginInBackground(account, 4, password, true);
        waitFor("login", cn.velmeria.common.torvedor.base.manager.MasterManager::isUserOnline);
        waitForSignInLists(got);
    }

    /** Waits until the sign-in's reloads (40020006), the friend list (40060008) and the blacklist (40060009) have each come twice. */
    private static void waitForSignInLists(List<Message> got) {
        waitFor("the sign-in's reloads and lists", () -> got.stream().filter(m -> m.what == 40020006).count() == 2
                && got.stream().filter(m -> m.what == 40060008).count() == 2
                && got.stream().filter(m -> m.what == 40060009).count() == 2);
    }

    /**
     * Registers the account (see register), then logs in through LoginUI's own path and waits for the
     * sign-in's reloads and lists, as signIn does. Returns the intent that the login screen starts next.
     */
    public static android.content.Intent login(String account, String password) {
        register(account, password);
        List<Message> got = record(40020001, 40020006, 40060008, 40060009);
        login.LoginUI ui = org.robolectric.Robolectric.buildActivity(login.LoginUI.class).setup().get();
        ((android.widget.EditText) ui.findViewById(com.torvedor.music.R.id.et_account)).setText(account);
        ((android.widget.EditText) ui.findViewById(com.torvedor.music.R.id.et_pwd)).setText(password);
        ui.findViewById(com.torvedor.music.R.id.btn_login).performClick();
        waitFor("next screen", () -> shadowOf(ui).peekNextStartedActivity() != null);
        waitForMessage(got, 40020001);
        waitForSignInLists(got); // so no late reload or list reaches the next step
        return shadowOf(ui).getNextStartedActivity();
    }

    /** From now on keeps what is printed on standard output (the stand-ins' "[server] ..." and "[sms] ..." lines). */
    public static java.util.function.Supplier<String> readPrinted() {
        java.io.ByteArrayOutputStream seen = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = System.out;
        System.setOut(new java.io.PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                synchronized (seen) {
                    seen.write(b);
                }
            }
        }, true));
        return () -> {
            synchronized (seen) {
                return seen.toString();
            }
        };
    }

    /**
     * From now on reads the text messages that the chat server stand-in sends ("[sms] PHONE CODE" on
     * standard output), as a person reads his phone; the supplier gives the latest code for the phone.
     */
    public static java.util.function.Supplier<String> readSms(String phone) {
        java.util.function.Supplier<String> printed = readPrinted();
        java.util.regex.Pattern sms = java.util.regex.Pattern.compile("\\[sms\\] " + java.util.regex.Pattern.quote(phone) + " (\\d+)");
        return () -> {
            String code = null;
            java.util.regex.Matcher m = sms.matcher(printed.get());
            while (m.find()) code = m.group(1);
            return code;
        };
    }

    /** Enters the room of the given owner (its id is the owner's), as the room manager does on a join. */
    public static void enterRoom(int ownerId) {
        chatroom.core.model.RoomInfo room = new chatroom.core.model.RoomInfo();
        room.setRoomId(ownerId);
        room.setOwnerId(ownerId);
        room.setRoomType(1);
        chatroom.core.manager.ChatRoomManagers.enterRoom(room);
    }

    /** The first view under v that shows exactly this text, or null. */
    public static android.view.View findText(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
