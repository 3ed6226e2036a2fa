/*
 * Caches one DiceState per seat id. The cache is filled from a seat-to-value map while active and
 * emptied otherwise, and markPending then moves entries with a nonzero stored id from state 1 to
 * state 2. All four clear methods do the same thing.
 */
package chatroom.cache;

import android.util.SparseArray;
import android.util.SparseIntArray;

import chatroom.core.model.DiceState;

public class SeatStateCache {

    private static SparseArray<DiceState> seats = new SparseArray<>();

    public static void clearCache() {
        seats.clear();
    }

    public static void clearSeatInfo() {
        seats.clear();
    }

    public static void clearAll() {
        seats.clear();
    }

    public static void reset() {
        seats.clear();
    }


    public static void updateSeats(SparseIntArray seatState, int active) {
        if (active == 1) {
            for (int i = 0; i < seatState.size(); i++) {
                int seatId = seatState.keyAt(i);
                int possession = seatState.valueAt(i);

                // Each update builds a fresh DiceState, so a state of 2 set earlier by markPending
                // is replaced. A value of 0 gives state 0 and any other value gives state 1, and
                // the value itself is stored as the object's seat id.
                DiceState seatInfo = new DiceState();
                seatInfo.setState(possession == 0 ? 0 : 1);
                seatInfo.setSeatId(possession);
                seats.put(seatId, seatInfo);
            }
        } else {
            clearAll();
        }
    }

    public static void markPending() {
        for (int i = 0; i < seats.size(); i++) {
            seats.keyAt(i);
            DiceState seat = seats.valueAt(i);
            if (seat.getSeatId() != 0) {
                if (seat.getState() == 1) {
                    seat.setState(2);
                }
            }
        }
    }

    public static DiceState getSeat(int seatId) {
        synchronized (seats) {
            return seats.get(seatId);
        }
    }


    public static void removeSeat(int seatId) {
        synchronized (seats) {
            seats.remove(seatId);
        }
    }

}
