package com.ppcp.manger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the chat server behind the native client (the server is not rebuilt here). It keeps,
 * for the run, only what the app told it: accounts (password as the app sends it), the text-message
 * codes it sent, user cards (the properties set with setProperty), each account's settings switches,
 * the days it signed in, its friend requests and friends, the private messages waiting for it, and the
 * rooms (a user's own room has his user id: who is in it and on which seat, seat locks, what the owner
 * set). The requests about these are answered from it; any other request is answered with its own
 * fields and result 0.
 * Result codes are the ones the app's response handlers and screens read.
 */
class ChatServer {
    /** A reply or push to the client: the result, the reply name and the JSON body. */
    static final class Reply {
        final int result;
        final String name;
        final String body;

        Reply(int result, String name, String body) {
            this.result = result;
            this.name = name;
            this.body = body;
        }
    }

    private static final class Account {
        int userId;
        String account;
        int accountType;
        String password = "";
        String authKey = "";
        JSONObject card = new JSONObject();
        /** The settings switches' fields, as the set requests sent them (see SETTINGS). */
        final JSONObject settings = new JSONObject();
        /** The days (epoch days) on which it signed in, and the last sign-in's time in seconds. */
        final Set<Long> signInDays = new HashSet<>();
        int lastSignIn;
        /** friend id -> since (seconds); the blacklist likewise. */
        final Map<Integer, Integer> friends = new LinkedHashMap<>();
        final Map<Integer, Integer> blacklist = new LinkedHashMap<>();
        /** Private messages sent to it, as onRecvMsg reads them, until it asks for them (checkMsg). */
        final List<JSONObject> inbox = new ArrayList<>();
    }

    /** A friend request, waiting for the addressee's answer until accepted. */
    private static final class Apply {
        int from;
        int to;
        int time;
        String remark;
        boolean accepted;
    }

    /** Each settings switch: its set request, its query, and the field that both carry. */
    private static final String[][] SETTINGS = {
            {"chatSetting", "queryUserChatSetting", "_chatSetting"},
            {"setGiftWeekRankShow", "getGiftWeekRankShow", "_isShow"},
            {"setMsgSetting", "getMsgSetting", "_remindSetting"},
            {"updInteractNotifySetting", "queryInteractNotifySetting", "_setting"},
            {"setPrivacy", "queryPrivacy", "_privacy"},
    };

    private static final class Room {
        int roomId;
        int roomType = 1;
        JSONObject setting = new JSONObject();
        int enterLimit;
        String password = "";
        int timeLimitSpeak;
        /** member id -> seat (0: none), in joining order. */
        final Map<Integer, Integer> members = new LinkedHashMap<>();
        final Map<Integer, Integer> joinTimes = new HashMap<>();
        /** seat -> password of a password lock (lockSeat type 1, as sent). */
        final Map<Integer, String> locks = new HashMap<>();
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<Integer, Account> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Integer, Room> rooms = new HashMap<>();
    private final List<Apply> applies = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 100001;
    private long nextSmsId = 1;
    /** The user signed in on this client; 0 before activeAccount/regAccount or after logout. */
    private int session;
    /** The room this client is in; 0 when none. */
    private int currentRoom;

