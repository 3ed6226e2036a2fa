package chatroom.musicroom.seat;

import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import api.cpp.response.ChatRoomResponse;
import chatroom.core.lock.MaleOnlySeatLock;
import chatroom.core.lock.PasswordSeatLock;
import chatroom.core.lock.PasswordSeatLockWithCode;
import chatroom.core.manager.ChatRoomManagers;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SeatLockRulesTest {

    private SeatManager seats;

    @Before
    public void enterSomeoneElsesRoom() {
        Jobs.waitForBoot();
        Jobs.enterRoom(7700);
        seats = ChatRoomManagers.getMusicManager();
    }

    /** Seat lock pushed to a listener: only the locks the listener can't pass stay; each seat is announced. */
    @Test
    public void aListenerKeepsOnlyTheLocksThatShutHimOut() {
        List<Message> got = Jobs.record(40120266);
        ChatRoomResponse.onMemberLockSeat(0, "{\"_list\":["
                + "{\"sn\":3,\"lt\":2},"                                   // men only
                + "{\"sn\":4,\"lt\":4,\"lp\":\"{\\\"uid\\\":0}\"},"          // only the listener himself (id 0)
                + "{\"sn\":5,\"lt\":0},"                                   // unlocked
                + "{\"sn\":6,\"lt\":1,\"lp\":\"{\\\"passwd\\\":\\\"9876\\\"}\"}]}");
        Jobs.waitFor("four seat messages", () -> got.size() == 4);
        assertTrue(seats.getSeatLock(3) instanceof MaleOnlySeatLock);
        assertNull(seats.getSeatLock(4));
        assertNull(seats.getSeatLock(5));
        assertEquals("9876", seats.getSeatLock(6).getContent());
    }

    /** Locking a seat oneself: the reply's password decides between the two password locks; unlocking frees it. */
    @Test
    public void ownLockAndUnlockReplies() {
        List<Message> got = Jobs.record(40120266);
        ChatRoomResponse.onSelfLockSeat(0, "{\"_seatNum\":2,\"_lockType\":1,\"_lockParam\":\"{\\\"passwd\\\":\\\"12\\\"}\"}");
        Jobs.waitFor("lock message", () -> got.size() == 1);
        assertTrue(seats.getSeatLock(2) instanceof PasswordSeatLockWithCode);
        ChatRoomResponse.onSelfLockSeat(0, "{\"_seatNum\":8,\"_lockType\":1}");
        Jobs.waitFor("second lock message", () -> got.size() == 2);
        assertTrue(seats.getSeatLock(8) instanceof PasswordSeatLock);
        ChatRoomResponse.onSelfUnlockSeat(0, "{\"_seatNum\":2}");
        Jobs.waitFor("unlock message", () -> got.size() == 3);
        assertNull(seats.getSeatLock(2));
        ChatRoomResponse.onSelfLockSeat(12, "{\"_seatNum\":9,\"_lockType\":2}");
        assertNull(seats.getSeatLock(9));
    }

    /** Locked empty seats count as taken: no free seat is offered behind a lock, and seat 1 never. */
    @Test
    public void lockedSeatsAreNotFree() {
        assertEquals(2, seats.findFreeSeat());
        for (int seat = 2; seat <= 8; seat++) {
            seats.setSeatLock(seat, seats.createSeatLock(2, -1, null));
        }
        assertEquals(9, seats.findFreeSeat());
        assertTrue(seats.hasFreeSeat());
        seats.setSeatLock(9, seats.createSeatLock(3, -1, null));
        assertEquals(-1, seats.findFreeSeat());
        assertFalse(seats.hasFreeSeat());
        assertFalse(seats.canTakeSeat());
    }

    /** A seated member who takes another seat leaves the first one. */
    @Test
    public void aMemberWhoChangesSeatLeavesTheOldOne() {
        ChatRoomResponse.onMemberSeatStateChanged(0, "{\"_userID\":5001,\"_userSeat\":3}");
        ChatRoomResponse.onMemberSeatStateChanged(0, "{\"_userID\":5001,\"_userSeat\":5}");
        assertNull(seats.getSeatMember(3));
        assertEquals(5001, seats.getSeatMember(5).getUid());
    }

    /** A party room offers seat 2 while it is neither taken nor locked. */
    @Test
    public void partySeatTwoIsOfferedWhileFree() {
        assertEquals(2, seats.getPartySeatPosition());
        seats.setSeatLock(2, seats.createSeatLock(2, -1, null));
        assertEquals(-1, seats.getPartySeatPosition());
    }
}
