/*
 * Builds the RoomMenuItem lists for a chat room's tool panel and for its per-user and per-seat
 * popups from live room state. Each builder starts a new list and appends entries (id, icon,
 * label) in list order. The room type, seat, queue, dice, shake and scrawl state come from
 * ChatRoomManager, ChatRoomManagers, RoomUiState, SeatInfoCache, FriendManager and ServerConfig
 * switches at the time of the call. Nothing is cached, so a list reflects state only as of its
 * call and must be rebuilt after that state changes. Several builders repeat the same blocks, so
 * changing one entry usually means changing it in each of them.
 */
package chatroom.core.manager;


import chatroom.cache.SeatInfoCache;
import chatroom.cache.model.SeatInfo;
import chatroom.core.model.RoomMember;
import chatroom.core.model.RoomMenuItem;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.lmkit.debug.AppLogger;

import com.torvedor.music.R;

import common.settings.UserSettings;

import friend.util.FriendManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间功能工具类
 */
public class RoomTools {
    /**
     * 获取房主功能菜单数据
     */
    public static List<RoomMenuItem> getHostToolItems() {
        // One variable is reused for entries that need setters before they are added; entries with
        // no extra state are added inline.
        RoomMenuItem menuItem;
        List<RoomMenuItem> items = new ArrayList<>();

        // 房间限制
        items.add(new RoomMenuItem(1, R.drawable.icon_chat_room_tools_limit_selector, R.string.chat_room_tools_limit));

        // 连麦互动
        if (ServerConfig.isOpen(ServerConfig.DYNAMIC_BG_OPEN, true)) {
            // Shown only while ServerConfig reports DYNAMIC_BG_OPEN open. The active flag mirrors
            // the current seat's live video only when there is a current seat; otherwise it keeps
            // the constructor's value.
            menuItem = new RoomMenuItem(13,
                    R.drawable.icon_chat_room_tools_live_video_selector, R.string.chat_room_live_video);
            if (ChatRoomManager.getCurrentSeat() != null) {
                menuItem.setActive(ChatRoomManager.getCurrentSeat().isLiveVideoOpen());
            }
            items.add(menuItem);
        }

        //分享房主屏幕
        if (ChatRoomManager.isNormalRoom()) {
            // The share-screen entry depends on the seat held by the master id, and with no such
            // seat neither variant is added. While sharing, the close entry 164 is shown.
            // Otherwise the share entry 163 is shown, with a red dot when the user setting asks
            // for one.
            RoomMember roomOwner = ChatRoomManager.getSeat(MasterManager.getMasterId());
            if (roomOwner != null) {
                if (roomOwner.isSharingScreen()) {
                    items.add(new RoomMenuItem(164,
                            R.drawable.icon_chat_room_user_close_share_screen_white, R.string.chat_room_share_close_owner_screen));
                } else {
                    menuItem = new RoomMenuItem(163,
                            R.drawable.icon_chat_room_user_share_screen_white, R.string.chat_room_share_owner_screen);
                    menuItem.setShowRedDot(UserSettings.isShowRedDotShareScreenInTools());
                    items.add(menuItem);
                }
            }
        }

        // 一起看电影
        items.add(new RoomMenuItem(18,
                R.drawable.icon_chat_room_tools_play_movie, R.string.chat_room_tools_play_movie));
        // 开启掷骰子
        if (ChatRoomManager.isDiceMode()) {
            // 已经开启掷骰子的模式
            items.add(new RoomMenuItem(3,
                    R.drawable.icon_chat_room_tools_dice_selector, R.string.chat_room_tools_stop_dice, true, true, false));
        } else {
            // The dice entry keeps id 3 in both states. Only the label and the three extra
            // constructor flags differ, so the id alone does not tell whether dice mode is on.
            items.add(new RoomMenuItem(3,
                    R.drawable.icon_chat_room_tools_dice_selector, R.string.chat_room_tools_start_dice));
        }

        // 麦序管理
        if ((ChatRoomManagers.getMusicManager().getSeatUsers().size() + ChatRoomManagers.getMusicManager().getQueueUsers().size() >= 9)) {
            // Needs at least 9 seated and queued users combined: 6 seated plus 3 queued shows it,
            // while 6 plus 2 does not. Each build that includes the entry also calls
            // ApiResult.onSpeakOrderToolShown, once per build.
            items.add(new RoomMenuItem(6,
                    R.drawable.icon_chat_room_tools_speak_order_selector, R.string.chat_room_speak_order_manage_name));
            ApiResult.onSpeakOrderToolShown();
        }

        //群公告
        items.add(new RoomMenuItem(7,
                R.drawable.icon_chat_room_tools_notice_selector, R.string.chat_room_tools_notice));

        // 限时发言
        menuItem = new RoomMenuItem(9,
                R.drawable.icon_chat_room_tools_limit_speak_off_normal, R.string.chat_room_time_limit_speak);
        // Room state 1 selects the entry, marks it active and swaps in the pressed icon. Any other
        // state deselects it and restores the normal icon, but leaves the active flag at its
        // constructor value.
        if (ChatRoomManager.getRoomState() == 1) {
            menuItem.setSelected(true);
            menuItem.setActive(true);
            menuItem.setIconRes(R.drawable.icon_chat_room_tools_limit_speak_off_pressed);
        } else {
            menuItem.setSelected(false);
            menuItem.setIconRes(R.drawable.icon_chat_room_tools_limit_speak_off_normal);
        }
        items.add(menuItem);

        // 涂鸦开关
        if (!RoomUiState.isScrawlOpen()) {
            // Id 17 is used in both states; the icon and label switch to the close variant while
            // RoomUiState reports scrawl open.
            items.add(new RoomMenuItem(17, R.drawable.chat_room_tool_scrawl_selecter
                    , R.string.chat_room_tools_scrawl));
        } else {
            items.add(new RoomMenuItem(17, R.drawable.chat_room_tool_scrawl_cancel_selecter
                    , R.string.chat_room_tools_scrawl_close));
        }

        // 更换房间背景
        items.add(new RoomMenuItem(16, R.drawable.icon_chat_room_tools_bg_biu,
                R.string.chat_room_tools_change_room_bg));

        // 摇一摇换座
        if (ChatRoomManager.isShakeChangeSeatEnabled()) {
            // Added only when shake-to-change-seat is enabled. An open shake gives the close label
            // with all three extra flags set; otherwise the entry gets the open label.
            if (ChatRoomManager.getQueueManager().isShakeOpen()) {
                items.add(new RoomMenuItem(15, R.drawable.icon_chat_room_tools_shake_selecotr,
                        R.string.shake_change_seat_close, true, true, true));
            } else {
                items.add(new RoomMenuItem(15, R.drawable.icon_chat_room_tools_shake_selecotr
                        , R.string.shake_change_seat_open));
            }
        }

        // Added with no condition as the last append, so it is always the final host entry.
        items.add(new RoomMenuItem(19,
                R.drawable.icon_chat_room_delivery, R.string.chat_room_delivery));
        return items;
    }

