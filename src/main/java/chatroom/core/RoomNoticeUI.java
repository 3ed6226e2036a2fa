/*
 * Shows a screen for writing a notice of at most 20 characters, choosing which room members
 * receive it, and choosing whether it also goes out for review. The recipient choice lives in the
 * selected flag of each RoomMember held by the music manager, so it is shared state: initData
 * resets it, and sendNotice reads it back. The screen registers for result messages in onCreate,
 * and handleMessage reacts to them by redrawing the seats or closing the screen. Sending only
 * makes the request; the screen closes once a success result arrives through the handler.
 */
package chatroom.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import api.cpp.request.ChatRoomApi;

import chatroom.core.adapter.NoticeSeatAdapter;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomHelper;
import chatroom.core.model.RoomMember;
import chatroom.core.widget.NoticeSeatView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 群发公告界面.
 */
public class RoomNoticeUI extends BaseActivity implements View.OnClickListener{

    /* 最大字符长度 */
    private final int maxLength = 20;

    /**
     * These ids are passed to registerMessages in onCreate, and handleMessage switches on the same
     * values, so a new case needs its id added here too; per the existing case comment, id 1 hides
     * the soft keyboard.
     */
    private int[] messageIds = new int[] { 
            40120005,
            40120006,
            40120007,
            40120008,
            40120009,
            40120010,
            40120108,
            40120097,
            40120211,
            40120016,
            1
            };

    private NoticeSeatAdapter seatAdapter;
    private EditText contentEdit;
    private TextView numTip;
    //座位
    private GridView seatsGrid;
    //审核开关
    private CheckBox auditCheckBox;
    //房主座位
    private NoticeSeatView ownerSeatView;

