/*
 * Keeps the client-side seat state of a chat room: which member sits on which seat, a reverse
 * uid-to-seat index, seat locks, all known members by uid and a queue of members waiting for a
 * seat. Server events arrive through updateSeats, onSeatChanged, updateMuteStates and
 * updateWaitingList, while removeFromSeat and leaveSeat take a member off and post messages
 * through MessageProxy. updateSeats and putSeat change the seats map and its uid index together
 * under the seats lock. For the logged-in user it also tracks join and leave times, which give a
 * 3-second cooldown after leaving and a 2-second interval between changes. A requesting flag lets
 * only one seat request out until onSeatChanged, refreshSeats or reset clears it.
 */
package chatroom.musicroom.seat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import api.net.CommonWebApi;

import chatroom.cache.RecentMessageList;
import chatroom.cache.SeatInfoCache;
import chatroom.cache.SeatStateCache;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.model.DynamicMessageBody;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.SeatData;
import chatroom.core.model.RoomMember;
import chatroom.core.lock.FemaleOnlySeatLock;
import chatroom.core.lock.FriendsOnlySeatLock;
import chatroom.core.lock.LockCondition;
import chatroom.core.lock.MaleOnlySeatLock;
import chatroom.core.lock.PasswordSeatLock;
import chatroom.core.lock.PasswordSeatLockWithCode;
import chatroom.core.lock.SeatLock;
import chatroom.core.lock.SpecifiedIdSeatLock;
import chatroom.core.lock.UnlockSeatLock;

import api.cpp.request.ChatRoomApi;
import api.cpp.request.VoiceCallApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import com.torvedor.music.R;

import common.cache.UserHonorCache;

