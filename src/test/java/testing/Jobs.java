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

    /** Runs the main looper (and its clock, a second a turn) until the condition holds, for up to ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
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
}
