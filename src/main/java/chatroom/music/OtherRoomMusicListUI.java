/*
 * Activity that shows the music list of the room given by id, with the current room's image or
 * blurred owner avatar as the background. onInitData requests the list through ChatRoomApi, and
 * the reply arrives as a registered message whose List payload is appended to the adapter. The
 * message ids are registered in onCreate, and the adapter is created later in onInitView. The
 * header is styled white on a transparent background over that image.
 */
package chatroom.music;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import api.cpp.request.ChatRoomApi;

import chatroom.core.image.AvatarImageLoader;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomListManager;
import chatroom.music.adapter.OtherRoomMusicAdapter;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.List;

/**
 * 查看其他房间的分享列表
 */
public class OtherRoomMusicListUI extends BaseActivity
{

    private ListView listView;
    private OtherRoomMusicAdapter adapter;
    private RecyclingImageView bgImage;
    /**
     * Taken from the launch intent, with 0 when the extra is missing; it sets the adapter and the
     * list request.
     */
    private int roomId;
    private ImageOptions blurImageOptions;
    private ImageOptions imageOptions;
    /**
     * Registered in onCreate, before the layout and views exist.
     */
    private int[] messageIds = {40121057, 40121057, 40121040};

    public static void start(Activity context, int roomId)
    {
        Intent intent = new Intent(context, OtherRoomMusicListUI.class);
        intent.putExtra("extra_room_id", roomId);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 40121057:
                List items = (List) msg.obj;
                // Items are appended without clearing the adapter, so every reply adds rows: two
                // replies of 10 items give 20 rows.
                adapter.getItems().addAll(items);
                adapter.notifyDataSetChanged();
                break;
            // Only redraws the current rows; no items are added or removed.
            case 40121040:
                adapter.notifyDataSetChanged();
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        registerMessages(messageIds);
        roomId = getIntent().getIntExtra("extra_room_id", 0);
        setContentView(R.layout.music_room_share_list_ui);
    }

    @Override
    protected void onInitView()
    {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getLeftIcon().setImageResource(R.drawable.common_exit_icon_selector);
        getHeader().getHeaderLayout().setBackgroundColor(getResources().getColor(R.color.full_transparent));
        getHeader().getDividerLine().setVisibility(View.GONE);
        getHeader().getTitleText().setTextColor(Color.WHITE);
        getHeader().getTitleText().setText(R.string.chat_room_music_collect_describe);
        listView = (ListView) findViewById(R.id.music_main_container_list);
        adapter = new OtherRoomMusicAdapter(this, roomId);
        listView.setAdapter(adapter);


        // One builder makes both options: the first build is blurred with radius 4, and the second
        // is made after blur is turned off.
        ImageOptions.Builder options = new ImageOptions.Builder();
        options.isBlur(true);
        options.blurRadius(4);
        blurImageOptions = options.build();
        options.isBlur(false);
        imageOptions = options.build();
        // Background image is looked up here and filled by loadBackground right away.
        bgImage = (RecyclingImageView) $(R.id.chat_room_bgm_player_bg);
        loadBackground();

    }

    private void loadBackground()
    {
        // Uses the current room from ChatRoomManager, not roomId. A background id of 0 means the
        // room has no background image, so the owner's avatar is shown blurred; otherwise the room
        // image is shown unblurred.
        int ownerId = ChatRoomManager.getRoomData().getOwnerId();
        if (ChatRoomManager.getRoomBgId() == 0)
        {
            AvatarImageLoader.displayAvatar(ownerId, bgImage, blurImageOptions);
        }
        else
        {
            RoomListManager.showRoomImage(ChatRoomManager.getRoomBgId(), bgImage, imageOptions);
        }
    }

    @Override
    protected void onInitData()
    {
        // Only sends the request; the rows arrive later through the registered message.
        ChatRoomApi.getMusicList(roomId);
    }
}