    /**
     * 精简版工具菜单
     */
    public static List<RoomMenuItem> getSimpleToolItems() {
        // A smaller host set: live video, share screen, dice and limited speaking only, without
        // the room limit, movie, speak order, notice, scrawl, background, shake or delivery
        // entries.
        RoomMenuItem menuItem;
        List<RoomMenuItem> items = new ArrayList<>();

        // 连麦互动
        if (ServerConfig.isOpen(ServerConfig.DYNAMIC_BG_OPEN, true) &&
                ChatRoomManagers.getMusicManager().isOnSeat(MasterManager.getMasterId())) {
            // Unlike the host list, live video here also requires the master id to be on a seat
            // according to the music manager.
            menuItem = new RoomMenuItem(13,
                    R.drawable.icon_chat_room_tools_live_video_selector, R.string.chat_room_live_video);
            if (ChatRoomManager.getCurrentSeat() != null) {
                menuItem.setActive(ChatRoomManager.getCurrentSeat().isLiveVideoOpen());
            }
            items.add(menuItem);
        }

        //分享房主屏幕
        if (ChatRoomManager.isNormalRoom()) {
            // Same owner-seat rule as the host list: no seat for the master id means no share
            // entry.
            RoomMember roomOwner = ChatRoomManager.getSeat(MasterManager.getMasterId());
            if (roomOwner != null) {
                if (roomOwner.isSharingScreen()) {
                    items.add(new RoomMenuItem(164,
                            R.drawable.icon_chat_room_user_close_share_screen_white, R.string.chat_room_share_close_owner_screen));
                } else {
                    menuItem = new RoomMenuItem(163,
                            R.drawable.icon_chat_room_user_share_screen_white, R.string.chat_room_share_owner_screen);
                    menuItem.setShowRedDot(UserSettings.isShowRedDotShareScreenInTools());
                    items.add(menuItem);
                }
            }
        }

        // 掷骰子
        if (ChatRoomManager.isDiceMode()) {
            // 已经开启掷骰子的模式
            items.add(new RoomMenuItem(3,
                    R.drawable.icon_chat_room_tools_dice_selector, R.string.chat_room_tools_stop_dice, true, true, false));
        } else {
            items.add(new RoomMenuItem(3,
                    R.drawable.icon_chat_room_tools_dice_selector, R.string.chat_room_tools_start_dice));
        }

        // 限时发言
        menuItem = new RoomMenuItem(9,
                R.drawable.icon_chat_room_tools_limit_speak_off_normal, R.string.chat_room_time_limit_speak);
        // Same state rule as the host list: only room state 1 gives the selected, active, pressed
        // form.
        if (ChatRoomManager.getRoomState() == 1) {
            menuItem.setSelected(true);
            menuItem.setActive(true);
            menuItem.setIconRes(R.drawable.icon_chat_room_tools_limit_speak_off_pressed);
        } else {
            menuItem.setSelected(false);
            menuItem.setIconRes(R.drawable.icon_chat_room_tools_limit_speak_off_normal);
        }
        items.add(menuItem);

        return items;
    }

