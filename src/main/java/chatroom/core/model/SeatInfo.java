package chatroom.core.model;

/**
 * A seat as passed by the room callback.
 */
public class SeatInfo {
}