    synchronized List<Reply> answer(String action, String body) throws JSONException {
        JSONObject req = body == null || body.isEmpty() ? new JSONObject() : new JSONObject(body);
        JSONObject reply = new JSONObject(req.toString());
        List<Reply> pushes = new ArrayList<>();
        int result = 0;
        Account me = users.get(session);
        Room room = rooms.get(currentRoom);
        int now = (int) (System.currentTimeMillis() / 1000);
        for (String[] setting : SETTINGS) {
            if (action.equals(setting[0]) && me != null && req.has(setting[2])) {
                me.settings.put(setting[2], req.get(setting[2]));
            } else if (action.equals(setting[1])) {
                // about the queried user (queryUserChatSetting, queryPrivacy), else the asker
                Account a = users.get(req.optInt("_queryUserID", req.optInt("_peerID", session)));
                if (a != null && a.settings.has(setting[2])) {
                    reply.put(setting[2], a.settings.get(setting[2]));
                }
            }
        }
        switch (action) {
            case "regAccount": {
                String name = req.optString("_account");
                if (accounts.containsKey(name)) {
                    result = 1020009;
                } else {
                    Account a = new Account();
                    a.userId = nextUserId++;
                    a.account = name;
                    a.accountType = req.optInt("_accountType");
                    a.password = req.optString("_userPwd");
                    accounts.put(name, a);
                    users.put(a.userId, a);
                    signIn(a, reply);
                }
                break;
            }
            case "activeAccount": {
                Account a = findAccount(req.optString("_account"));
                if (a == null) {
                    result = 1020010;
                } else if (req.optString("_userPwd").equals(codes.get(a.account))) {
                    // signing in with the text-message code (sent as typed)
                    codes.remove(a.account);
                    signIn(a, reply);
                } else if (!a.password.equals(req.optString("_userPwd")) || a.password.isEmpty()) {
                    result = 1020011;
                } else {
                    signIn(a, reply);
                }
                break;
            }
            case "login": {
                Account a = users.get(req.optInt("_userID"));
                if (a == null || a.authKey.isEmpty() || !a.authKey.equals(req.optString("_loginAuthKey"))) {
                    result = 1020001;
                } else {
                    session = a.userId;
                }
                break;
            }
            case "logout":
                leaveRoom();
                session = 0;
                break;
            case "hasPasswd":
                reply.put("_hasPasswd", me != null && !me.password.isEmpty() ? 1 : 0);
                break;
            case "setPasswd": {
                Account a = users.get(req.optInt("_userID"));
                String old = req.optString("_oldPasswd");
                if (a == null) {
                    result = 1020010;
                } else if (!old.isEmpty() && !old.equals(a.password)) {
                    result = 1020011;
                } else {
                    a.password = req.optString("_newPasswd");
                }
                break;
            }
            case "forgetPasswd": {
                String phone = req.optString("_phoneNum");
                Account a = accounts.get(phone);
                if (a == null) {
                    result = 1020010;
                } else if (!req.optString("_verifyCode").equals(codes.get(phone))) {
                    result = 1020024;
                } else {
                    a.password = req.optString("_newPasswd");
                    codes.remove(phone);
                }
                break;
            }
            case "checkPwd": {
                Account a = findAccount(req.optString("_account"));
                if (a == null) {
                    result = 1020010;
                } else if (!a.password.equals(req.optString("_pwd"))) {
                    result = 1020011;
                }
                break;
            }
            case "queryAccountInfo":
                if (me == null) {
                    result = 1020010;
                } else {
                    reply.put("_userID", me.userId);
                    reply.put("_account", me.account);
                    reply.put("_accountType", me.accountType);
                    if (me.accountType == 4) {
                        reply.put("_bindPhone", me.account);
                    }
                }
                break;
            case "requestVerifyCode": {
                String phone = req.optString("_phoneNum");
                int type = req.optInt("_requestType");
                // 0 registers a new phone; the others (sign in by code, find password, ...) need one
                if (type == 0 && accounts.containsKey(phone)) {
                    result = 1020009;
                } else if ((type == 1 || type == 4) && !accounts.containsKey(phone)) {
                    result = 1020010;
                } else {
                    String code = textCode(phone);
                    if (type == 3) {
                        // the picture code is shown, not texted
                        reply.put("_verifyCode", code);
                    }
                }
                break;
            }
            case "bindPhone": {
                // the code goes to the new phone, unless an account has that phone already
                String phone = req.optString("_bindPhone");
                if (accounts.containsKey(phone)) {
                    result = 1020009;
                } else {
                    textCode(phone);
                }
                break;
            }
            case "confirmBindPhone": {
                Account a = users.get(req.optInt("_userID"));
                String phone = req.optString("_bindPhone");
                if (a == null) {
                    result = 1020010;
                } else if (!req.optString("_verifyCode").equals(codes.get(phone))) {
                    result = 1020024;
                } else {
                    // a phone account is its bound phone: it signs in with the new one from now on
                    codes.remove(phone);
                    accounts.remove(a.account);
                    a.account = phone;
                    accounts.put(phone, a);
                }
                break;
            }
            case "checkVerifyCode":
                if (!req.optString("_verifyCode").equals(codes.get(req.optString("_phoneNum")))) {
                    result = 1020024;
                }
                break;
            case "setProperty": {
                Account a = users.get(req.optInt("_userID"));
                if (a == null) {
                    result = 1020010;
                } else {
                    putAll(a.card, req.optString("_property", "{}"));
                }
                break;
            }
            case "changeGender":
                // the signed-in user's card gets the new gender, as setProperty's fields
                if (me != null) {
                    me.card.put("gender", req.optInt("_gender"));
                }
                break;
            case "queryUserCard": {
                Account a = users.get(req.optInt("_beQueryID"));
                if (a == null) {
                    result = 1020010;
                } else {
                    reply.put("_property", a.card.toString());
                }
                break;
            }
            case "getRoomOnlineInfo": {
                int id = req.optInt("_roomID");
                if (!users.containsKey(id)) {
                    result = 7;
                }
                Room r = rooms.get(id);
                reply.put("_isOpen", r != null && !r.members.isEmpty() ? 1 : 0);
                reply.put("_isLock", r != null && r.enterLimit == 1 ? 1 : 0);
                reply.put("_memberCount", r == null ? 0 : r.members.size());
                reply.put("_roomType", r == null ? 1 : r.roomType);
                break;
            }
            case "joinChatRoom": {
                int id = req.optInt("_roomId");
                Room r = rooms.get(id);
                reply = new JSONObject();
                reply.put("_roomId", id);
                reply.put("_forbidTimeout", 0);
                if (me == null || !users.containsKey(id) || (id != me.userId && (r == null || r.members.isEmpty()))) {
                    result = 7;
                    break;
                }
                if (r == null) {
                    r = new Room();
                    r.roomId = id;
                    rooms.put(id, r);
                }
                if (r.enterLimit == 1 && id != me.userId && !r.password.equals(req.optString("_password"))) {
                    result = 28;
                    break;
                }
                if (currentRoom != id) {
                    leaveRoom();
                }
                currentRoom = id;
                r.members.put(me.userId, 0);
                r.joinTimes.put(me.userId, (int) (System.currentTimeMillis() / 1000));
                roomInfo(r, reply);
                break;
            }
            case "exitChatRoom":
                leaveRoom();
                break;
            case "changeSeatState": {
                int seat = req.optInt("_userSeat");
                String lock = room == null ? null : room.locks.get(seat);
                if (room == null || me == null) {
                    result = 7;
                } else if (lock != null && !lock.equals(req.optString("_password"))) {
                    result = 1100051;
                } else {
                    room.members.put(me.userId, Math.max(seat, 0));
                    JSONObject changed = new JSONObject();
                    changed.put("_userID", me.userId);
                    changed.put("_userSeat", Math.max(seat, 0));
                    pushes.add(new Reply(0, "onMemberSeatStateChanged", changed.toString()));
                }
                break;
            }
            case "lockSeat":
                if (room != null && req.optInt("_lockType") == 1) {
                    String param = req.optString("_lockParam");
                    room.locks.put(req.optInt("_seatNum"), param.isEmpty() ? "" : new JSONObject(param).optString("pwd"));
                } else if (room != null) {
                    room.locks.remove(req.optInt("_seatNum"));
                }
                break;
            case "unlockSeat":
                if (room != null) {
                    room.locks.remove(req.optInt("_seatNum"));
                }
                break;
            case "setEnterLimit":
                if (room == null || me == null || room.roomId != me.userId) {
                    result = 7;
                    break;
                }
                room.enterLimit = req.optInt("_limitType");
                room.password = room.enterLimit == 1 ? req.optString("_reservInfo") : "";
                reply.put("_userID", me.userId);
                reply.put("_roomID", room.roomId);
                reply.put("_enterLimitType", room.enterLimit);
                break;
            case "setTimeLimitSpeakState":
                if (room != null) {
                    room.timeLimitSpeak = req.optInt("_opType");
                    reply.put("_timeLimitSpeakState", room.timeLimitSpeak);
                    reply.put("_list", "[]");
                    reply.put("_managerID", session);
                }
                break;
            case "sendDaoDaoSMS":
                // the server's time of the line, in seconds
                reply.put("_sendDate", System.currentTimeMillis() / 1000);
                break;
            case "startSolo":
            case "stopSolo":
                // the member who asked starts or stops it; the room's members (this client) are told
                reply.put("_userID", session);
                if (room != null) {
                    pushes.add(new Reply(0, action.equals("startSolo") ? "onMemberStartSolo" : "onMemberStopSolo", reply.toString()));
                }
                break;
            case "saveChatRoomSetting":
                if (me != null) {
                    Room r = rooms.get(me.userId);
                    if (r == null) {
                        r = new Room();
                        r.roomId = me.userId;
                        rooms.put(me.userId, r);
                    }
                    putAll(r.setting, req.optString("_setting", "{}"));
                    // the answer and the members' push carry the room's whole setting, not only the changed fields
                    reply.put("_setting", roomSetting(r, me.userId).toString());
                    if (r.members.containsKey(session)) {
                        pushes.add(new Reply(0, "onMemberSettingChange", reply.toString()));
                    }
                }
                break;
            case "getChatRoomInfo": {
                int id = req.optInt("_beQueryedID");
                if (!users.containsKey(id)) {
                    result = 7;
                    break;
                }
                reply.put("_ownerID", id);
                reply.put("_roomID", id);
                reply.put("_expireDays", 0);
                reply.put("_settingInfo", roomSetting(rooms.get(id), id).toString());
                break;
            }
            case "changeChatRoomTips":
                // the room's new topic goes to the members in it (this client)
                if (room != null) {
                    pushes.add(new Reply(0, "onTipsChanged", req.toString()));
                }
                break;
            case "queryUserIDByAccount": {
                Account a = accounts.get(req.optString("_account"));
                if (a == null) {
                    result = 1020010;
                } else {
                    reply.put("_userID", a.userId);
                }
                break;
            }
            case "dailySignIn":
            case "querySignIn": {
                if (me == null) {
                    result = 1020010;
                    break;
                }
                long today = LocalDate.now().toEpochDay();
                if (action.equals("dailySignIn") && me.signInDays.contains(today)) {
                    // once a day
                    result = 1020022;
                } else if (action.equals("dailySignIn")) {
                    me.signInDays.add(today);
                    me.lastSignIn = now;
                }
                // days signed in, the last one's time, and 1 sign-in left unless today's is done;
                // rewards and hints come only from the real server's tables
                JSONObject attend = new JSONObject();
                attend.put("ad", me.signInDays.size());
                attend.put("lst", me.lastSignIn);
                attend.put("rsc", me.signInDays.contains(today) ? 0 : 1);
                attend.put("rc", 0);
                attend.put("rh", "");
                attend.put("msc", 0);
                attend.put("rct", 0);
                attend.put("rht", "");
                reply.put("_attendInfo", attend.toString());
                break;
            }
            case "addFriend": {
                Account to = users.get(req.optInt("_friendID"));
                reply.put("_applyTime", now);
                if (me != null && to != null && to != me) {
                    Apply apply = new Apply();
                    apply.from = me.userId;
                    apply.to = to.userId;
                    apply.time = now;
                    apply.remark = req.optString("_remark");
                    applies.add(apply);
                }
                break;
            }
            case "getFriendApplyList": {
                // the requests waiting for this user's answer (status 1), and his that were accepted (2)
                JSONArray list = new JSONArray();
                for (Apply a : applies) {
                    if ((a.to == session && !a.accepted) || (a.from == session && a.accepted)) {
                        JSONObject item = new JSONObject();
                        item.put("user_id", a.to == session ? a.from : a.to);
                        item.put("status", a.accepted ? 2 : 1);
                        item.put("apply_time", a.time);
                        item.put("remark", a.remark);
                        list.put(item);
                    }
                }
                reply.put("_list", list);
                break;
            }
            case "dealFriendApply":
                // _reason 0 accepts: both become friends (the signed-in one is told at once); else the request is dropped
                for (Iterator<Apply> it = applies.iterator(); it.hasNext(); ) {
                    Apply a = it.next();
                    if (me != null && a.to == session && a.from == req.optInt("_friendID") && !a.accepted) {
                        if (req.optInt("_reason") == 0) {
                            a.accepted = true;
                            me.friends.put(a.from, now);
                            users.get(a.from).friends.put(session, now);
                            pushes.add(new Reply(0, "onFriendTypeChange", new JSONObject().put("user_id", a.from).put("at", now).toString()));
                        } else {
                            it.remove();
                        }
                    }
                }
                break;
            case "delFriend":
                if (me != null && users.containsKey(req.optInt("_friendID"))) {
                    me.friends.remove(req.optInt("_friendID"));
                    users.get(req.optInt("_friendID")).friends.remove(session);
                }
                break;
            case "addBlackList":
                if (me != null && users.containsKey(req.optInt("_peerID"))) {
                    me.blacklist.put(req.optInt("_peerID"), now);
                    reply.put("_friSince", now);
                }
                break;
            case "delBlackList":
                if (me != null) {
                    me.blacklist.remove(req.optInt("_peerID"));
                }
                break;
            case "getFriendList":
            case "getBlackList": {
                JSONArray list = new JSONArray();
                if (me != null) {
                    for (Map.Entry<Integer, Integer> f : (action.equals("getFriendList") ? me.friends : me.blacklist).entrySet()) {
                        JSONObject item = new JSONObject();
                        item.put("user_id", f.getKey());
                        item.put("at", f.getValue());
                        list.put(item);
                    }
                }
                reply.put("_list", list);
                break;
            }
            case "sendMsg": {
                // a new message id and the server's time; a line to an account waits for it
                long smsId = nextSmsId++;
                reply.put("_smsID", smsId);
                reply.put("_leaveDT", now);
                Account to = users.get(req.optInt("_recverID"));
                if (me != null && to != null) {
                    JSONObject msg = new JSONObject();
                    msg.put("_smsID", smsId);
                    msg.put("_leaveDT", now);
                    msg.put("_senderID", me.userId);
                    msg.put("_senderName", req.optString("_userName"));
                    msg.put("_smsType", req.optInt("_smsType"));
                    msg.put("_mediaType", req.optInt("_mediaType"));
                    if (req.has("_smsContent")) {
                        msg.put("_smsContent", req.get("_smsContent"));
                    }
                    msg.put("_exInfo", req.optString("_exInfo", "{}"));
                    to.inbox.add(msg);
                }
                break;
            }
            case "checkMsg":
                // the messages waiting for the signed-in account reach it once, as the server's pushes
                if (me != null) {
                    for (JSONObject msg : me.inbox) {
                        pushes.add(new Reply(0, "onRecvMsg", msg.toString()));
                    }
                    me.inbox.clear();
                }
                break;
            case "getRandomRoomId": {
                // a room that someone is in, other than the asker's own; 0 when there is none
                int found = 0;
                for (Room r : rooms.values()) {
                    if (r.roomId != session && !r.members.isEmpty()) {
                        found = r.roomId;
                        break;
                    }
                }
                reply.put("_roomID", found);
                break;
            }
            default:
                break;
        }
        List<Reply> replies = new ArrayList<>();
        String name = "on" + Character.toUpperCase(action.charAt(0)) + action.substring(1);
        replies.add(new Reply(result, name, reply.toString()));
        // Room requests are answered to the requester as "onSelf" + the action (onSelfKickOut ...).
        replies.add(new Reply(result, "onSelf" + name.substring(2), reply.toString()));
        replies.addAll(pushes);
        return replies;
    }

