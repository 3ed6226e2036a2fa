/*
 * Shows a bottom-anchored dialog for choosing the room's speaking mode. The list holds durations
 * from a resource array plus three fixed rows, with the current state pre-checked. Every list tap,
 * button press or registered message calls dismiss(), and dismiss() is where the choice takes
 * effect. It reads the checked row and sends the matching ChatRoomApi request or toggles music
 * mode. The close button sets closedByUser, so dismiss only leaves solo state instead of applying
 * the row.
 */
package chatroom.core.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import api.cpp.request.ChatRoomApi;

import chatroom.core.manager.ChatRoomManager;

import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.settings.UserSettings;
import common.ui.BaseMessageDialog;

/**
 * 限时发言设置
 */
public class RoomTimeLimitDialog extends BaseMessageDialog implements View.OnClickListener {
    /**
     * Registered in setupViews. Each code closes the dialog, and that close applies the checked
     * row the same way a tap does.
     */
    private int[] dismissCodes = {40120219, 40120215, 40120016};
    /**
     * Set only by the close button. It tells dismiss to skip applying the checked row.
     */
    private boolean closedByUser;
    private Button closeButton;
    private Button minimizeButton;
    private ListView timesList;
    private ArrayAdapter<String> timeAdapter;
    /**
     * Filled by fillTimeLimitList. dismiss maps checked rows by its length, so the list must be
     * built before dismiss runs.
     */
    private int[] durations;

    /**
     * Static, so the 1200 ms gap in show() is shared by all instances.
     */
    private static long lastShowTime;

    public static void show(Context context) {
        if (System.currentTimeMillis() - lastShowTime > 1200) {
            lastShowTime = System.currentTimeMillis();
            RoomTimeLimitDialog dialog = new RoomTimeLimitDialog(context);
            dialog.show();
        }
    }

    public RoomTimeLimitDialog(Context context) {
        super(context);
        getWindow().setWindowAnimations(R.style.music_player_animation);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // With bottom gravity, lp.y lifts the window 66.6 dp above the bottom edge.
        lp.y = ViewHelper.dp2px(context, 66.6F);
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 40120016:
            case 40120215:
            case 40120219:
                dismiss();
                break;
        }
    }

    @Override
    protected void setupViews() {
        getWindow().setWindowAnimations(R.style.music_player_animation);
        setContentView(R.layout.ui_chat_room_time_limit);
        timesList = (ListView) findViewById(R.id.times_list);
        closeButton = (Button) findViewById(R.id.chat_room_time_limit_close);
        minimizeButton = (Button) findViewById(R.id.chat_room_time_limit_minimize);

        this.closeButton.setOnClickListener(this);
        this.minimizeButton.setOnClickListener(this);

        fillTimeLimitList();
        registerMessages(dismissCodes);
    }

    private void fillTimeLimitList() {
        durations = getContext().getResources().getIntArray(R.array.time_limit_speak_duration);
        // 其它三个：码上唱、自由麦、关闭限时
        String[] options = new String[durations.length + 3];

        int index = 0;
        // When the current state matches no duration, the last duration row is checked.
        int selectIndex = durations.length - 1;
        // The state value is compared with each duration below. 0 and -1 select the two fixed rows
        // after the single row.
        int state = ChatRoomManager.getSpeakerId();
        for (; index < durations.length; index++) {
            options[index] = getContext().getString(R.string.chat_room_set_time_limit_unit, durations[index] );
            if (state == durations[index]) {
                selectIndex = index;
            }
        }
        options[index++] = getContext().getString(R.string.chat_room_set_single_limit);
        options[index++] = getContext().getString(R.string.chat_room_set_default_time_limit);
        options[index++] = getContext().getString(R.string.chat_room_close_time_limit);
        // Example with three durations: there are six rows, 0 to 2 the durations, 3 the single
        // row, 4 the default row and 5 the close row. State 0 checks row 4, and state -1 checks
        // row 5.
        if (state == 0) {
            selectIndex = options.length - 2;
        }else if (state == -1) {
            selectIndex = options.length - 1;
        }
        // A speaking seat overrides any earlier match and checks row durations.length, which is
        // row 3 in the example.
        if (ChatRoomManager.hasSpeakingSeat()) {
            selectIndex = durations.length;
        }

        timeAdapter = new ArrayAdapter<>(getContext(), R.layout.item_time_limit_time, R.id.text, options);
        timesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        timesList.setAdapter(timeAdapter);
        // Because a row is always pre-checked, dismissing without a tap re-applies the current
        // state.
        timesList.setItemChecked(selectIndex, true);
        timesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // A tap only closes the dialog; dismiss reads the checked row and sends the
               // request.
               dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_room_time_limit_close:
                closedByUser = true;
                dismiss();
                break;
            case R.id.chat_room_time_limit_minimize:
                // Minimize leaves closedByUser false, so the checked row is applied.
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        // The window closes first and the chosen request follows.
        super.dismiss();
        // The close path only leaves solo state if it is active, then returns without applying any
        // row.
        if (closedByUser) {
            if (ChatRoomManager.isInSoloState()) {
                ChatRoomApi.setTimeLimitSpeakState(0, 0);
            }
            return;
        }

        // 限时发言
        if (timesList.getCheckedItemPosition() < durations.length) {
            // Row i below durations.length sends the limit on with durations[i]; with durations
            // 30, 60, 90, row 1 sends (1, 60).
            ChatRoomApi.setTimeLimitSpeakState(1, durations[timesList.getCheckedItemPosition()]);

        }else if (timesList.getCheckedItemPosition() == durations.length) {
            // 码上唱模式
            if (UserSettings.isShowPromptWhenFirstStartSolo()) {
                // The prompt appears only until it is first confirmed. The toggle happens inside
                // the button callback, and setCancelable(false) means the user must press it.
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
                builder.setTitle(R.string.common_prompt);
                builder.setMessage(R.string.chat_room_solo_prompt);
                builder.setPositiveButton(R.string.common_i_known, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserSettings.setShowPromptWhenFirstStartSolo(false);
                        ChatRoomManager.toggleMusicMode();
                    }
                });
                builder.setCancelable(false);
                AlertDialogEx dialog = builder.create();
                dialog.show();
            }else {
                ChatRoomManager.toggleMusicMode();
            }

        }else if (timesList.getCheckedItemPosition() == durations.length + 1) {
            // 自由麦模式
            ChatRoomApi.setTimeLimitSpeakState(1, 0);

        }else {
            // 当前码上唱模式，退出码上唱模式
            if (ChatRoomManager.isInSoloState()) {
                // The close row leaves solo state, or else stops solo when a speaking seat is
                // held. Otherwise nothing is sent.
                ChatRoomApi.setTimeLimitSpeakState(0, 0);
            }else if (ChatRoomManager.hasSpeakingSeat()) {
                ChatRoomApi.stopSolo();
            }
        }
    }
}
