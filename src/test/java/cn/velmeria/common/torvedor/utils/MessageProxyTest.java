/*
 * Tests MessageProxy's static table from message ids to Handlers. Each recorder Handler runs on
 * the main looper and stores the arg1 of every message it receives. Messages are delivered by
 * posting to that looper, so each test idles the looper before it asserts. The handlers stay
 * registered after a test ends, so each test uses message ids of its own.
 */
package cn.velmeria.common.torvedor.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageProxyTest {

    @Before
    public void boot() {
        // Lets the app's own boot finish, so that it isn't cut off when the test ends.
        Jobs.waitForBoot();
    }

    /**
     * Each recorder stores only msg.arg1, which carries the number passed to sendMessage, so the
     * two lists show exactly which sends reached which handler.
     */
    private static Handler recorder(List<Integer> got) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.arg1);
            }
        };
    }

    @Test
    public void eachRegisteredHandlerGetsItsOwnCopyUntilItUnregisters() {
        List<Integer> a = new ArrayList<>();
        List<Integer> b = new ArrayList<>();
        Handler ha = recorder(a);
        Handler hb = recorder(b);
        // ha is registered for 41000001 twice, once through the array and once alone, yet a
        // receives 1 only once. After a single unregister, ha also no longer gets 2, while it
        // still gets 3 on 41000002.
        MessageProxy.register(new int[]{41000001, 41000002}, ha);
        MessageProxy.register(41000001, ha);
        MessageProxy.register(41000001, hb);
        MessageProxy.sendMessage(41000001, 1);
        MessageProxy.unregister(41000001, ha);
        MessageProxy.sendMessage(41000001, 2);
        MessageProxy.sendMessage(41000002, 3);
        // Delivers everything posted so far; nothing reaches the lists before this call.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1, 3), a);
        assertEquals(List.of(1, 2), b);
    }

    @Test
    public void exclusiveRegistrationReplacesTheOthersAndRemovedDelayedMessagesNeverArrive() {
        List<Integer> a = new ArrayList<>();
        List<Integer> b = new ArrayList<>();
        MessageProxy.register(41000003, recorder(a));
        // Registering with true replaces the handler that was already there, so a receives nothing
        // at all.
        MessageProxy.register(41000003, recorder(b), true);
        MessageProxy.sendMessage(41000003, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The message is due after 5000 and is removed first. Idling 10 seconds runs past that
        // delay, yet 2 never arrives at b.
        MessageProxy.sendMessageDelay(41000003, 2, null, 5000);
        MessageProxy.removeMessage(41000003);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertEquals(List.of(), a);
        assertEquals(List.of(1), b);
    }
}