    public static List<RoomMenuItem> getAudienceToolItems(int micStyle) {
        RoomMenuItem menuItem;
        List<RoomMenuItem> items = new ArrayList<>();
        // 房间限制
        items.add(new RoomMenuItem(1, R.drawable.icon_chat_room_tools_limit_selector, R.string.chat_room_tools_limit));
        //连麦互动
        if (ServerConfig.isOpen(ServerConfig.DYNAMIC_BG_OPEN, true)) {
            // Same live video rule as the host list, with no on-seat requirement.
            menuItem = new RoomMenuItem(13,
                    R.drawable.icon_chat_room_tools_live_video_selector, R.string.chat_room_live_video);
            if (ChatRoomManager.getCurrentSeat() != null) {
                menuItem.setActive(ChatRoomManager.getCurrentSeat().isLiveVideoOpen());
            }
            items.add(menuItem);
        }

        //分享房主屏幕
        if (ChatRoomManager.isPartyRoom()) {
            // Here the share-screen block is gated on a party room, whereas the host and simple
            // lists gate it on a normal room.
            RoomMember roomOwner = ChatRoomManager.getSeat(MasterManager.getMasterId());
            if (roomOwner != null) {
                if (roomOwner.isSharingScreen()) {
                    items.add(new RoomMenuItem(164,
                            R.drawable.icon_chat_room_user_close_share_screen_white, R.string.chat_room_share_close_owner_screen));
                } else {
                    menuItem = new RoomMenuItem(163,
                            R.drawable.icon_chat_room_user_share_screen_white, R.string.chat_room_share_owner_screen);
                    menuItem.setShowRedDot(UserSettings.isShowRedDotShareScreenInTools());
                    items.add(menuItem);
                }
            }
        }

        //一起看电影
        items.add(new RoomMenuItem(18,
                R.drawable.icon_chat_room_tools_play_movie, R.string.chat_room_tools_play_movie));

        // 更换房间背景
        items.add(new RoomMenuItem(16, R.drawable.icon_chat_room_tools_bg_biu, R.string.chat_room_tools_change_room_bg));
        return items;
    }

    public static List<RoomMenuItem> getMinimalToolItems(int micStyle) {
        // Only the room limit entry, whatever the room state.
        List<RoomMenuItem> items = new ArrayList<>();
        // 房间限制
        items.add(new RoomMenuItem(1, R.drawable.icon_chat_room_tools_limit_selector, R.string.chat_room_tools_limit));
        return items;
    }


