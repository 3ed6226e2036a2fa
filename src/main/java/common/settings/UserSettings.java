/*
 * Stores and reads one user's app preferences as typed key-value pairs in a settings file named
 * after the logged-in master id. Every public getter and setter goes through getSettings, which
 * checks that id on each call and opens a fresh SettingsObject when it has changed, so values
 * written after an account switch land in the new user's file. Each getter passes its own default,
 * which is returned while the key has never been written for that user. A few accessors build keys
 * from an id argument. getRoomFilterTopicTypeList reshapes the stored list on read, and
 * setVoicePlayMode sends a message as well as storing.
 */
package common.settings;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.sharedprefs.SettingsObject;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class UserSettings {
	
	/**
	 * Shared handle to the current user's settings file, reused by every accessor until the master
	 * id changes; getSettings is the only place it is assigned.
	 */
	private static SettingsObject settings;

	/**
	 * Master id that the cached settings file belongs to. It starts at 0, so it cannot by itself
	 * tell whether a file has been loaded; the null check on settings covers that case.
	 */
	private static int cachedUserId;

	private static String videoFirstAtGuideKey = "show_video_first_at_guide";
	private static String locationOpenDialogKey = "showLocationOpenDialog";
	private static String screenRecordGuideKey = "roomScreenRecordGuideShown";

	/**
	 * Returns the constant 1 whatever is stored; nothing in this class reads or writes a version
	 * key.
	 */
	public static int getSchemaVersion() {
		return 1;
	}
	
	// Settings file is per user; reloaded whenever the logged-in user changes
	private static SettingsObject getSettings() {
		// Read on every call rather than cached, so a login or account switch takes effect on the
		// very next settings access with no explicit reset call.
		int userId = MasterManager.getMasterId();
		
		// The null test is needed because cachedUserId starts at 0: without it, a master id of 0
		// on the first call would match the initial field value and return a null settings object.
		if (settings == null || cachedUserId != userId) {
			// The file name is the id followed by a suffix, e.g. master id 42 opens
			// "42_user_settings", so each account keeps its own values and switching back to an
			// earlier id reopens that account's file.
			settings = new SettingsObject(AppUtils.getContext(), userId + "_user_settings");
			cachedUserId = userId;
			AppLogger.d("load setting file, userId:" + cachedUserId);
		}
		
		return settings;
	}
			
	public static boolean isCallRemind() {
		// Defaults to true, so call reminders count as on for a user who has never changed the
		// setting.
		return getSettings().getBoolean("call_remind", true);
	}
	public static void setCallRemind(boolean value) {
		getSettings().setBoolean("call_remind", value);
	}
	
	public static boolean isCallDoNotDisturb() {
		// Shares the "call_is_jdoe" key with setCallDoNotDisturb; the start and end times below
		// are stored separately and apply only when callers check this flag themselves.
		return getSettings().getBoolean("call_is_jdoe", false);
	}
	public static void setCallDoNotDisturb(boolean value) {
		getSettings().setBoolean("call_is_jdoe", value);
	}

	public static void setDoNotDisturbStartTime(String value) {
		getSettings().setString("jdoe_start_time", value);
	}

	public static void setDoNotDisturbEndTime(String value) {
		getSettings().setString("jdoe_end_time", value);
	}

	public static String getDoNotDisturbStartTime() {
		// Times are kept as plain strings with no parsing or validation here, so getters return
		// exactly what a setter stored; "23:00" and "08:00" are returned until the user saves
		// their own.
		return getSettings().getString("jdoe_start_time", "23:00");
	}

	public static String getDoNotDisturbEndTime() {
		return getSettings().getString("jdoe_end_time", "08:00");
	}
	
	public static boolean isMsgRemind() {
		return getSettings().getBoolean("msg_remind", true);
	}
	public static void setMsgRemind(boolean value) {
		getSettings().setBoolean("msg_remind", value);
	}
	
	public static boolean isMsgVibrate() {
		return getSettings().getBoolean("msg_vibrate", true);
	}
	public static void setMsgVibrate(boolean value) {
		getSettings().setBoolean("msg_vibrate", value);
	}
	
	public static boolean isFriendApply() {
		return getSettings().getBoolean("friend_apply", false);
	}

	public static boolean isStrangerApply() {
		return getSettings().getBoolean("stranger_apply", false);
	}
	public static void setStrangerApply(boolean value) {
		getSettings().setBoolean("stranger_apply", value);
	}

	/**
	 * 设置弹窗提醒好友请求
	 */
	public static void setFriendApply(boolean value) {
		getSettings().setBoolean("friend_apply", value);
	}
	public static String getPhoneNumber() {
		// Returns null, not an empty string, when no number has been saved, so callers must handle
		// null.
		return getSettings().getString("phone_number",null);
	}

	public static void setPhoneNumber(String value) {
		getSettings().setString("phone_number",value);
	}

	public static void setMessageTipShowForMemberApply(boolean value) {
		getSettings().setBoolean("message_tip_show_for_member_apply", value);
	}

	public static void setMessageTipShowForMySetting(boolean value) {
		getSettings().setBoolean("message_tip_show_for_my_setting", value);
	}
		
	public static boolean isChatRoomHandsFree() {
		return getSettings().getBoolean("chat_room_hands_free", false);
	}
	public static void setChatRoomHandsFree(boolean value) {
		getSettings().setBoolean("chat_room_hands_free", value);
	}
	
	public static boolean isMusicRoomSendFlower() {
		return getSettings().getBoolean("music_room_send_flower", true);
	}
	public static void setMusicRoomSendFlower(boolean value){
		getSettings().setBoolean("music_room_send_flower",value);
	}
	
	public static void setMusicRoomAddMusicTipsCount(int count){
		getSettings().setInt("music_room_show_add_music_tips_count", count);
	}
	
	public static int getMusicRoomAddMusicTipsCount(){
		// Returns 3 until a count is stored; this class only stores and returns the value and
		// never changes it itself.
		return getSettings().getInt("music_room_show_add_music_tips_count", 3);
	}
	
	public static void setNeedSetPwd(boolean value){
		getSettings().setBoolean("need_set_pwd",value);
	}
	
	public static boolean isNeedSetPwd(){
		return getSettings().getBoolean("need_set_pwd", false);
	}
	
	public static int getRenlaliaDisplayType() {
		return getSettings().getInt("renlalia_display_type", 1);
	}
	public static void setRenlaliaDisplayType(int value){
		getSettings().setInt("renlalia_display_type", value);
	}
	public static int getRenlaliaOrderType() {
		return getSettings().getInt("renlalia_order_type", 0);
	}
	public static void setRenlaliaOrderType(int value){
		getSettings().setInt("renlalia_order_type", value);
	}
	
	public static int getOnlineRoomOrderType() {
		return getSettings().getInt("online_room_order_type", 0);
	}
	public static void setOnlineRoomOrderType(int value){
		getSettings().setInt("online_room_order_type", value);
	}

	// Returns at most 3 types; type 10000 is moved to the front when trimming
	public static String getRoomFilterTopicTypeList() {
		// When the key has never been written, the default "0;" is returned.
		String type=getSettings().getString("room_filter_topic_type_list", "0;");
		// A stored empty string is also treated as the default "0;", so the split below always has
		// at least one element.
		if (TextUtils.isEmpty(type)){
			type="0;";
		}
		// String.split drops trailing empty strings, so "0;" gives one element and "1;2;3;" gives
		// three.
		String[] typeArray=type.split(";");
		if (typeArray.length<=3){
			// Up to three entries are returned exactly as stored, including any trailing
			// separator.
			return type;
		}else {
			// Rebuilds the list with every "10000" entry moved to the front and the rest kept in
			// their stored order, so that type survives the cut to three.
			List<String> typeList=new ArrayList<>();
			for (String t:typeArray){
				String knowledeTopicType=String.valueOf(10000);
				if (knowledeTopicType.equals(t)){
					typeList.add(0,t);
				}else {
					typeList.add(t);
				}
			}
			StringBuilder str=new StringBuilder();
			// Safe to read indexes 0 to 2 because this branch only runs when the array, and so the
			// list, has more than three entries.
			for (int i=0;i<3;i++){
				str.append(typeList.get(i));
				str.append(";");
			}
			// Drops the final separator. For example, stored "1;2;3;10000;" splits into four
			// entries, is reordered to 10000,1,2,3, and is returned as "10000;1;2" with no
			// trailing semicolon, unlike the short-list branch.
			str.deleteCharAt(str.length()-1);
			return str.toString();
		}
	}

	public static void setRoomFilterTopicTypeList(String typeList){
		getSettings().setString("room_filter_topic_type_list", typeList);
	}
	
	public static long getCallLogReadDt(){
		// Returns 0 until a read time has been stored for this user.
		return getSettings().getLong("call_log_read_dt", 0L);
	}
	
	public static void setCallLogReadDt(long dt){
		getSettings().setLong("call_log_read_dt", dt);
	}
	
	public static void setMessageListReadDt(long dt){
		getSettings().setLong("message_list_read_dt", dt);
	}
	

	public static boolean isMasterGender() {
		return getSettings().getBoolean("master_gender", true);
	}
	public static void setMasterGender(boolean gender){
		getSettings().setBoolean("master_gender", gender);
	}
	
	public static int getChatRoomMusicPlayOrder() {
		return getSettings().getInt("chat_room_music_play_order", 0);
	}
	public static void setChatRoomMusicPlayOrder(int order){
		getSettings().setInt("chat_room_music_play_order", order);
	}
	
	public static String getChatRoomRecentlyView() {
		return getSettings().getString("chat_room_recently_view", "");
	}
	public static void setChatRoomRecentlyView(String recentlyView){
		getSettings().setString("chat_room_recently_view", recentlyView);
	}
	
	public static int getChatRoomMusicLastPlayMusicCollectId() {
		// Uses -1 as its default, so callers can tell "never stored" apart from an id of 0.
		return getSettings().getInt("chat_room_music_last_play_music_collect_id", -1);
	}
	
	public static int getChatRoomMusicLastPlayMusicMemberCollectId() {
		return getSettings().getInt("chat_room_music_last_play_music_member_collect_id", -1);
	}
	
	public static void setChatRoomMusicLastPlayMusicMemberCollectId(int musicId){
		getSettings().setInt("chat_room_music_last_play_music_member_collect_id", musicId);
	}
	
	public static String getChatRoomMusicLastPlayMusicPath() {
		return getSettings().getString("chat_room_music_last_play_music_path", "");
	}
	public static void setChatRoomMusicLastPlayMusicPath(String path) {
		getSettings().setString("chat_room_music_last_play_music_path", path);
	}

	public static void setLabelFirstEnterTag(boolean isFirst) {
		getSettings().setBoolean("label_frist_enter_tag", isFirst);
	}

	public static boolean isEnableProximitySensor() {
		return getSettings().getBoolean("enable_proximity_sensor", true);
	}
	
	public static void setEnableProximitySensor(boolean flag) {
		getSettings().setBoolean("enable_proximity_sensor", flag);
	}
	
	public static boolean isEnableLbs() {
		return getSettings().getBoolean("enable_lbs", true);
	}

	public static void setEnableLbs(boolean flag) {
		getSettings().setBoolean("enable_lbs", flag);
	}
	
	public static void setPrivacySetting(int setting) {
		getSettings().setInt("privacy_setting", setting);
	}
	
	public static void setSinaWeiboAccessToken(String accessToken){
		getSettings().setString("sina_weibo_access_token", accessToken);
	}
	
	public static void setSinaWeiboAccessTokenExpiresIn(long expiresIn){
		getSettings().setLong("sina_weibo_access_token_expires_in", expiresIn);
	}
	
	public static void setQqAccessToken(String accessToken){
		getSettings().setString("qq_access_token", accessToken);
	}
	
	public static void setQqAccessExpiresIn(long expiresIn){
		getSettings().setLong("qq_access_expires_in", expiresIn);
	}
	
	public static void setQqOpenId(String openid){
		getSettings().setString("qq_open_id", openid);
	}
	
	public static void setSubscribeMaxCount(int count){
		getSettings().setInt("subscribe_max_count",count);
	}
	
	public static String getCameraFlashMode(){
		return getSettings().getString("camera_flash_mode", "auto");
	}
	
	public static void setCameraFlashMode(String flashMode){
		getSettings().setString("camera_flash_mode", flashMode);
	}
	
	public static String getEmojiUsedInfo(){
		return getSettings().getString("emoji_used_info", "");
	}
	
	public static void setEmojiUsedInfo(String info){
		getSettings().setString("emoji_used_info", info);
	}
	
	public static int getVoicePlayMode(){
		// The getter and setter must use the same key string exactly as written,
		// "voice_paly_mode"; changing either one would make previously stored modes unreadable.
		return getSettings().getInt("voice_paly_mode", 0);
	}
	
	public static void setVoicePlayMode(int voicePlayMode) {
		// Notify listeners of the new voice play mode before storing it
		MessageProxy.sendMessage(40070015, voicePlayMode);
		
		getSettings().setInt("voice_paly_mode", voicePlayMode);
	}

	public static void setLastSignInDate(long dt){
		getSettings().setLong("Last_SignIn_date", dt);
	}

	public static String getInviteFriendUrl(){
		return getSettings().getString("invite_friend_url", "");
	}
	public static void setInviteFriendUrl(String inviteUrl){
		getSettings().setString("invite_friend_url", inviteUrl);
	}

	public static void setUrgentMessageTime(long dt){
		getSettings().setLong("UrgentMessage_Time", dt);
	}

	public static void setProfileAccompanyRankYesterday(int rank, int id) {
		// The id is appended with no separator, e.g. id 5 gives
		// "profile_accompany_rank_yesterday5", so each profile id has its own stored rank; ids are
		// never removed by this class.
		getSettings().setInt("profile_accompany_rank_yesterday" + id, rank);
	}

	public static int getProfileAccompanyRankYesterday(int id) {
		return getSettings().getInt("profile_accompany_rank_yesterday" + id, 0);
	}

	public static void setProfileAccompanyRankToday(int rank, int id) {
		getSettings().setInt("profile_accompany_rank_today" + id, rank);
	}
	public static int getProfileAccompanyRankToday(int id) {
		return getSettings().getInt("profile_accompany_rank_today" + id, 0);
	}

	public static boolean isProfileAccompanyFirst() {
		return getSettings().getBoolean("profile_accompany_first", true);
	}

	public static void setProfileAccompanyFirst(boolean flag) {
		getSettings().setBoolean("profile_accompany_first", flag);
	}

	public static boolean isProfileAccompanyHasOldData() {
		return getSettings().getBoolean("profile_accompany_has_old_data", false);
	}

	public static void setProfileAccompanyHasOldData(boolean flag) {
		getSettings().setBoolean("profile_accompany_has_old_data", flag);
	}
	
	public static void setHasPassword(int hasPassword){
		getSettings().setInt("has_password", hasPassword);
	}

	public static int getHasPassword(){
		// Returns -1 until a value is stored, which gives callers a third state beyond whatever
		// stored values they use.
		return getSettings().getInt("has_password", -1);
	}


	public static int getHasFirstBuy(){
		return getSettings().getInt("has_first_buy", -1);
	}

	public static void setHasFirstBuy(int value){
		getSettings().setInt("has_first_buy", value);
	}

	public static boolean isShowWithuAtGuide() {
		return getSettings().getBoolean("show_withu_at_guide", true);
	}

	public static void setShowWithuAtGuide(boolean showGuide) {
		getSettings().setBoolean("show_withu_at_guide", showGuide);
	}

	public static boolean isShowRedDotRoomTool() {
		return getSettings().getBoolean("show_red_dot_room_tool", true);
	}

	public static void setShowRedDotRoomTool(boolean showRedDotRoomTool) {
		getSettings().setBoolean("show_red_dot_room_tool", showRedDotRoomTool);
	}

	public static boolean isShowRedDotShareScreenInTools() {
		return getSettings().getBoolean("show_red_dot_share_screen_in_tools", true);
	}


	public static void setDidNotInviteTasks(boolean value) {
		getSettings().setBoolean("did_not_invite_tasks", value);
	}

	public static boolean isDidNotInviteTasks() {
		return getSettings().getBoolean("did_not_invite_tasks",false);
	}

	public static int getVisitorNum(){
		return getSettings().getInt("visitor_num", 0);
	}

	public static void setVisitorNum(int value){
		getSettings().setInt("visitor_num", value);
	}

	public static boolean isTorvedorOfficialUserProtocolTips(){
		return getSettings().getBoolean("torvedor_official_user_protocol_tips", true);
	}

	public static void setTorvedorOfficialUserProtocolTips(boolean value){
		getSettings().setBoolean("torvedor_official_user_protocol_tips", value);
	}

	public static boolean isShowPromptWhenFirstStartSolo(){
		return getSettings().getBoolean("show_prompt_when_first_start_solo", true);
	}

	public static void setShowPromptWhenFirstStartSolo(boolean value){
		getSettings().setBoolean("show_prompt_when_first_start_solo", value);
	}

	public static int getLastGenerateSmsId(int def_value){
		// The caller supplies the default, so the result before any write depends on the call site
		// rather than on this class.
		return getSettings().getInt("last_generate_sms_id", def_value);
	}

	public static void setLastGenerateSmsId(int value){
		getSettings().setInt("last_generate_sms_id", value);
	}

	public static final void setCurrentBubbleId(int value) {
		getSettings().setInt("current_bubble_id", value);
	}

	public static final int getCurrentBubbleId() {
		// Returns bubble id 1 until a selection has been stored.
		return getSettings().getInt("current_bubble_id", 1);
	}

  public static long getLastVisitorDt() {
		return getSettings().getLong("last_visitor_dt", 0);
	}

	public static void setLastVisitorDt(long value) {
		getSettings().setLong("last_visitor_dt", value);
	}

	public static boolean isShowTipsWhileOpenAudioMix(){
    return getSettings().getBoolean("show_tips_while_open_audio_mix", true);
  }

	public static void setShowTipsWhileOpenAudioMix(boolean value){
    getSettings().setBoolean("show_tips_while_open_audio_mix", value);
  }

	public static void setMaxRecvMsgId(long value){
		getSettings().setLong("max_recv_msg_id", value);
	}

	public static long getMaxRecvMsgId(){
		return getSettings().getLong("max_recv_msg_id", 0L);
	}

	public static void setOpenAudioMix(boolean value){
		getSettings().setBoolean("is_open_Audio_mix", value);
	}

	public static boolean isOpenAudioMix(){
		return getSettings().getBoolean("is_open_Audio_mix", false);
	}

	public static void setOpenChatRoomOnPeopleEnter(boolean value) {
		getSettings().setBoolean("open_chat_room_on_people_enter", value);
	}

	public static boolean isOpenChatRoomOnPeopleEnter() {
		return getSettings().getBoolean("open_chat_room_on_people_enter", false);
	}

	public static boolean isRoomOwnerThumbUpFlowerTips() {
		return getSettings().getBoolean("room_owner_thumb_up_flower_tips", false);
	}

	public static void setRoomOwnerThumbUpFlowerTips(boolean value) {
		getSettings().setBoolean("room_owner_thumb_up_flower_tips", value);
	}

	public static void setNewLabelToken(int cateId, int token) {
		// Each category gets its own key, e.g. cateId 7 gives "new_label_token_7"; the getter
		// builds the same string and returns 0 for a category with no stored token.
		String key = "new_label_token_" + cateId;
		getSettings().setInt(key, token);
	}

	public static int getNewLabelToken(int cateId) {
		String key = "new_label_token_" + cateId;
		return getSettings().getInt(key, 0);
	}

	public static boolean isRoomListFirstGuide() {
		return getSettings().getBoolean("room_list_first_guide", true);
	}

	public static void setRoomListFirstGuide(boolean value) {
		getSettings().setBoolean("room_list_first_guide", value);
	}

	public static boolean isFirstUseListRoomType() {
		return getSettings().getBoolean("is_first_use_list_room_type", true);
	}

	public static void setFirstUseListRoomType(boolean value) {
		getSettings().setBoolean("is_first_use_list_room_type", value);
	}

	public static void setAnalyticsEventCount(int value) {
		getSettings().setInt("analytics_event_count", value);
	}

	public static int getAnalyticsEventCount() {
		return getSettings().getInt("analytics_event_count", 0);
	}

	public static void setNotUpdateMessageSeqIdV800(boolean value) {
		getSettings().setBoolean("not_update_message_seq_id_v800", value);
	}

	public static boolean isNotUpdateMessageSeqIdV800() {
		// Defaults to true, so a user file with no entry for this key reports the flag as set.
		return getSettings().getBoolean("not_update_message_seq_id_v800", true);
	}
	
	public static void setVisitedOrnament(int ornamentId) {
		// Only ever writes true; the class offers no call that marks an ornament as not visited
		// again. The bubble methods below work the same way with their own prefix.
		getSettings().setBoolean("visited_ornament_" + ornamentId, true);
	}
	
	public static boolean isVisitedOrnament(int ornamentId) {
		return getSettings().getBoolean("visited_ornament_" + ornamentId, false);
	}

	public static void setVisitedBubble(int bubbleId) {
		getSettings().setBoolean("visited_bubble_" + bubbleId, true);
	}

	public static boolean isVisitedBubble(int bubbleId) {
		return getSettings().getBoolean("visited_bubble_" + bubbleId, false);
	}

	public static boolean isFirstShowRoomListGuide() {
		return getSettings().getBoolean("is_first_show_room_list_guide", true);

	}

	public static void setFirstShowRoomListGuide(boolean value) {
		getSettings().setBoolean("is_first_show_room_list_guide", value);
	}

  public static void setFirstSeeProfile(boolean value) {
		getSettings().setBoolean("is_first_see_profile", value);
	}

	public static boolean isFirstSeeProfile() {
		return getSettings().getBoolean("is_first_see_profile", false);
	}

	public static boolean isLocationOpenDialog() {
		// Reads its key from a static field rather than a literal, so the key depends on that
		// field's value; the default is true when nothing is stored.
		return getSettings().getBoolean(locationOpenDialogKey,true);
	}


	public static boolean isMessageRecommendRoomState() {
		return getSettings().getBoolean("message_recommend_room_state", true);
	}

	public static void setRoomCustomTag(String customTag) {
		getSettings().setString("room_custom_tag", customTag);
	}
	
	public static String getRoomCustomTag() {
		return getSettings().getString("room_custom_tag", "");
	}

	public static void setClearGiftCache(boolean state) {
		getSettings().setBoolean("clear_gift_cache", state);
	}

	public static boolean isClearGiftCache() {
		return getSettings().getBoolean("clear_gift_cache", true);
	}

	public static void setBooleanSetting(String key, boolean value) {
		// Generic access uses the same key space as the named accessors, so passing a key such as
		// "call_remind" reads or overwrites the same value that isCallRemind and setCallRemind
		// use.
		getSettings().setBoolean(key, value);
	}

	public static boolean getBooleanSetting(String key, boolean defaultValue) {
		return getSettings().getBoolean(key, defaultValue);
	}

	public static boolean isIdleTipShown() {
		return getSettings().getBoolean("room_idle_tip_shown", false);
	}

	public static void setIdleTipShown(boolean value) {
		getSettings().setBoolean("room_idle_tip_shown", value);
	}
}
