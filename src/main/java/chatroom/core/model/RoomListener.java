package chatroom.core.model;

/**
 * Told when a room label is tapped.
 */
public interface RoomListener {

    void onLabelClick(String label);
}