    /**
     * 获取用户列表菜单项
     */
    public static List<RoomMenuItem> getUserMenuItems(int uid) {
        // Entries for acting on user uid, in this order when each applies: magic, magic finger,
        // vote, add friend, share screen, live video, set to audience, notice, kick.
        RoomMenuItem menuItem;
        List<RoomMenuItem> items = new ArrayList<>();
        // 魔法开关
        if (ServerConfig.isOpen(ServerConfig.MAGIC_OPEN, false)) {
            // 魔法
            items.add(new RoomMenuItem(111,
                    R.drawable.icon_chat_room_user_magic, R.string.chat_room_magic_send_button));
        }

        // 只有非单播房间，才有魔法手势
        if (!ChatRoomManager.isSoloRoom()) {
            // 魔法手势
            items.add(new RoomMenuItem(158,
                    R.drawable.icon_chat_room_user_magic_finger, R.string.chat_room_magic_finger_send_button));
        }
        // 投票
        SeatInfo seat = SeatInfoCache.getSeat(uid);
        // A missing SeatInfo counts as not selected, so a uid with no cached seat gets the plain
        // vote entry.
        if (seat != null && seat.isSelected()) {
            items.add(new RoomMenuItem(153,
                    R.drawable.icon_chat_room_user_support_cancel, R.string.chat_room_vote_cancel));
        } else {
            items.add(new RoomMenuItem(153,
                    R.drawable.icon_chat_room_user_support, R.string.chat_room_vote));
        }
        // 添加好友
        if (!MasterManager.isMaster(uid) && !FriendManager.isFriend(uid)) {
            // Skipped for the master id and for users FriendManager already reports as friends.
            menuItem = new RoomMenuItem(160,
                    R.drawable.icon_chat_room_user_add_friend, R.string.match_game_add_friend);
            items.add(menuItem);
        }
        // 邀请共享屏幕
        if (ChatRoomManager.isPublicRoom() && !MasterManager.isMaster(uid)) {
            // Sharing is checked before inviting, so a member flagged as both gets close entry
            // 164. A member without a RoomMember seat gets no share entry at all.
            RoomMember roomMember = ChatRoomManager.getSeat(uid);
            if (roomMember != null) {
                if (roomMember.isSharingScreen()) {
                    items.add(new RoomMenuItem(164,
                            R.drawable.icon_chat_room_user_close_share_screen, R.string.chat_room_share_close_owner_screen));
                } else if (roomMember.isShareScreenInviting()) {
                    items.add(new RoomMenuItem(165,
                            R.drawable.icon_chat_room_user_close_share_screen, R.string.chat_room_live_video_cancel_invite_member));
                } else {
                    items.add(new RoomMenuItem(163,
                            R.drawable.icon_chat_room_user_share_screen, R.string.chat_room_share_owner_screen));
                }
            }
        }
        // 连麦互动
        if (ChatRoomManager.isNormalRoom()) {
            // All three live video states use id 110, and only the icon and label tell stop,
            // cancel invite and invite apart. Video on is checked before inviting.
            RoomMember roomMember = ChatRoomManager.getSeat(uid);
            if (ServerConfig.isOpen(ServerConfig.DYNAMIC_BG_OPEN, true) && roomMember != null) {
                if (roomMember.isLiveVideoOn()) {
                    items.add(new RoomMenuItem(110,
                            R.drawable.icon_chat_room_user_close_video, R.string.chat_room_live_video_stop_invite_member));
                } else if (roomMember.isLiveVideoInviting()) {
                    items.add(new RoomMenuItem(110,
                            R.drawable.icon_chat_room_user_invite_video, R.string.chat_room_live_video_cancel_invite_member));
                } else {
                    items.add(new RoomMenuItem(110,
                            R.drawable.icon_chat_room_user_invite_video, R.string.chat_room_live_video_invite_member));
                }
            }
        }
        // 设为旁听
        if (ChatRoomManagers.getMusicManager().isOnSeat(uid)) {
            // Uses the music manager's isOnSeat, a different check from the hasSeat test that
            // gates the kick entry below.
            items.add(new RoomMenuItem(107,
                    R.drawable.icon_chat_room_user_side, R.string.chat_room_set_to_audience));
        }

        // 群公告
        if (ChatRoomManager.isNormalRoom()) {
            items.add(new RoomMenuItem(105
                    , R.drawable.icon_chat_room_tools_notice, R.string.chat_room_tools_notice));
        }

        // 踢人
        if (ChatRoomManager.hasSeat(uid)) {
            // Kick follows ChatRoomManager.hasSeat, so a uid without a seat there gets no kick
            // entry.
            items.add(new RoomMenuItem(162,
                    R.drawable.icon_chat_room_kick_out_member, R.string.chat_room_daodao_kick));
        }
        return items;
    }

