/*
 * Holds the single current group voice room in static fields: the room, its member list, the
 * speaking and silence flags and the AudioManager. enterVoiceRoom sets up a fresh empty member
 * list and unmutes the mic, while leaveVoiceRoom releases audio and nulls the fields, after which
 * the getters return null or 0. Member methods are synchronized on the class, but getVoiceMembers
 * hands out the live list, so callers that edit it do so outside that lock. Mic state goes to
 * VoiceCallApi.pauseMic.
 */
package group.chat;

import android.content.Context;
import android.media.AudioManager;

import api.cpp.request.GroupRequest;
import api.cpp.request.VoiceCallApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import common.audio.AudioDeviceUtils;
import common.audio.AudioSessions;
import common.audio.mode.AudioModeLoader;
import common.settings.UserSettings;

import group.model.GroupVoiceMember;
import group.model.GroupVoiceRoom;

import java.util.ArrayList;
import java.util.List;

/**
 * 群管理接口，对外提供开闭群语音， 以及群语音一些列操作
 */
public class GroupVoiceManager {

    private static GroupVoiceRoom voiceRoom;
    /**
     * Null outside a room. removeVoiceMember and updateVoiceMember loop over or add to it without
     * a null check, so they need a room to have been entered.
     */
    private static List<GroupVoiceMember> voiceMembers;
    private static int memberCount = 0;
    /**
     * Whether the master user's mic is open; updateVoiceMember keeps it true only while the master
     * user holds a seat.
     */
    private static boolean speaking;
    private static boolean silence;// 是否静音
    private static AudioManager audioManager;

    public static void enterVoiceRoom(GroupVoiceRoom voiceRoom) {
        GroupVoiceManager.voiceRoom = voiceRoom;
        // The member list is reset before refreshGroup so listeners see an empty room, and the
        // AudioManager is fetched before setSilence(false) unmutes.
        speaking = false;
        voiceMembers = new ArrayList<>();

        GroupChatManager.refreshGroup();
        audioManager = (AudioManager) AppUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
        setSilence(false);
    }

    public static void leaveVoiceRoom() {
        // Audio is released and the mode reset before the fields are cleared, because
        // stopBluetoothSco still needs audioManager.
        AudioSessions.getGroupAudio().releaseGroupAudio();
        if (AudioModeLoader.getAdapter() != null) {
            AudioModeLoader.getAdapter().setRightMode("reset");
        }
        AudioDeviceUtils.stopBluetoothSco(audioManager);
        voiceRoom = null;
        voiceMembers = null;
        memberCount = 0;
        speaking = false;
        audioManager = null;
    }


    /**
     * 获取用户列表
     */
    public static synchronized List<GroupVoiceMember> getVoiceMembers() {
        return voiceMembers;
    }

    /**
     * 查找会议成员
     */
    public static synchronized GroupVoiceMember findVoiceMember(int userId) {
        if (voiceMembers != null) {
            for (GroupVoiceMember voiceMember : voiceMembers) {
                if (voiceMember.getUserId() == userId) {
                    return voiceMember;
                }
            }
        }
        return null;
    }

    /**
     * 是否包含成员
     */
    public static synchronized boolean hasVoiceMember(int userId) {
        return findVoiceMember(userId) != null;
    }

    public static void logVoice(String message) {
        AppLogger.d("GroupVoice", message, false);
    }

    /**
     * 删除会议成员
     */
    public static synchronized GroupVoiceMember removeVoiceMember(int userId) {
        for (GroupVoiceMember voiceMember : voiceMembers) {
            // Returns right after the removal, so the loop never continues over a list it has
            // changed.
            if (voiceMember.getUserId() == userId) {
                voiceMembers.remove(voiceMember);
                return voiceMember;
            }
        }
        return null;
    }

    /**
     * 移除会议成员，不存在时新建一个
     */
    public static synchronized GroupVoiceMember takeVoiceMember(int userId) {
        // Always returns a member: the removed one, or a new unlisted one carrying only the user
        // id.
        GroupVoiceMember voiceMember = removeVoiceMember(userId);
        if (voiceMember == null) {
            voiceMember = new GroupVoiceMember();
            voiceMember.setUserId(userId);
        }
        return voiceMember;
    }

