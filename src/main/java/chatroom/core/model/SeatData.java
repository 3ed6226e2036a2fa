package chatroom.core.model;

/**
 * What a seat holds: a member, a lock, or one of the plain states below.
 */
public interface SeatData {

    /** A free seat. */
    class Empty implements SeatData {
    }

    /** A seat taken by someone not shown. */
    class Occupied implements SeatData {
    }

    /** A seat kept for someone. */
    class Reserved implements SeatData {
    }
}
