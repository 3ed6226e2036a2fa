/*
 * Holds title-bar state for a chat room as LiveData: title text, online status line, interrupted
 * flag, join mode and warning text. A title message rebuilds the room name with emoji spans. A
 * room-info message stores the new join mode and starts an async room-property query. An online
 * message rebuilds the status line. The query result is posted to the UI thread, where it sets the
 * interrupted flag and mode and then sends message 40120059. updateWarning is called directly with
 * an activity and sets both the warning text and the window's secure flag.
 */
package chatroom.core.viewmodels;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.SpannableStringBuilder;
import android.view.WindowManager;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomMember;
import chatroom.core.model.RoomOnlineInfo;
import chatroom.roomlist.manager.RoomListCenter;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.audio.AudioSessions;
import common.ui.BaseViewModel;
import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;

import java.util.List;

public class RoomTitleViewModel extends BaseViewModel {

    /**
     * All writes go through setValue, which LiveData allows only on the main thread.
     */
    private final MutableLiveData<CharSequence> titleText = new MutableLiveData<>();
    private final MutableLiveData<String> statusText = new MutableLiveData<>();
    private final MutableLiveData<Boolean> interruptedFlag = new MutableLiveData<>();
    private final MutableLiveData<Integer> modeValue = new MutableLiveData<>();
    private final MutableLiveData<String> warningText = new MutableLiveData<>();

    public void setStatusText(String value) {
        statusText.setValue(value);
    }

    public void setInterrupted(boolean interrupted) {
        interruptedFlag.setValue(interrupted);
    }

    public void setModeValue(int mode) {
        modeValue.setValue(mode);
    }

    public MutableLiveData<Integer> getModeLiveData() {
        return modeValue;
    }

    @Override
    protected List<Pair<Integer, MessageListener>> createMessageHandlers(MessageRegistryBuilder builder) {
        // 40120062 is also bound in RoomLikeSubPresenter, so one such message refreshes both the
        // like view and this status line.
        return builder.add(40120225, message -> onTitleTextUpdate(message))
                .add(40120117, message -> onRoomInfoUpdate(message))
                .add(40120062, message -> onOnlineStatusRefresh(message))
                .getPairs();
    }

    private void onTitleTextUpdate(Message message) {
        RoomInfo roomInfo = ChatRoomManager.getRoomData();
        SpannableStringBuilder faceString = ParseIOSEmoji.getContainFaceString(AppUtils.getContext(),
                roomInfo.getRoomName(), ParseIOSEmoji.EmojiType.SMALL);
        titleText.setValue(faceString);
    }

    private void onRoomInfoUpdate(Message message) {
        RoomInfo roomInfo = ChatRoomManager.getRoomData();
        // The join mode from arg1 is stored before the query. applyRoomStatus may later replace it
        // when shouldSyncJoinMode allows.
        roomInfo.setJoinMode(message.arg1);
        loadRoomInfo(roomInfo);
    }


    private void onOnlineStatusRefresh(Message message) {
        refreshOnlineStatus();
    }

    /**
     * Does nothing if the member list is null. The free-place count is the limit minus the member
     * count, floored at 0: a limit of 10 with 4 members gives "6", and with 12 members gives "0".
     * The format receives, in order, the limit, free places, room index and room status.
     */
    public void refreshOnlineStatus() {
        List<RoomMember> members = ChatRoomManagers.getMusicManager().getMemberList();
        if (members != null) {
            int memberLimit = ChatRoomManager.getMemberLimit();
            int index = ChatRoomManager.getRoomIndex();
            int status = ChatRoomManager.getRoomStatus();
            String note = AppUtils.getContext().getString(R.string.chat_room_online_status_format,
                    String.valueOf(memberLimit), String.valueOf(memberLimit - members.size() >= 0 ? (memberLimit - members.size()) : 0),
                    String.valueOf(index), String.valueOf(status));
            setStatusText(note);

        }
    }

    /**
     * applyRoomStatus decides only on whether onlineInfo is null; the success flag is passed on
     * but not read.
     */
    private void onRoomLoaded(boolean success, RoomOnlineInfo onlineInfo) {
        // The query callback's thread is not fixed here, so the update is moved to the UI thread
        // where setValue is allowed.
        Dispatcher.runOnUiThread(() -> applyRoomStatus(onlineInfo));
    }

    public void loadRoomInfo(RoomInfo roomInfo) {
        RoomListCenter.queryRoomProperty(roomInfo.getRoomId(), true, (success, onlineInfo) -> onRoomLoaded(success, onlineInfo));
    }

    private void applyRoomStatus(RoomOnlineInfo onlineInfo) {
        if (onlineInfo != null) {
            // Any positive interrupt state counts as interrupted; zero or a negative value does
            // not.
            setInterrupted(onlineInfo.getInterruptState() > 0);
            RoomInfo roomInfo = ChatRoomManager.getRoomData();
            // The room data's join mode changes only when shouldSyncJoinMode allows. The LiveData
            // mode below is set either way.
            if (roomInfo != null && roomInfo.shouldSyncJoinMode()) {
                roomInfo.setJoinMode(onlineInfo.getJoinMode());
            }
            setModeValue(onlineInfo.getJoinMode());
            // Sent after the LiveData updates, so code reacting to this message sees the new
            // values.
            MessageProxy.sendEmptyMessage(40120059);
        }
    }

    /**
     * A nonzero warning state adds the warning text. Zero clears FLAG_SECURE. For the owner with a
     * warning, the flag is neither added nor cleared, so it keeps its earlier state.
     */
    public void updateWarning(Activity activity, RoomInfo roomInfo) {
        String note = "";
        if (roomInfo.getWarningState() != 0) {
            note += AppUtils.getContext().getString(R.string.app_warning);
            // Block screenshots for everyone except the room owner
            if (!ChatRoomManager.isRoomOwner(MasterManager.getMasterId())) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // The interruption text is appended after the warning text. If neither applies, the
        // published warning is an empty string.
        String audioNode = AudioSessions.getRoomAudio().isInterrupted() ? AppUtils.getContext().getString(R.string.audio_has_interrupted) : "";
        note += audioNode;

        warningText.setValue(note);
    }
}
