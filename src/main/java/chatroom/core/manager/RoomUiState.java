package chatroom.core.manager;

/**
 * The room screen's state flags; the same state as {@link RoomUiManager}, under the name the
 * launcher and the home screen use.
 */
public class RoomUiState extends RoomUiManager {
}