import gift.model.GiftSendTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeatManager {

    private boolean inited = false;
    /**
     * Seat number to its member; guarded by synchronizing on this map.
     */
    private final Map<Integer, RoomMember> seats = new HashMap<>();

    /**
     * Reverse index from uid to seat number; SparseIntArray.get yields 0 for an unknown uid, which
     * getAudienceList and isSeatNoInRange read as not seated.
     */
    private final SparseIntArray seatUidMap = new SparseIntArray();

    /**
     * Every member met in the room, seated or not, keyed by uid; guarded by synchronizing on it.
     */
    private final SparseArray<RoomMember> usersByUid = new SparseArray<>();

    /**
     * Locked seats by seat number; a locked seat counts as taken in countOccupiedSeats and
     * findFreeSeat.
     */
    private final Map<Integer, SeatLock> seatLocks = new ConcurrentHashMap<>(8);

    /**
     * Set when a seat request is sent, so a second request is dropped until resetRequesting runs.
     */
    private boolean requesting;

    /**
     * Time in ms of the logged-in user's last seat change, join or leave;
     * isSeatChangeIntervalPassed measures from it.
     */
    private long lastMasterJoinTime = 0;

    /**
     * Time in ms the logged-in user last left a seat, 0 while seated or before any leave;
     * getCooldownSeconds counts from it.
     */
    private long masterLeaveTime = 0;

    /**
     * 等待上麦相关
     */
    private final Map<Integer, RoomMember> waitingUsers;

    /**
     * The same waiting members as waitingUsers (keyed by uid), kept sorted by ascending queue
     * position; guarded by synchronizing on this list.
     */
    private final List<RoomMember> waitingList;


    @SuppressLint("UseSparseArrays")
    public SeatManager() {
        inited = false;
        waitingUsers = new HashMap<>();
        waitingList = new ArrayList<>();
    }

    /**
     * 初始化
     */
    public void reset() {
        // Beyond clearAll, it also zeroes both timestamps and the request flag and calls the
        // broader clear methods of the three caches.
        clearAll();
        lastMasterJoinTime = 0;
        masterLeaveTime = 0;
        requesting = false;
        inited = false;
        SeatInfoCache.clearSeats();
        SeatStateCache.clearCache();
        RecentMessageList.clearHistory();
    }

    /**
     * 清除数据
     */
    public void clear() {
        clearAll();
    }

    /**
     * 清除所有信息和缓存
     */
    public void clearAll() {
        // Leaves the timestamps and the requesting flag as they are; only reset clears those.
        clearUsers();
        clearSeats();
        seatUidMap.clear();
        seatLocks.clear();
        waitingUsers.clear();
        waitingList.clear();
        SeatInfoCache.clearAllSeats();
        SeatStateCache.clearSeatInfo();
        RecentMessageList.clearEntries();
    }

    public RoomMember getOrCreateUser(int uid) {
        // A new member carries only its uid and is registered at once, so later calls with the
        // same uid return the same object.
        RoomMember user = usersByUid.get(uid);
        if (user == null) {
            user = new RoomMember();
            user.setUid(uid);
            putUser(user);
        }
        return user;
    }


    public void removeUser(int uid) {
        synchronized (usersByUid) {
            usersByUid.delete(uid);
        }
    }

    private void putUser(RoomMember user) {
        if (user == null) {
            return;
        }
        synchronized (usersByUid) {
            usersByUid.put(user.getUid(), user);
        }
    }


    private void clearUsers() {
        synchronized (usersByUid) {
            usersByUid.clear();
        }
    }

    public RoomMember getSeatMember(int seatNo) {
        return seats.get(seatNo);
    }

    /**
     * 批量更新所有麦序
     *
     * @param users 用户数组
     */
    public void updateSeats(List<RoomMember> users) {
        // A null or empty list leaves the current seats untouched instead of clearing them.
        if (users == null || users.isEmpty()) {
            return;
        }
        // Only the seats and the uid index are cleared; members known by uid stay in usersByUid.
        synchronized (seats) {
            seats.clear();
            seatUidMap.clear();
        }
        for (RoomMember member : users) {
            int position = member.getPosition();
            if (member.getBody() == null) {
                // The honor lookup is asynchronous: the member is seated below right away, and its
                // body is filled in later on the same object, only when the reply has code 0 and a
                // non-null honor; a timeout leaves the body null.
                UserHonorCache.requestHonor(member.getUid(), new Callback() {
                    @Override
                    public void onCallback(int flag, int code, Object object) {
                        onHonorLoaded(flag, code, (UserHonor) object);
                    }

                    private void onHonorLoaded(int flag, int code, UserHonor userHonor) {
                        if (code == 0 && userHonor != null) {
                            DynamicMessageBody body = new DynamicMessageBody(userHonor.getCharm(), userHonor.getOnlineMinutes(), userHonor.getWealth());
                            member.setBody(body);
                        }
                    }

                    @Override
                    public void onTimeout(int flag) {

                    }
                }, true, true);
            }

            putUser(member);

            // Each member goes to its own getPosition(); two members with the same position leave
            // only the later one in seats, while both stay in the uid index.
            synchronized (seats) {
                seats.put(position, member);
                seatUidMap.put(member.getUid(), position);
            }
        }
    }

    public void putSeat(int seatNo, RoomMember user) {
        synchronized (seats) {
            // A member moving from another seat leaves that seat, so it holds one seat at a time.
            int oldSeatNo = seatUidMap.get(user.getUid());
            RoomMember oldOccupant = seats.get(oldSeatNo);
            if (oldSeatNo != seatNo && oldOccupant != null && oldOccupant.getUid() == user.getUid()) {
                seats.remove(oldSeatNo);
            }
            // Whoever holds the target seat is evicted along with its index entry; e.g. putting
            // uid 7 on seat 3 held by uid 5 leaves getSeatNo(5) reading 0.
            RoomMember user_exist = seats.get(seatNo);
            if (user_exist != null) {
                seats.remove(seatNo);
                seatUidMap.delete(user_exist.getUid());
            }
            seats.put(seatNo, user);
            seatUidMap.put(user.getUid(), seatNo);
        }
    }

    /**
     * 获取所有麦位上的成员
     *
     * @return 麦位上成员的列表副本
     */
    public List<RoomMember> getSeatMembers() {
        synchronized (seats) {
            // Returns a copy so callers can iterate without holding the seats lock.
            return new ArrayList<>(seats.values());
        }
    }

    public RoomMember findSeatMember(int uid) {
        // A linear scan over a copy of the seats rather than a lookup in the uid index.
        for (RoomMember member : getSeatMembers()) {
            if (member.getUid() == uid) {
                return member;
            }
        }
        return null;
    }

    /**
     * 下麦
     *
     * @param uid  用户ID
     * @param type 下麦类型
     */
    public void leaveSeat(int uid, int type) {
        // The former seat number, 0 when uid had none mapped, goes out with the message after the
        // seat is cleared and the master timing is updated.
        int index = removeFromSeat(uid);
        updateMasterSeatTime(uid, 0);
        MessageProxy.sendMessage(40120109, uid, index, type);
    }

    public void removeSeat(int index) {
        synchronized (seats) {
            seats.remove(index);
        }
    }

    /**
     * 清除所有的麦序
     */
    public void clearSeats() {
        synchronized (seats) {
            seats.clear();
        }
    }

    /**
     * 根据uid获取麦位
     *
     * @param uid 用户uid
     * @return 麦位信息
     */
    public Integer getSeatNo(int uid) {
        return seatUidMap.get(uid);
    }

    private void unbindSeat(int uid) {
        seatUidMap.delete(uid);
        SeatStateCache.removeSeat(uid);
    }

    public void requestSeat(int seatNo, String seatState) {
        // Drops the call while a request is in flight; the flag is cleared by onSeatChanged for
        // the master, by refreshSeats or by reset.
        if (!requesting) {
            requesting = true;
            ChatRoomApi.changeSeatState(seatNo, seatState);
        }
    }

    public void requestSeatAndLogShare(int seatNo, String seatState, int periods) {
        if (!requesting) {
            requesting = true;
            ChatRoomApi.changeSeatState(seatNo, seatState);
            // The share is logged only when the seat request itself is sent.
            CommonWebApi.logDaySignShare(periods);
        }
    }

    public void onSeatChanged(int uid, int seatNo, int reset, DynamicMessageBody dynamicMessageBody) {
        // A seatNo of 0 or less touches no seat map here; only the timing and master steps below
        // run.
        if (seatNo > 0) {
            RoomMember user = getOrCreateUser(uid);
            user.setSeatState(1);
            user.setPosition(seatNo);
            user.setBody(dynamicMessageBody);
            user.setMicOn(false);
            user.setAudioOn(false);

            // In room state 1 a non-owner gets mute state 1 with its timer started now; the owner,
            // and everyone in any other room state, gets 0.
            if (ChatRoomManager.getRoomState() == 1 && !ChatRoomManager.isRoomOwner(uid)) {
                user.setMuteState(1);
                user.getTimeState().setStartTime(System.currentTimeMillis());
            } else {
                user.setMuteState(0);
            }

            // seatNo > 0 already holds here, so only reset decides this.
            if (seatNo > 0 && reset > 0) {
                user.setNeedUpdate(false);
            }
            putSeat(seatNo, user);
        }
        updateMasterSeatTime(uid, seatNo);
        if (uid == MasterManager.getMasterId()) {
            // Any seat change of the logged-in user, up or down, allows the next request.
            resetRequesting();
            if (ChatRoomManager.isPartyRoom()) {
                if (seatNo <= 0) { // 下麦后静音本地麦克风
                    VoiceCallApi.pauseMic(true);
                }
            } else {
                // Outside party rooms the special-room flag survives only while the user holds a
                // seat; leaving clears it.
                ChatRoomManager.setSpecialRoom(seatNo > 0 && ChatRoomManager.isSpecialRoom());
            }
        }
    }

    public void resetRequesting() {
        requesting = false;
    }

    /**
     * Clears uid's seat, its index entry, both caches and its seat expression, posts message
     * 40120269, and returns the seat number it held.
     */
    public int removeFromSeat(int uid) {
        int seat = 0;
        if (getSeatNo(uid) != null) {
            seat = getSeatNo(uid);
            removeSeat(seat);
            // 清除麦序表中的关联表
            unbindSeat(uid);
            SeatInfoCache.removeSeat(uid);
            ChatRoomManagers.getExpressionManager().clearSeatExpression(uid);
            MessageProxy.sendMessage(40120269, uid);
        }
        return seat;
    }

    public void clearSeatUidMap() {
        seatUidMap.clear();
    }

    /**
     * 判断能否上麦
     * 条件: 占用麦位数小于上限 且 冷却时间已过
     *
     * @return true 可以, false 不允许
     */
    public boolean canTakeSeat() {
        // The cap is 9 seats when the owner is seated and 8 otherwise; e.g. 6 members plus 2
        // locked empty seats count 8, so with the owner not seated no seat can be taken.
        int size = ChatRoomManager.isOwnerSeated() ? 9 : 8;
        return countOccupiedSeats() < size && isCooldownOver();
    }

    public boolean hasFreeSeat() {
        int size = ChatRoomManager.isOwnerSeated() ? 9 : 8;
        return countOccupiedSeats() < size;
    }

    private int countOccupiedSeats() {
        // Counts distinct seat numbers, so a locked seat that also has a member counts once.
        Set<Integer> seatSet = new HashSet<>();
        List<RoomMember> roomMembers = getSeatMembers();
        for (RoomMember member : roomMembers) {
            seatSet.add(member.getPosition());
        }
        seatSet.addAll(seatLocks.keySet());
        return seatSet.size();
    }

    public boolean isCooldownOver() {
        return getCooldownSeconds() <= 0;
    }

    public boolean isSeatChangeIntervalPassed() {
        // More than 2000 ms must pass since the user's last join or leave.
        return System.currentTimeMillis() - lastMasterJoinTime > 2000;
    }

    public int getCooldownSeconds() {
        if (masterLeaveTime == 0) {
            return 0;
        }
        // Whole seconds left of a 3-second wait, rounded down by integer division; leaving 1500 ms
        // ago gives 3 - 1 = 2, and from 3000 ms on the result is 0.
        int time = (int) (3 - (System.currentTimeMillis() - masterLeaveTime) / 1000);
        return time > 0 ? time : 0;
    }

    public boolean isSeatNoInRange(int uid) {
        Integer seatNo = seatUidMap.get(uid);
        // Solo rooms allow seats 1 to 12 and others 1 to 9; an unmapped uid reads as 0 and so is
        // out of range.
        if (ChatRoomManager.isSoloRoom()) {
            return (seatNo >= 1 && seatNo <= 12);
        }
        return seatNo >= 1 && seatNo < 10;
    }


    /**
     * 记录当前用户上下麦的时间
     */
    private void updateMasterSeatTime(int uid, int seatNo) {
        // 如果是当前用户上麦下麦, 则处理时间戳
        if (uid == MasterManager.getMasterId()) {
            // The same timestamp serves both the change interval and, on a leave, the start of the
            // cooldown.
            lastMasterJoinTime = System.currentTimeMillis();
            if (seatNo <= 0) {
                masterLeaveTime = lastMasterJoinTime;
            } else {
                // Taking a seat cancels any running cooldown.
                masterLeaveTime = 0;
            }
        }
    }

    public Map<Integer, SeatLock> getSeatLocks() {
        // Returns the live map, so a caller's changes directly affect seat counting and free-seat
        // search.
        return seatLocks;
    }

    public void putSeatLock(int seat, SeatLock lock) {
        seatLocks.put(seat, lock);
    }

    public void removeSeatLock(int lockSeatNo) {
        seatLocks.remove(lockSeatNo);
    }

    public SeatLock getSeatLock(int seat) {
        return seatLocks.get(seat);
    }

    /**
     * 处理用户禁麦状态
     *
     * @param response 房间内用户禁麦状态
     */
    public void updateMuteStates(String response) {
        // Every seated non-owner is first set to mute state 1 with elapsed 0; only the uids listed
        // in the response are then switched back to 0.
        List<RoomMember> members = getSeatMembers();
        for (RoomMember member : members) {
            if (!ChatRoomManager.isRoomOwner(member.getUid())) {
                member.setMuteState(1);
                member.getTimeState().setElapsedSeconds(0);
            }
        }
        try {
            JSONArray root = new JSONArray(response);
            for (int i = 0; i < root.length(); i++) {
                JSONObject muteObject = root.getJSONObject(i);
                int master = muteObject.getInt("uid");
                int tspt = muteObject.getInt("tspt");
                int md = muteObject.getInt("md");
                for (RoomMember member : members) {
                    if (!ChatRoomManager.isRoomOwner(member.getUid()) && member.getUid() == master) {
                        member.setMuteState(0);
                        member.getTimeState().setDuration(md);
                        member.getTimeState().setElapsedSeconds(tspt);
                        // Back-dates the start by tspt seconds; e.g. tspt 30 sets it 30000 ms
                        // before now.
                        member.getTimeState().setStartTime(System.currentTimeMillis() - (tspt * 1000));
                    }
                }
            }
        } catch (JSONException e) {
            // On a parse error, members already handled keep their new values and the rest stay at
            // state 1.
            e.printStackTrace();
        }
    }

    public void unmuteAll() {
        for (RoomMember member : getSeatMembers()) {
            member.setMuteState(0);
        }
    }

    public void setAllTimeStates(int milliseconds) {
        List<RoomMember> roomMemberList = getSeatMembers();
        for (RoomMember item : roomMemberList) {
            // Duration and remaining get the same value for each seated member.
            item.getTimeState().setDuration(milliseconds);
            item.getTimeState().setRemaining(milliseconds);
        }
    }

    public SeatLock createSeatLock(int lockType, int lockUserUid, String password) {
        if (lockType == SeatLock.LockType.ONLY_MALE.getCode()) {
            return new MaleOnlySeatLock();
        }
        if (lockType == SeatLock.LockType.ONLY_FEMALE.getCode()) {
            return new FemaleOnlySeatLock();
        }
        // Both the specified-id type and the only-friend type build a lock tied to lockUserUid.
        if (lockType == SeatLock.LockType.SPECIFIED_ID.getCode() || lockType == SeatLock.LockType.ONLY_FRIEND.getCode()) {
            return new SpecifiedIdSeatLock(lockUserUid);
        }
        if (lockType == SeatLock.LockType.ALL_FRIENDS.getCode()) {
            return new FriendsOnlySeatLock();
        }
        if (lockType == SeatLock.LockType.UNLOCK.getCode()) {
            return new UnlockSeatLock();
        }
        if (lockType == SeatLock.LockType.USE_PASSWORD.getCode()) {
            // The lock that carries a code is chosen only when a password is given; any unmatched
            // lockType falls through to null.
            if (password != null) {
                return new PasswordSeatLockWithCode(password);
            } else {
                return new PasswordSeatLock();
            }
        }
        return null;
    }


    public List<LockCondition> buildLockConditions(Context context, boolean isLock) {
        List<LockCondition> conditions = new ArrayList<>(4);
        // The first entry toggles: unlock when the seat is locked, lock with a password when it is
        // not; the three filters then follow in a fixed order.
        if (isLock) {
            conditions.add(new LockCondition(SeatLock.LockType.UNLOCK, context.getString(R.string.chat_room_lock_seat_unlock)));
        } else {
            conditions.add(new LockCondition(SeatLock.LockType.USE_PASSWORD, context.getString(R.string.chat_room_lock_seat_lock)));
        }
        conditions.add(new LockCondition(SeatLock.LockType.ONLY_MALE, context.getString(R.string.chat_room_lock_seat_only_male)));
        conditions.add(new LockCondition(SeatLock.LockType.ONLY_FEMALE, context.getString(R.string.chat_room_lock_seat_only_female)));
        conditions.add(new LockCondition(SeatLock.LockType.ALL_FRIENDS, context.getString(R.string.chat_room_lock_seat_only_friend)));
        return conditions;
    }

    public int findFreeSeat() {
        int availableSeat = -1;
        // With 9 or more seated members no search is made.
        if (seats.size() >= 9) {
            return availableSeat;
        }
        Set<Integer> otherMap = new HashSet<>();
        for (int num : seats.keySet()) {
            otherMap.add(num);
        }
        for (int num : seatLocks.keySet()) {
            otherMap.add(num);
        }
        // Seats 2 to 9 are tried in order, and the first not held by a member or a lock wins; e.g.
        // members on 2 and 3 and a lock on 4 give 5, and -1 when all are taken.
        for (int i = 2; i < 10; i++) {
            if (otherMap.add(i)) {
                availableSeat = i;
                break;
            }
        }
        return availableSeat;
    }

    public int findFreeSecondSeat() {
        int availableSeat = -1;
        if (seats.size() >= 2) {
            return availableSeat;
        }
        Set<Integer> otherMap = new HashSet<>();
        for (int num : seats.keySet()) {
            otherMap.add(num);
        }
        for (int num : seatLocks.keySet()) {
            otherMap.add(num);
        }
        // Only seat 2 is offered, and only while fewer than two members sit and seat 2 is neither
        // taken nor locked.
        if (otherMap.add(2)) {
            availableSeat = 2;
        }
        return availableSeat;
    }

    public List<GiftSendTarget> getGiftTargets() {
        List<GiftSendTarget> receivers = new ArrayList<>();
        // The owner target is a fresh member carrying only the owner uid, always first and with
        // seat 1.
        RoomMember roomOwner = new RoomMember();
        roomOwner.setUid(ChatRoomManager.getRoomData().getOwnerUid());
        receivers.add(new GiftSendTarget(roomOwner, 1, true));
        // Members on seat 1 or above 9 are left out; the others follow in seat order.
        for (int seatNo = 2; seatNo <= 9; seatNo++) {
            RoomMember m = seats.get(seatNo);
            if (m != null) {
                receivers.add(new GiftSendTarget(m, seatNo, false));
            }
        }
        return receivers;
    }

    /**
     * 等待上麦
     */
    public void updateWaitingList(List<RoomMember> roomMemberList) {
        synchronized (waitingList) {
            // A null or empty list changes nothing.
            if (roomMemberList == null || roomMemberList.size() == 0) {
                return;
            }
            for (RoomMember member : roomMemberList) {
                // A positive position inserts or moves a member: its old entry is removed first,
                // closing the gap behind it, then everyone at or after the new position moves back
                // one. E.g. with A at 1, B at 2 and C at 3, D arriving at 2 makes B 3 and C 4,
                // giving A, D, B, C.
                if (member.getPosition() > 0) {
                    RoomMember old = waitingUsers.remove(member.getUid());
                    if (old != null) {
                        shiftAfterRemoved(old);
                        waitingList.remove(old);
                    }
                    shiftForInserted(member);
                    waitingUsers.put(member.getUid(), member);
                    waitingList.add(member);
                } else if (member.getPosition() == 0 && waitingUsers.containsKey(member.getUid())) {
                    RoomMember old = waitingUsers.get(member.getUid());
                    // shiftAfterRemoved needs the member still in the list to find its index, so
                    // it runs before the removal.
                    shiftAfterRemoved(old);
                    waitingUsers.remove(member.getUid());
                    waitingList.remove(old);
                }
                Collections.sort(waitingList, (n1, n2) -> compareWaitingOrder(n1, n2));
            }
            // The list is rebuilt from waitingUsers and sorted again, so it holds exactly the
            // members still keyed there.
            waitingList.clear();
            waitingList.addAll(waitingUsers.values());
            Collections.sort(waitingList, (n1, n2) -> compareWaitingOrder(n1, n2));
        }
    }

    private static int compareWaitingOrder(RoomMember n1, RoomMember n2) {
        // Ascending by position; equal positions compare as 0, and Collections.sort then keeps
        // their relative order.
        if (n1.getPosition() > n2.getPosition()) {
            return 1;
        } else if (n1.getPosition() == n2.getPosition()) {
            return 0;
        } else {
            return -1;
        }
    }

    private void shiftAfterRemoved(RoomMember n) {
        if (n == null) {
            return;
        }
        // Members after n in the list each drop by one; a member not in the list changes nothing.
        int index = waitingList.indexOf(n);
        if (index != -1) {
            for (int i = index + 1; i < waitingList.size(); i++) {
                int posit = waitingList.get(i).getPosition();
                waitingList.get(i).setPosition(posit - 1);
            }
        } else {
            return;
        }
    }

    private void shiftForInserted(RoomMember n) {
        if (n == null) {
            return;
        }
        int index = n.getPosition();
        for (int i = 0; i < waitingList.size(); i++) {
            // Every member at or past n's position moves back one, whatever its place in the list.
            if (waitingList.get(i).getPosition() >= index) {
                int posit = waitingList.get(i).getPosition() + 1;
                waitingList.get(i).setPosition(posit);
            }
        }
    }

    public List<RoomMember> getWaitingMembers() {
        synchronized (waitingList) {
            List<RoomMember> waitingMembers = new ArrayList<>(waitingList);
            // At most the first three of the sorted queue, returned as a view over a copy.
            if (waitingMembers.size() <= 3) {
                return waitingMembers;
            } else {
                return waitingMembers.subList(0, 3);
            }
        }
    }

    // ---- The forms the room code calls. ----

    private int speakerId = -1;
    /**
     * Song name of the running solo, null when none; stopSolo and clearStates clear it.
     */
    private String soloSong;
    private int roomPreview;

    public RoomMember getMember(int uid) {
        return getOrCreateUser(uid);
    }

    /** The member with this uid if known, else null. */
    public RoomMember findMember(int uid) {
        synchronized (usersByUid) {
            return usersByUid.get(uid);
        }
    }

    public void removeMember(int uid) {
        removeUser(uid);
    }

    /** Every member known in the room. */
    public List<RoomMember> getMembers() {
        List<RoomMember> members = new ArrayList<>();
        synchronized (usersByUid) {
            for (int i = 0; i < usersByUid.size(); i++) {
                members.add(usersByUid.valueAt(i));
            }
        }
        return members;
    }

    public List<RoomMember> getMemberList() {
        return getMembers();
    }

    public List<RoomMember> getOnlineMembers() {
        return getMembers();
    }

    /** The members not on a seat. */
    public List<RoomMember> getAudienceList() {
        List<RoomMember> audience = new ArrayList<>();
        for (RoomMember member : getMembers()) {
            // Because getSeatNo reads 0 for an unmapped uid, every known member without an index
            // entry counts as audience.
            if (getSeatNo(member.getUid()) == 0) audience.add(member);
        }
        return audience;
    }

    /** The seat member who is this user (ChatRoomManager.getSeat's callers pass user ids). */
    public RoomMember getSeat(int uid) {
        return findSeatMember(uid);
    }

    public List<RoomMember> getSeats() {
        return getSeatMembers();
    }

    public List<RoomMember> getSeatUsers() {
        return getSeatMembers();
    }

    public List<RoomMember> getQueueUsers() {
        return getWaitingMembers();
    }

    public void setSeatMember(int seatNo, RoomMember member) {
        member.setPosition(seatNo);
        putSeat(seatNo, member);
    }

    public void updateMembers(List<RoomMember> members) {
        updateSeats(members);
    }

    public void updateMemberSeat(int uid, int seatNo, int reset, DynamicMessageBody body) {
        onSeatChanged(uid, seatNo, reset, body);
    }

    /** Moves a seated member to another seat. */
    public void moveMemberSeat(int uid, int targetSeat) {
        // Only a currently seated member moves; its old seat key is dropped before putSeat places
        // it.
        RoomMember member = findSeatMember(uid);
        if (member == null) return;
        synchronized (seats) {
            Integer oldSeat = getSeatNo(uid);
            if (oldSeat != null) seats.remove(oldSeat);
        }
        member.setPosition(targetSeat);
        putSeat(targetSeat, member);
    }

    public void setSeatLock(int seatNo, SeatLock lock) {
        putSeatLock(seatNo, lock);
    }

    /** What a seat without a member holds: its lock, or nothing. */
    public SeatData getSeatData(int seatNo) {
        SeatLock lock = getSeatLock(seatNo);
        // A seat with no lock yields a new SeatData.Empty on each call, never null.
        return lock != null ? lock : new SeatData.Empty();
    }

    /** The seat of a member, 0 when not seated. */
    public int getUserSeat(int uid) {
        return getSeatNo(uid);
    }

    public Integer getSeatNumber(int uid) {
        return getSeatNo(uid);
    }

    public int getSeatId(int uid) {
        return getSeatNo(uid);
    }

    public Integer getSeatPosition(int uid) {
        return getSeatNo(uid);
    }

    /** The seat of the member whose charm changed. */
    public int getCharmValue(int uid) {
        return getSeatNo(uid);
    }

    public boolean isOnSeat(int uid) {
        return findSeatMember(uid) != null;
    }

    public boolean isSpeaker(int uid) {
        return isOnSeat(uid);
    }

    /** The seat members, or null before any seat is known. */
    public List<RoomMember> getSeatState() {
        List<RoomMember> members = getSeatMembers();
        // null only when there are no seated members and no locks; a room with locks but no
        // members gives an empty list.
        return members.isEmpty() && seatLocks.isEmpty() ? null : members;
    }

    /** The owner and the seated members may play music. */
    public boolean hasMusicPermission(int uid) {
        return ChatRoomManager.isRoomOwner(uid) || isOnSeat(uid);
    }

    /** Seats are taken in the speak order in speaker mode 1. */
    public boolean isSeatControlMode() {
        return getSpeakerMode() == 1;
    }

    public int getSpeakerMode() {
        RoomInfo room = ChatRoomManager.getRoomData();
        // A missing room counts as speaker mode 0.
        return room == null ? 0 : room.getSpeakerMode();
    }

    public boolean canUpSeatDirectly() {
        return canTakeSeat();
    }

    public boolean canChangeSeat() {
        return isSeatChangeIntervalPassed();
    }

    public boolean hasEmptySeat() {
        return hasFreeSeat();
    }

    public int getFreeSeatPosition() {
        return findFreeSeat();
    }

    public int getPartySeatPosition() {
        return findFreeSecondSeat();
    }

    public int getUpSeatCooldown() {
        return getCooldownSeconds();
    }

    public int getJoinCountdown() {
        return getCooldownSeconds();
    }

    public void applySeat(int seatNo, String password) {
        requestSeat(seatNo, password);
    }

    public void upSeat(int seatNo, String password, int periods) {
        requestSeatAndLogShare(seatNo, password, periods);
    }

    public List<LockCondition> buildSeatMenu(Context context, boolean isLock) {
        return buildLockConditions(context, isLock);
    }

    /** After a failed seat change a new request may be sent. */
    public void refreshSeats() {
        resetRequesting();
    }

    public RoomMember getMusicInfo(int uid) {
        return getOrCreateUser(uid);
    }

    /** Clears what the seats hold besides their members. */
    public void clearStates() {
        // Members stay on their seats and in usersByUid, but with the uid index cleared getSeatNo
        // reads 0 for everyone.
        seatUidMap.clear();
        seatLocks.clear();
        waitingUsers.clear();
        waitingList.clear();
        speakerId = -1;
        soloSong = null;
    }

    public void startSolo(String songName) {
        // Leaves speakerId as it is; stopSolo resets both.
        soloSong = songName;
    }

    public void stopSolo() {
        soloSong = null;
        speakerId = -1;
    }

    public String getSoloSong() {
        return soloSong;
    }

    public void setSpeakerId(int speakerId) {
        this.speakerId = speakerId;
    }

    public int getSpeakerId() {
        return speakerId;
    }

    public void setRoomPreview(int roomPreview) {
        this.roomPreview = roomPreview;
    }

    public int getRoomPreview() {
        return roomPreview;
    }
}
