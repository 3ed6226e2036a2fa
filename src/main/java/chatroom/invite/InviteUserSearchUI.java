/*
 * Screen for finding users by keyword and inviting them to a room. start passes the room id and
 * voice server address as intent extras. onInitView reads them into the UserSearchAdapter, which
 * also handles item clicks on the list. Pressing search or done on the keyboard runs a search, and
 * its reply is posted to the UI thread before the adapter's keyword and rows are replaced.
 */
package chatroom.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import api.net.SearchApi;
import chatroom.core.manager.ChatRoomManager;
import chatroom.invite.search.UserSearchAdapter;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import com.torvedor.music.R;

/**
 * Finds users by keyword (SearchApi.searchUsers) and lets the room member invite them.
 */
public class InviteUserSearchUI extends BaseActivity {
    private static final String EXTRA_ROOM_ID = "extra_room_id";
    private static final String EXTRA_PCMS_ADDR = "extra_pcms_addr";
    private static final String EXTRA_PCMS_PORT = "extra_pcms_port";

    private EditText keywordView;
    private UserSearchAdapter adapter;

    public static void start(Context context, int roomId, long pcmsAddr, int pcmsPort) {
        Intent intent = new Intent(context, InviteUserSearchUI.class);
        intent.putExtra(EXTRA_ROOM_ID, roomId);
        intent.putExtra(EXTRA_PCMS_ADDR, pcmsAddr);
        intent.putExtra(EXTRA_PCMS_PORT, pcmsPort);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_invite_user_search);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.invite_user_search_title);
        keywordView = findViewById(R.id.invite_user_search_keyword);
        ListView listView = findViewById(R.id.invite_user_search_list);
        adapter = new UserSearchAdapter(this, new ArrayList<>());
        // A missing extra reads as 0, so the adapter then gets room id 0 and address 0.
        int roomId = getIntent().getIntExtra(EXTRA_ROOM_ID, 0);
        adapter.setRoomInfo(roomId, getIntent().getLongExtra(EXTRA_PCMS_ADDR, 0), ChatRoomManager.getRoomType());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        keywordView.setOnEditorActionListener((v, actionId, event) -> {
            // Other editor actions return false, so the text field keeps its default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                search(v.getText().toString().trim());
                return true;
            }
            return false;
        });
    }

    @Override
    protected boolean handleMessage(Message message) {
        // No message is handled here, so false leaves each one unconsumed.
        return false;
    }

    private void search(String keyword) {
        // A keyword that is blank after the caller's trim sends no request.
        if (TextUtils.isEmpty(keyword)) return;
        SearchApi.searchUsers(0, keyword, "", "", result -> Dispatcher.runOnUiThread(() -> {
            // Runs on the UI thread because the adapter feeds a ListView. A failed or empty reply
            // empties the list rather than keeping the old rows.
            adapter.setKeyword(keyword);
            if (result.isSuccess() && result.getData() != null) {
                adapter.setItems(new ArrayList<Object>(result.getData()));
            } else {
                adapter.setItems(new ArrayList<>());
            }
            adapter.notifyDataSetChanged();
        }));
    }
}
