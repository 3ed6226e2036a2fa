package chatroom.music;

public class MusicPresenter {
}
