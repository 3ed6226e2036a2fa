/*
 * Shows a bottom list of speaking-time options for one seat: one row per duration from a resource
 * array, then a forbid row, then a row to close the limit. The seat's current limit is checked
 * when the list is built. A tap sends ChatRoomManager.updateSeatDuration and dismisses the dialog.
 * Messages 40120215 and 40120219 also dismiss it. Opening through showIfNotRecent is throttled to
 * one every 1200 ms across all instances.
 */
package chatroom.core.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomMember;

import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.ui.BaseMessageDialog;

public class TimeLimitDialog extends BaseMessageDialog implements View.OnClickListener {

    private final static long SHOW_DIALOG_INTERVAL = 1200L;

    private static long lastShowTime;

    /**
     * Registered at the end of setupViews; either id closes the dialog.
     */
    private int[] messageIds = {40120219, 40120215};

    private ListView timeList;
    private Button closeButton, minimizeButton;
    private ArrayAdapter<String> adapter;
    private int[] durations; // 麦序限时的时间选项
    /**
     * Holds the position argument from the constructor and is used as the seat key for getSeat and
     * updateSeatDuration.
     */
    private int roomId;

    public TimeLimitDialog(Context context, int position) {
        super(context);
        getWindow().setWindowAnimations(R.style.music_player_animation);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Lifts the bottom-aligned window 66.6 dp above the screen edge.
        params.y = ViewHelper.dp2px(context, 66.6f);
        getWindow().setAttributes(params);
        this.roomId = position;
    }

    public static void showIfNotRecent(Context context, int position) {
        long duration = System.currentTimeMillis() - lastShowTime;
        if (duration > SHOW_DIALOG_INTERVAL) {
            lastShowTime = System.currentTimeMillis();
            TimeLimitDialog dialog = new TimeLimitDialog(context, position);
            dialog.show();
        }
    }

    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what) {

            case 40120215:
            case 40120219:
                dismiss();
                break;
        }
    }

    @Override
    protected void setupViews() {
        // The content view and list are built here rather than in the constructor, and message
        // registration happens only after the list is ready.
        getWindow().setWindowAnimations(R.style.music_player_animation);
        setContentView(R.layout.ui_chat_room_time_limit);
        timeList = (ListView) findViewById(R.id.times_list);
        closeButton = (Button) findViewById(R.id.chat_room_time_limit_close);
        minimizeButton = (Button) findViewById(R.id.chat_room_time_limit_minimize);

        // The close button is hidden, so the minimize button is the only button wired; onClick
        // still handles both ids.
        closeButton.setVisibility(View.GONE);

        minimizeButton.setOnClickListener(this);
        setupTimeOptions();
        registerMessages(messageIds);
    }

    private void setupTimeOptions() {
        Resources resources = getContext().getResources();
        durations = resources.getIntArray(R.array.time_limit_speak_duration);
        // Two extra slots follow the durations: the forbid row and the close-limit row.
        String[] items = new String[durations.length + 2];

        // Get the checked position for the current limit.
        int checkedPos = durations.length - 1;
        // Starts from ChatRoomManager.getSpeakerId() and is replaced by the seat's time limit when
        // the seat is found and its limit is not -1; the default check is the last duration row.
        int limited = ChatRoomManager.getSpeakerId();
        // A position of 0 skips the seat lookup, so the speaker id value is kept.
        if (roomId != 0) {
            RoomMember seat = ChatRoomManager.getSeat(roomId);
            if (seat != null) {
                if (seat.getSeatData().getTimeLimit() != -1) {
                    limited = seat.getSeatData().getTimeLimit();
                }
            }
        }

        int i = 0;
        // Fills the duration rows and checks the one whose value equals limited; after the loop, i
        // equals durations.length.
        for (; i < durations.length; i++) {
            items[i] = getContext().getString(R.string.chat_room_set_time_limit_unit, durations[i]);
            if (limited == durations[i]) {
                checkedPos = i;
            }
        }

        // The post-increment puts forbid at durations.length and the close row at durations.length
        // + 1, leaving i on the close row. With 3 durations, items[3] is forbid and items[4] is
        // close.
        items[i++] = getContext().getString(R.string.chat_room_set_time_limit_forbid);
        items[i] = getContext().getString(R.string.chat_room_close_time_limit);
        // A limit of 0 checks the forbid row and -1 checks the close row; with 3 durations those
        // are rows 3 and 4.
        if (limited == 0) {
            checkedPos = i - 1;
        }
        if (limited == -1) {
            checkedPos = i;
        }

        adapter = new ArrayAdapter<>(getContext(), R.layout.item_time_limit_time, R.id.text, items);
        timeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        timeList.setAdapter(adapter);
        timeList.setItemChecked(checkedPos, true);
        timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single-choice mode has already moved the check to the tapped row. With 3
                // durations, row 1 sends (roomId, 0, durations[1]), row 3 sends (roomId, 1, 0) and
                // row 4 sends (roomId, 0, 0).
                if (timeList.getCheckedItemPosition() < durations.length) {//限时
                    int duration = durations[timeList.getCheckedItemPosition()];
                    ChatRoomManager.updateSeatDuration(roomId, 0, duration);
                } else if (timeList.getCheckedItemPosition() == durations.length) {//禁言
                    ChatRoomManager.updateSeatDuration(roomId, 1, 0);
                } else {//取消限时
                    ChatRoomManager.updateSeatDuration(roomId, 0, 0);
                }
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_room_time_limit_close:
            case R.id.chat_room_time_limit_minimize:
                dismiss();
                break;
        }
    }
}
