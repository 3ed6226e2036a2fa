/*
 * Shows a bottom list of lock conditions for one seat and turns the chosen condition into a lock
 * or unlock request for that seat index. Plain conditions are built through SeatLockManager and
 * sent at once with ChatRoomApi.lockSeat. The specified-id and password conditions open a
 * follow-up input dialog, prefilled from the seat's current lock. Message 40060029 carries a
 * friend list whose first friend becomes an only-friend lock. Message 40120016 just closes the
 * dialog.
 */
package chatroom.core.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import api.cpp.request.ChatRoomApi;

import chatroom.core.adapter.LockConditionAdapter;
import chatroom.core.manager.SeatLockManager;
import chatroom.core.lock.LockCondition;
import chatroom.core.lock.SeatLock;
import chatroom.core.lock.SpecifiedIdSeatLock;
import chatroom.core.lock.PasswordSeatLockWithCode;

import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.lmkit.ui.ActivityHelper;

import com.torvedor.music.R;

import common.ui.BaseMessageDialog;

import java.util.List;

public class LockConditionDialog extends BaseMessageDialog implements AdapterView.OnItemClickListener {

    private ListView listView;
    private LockConditionAdapter adapter;
    /**
     * Seat index that every lockSeat and unlockSeat call in this dialog targets, including calls
     * made later from the follow-up dialogs.
     */
    private int seatIndex;

    private int[] messageIds = {40060029, 40120016};

    /**
     * The caller supplies the list of conditions; LockConditionAdapter renders them, and
     * onItemClick reads them back by position.
     */
    public LockConditionDialog(Context context, int index, List<LockCondition> seatLocks) {
        super(context, R.style.NoDimDialogStyle);
        setContentView(R.layout.dialog_lock_condition);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        seatIndex = index;

        listView = (ListView) findViewById(R.id.list_view);
        adapter = new LockConditionAdapter(context, seatLocks);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onMessageReceived(Message msg) {
        super.onMessageReceived(msg);
        switch (msg.what) {
            case 40060029:
                // Only the first friend is used; a non-list payload or an empty list sends
                // nothing, but the dialog is still cancelled.
                if (msg.obj instanceof List) {
                    List<Friend> friends = (List<Friend>) msg.obj;
                    if (!friends.isEmpty()) {
                        Friend friend = friends.get(0);
                        // Builds an ONLY_FRIEND lock that targets that friend's user id, with no
                        // password.
                        SeatLock seatLock = SeatLockManager.getInstance().createSeatLock(SeatLock.LockType.ONLY_FRIEND.getCode(), friend.getUserId(), null);
                        submitCondition(seatLock);
                    }
                }
                cancel();
                break;

            case 40120016:
                cancel();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Messages are registered in onCreate because setupViews does nothing for this dialog.
        registerMessages(messageIds);
    }

    private void submitCondition(SeatLock seatLock) {
        ChatRoomApi.lockSeat(seatLock, seatIndex);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item skips every request and only cancels the dialog.
        LockCondition condition = (LockCondition) adapter.getItem(position);
        if (condition != null) {

            SeatLock.LockType lockType = condition.getLockType();
            if (lockType == SeatLock.LockType.UNLOCK) {
                ChatRoomApi.unlockSeat(seatIndex);
            } else if (lockType == SeatLock.LockType.ALL_FRIENDS) {
                // Conditions with no target user pass -1 as the id and null as the password.
                SeatLock lock = SeatLockManager.getInstance().createSeatLock(lockType.getCode(), -1, null);
                submitCondition(lock);
            } else if (lockType == SeatLock.LockType.SPECIFIED_ID) {
                showIdInputDialog();
            } else if (lockType == SeatLock.LockType.USE_PASSWORD) {
                showPasswordEntryDialog();
            } else {
                SeatLock lock = SeatLockManager.getInstance().createSeatLock(lockType.getCode(), -1, null);
                submitCondition(lock);
            }
        }
        // Cancels on every tap, even when a follow-up dialog was just opened; those dialogs are
        // separate windows whose callbacks still reach submitCondition with this seatIndex.
        cancel();
    }

    private void showIdInputDialog() {
        SeatLock seatLock = SeatLockManager.getInstance().getSeatLock(seatIndex);
        String inputId = "";
        // The field is prefilled only when the seat already holds a specified-id lock with a
        // value; otherwise it starts empty.
        if (seatLock != null && seatLock instanceof SpecifiedIdSeatLock) {
            Integer value = ((SpecifiedIdSeatLock) seatLock).getValue();
            if (value != null) {
                inputId = value.toString();
            }
        }
        LockIdDialog lockIdDialog = new LockIdDialog(getContext(), inputId);
        lockIdDialog.setPasswordListener(new LockIdDialog.OnLockIdListener() {
            @Override
            public void onLockIdEntered(String password) {
                try {
                    // Text that is not a valid int, such as "12a" or a value past the int range,
                    // throws NumberFormatException; it is swallowed, so nothing is sent.
                    int id = Integer.valueOf(password);
                    SeatLock lock = SeatLockManager.getInstance().createSeatLock(SeatLock.LockType.SPECIFIED_ID.getCode(), id, null);
                    submitCondition(lock);
                } catch (NumberFormatException e) {
                    // do nothing
                }
            }
        });
        lockIdDialog.show();
        ActivityHelper.showSoftInput(getContext(), lockIdDialog.getPasswordEdit());
    }

    private void showPasswordEntryDialog() {
        SeatLock seatLock = SeatLockManager.getInstance().getSeatLock(seatIndex);
        String inputPassword = "";
        // The field is prefilled only when the seat already holds a password lock with a value;
        // its string form is used.
        if (seatLock != null && seatLock instanceof PasswordSeatLockWithCode) {
            Object value = ((PasswordSeatLockWithCode) seatLock).getValue();
            if (value != null) {
                inputPassword = value.toString();
            }
        }
        LockPwdDialog lockPwdDialog = new LockPwdDialog(getContext(), inputPassword);
        lockPwdDialog.setPasswordListener(new LockPwdDialog.OnLockPwdListener() {
            @Override
            public void onPasswordEntered(String password) {
                try {
                    String pwd = String.valueOf(password);
                    // The password goes in as the third argument as plain text, with -1 in the id
                    // slot.
                    SeatLock lock = SeatLockManager.getInstance().createSeatLock(SeatLock.LockType.USE_PASSWORD.getCode(), -1, pwd);
                    submitCondition(lock);
                } catch (NumberFormatException e) {
                    // do nothing
                }
            }
        });
        lockPwdDialog.show();
        ActivityHelper.showSoftInput(getContext(), lockPwdDialog.getPasswordEdit());
    }

    @Override
    protected void setupViews() {
        // do nothing
    }
}
