package chatroom.core.manager;

public class RoomUiState {
}
