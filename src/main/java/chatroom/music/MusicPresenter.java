/*
 * Presenter for the room music screen, holding two lists in one container: a RecyclerView over a
 * local copy of the play list, and a ListView for shared music. Views and adapters are built
 * lazily on the first switchPage or reload. Switching pages shows one list, hides the other and
 * requests that page's list using the room's ids. Replies and list changes arrive as messages;
 * each one refills the local play list and redraws both adapters.
 */
package chatroom.music;

import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import api.cpp.request.ChatRoomApi;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomInfo;
import chatroom.music.adapter.PlayMusicListAdapter;
import chatroom.music.adapter.RoomShareMusicAdapter;
import chatroom.music.control.MusicPlaylistManager;
import chatroom.music.model.MusicItem;
import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.Presenter;

import com.torvedor.music.R;

/**
 * The room music screen: page 0 is the room's play list, page 1 the music shared by the room.
 * The lists are refreshed when the room's play list arrives (40121038) or another list changes (40121057, 40121040).
 */
public class MusicPresenter extends Presenter<MusicUI> {
    private final List<MusicItem> playItems = new ArrayList<>();
    private PlayMusicListAdapter playAdapter;
    private RoomShareMusicAdapter shareAdapter;
    /**
     * Stays -1 until switchPage runs; any value other than 1 makes reload request the play list.
     */
    private int currentPage = -1;

    public MusicPresenter(MusicUI ui) {
        super(ui);
    }

    @Override
    protected List<Pair<Integer, MessageListener>> buildRoutes(MessageRegistryBuilder builder) {
        return builder.add(40121038, this::onListChanged)
                .add(40121057, this::onListChanged)
                .add(40121040, this::onListChanged)
                .getPairs();
    }

    private void onListChanged(Message message) {
        refreshPlayList();
    }

    public void switchPage(int position) {
        ensureViews();
        currentPage = position;
        RecyclerView playList = findView(R.id.music_main_play_list);
        ListView shareList = findView(R.id.music_main_share_list);
        // Only positions 0 and 1 show a list. Any other position hides both lists, while reload
        // still requests the play list.
        playList.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        shareList.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        reload();
    }

    /** Asks for the lists again and shows what is known now. */
    public void reload() {
        ensureViews();
        RoomInfo room = ChatRoomManager.getRoomData();
        // Without a room, or with room id 0, no request is made, but the play list already known
        // is still shown below.
        if (room != null && room.getRoomId() != 0) {
            if (currentPage == 1) {
                ChatRoomApi.getMusicShareList(room.getHallId(), (int) room.getRoomId());
            } else {
                // The room id is a long and is narrowed to int for the request.
                ChatRoomApi.getMusicList((int) room.getRoomId());
            }
        }
        refreshPlayList();
    }

    private void ensureViews() {
        // playAdapter marks that the views are ready. Both adapters are made together here, so
        // shareAdapter is non-null whenever playAdapter is.
        if (playAdapter != null) return;
        RecyclerView playList = findView(R.id.music_main_play_list);
        playList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is given playItems itself, so refreshPlayList updates the list in place
        // instead of replacing it.
        playAdapter = new PlayMusicListAdapter(playItems, getContext(), findView(R.id.music_main_empty));
        playList.setAdapter(playAdapter);
        ListView shareList = findView(R.id.music_main_share_list);
        shareAdapter = new RoomShareMusicAdapter(getContainer());
        shareList.setAdapter(shareAdapter);
    }

    private void refreshPlayList() {
        // Messages that arrive before the first switchPage or reload are ignored; the next reload
        // shows the data.
        if (playAdapter == null) return;
        playItems.clear();
        // Refilled in full from MusicPlaylistManager on every call.
        playItems.addAll(MusicPlaylistManager.getPlayMusicListCopy());
        playAdapter.notifyDataSetChanged();
        shareAdapter.notifyDataSetChanged();
    }
}