    /**
     * The seat-related ids redraw the owner seat and the grid, some only when arg1 is 0; the send
     * result closes the screen on 0 and shows a failure toast otherwise; the return value is false
     * in every case.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 40120005:
            if (msg.arg1 == 0) {
                refreshSeats();
            }
            break;
        case 40120006:
            // Here arg1 of 16 triggers a redraw just like 0 does.
            if (msg.arg1 == 0 || msg.arg1 == 16) {
                refreshSeats();
            }
            break;
        case 40120007:
        case 40120008:
        case 40120009:
        case 40120010:
            refreshSeats();
            break;
        case 40120097:
            if (msg.arg1 == 0) {
                this.finish();
            }else {
                showToast(R.string.chat_room_notice_send_failed_toast);
            }
            break;
        case 40120108:
            if (msg.arg1 == 0) {
                refreshSeats();
            }
            break;
        case 1:// 隐藏软键盘
            ActivityHelper.hideSoftInput(this, contentEdit);
            break;
        case 40120016:
            finish();
            break;
        }
        return false;
    }

    /**
     * 启动群发公告.
     */
    public static void start(Context context,int userId) {
        // initData reads the id back under the same key; 0 means no member is preselected.
        Intent intent = new Intent(context, RoomNoticeUI.class);
        intent.putExtra("extra_user_id", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, because initData uses contentEdit, numTip,
        // ownerSeatView and seatAdapter, which initViews assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_chat_room_notice_dialog);
        initViews();
        initData();
        registerMessages(messageIds);
    }

    private void initViews() {
        // 头部标题栏
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleView().setText(R.string.chat_room_tools_notice);
        getHeader().getRightTextView().setText(R.string.record_send);
        // The send button stays disabled until NoticeTextWatcher sees non-blank text.
        getHeader().getRightTextView().setEnabled(false);

        contentEdit = (EditText) findViewById(R.id.content);
        numTip  = (TextView) findViewById(R.id.num_tip);
        seatsGrid = (GridView) findViewById(R.id.seats_gridview);
        auditCheckBox = (CheckBox) findViewById(R.id.audit_receive_checkbox);
        ownerSeatView = (NoticeSeatView) findViewById(R.id.chat_room_note_owner_seat);
        
        seatAdapter = new NoticeSeatAdapter(this, getHandler(), RoomHelper.getAvatarOptions());
        seatsGrid.setAdapter(seatAdapter);
        // A transparent selector removes the grid's press highlight.
        seatsGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ViewHelper.disableOverScrollMode(seatsGrid);
        
        // Tapping the root layout hides the keyboard through onClick.
        findViewById(R.id.layout_root).setOnClickListener(this);
        contentEdit.addTextChangedListener(new NoticeTextWatcher());
        contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
             public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                 // The IME send action only sends when the trimmed text is not empty; every editor
                 // action returns true, so each one is consumed.
                 if (actionId == EditorInfo.IME_ACTION_SEND
                         && contentEdit.getText().toString().trim().length() > 0) {
                     sendNotice();
                 }
                 return true;
             }
         });
    }
    
    /**
     * 初始.
     */
    private void initData() {
        // The LengthFilter caps input at maxLength, so the counter runs from "0/20" up to "20/20".
        contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        numTip.setText("0/" + maxLength);
        ActivityHelper.hideSoftInput(this);
        int userId = getIntent().getIntExtra("extra_user_id", 0);
        // Selection flags persist on the shared member objects, so every open overwrites them;
        // with userId 123, only the member whose id is 123 ends up selected.
        if (userId != 0) {
            for (RoomMember mem:ChatRoomManagers.getMusicManager().getMembers()) {
                mem.setSelected(mem.getUserId() == userId);
            }
        }else {
            for (RoomMember mem:ChatRoomManagers.getMusicManager().getMembers()) {
                mem.setSelected(false);
            }
        }
        
        RoomMember owner = ChatRoomManager.getCurrentSeat();
        // When the current seat belongs to the logged-in user, the owner seat view is hidden,
        // although refreshSeats still binds it.
        if (owner != null && owner.getUserId() == MasterManager.getMasterId()) {
            ownerSeatView.setVisibility(View.GONE);
        }
        refreshSeats();
    }
    
    private void refreshSeats() {
        // Each refresh rebinds the owner seat from the current seat and asks the adapter to redraw
        // from the current member state.
        ownerSeatView.bindSeat(ChatRoomManager.getCurrentSeat(), getHandler(), RoomHelper.getAvatarOptions());
        seatAdapter.refreshSeats();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_root:
            ActivityHelper.hideSoftInput(this, contentEdit);
            break;
        default:
            break;
        }
    }

    @Override
    public void onHeaderRightButtonClick(View view) {
        sendNotice();
    }

    /**
     * 发送.
     */
    private void sendNotice() {
        // Null entries are skipped, and only members whose selected flag is set contribute their
        // ids.
        List<RoomMember> list = ChatRoomManagers.getMusicManager().getMembers();
        List<Integer> users = new ArrayList<Integer>();
        for (RoomMember mem:list) {
            if (mem != null && mem.isSelected()) {
                users.add(mem.getUserId());
            }
        }
        // An empty recipient list is allowed only when the review box is checked, which is sent as
        // 1 (otherwise 0).
        if (users.size() == 0 && !auditCheckBox.isChecked()) {
            showToast(R.string.chat_room_notice_none_user_toast);
            return;
        }
        String content = contentEdit.getText().toString().trim();
        ChatRoomApi.sendNotification(users, auditCheckBox.isChecked() ? 1 : 0, content);
    }

    /**
     * 输入内容变化监听.
     */
    private class NoticeTextWatcher extends SimpleTextWatcher {

        public NoticeTextWatcher() {
            super();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The enabled state follows the trimmed text, while the counter counts untrimmed
            // characters, so "  a" shows "3/20" and enables sending.
            getHeader().getRightTextView().setEnabled(contentEdit.getText().toString().trim().length() > 0);
            numTip.setText(s.toString().length()+"/" +maxLength);
        }
    }
    
    @Override
    public void finish() {
        // While the activity is running, focus moves to the grid and the keyboard is hidden before
        // the screen closes.
        if (ActivityHelper.isActivityRunning(this)) {
            seatsGrid.requestFocus();
            ActivityHelper.hideSoftInput(this, contentEdit);
        }
        super.finish();
    }
}