    public static List<RoomMenuItem> getSeatMenuItems(int uid) {
        // Always starts with magic, here as id 157 rather than the 111 used by the user and guest
        // menus, and without the MAGIC_OPEN check.
        List<RoomMenuItem> items = new ArrayList<>();
        // 魔法
        items.add(new RoomMenuItem(157,
                R.drawable.icon_chat_room_user_magic, R.string.chat_room_magic_send_button));
        // 离座
        if (!ChatRoomManager.isRoomOwner(uid) && ChatRoomManagers.getMusicManager().isOnSeat(uid)) {
            // Leave seat is offered only for a uid that is not the room owner and is on a seat.
            items.add(new RoomMenuItem(159,
                    R.drawable.icon_chat_room_leave_seat, R.string.group_voice_self_leave_seat));
        }
        return items;
    }

    public static List<RoomMenuItem> getMemberMenuItems(int uid) {
        // There are two shapes. In a party room with uid off seat, only magic finger and, if
        // applicable, add friend appear. Otherwise the list has the user menu's magic, finger,
        // vote and friend entries, with magic as id 157.
        List<RoomMenuItem> items = new ArrayList<>();
        // 魔法和魔法手势
        if (ChatRoomManager.isPartyRoom() && !ChatRoomManagers.getMusicManager().isOnSeat(uid)) {
            items.add(new RoomMenuItem(158,
                    R.drawable.icon_chat_room_user_magic_finger, R.string.chat_room_magic_finger_send_button));
            if (!MasterManager.isMaster(uid) && !FriendManager.isFriend(uid)) {
                items.add(new RoomMenuItem(160,
                        R.drawable.icon_chat_room_user_add_friend, R.string.match_game_add_friend));
            }
        } else {
            if (ServerConfig.isOpen(ServerConfig.MAGIC_OPEN, false)) {
                items.add(new RoomMenuItem(157, R.drawable.icon_chat_room_user_magic, R.string.chat_room_magic_send_button));
            }
            // 只有非单播房间，才有魔法手势
            if (!ChatRoomManager.isSoloRoom()) {
                items.add(new RoomMenuItem(158, R.drawable.icon_chat_room_user_magic_finger, R.string.chat_room_magic_finger_send_button));
            }
            // 投票
            SeatInfo seat = SeatInfoCache.getSeat(uid);
            // As in the user menu, a missing SeatInfo gives the plain vote entry.
            if (seat != null && seat.isSelected()) {
                items.add(new RoomMenuItem(153, R.drawable.icon_chat_room_user_support_cancel, R.string.chat_room_vote_cancel));
            } else {
                items.add(new RoomMenuItem(153, R.drawable.icon_chat_room_user_support, R.string.chat_room_vote));
            }
            // 添加好友
            if (!MasterManager.isMaster(uid) && !FriendManager.isFriend(uid)) {
                items.add(new RoomMenuItem(160,
                        R.drawable.icon_chat_room_user_add_friend, R.string.match_game_add_friend));
            }
        }
        return items;
    }

