/*
 * Opens the room search screen and places the all-kinds results page under a keyword field. A
 * search or done key press becomes a keyword message, which the results page acts on. The two
 * public static tab flags hold shared state: onInitView marks the all-kinds tab active, and finish
 * clears both, so the flags do not outlive the screen. The screen itself handles no messages.
 */
package chatroom.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import com.torvedor.music.R;

/**
 * Room search: a keyword field above the results page ({@link RoomSearchAllUI}), which searches
 * when it gets the keyword (message 40120085, arg1 1).
 */
public class RoomSearchNewUI extends BaseActivity {
    /** The results of all kinds are shown. */
    public static boolean allTabActive;
    /** Only the room results are shown. */
    public static boolean roomTabActive;

    /**
     * FLAG_ACTIVITY_NEW_TASK is added when the caller is not an activity, such as an application
     * or service context, because Android requires it for startActivity outside an activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RoomSearchNewUI.class);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_room_search_new);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.room_search_title);
        // The tab flags are reset each time the view is built, so the all-kinds tab is always the
        // active one on entry.
        allTabActive = true;
        roomTabActive = false;
        // commitAllowingStateLoss lets the fragment swap go through even after state was saved, at
        // the cost of that swap not being restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.room_search_container, new RoomSearchAllUI())
                .commitAllowingStateLoss();
        EditText keywordView = findViewById(R.id.room_search_keyword);
        keywordView.setOnEditorActionListener((v, actionId, event) -> {
            // Both the search and the done keys submit. A blank or whitespace-only keyword sends
            // nothing but still consumes the key.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                String keyword = v.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    MessageProxy.sendMessage(40120085, 1, 0, keyword);
                }
                return true;
            }
            return false;
        });
    }

    @Override
    protected boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void finish() {
        // The flags are cleared before super.finish, so any code that checks them after this point
        // sees the search screen as closed.
        allTabActive = false;
        roomTabActive = false;
        super.finish();
    }
}