    /**
     * 静音
     *
     * @param silence 是否静音
     */
    public static void setSilence(boolean silence) {
        GroupVoiceManager.silence = silence;
        AppLogger.i("GroupVoice", "================isSilence: " + GroupVoiceManager.silence);
        VoiceCallApi.pauseMic(GroupVoiceManager.silence);
    }

    /**
     * 更改群成员麦上模式
     */
    public static void setRoomMode(int onSeat) {
        GroupRequest.changeGroupVoiceSeat(MasterManager.getMasterId(), getRoomType(), onSeat);
    }

    /**
     * 更新成员信息
     *  onSeat 大于0上麦
     */
    public static synchronized void updateVoiceMember(int userId, int onSeat) {
        // A seat above 0 adds the user unless they are already listed, in which case their
        // existing seat is kept; 0 or less removes them. E.g. (7, 3) with user 7 absent adds seat
        // 3, and a later (7, 0) removes it.
        if (onSeat > 0) {
            GroupVoiceMember voiceMember = findVoiceMember(userId);
            if (voiceMember != null && voiceMember.getUserId() == userId) {
                return;
            }
            removeVoiceMember(userId);
            voiceMember = new GroupVoiceMember();
            voiceMember.setUserId(userId);
            voiceMember.setUserSeat(onSeat);
            voiceMembers.add(voiceMember);
        } else {
            removeVoiceMember(userId);
        }

        // For the master user, leaving a seat forces speaking to false and pauses the mic; staying
        // seated keeps the current flag.
        if (userId == MasterManager.getMasterId()) {
            setSpeaking(onSeat > 0 && speaking);
        }

    }


    /**
     * 开麦
     */
    public static void setSpeaking(boolean speaking) {
        GroupVoiceManager.speaking = speaking;
        // The flag is inverted for pauseMic, the same call setSilence uses: speaking opens the mic.
        VoiceCallApi.pauseMic(!speaking);
    }


    public static void applyVoiceOutput(boolean handsFree) {
        // The preference is saved before it is applied to the speaker.
        UserSettings.setChatRoomHandsFree(handsFree);
        AudioSessions.getGroupAudio().setSpeakerOn(handsFree);
    }

    /**
     * 切换声音
     */
    public static void refreshAudioRoute() {
        // Does nothing outside a voice room, where audioManager is null.
        if (audioManager == null) {
            AppLogger.d("sAudioManager == null");
            return;
        }

        // A wired headset turns the speaker off and also saves false as the hands-free setting;
        // otherwise the saved setting is applied again.
        if (audioManager.isWiredHeadsetOn()) {
            applyVoiceOutput(false);
        } else {
            applyVoiceOutput(UserSettings.isChatRoomHandsFree());
        }
        AudioDeviceUtils.restartBluetoothSco(audioManager);
        AudioSessions.getGroupAudio().requestGroupFocus();
        MessageProxy.sendEmptyMessage(40130045);
    }

    public static GroupVoiceRoom getVoiceRoom() {
        return voiceRoom;
    }

    public static int getRoomId() {
        // Returns the room's group id, or 0 when there is no room.
        return voiceRoom != null ? voiceRoom.getGroupId() : 0;
    }

    public static int getRoomType() {
        // Returns the room's room id, or 0 when there is no room; setRoomMode sends this value to
        // the server.
        if (voiceRoom == null) {
            return 0;
        }
        return voiceRoom.getRoomId();
    }

    public static boolean isEngineRunning() {
        return GroupRequest.isGroupVoiceMode();
    }

    public static int nextFreeSlot() {
        // With no member list, seat 2 is returned.
        if (voiceMembers == null) {
            return 2;
        }

        // The scan runs over a copy, so it does not walk the shared list.
        List<GroupVoiceMember> voiceMembers = new ArrayList<>(GroupVoiceManager.voiceMembers);
        // Seats 2 through 6 are checked in order and the first free one is returned; 0 means all
        // five are taken. E.g. members on seats 2 and 3 give 4.
        for (int i = 0; i < 5; i++) {
            boolean occupied = false;
            for (GroupVoiceMember voiceMember : voiceMembers) {
                if (voiceMember.getUserSeat() == i + 2) {
                    occupied = true;
                    break;
                }
            }

            if (!occupied) {
                return i + 2;
            }
        }

        return 0;
    }
}