    public static List<RoomMenuItem> getMemberMenuItemsWithNotice(int uid) {
        // Same as getMemberMenuItems plus a trailing notice entry in normal rooms; the party
        // off-seat branch never gets the notice.
        List<RoomMenuItem> items = new ArrayList<>();
        // 魔法和魔法手势
        if (ChatRoomManager.isPartyRoom() && !ChatRoomManagers.getMusicManager().isOnSeat(uid)) {
            items.add(new RoomMenuItem(158,
                    R.drawable.icon_chat_room_user_magic_finger, R.string.chat_room_magic_finger_send_button));
            if (!MasterManager.isMaster(uid) && !FriendManager.isFriend(uid)) {
                items.add(new RoomMenuItem(160,
                        R.drawable.icon_chat_room_user_add_friend, R.string.match_game_add_friend));
            }
        } else {
            if (ServerConfig.isOpen(ServerConfig.MAGIC_OPEN, false)) {
                items.add(new RoomMenuItem(157, R.drawable.icon_chat_room_user_magic, R.string.chat_room_magic_send_button));
            }
            // 只有非单播房间，才有魔法手势
            if (!ChatRoomManager.isSoloRoom()) {
                items.add(new RoomMenuItem(158, R.drawable.icon_chat_room_user_magic_finger, R.string.chat_room_magic_finger_send_button));
            }
            // 投票
            SeatInfo seat = SeatInfoCache.getSeat(uid);
            if (seat != null && seat.isSelected()) {
                items.add(new RoomMenuItem(153, R.drawable.icon_chat_room_user_support_cancel, R.string.chat_room_vote_cancel));
            } else {
                items.add(new RoomMenuItem(153, R.drawable.icon_chat_room_user_support, R.string.chat_room_vote));
            }
            // 添加好友
            if (!MasterManager.isMaster(uid) && !FriendManager.isFriend(uid)) {
                items.add(new RoomMenuItem(160,
                        R.drawable.icon_chat_room_user_add_friend, R.string.match_game_add_friend));
            }
            // 群公告
            if (ChatRoomManager.isNormalRoom()) {
                items.add(new RoomMenuItem(105
                        , R.drawable.icon_chat_room_tools_notice, R.string.chat_room_tools_notice));
            }
        }
        return items;
    }

    /** The menu the room owner gets for another member. */
    public static List<RoomMenuItem> getOwnerMenuItems(int uid) {
        // Returns exactly the member-with-notice list, so editing that method also changes the
        // owner menu.
        return getMemberMenuItemsWithNotice(uid);
    }