    /** Sets each field of the JSON object text into the object, over what it had. */
    private static void putAll(JSONObject into, String json) throws JSONException {
        JSONObject from = new JSONObject(json);
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            into.put(key, from.get(key));
        }
    }

    /** Keeps a new 4-digit code for the phone and texts it (printed as the phone would show it). */
    private String textCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        System.out.println("[sms] " + phone + " " + code);
        return code;
    }

    private Account findAccount(String name) {
        Account a = accounts.get(name);
        if (a == null && name.matches("\\d{1,9}")) {
            a = users.get(Integer.parseInt(name));
        }
        return a;
    }

    private void signIn(Account a, JSONObject reply) throws JSONException {
        a.authKey = UUID.randomUUID().toString();
        session = a.userId;
        reply.put("_userID", a.userId);
        reply.put("_loginAuthKey", a.authKey);
    }

    /** Drops this client's member from its room; a member's exit is pushed to the others in it, and no other client is here. */
    private void leaveRoom() {
        Room r = rooms.get(currentRoom);
        currentRoom = 0;
        if (r != null && r.members.remove(session) != null) {
            r.joinTimes.remove(session);
        }
    }

    /** Whether this client is in a room (its voice session is then running). */
    synchronized boolean inRoom() {
        return currentRoom != 0;
    }

    private String defaultRoomName(int ownerId) {
        Account owner = users.get(ownerId);
        return owner == null ? "" : owner.card.optString("name");
    }

    /** The room's setting as the owner saved it; the name is the owner's until he names it, the intro empty until he writes one. */
    private JSONObject roomSetting(Room r, int ownerId) throws JSONException {
        JSONObject setting = r == null ? new JSONObject() : new JSONObject(r.setting.toString());
        if (!setting.has("rn")) {
            setting.put("rn", defaultRoomName(ownerId));
        }
        if (!setting.has("ri")) {
            setting.put("ri", "");
        }
        return setting;
    }

    private void roomInfo(Room r, JSONObject reply) throws JSONException {
        reply.put("_chatRoomName", r.setting.optString("rn", defaultRoomName(r.roomId)));
        reply.put("_ownerUserId", r.roomId);
        reply.put("_memberNum", r.members.size());
        reply.put("_roomType", r.roomType);
        int seatedCount = 0;
        for (int seat : r.members.values()) {
            seatedCount += seat > 0 ? 1 : 0;
        }
        reply.put("_seatsNum", seatedCount);
        reply.put("_przcnt", 0);
        JSONArray seated = new JSONArray();
        for (Map.Entry<Integer, Integer> m : r.members.entrySet()) {
            if (m.getValue() > 0) {
                JSONObject member = new JSONObject();
                member.put("_userId", m.getKey());
                member.put("_userName", defaultRoomName(m.getKey()));
                member.put("_joinDT", r.joinTimes.get(m.getKey()));
                member.put("_status", 0);
                member.put("_userSeat", m.getValue());
                member.put("_forbidSpeak", 0);
                seated.put(member);
            }
        }
        reply.put("_mapSeatMemberInfo", seated);
    }
}