    public static List<RoomMenuItem> getGuestMenuItems(int uid) {
        // For an off-seat uid in a party room, the list is magic finger, add friend if applicable,
        // and kick with no seat check. Otherwise it is the full user set plus an admin toggle and
        // owner switch in normal rooms.
        List<RoomMenuItem> items = new ArrayList<>();

        // 魔法和魔法手势
        if (ChatRoomManager.isPartyRoom() && !ChatRoomManagers.getMusicManager().isOnSeat(uid)) {
            items.add(new RoomMenuItem(158,
                    R.drawable.icon_chat_room_user_magic_finger, R.string.chat_room_magic_finger_send_button));
            if (!MasterManager.isMaster(uid) && !FriendManager.isFriend(uid)) {
                items.add(new RoomMenuItem(160,
                        R.drawable.icon_chat_room_user_add_friend, R.string.match_game_add_friend));
            }
            //踢人
            items.add(new RoomMenuItem(162, R.drawable.icon_chat_room_kick_out_member
                    , R.string.chat_room_daodao_kick));
        } else {

            if (ServerConfig.isOpen(ServerConfig.MAGIC_OPEN, false)) {
                items.add(new RoomMenuItem(111,
                        R.drawable.icon_chat_room_user_magic, R.string.chat_room_magic_send_button));
            }

            // 只有非单播房间，才有魔法手势
            if (!ChatRoomManager.isSoloRoom()) {
                items.add(new RoomMenuItem(158,
                        R.drawable.icon_chat_room_user_magic_finger, R.string.chat_room_magic_finger_send_button));
            }

            // 投票
            SeatInfo seat = SeatInfoCache.getSeat(uid);
            if (seat != null && seat.isSelected()) {
                items.add(new RoomMenuItem(153,
                        R.drawable.icon_chat_room_user_support_cancel, R.string.chat_room_vote_cancel));
            } else {
                items.add(new RoomMenuItem(153,
                        R.drawable.icon_chat_room_user_support, R.string.chat_room_vote));
            }

            // 添加好友
            if (!MasterManager.isMaster(uid) && !FriendManager.isFriend(uid)) {
                items.add(new RoomMenuItem(160,
                        R.drawable.icon_chat_room_user_add_friend, R.string.match_game_add_friend));
            }
            // 连麦互动
            if (!ChatRoomManager.isSoloRoom()) {
                // Live video here is gated on a non-solo room, whereas the user menu gates it on a
                // normal room. It also comes before share screen, the reverse of the user menu's
                // order.
                RoomMember roomMember = ChatRoomManager.getSeat(uid);
                if (ServerConfig.isOpen(ServerConfig.DYNAMIC_BG_OPEN, true) && roomMember != null) {
                    if (roomMember.isLiveVideoOn()) {
                        items.add(new RoomMenuItem(110,
                                R.drawable.icon_chat_room_user_close_video, R.string.chat_room_live_video_stop_invite_member));
                    } else if (roomMember.isLiveVideoInviting()) {
                        items.add(new RoomMenuItem(110,
                                R.drawable.icon_chat_room_user_invite_video, R.string.chat_room_live_video_cancel_invite_member));
                    } else {
                        items.add(new RoomMenuItem(110,
                                R.drawable.icon_chat_room_user_invite_video, R.string.chat_room_live_video_invite_member));
                    }
                }
            }
            // 邀请共享屏幕
            if (ChatRoomManager.isPublicRoom() && !MasterManager.isMaster(uid)) {
                RoomMember roomMember = ChatRoomManager.getSeat(uid);
                if (roomMember != null) {
                    if (roomMember.isSharingScreen()) {
                        items.add(new RoomMenuItem(164
                                , R.drawable.icon_chat_room_user_close_share_screen, R.string.chat_room_share_close_owner_screen));
                    } else if (roomMember.isShareScreenInviting()) {
                        items.add(new RoomMenuItem(165
                                , R.drawable.icon_chat_room_user_close_share_screen, R.string.chat_room_live_video_cancel_invite_member));
                    } else {
                        items.add(new RoomMenuItem(163
                                , R.drawable.icon_chat_room_user_share_screen, R.string.chat_room_share_owner_screen));
                    }
                }
            }

            // 设为旁听
            if (ChatRoomManagers.getMusicManager().isOnSeat(uid)) {
                // Same on-seat test as the user menu.
                items.add(new RoomMenuItem(107,
                        R.drawable.icon_chat_room_user_side, R.string.chat_room_set_to_audience));
            }

            // 群公告
            if (ChatRoomManager.isNormalRoom()) {
                items.add(new RoomMenuItem(105
                        , R.drawable.icon_chat_room_tools_notice, R.string.chat_room_tools_notice));
            }

            //设为管理员或取消管理员
            if (ChatRoomManager.isNormalRoom()) {
                // isRoomCreator(uid) picks the cancel admin label, and otherwise the set admin
                // label; both use id 161.
                if (ChatRoomManager.isRoomCreator(uid)) {
                    items.add(new RoomMenuItem(161, R.drawable.icon_chat_room_cancel_admin
                            , R.string.chat_room_daodao_cancel_admin));
                } else {
                    items.add(new RoomMenuItem(161, R.drawable.icon_chat_room_set_admin
                            , R.string.chat_room_daodao_set_admin));
                }
            }

            //群主转让
            if (ChatRoomManager.isNormalRoom()) {
                // In a normal room this is added for any uid, with no check against the master id.
                items.add(new RoomMenuItem(112, R.drawable.icon_chat_room_user_owner_switch
                        , R.string.chat_room_owner_switch));
            }

            //踢人
            if (ChatRoomManager.hasSeat(uid)) {
                // Unlike the party branch above, kick here requires hasSeat.
                items.add(new RoomMenuItem(162, R.drawable.icon_chat_room_kick_out_member
                        , R.string.chat_room_daodao_kick));
            }
        }
        return items;
    }

    /**
     * 更多菜单项id
     */
    public static List<Integer> getMoreMenuIds(boolean isHost, boolean isShowEntertainment) {
        // Returns view ids, not menu items. For example, isHost false with isShowEntertainment
        // true gives send more flower, task invite, entertainment, danmaku, while isHost true puts
        // more tools first.
        List<Integer> items = new ArrayList<>();
        if (isHost) {
            items.add(R.id.chat_room_main_more_tools);
        }
        items.add(R.id.chat_room_main_send_more_flower);
        items.add(R.id.chat_room_main_task_invite);
        if (isShowEntertainment) {
            items.add(R.id.chat_room_entertainment);
        }
        items.add(R.id.chat_room_main_danmaku);
        return items;
    }

    public static void logRoomTools(String vlog) {
        // Logs under the RoomTool tag through AppLogger's three-argument debug call.
        AppLogger.d("RoomTool", vlog, false);
    }
}
