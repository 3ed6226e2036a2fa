/*
 * Holds the state of one voice call in a lazily created singleton: participants, mute flag, redial
 * target, UI state, two timers, network polling and device locks. Outgoing calls go through
 * callOut into the call-engine wrapper. The lifecycle methods (onRingBack, onPreStartVoice,
 * onTalking, onRedial, delayClose and close) each update uiState, timers or audio, and they report
 * to the UI by posting numbered messages through MessageProxy. For example, 8001 means the member
 * list changed, 8003 and 8004 are timer ticks, and 8009 is a network poll. The members list is
 * guarded by memberLock, which is also held while memberRemoveTimers is written.
 */
package call.core;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.os.PowerManager;

import api.cpp.request.ChatRoomApi;
import api.cpp.request.VoiceCallApi;

import booter.WorkerBooter;

import call.CallUI;
import call.session.CallUnitState;
import call.session.ElapsedTimer;

import chatroom.core.manager.ChatRoomManager;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.device.PhoneHelper;
import cn.velmeria.lmkit.device.PowerHelper;
import cn.velmeria.phoneplus.audioadapter.model.AudioAdapter;

import com.ixtetor.callconvert.CallMgrInterfaceConvert;
import com.ppcp.manger.CallUnit;
import com.torvedor.music.R;

import common.audio.AudioSessions;
import common.audio.mode.AudioModeLoader;
import common.cache.NotificationHelper;

import friend.util.FriendManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 通话控制
 */
public class CallManager {

	/**
	 * Created by getInstance and set back to null by releaseInstance.
	 */
	private static CallManager 	instance;			// 静态单例模式

	private boolean joined;
	private boolean silence = false; 				// true静音,false麦克风开
	/**
	 * Set together with redialUid by setRedial. isRedial reports true only when this flag is set
	 * and redialUid is not 10000.
	 */
	private boolean redial = false;
	private int redialUid; // 重拨ID
	/**
	 * Set by delayClose and cleared again when placeCall starts a new call.
	 */
	private boolean preCleanup = false; 			// 是否被提前结束
	private int calleeUid; // 被叫方ID
	/**
	 * In seconds; delayClose multiplies it by 1000 for the timer.
	 */
	private int closeDelay = 0; 					// 延迟关闭
	/**
	 * Limits onRingBack's tone and timer start to once per call. onPreStartVoice sets it and
	 * redialLast resets it.
	 */
	private boolean ringBackStarted = false; 		// 对方是否响铃
	private boolean talkBegun = false;				// 是否开始通话
	private int uiType; 							// UI类型
	private NotificationManager notificationManager;
	private boolean uiStartedOnce; 					// the flag indicate if the activity has started once
	private Object memberLock = new Object();
	private List<CallUnitState> members = new ArrayList<CallUnitState>(); 					// 通话的人员
	/**
	 * One timer per user ID. addMember cancels it if the user rejoins before it fires.
	 */
	private Map<Integer, Timer> memberRemoveTimers = new HashMap<Integer, Timer>(); 		// 对方结束通话后的定时器
	private Timer delayCloseTimer; 													// 延迟关闭定时器
	private boolean taInterrupt; 													// 对方是否中断
	private Timer netMonitorTimer; 													// 网络状态检测定时器
	private int signalLevel; 														// 信号强度
	private PowerManager.WakeLock wakeLock; 										// 唤醒锁
	private WifiManager.WifiLock wifiLock; 											// WiFi锁
	/**
	 * Runs from ring-back until talking starts and posts 8003. elapsedTimer takes over in
	 * onTalking and posts 8004.
	 */
	private ElapsedTimer durationTimer; 											// 计时器(通话开始前)
	private int networkType; 														// 网络类型
	private int uiState; 															// UI状态
	private int callQuality; 														// 通话质量
	/**
	 * The elapsedTimer second at the last notification update, used to throttle updates.
	 */
	private int lastNotifiedSeconds; 												// 通知栏显示
	private ElapsedTimer elapsedTimer; 												// 计时器(通话开始后)
	private int elapsedSeconds; 													// 通话时间
	private String elapsedText; 													// 显示用通话时间
	private boolean restoreUi; 														// 是否恢复界面
	private boolean inCall; 														// 是否在通话中
	private String faultMessage; 													// 通话出错信息
	/**
	 * Static, so it outlives releaseInstance and carries over to the next instance.
	 */
	private static int callType;													// 通话类型

	private String peerName; // 呼叫者

	/**
	 * Builds the two elapsed timers, then passes the audio adapter's sampling rates, record
	 * source, stream type and equalizer value to the call engine as join-channel parameters.
	 */
	@SuppressLint("UseSparseArrays")
	private CallManager() {
		this.resetStopWatches();
		this.notificationManager = (NotificationManager) AppUtils.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

		AudioAdapter adapter = AudioModeLoader.getAdapter();

		CallMgrInterfaceConvert.getInstance().setJoinChannelParam(adapter.getAudioConfig().getSamplingRates(),
				adapter.getAudioConfig().getRecordSourceType(),
				adapter.getAudioConfig().getStreamType(),
				adapter.getAudioConfig().getEqualizerValue());
	}

	/**
	 * @return CallManager
	 */
	public static CallManager getInstance() {
		// Double-checked creation: the class lock is taken only while no instance exists.
		if (instance == null) {
			synchronized (CallManager.class) {
				if (instance == null) {
					log("CallManager.getInstance(), singleton new instance");
					instance = new CallManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 释放单例对象
	 */
	public void releaseInstance() {
		if (instance != null) {
			synchronized (CallManager.class) {
				if (instance != null) {
					log("CallManager.clear(), singleton assign null");
					// The next getInstance builds a fresh instance and reruns the constructor. The
					// static callType is not reset.
					instance = null;
				}
			}
		}
	}

	/**
	 * 设置扬声器开关
	 *
	 * @param mute
	 */
	private void setAudioMuted(boolean mute) {
		// Sets the speaker to the passed value, so true turns the speaker on.
		AudioSessions.getCallAudio().setSpeakerOn(mute);
	}

	/**
	 * 静音
	 */
	public void toggleSilence() {
		log("CallManager.toggleSilence()");
		// The stored flag is flipped first and then passed to the engine, so isSilence matches the
		// mic. ensureSilence reapplies it later.
		silence = !silence;

		VoiceCallApi.pauseMic(silence);
	}

	/**
	 * 确认静音
	 *
	 * @return 是否静音
	 */
	public boolean isSilence() {
		log("CallManager.isSilence():" + silence);
		return silence;
	}

	/**
	 * 扬声器
	 */
	public void toggleSpeakerOn() {
		log("CallManager.toggleSpeakerOn()");

		boolean isOn = AudioSessions.getCallAudio().isSpeakerOn();
		AudioSessions.getCallAudio().setSpeakerOn(!isOn);
	}

	/**
	 * 确认扬声器状态
	 *
	 * @return
	 */
	public boolean isSpeakerOn() {
		return AudioSessions.getCallAudio().isSpeakerOn();
	}

	/**
	 * 是否需要重播
	 *
	 * @return
	 */
	public boolean isRedial() {
		log("CallManager.isRedial():" + redial);
		return redial && redialUid != 10000;
	}

	/**
	 * 当提前进行环境清理时
	 *
	 * @return
	 */
	public boolean isPreCleanup() {
		log("CallManager.isPreCleanup():" + preCleanup);
		return preCleanup;
	}

	/**
	 * 设置是否重拨
	 *
	 * @param flag         true or false
	 * @param redailUserID 重拨用户ID
	 */
	public void setRedial(boolean flag, int redailUserID) {
		log("CallManager.setIsRedial(), isRedial:" + flag + " redialUserID:" + redailUserID);
		this.redial = flag;
		this.redialUid = redailUserID;
	}

	/**
	 * 设置被叫方ID
	 *
	 * @param userID 被叫方ID
	 */
	public void setCalleeUid(int userID) {
		log("CallManager.setCalleeUserID():" + userID);
		this.calleeUid = userID;
	}

	/**
	 * 获取被叫方ID
	 *
	 * @return 被叫方ID
	 */
	public int getCalleeUid() {
		log("CallManager.getCalleeUserID():" + calleeUid);
		return this.calleeUid;
	}

	/**
	 * 设置延迟关闭时间
	 * @param delay 设置延迟关闭时间
	 */
	public void setCloseDelay(int delay) {
		log("CallManager.setCloseDelay():" + delay);
		this.closeDelay = delay;
	}

	/**
	 * 是否已加入
	 * @return
	 */
	public boolean isJoined() {
		return joined;
	}

	/**
	 * 设置是否已加入
	 * @param joined 是否加入
	 */
	public void setJoined(boolean joined) {
		this.joined = joined;
	}

	/**
	 * 设置对方是否中断
	 *
	 * @param flag true or false
	 */
	public void setTaInterrupt(boolean flag) {
		log("CallManager.setTaInterrupt():" + flag);
		this.taInterrupt = flag;
	}

	/**
	 * 对方是否中断
	 *
	 * @return true or false
	 */
	public boolean isTaInterrupt() {
		log("CallManager.isTaInterrupt():" + taInterrupt);
		return this.taInterrupt;
	}

	/**
	 * 设置是否恢复UI
	 *
	 * @param flag
	 */
	public void setRestoreUi(boolean flag) {
		log("CallManager.setIsRestoreUI():" + flag);
		this.restoreUi = flag;
	}

	/**
	 * 是否开始通话
	 *
	 * @return
	 */
	public boolean hasTalkBegun() {
		log("CallManager.hasTalkBeginOnce():" + talkBegun);
		return this.talkBegun;
	}

	/**
	 * 设置是否启动界面一次
	 *
	 * @param flag
	 */
	public void setStartedUiOnce(boolean flag) {
		log("CallManager.setHasStartedUIOnce():" + flag);
		this.uiStartedOnce = flag;
	}

	/**
	 * 获取用户状态
	 *
	 * @return CallUnitState
	 */
	public List<CallUnitState> getMembers() {
		log("CallManager.getMembers()");
		// Returns the live list, not a copy. The methods below that change it lock memberLock.
		return this.members;
	}

	/**
	 * 获取第一个联机用户的
	 *
	 * @return CallUnitState
	 */
	public CallUnitState getFirstMember() {
		log("CallManager.getFirstMember()");
		synchronized (memberLock) {
			// Returns null when nobody has joined; isBlacklist relies on that.
			if (members != null && members.size() > 0) {
				return this.members.get(0);
			}
		}
		return null;
	}

	/**
	 * 返回错误信息
	 *
	 * @return 错误信息
	 */
	public String getFaultString() {
		log("CallManager.getFaultString():" + this.faultMessage);
		return this.faultMessage;
	}

	/**
	 * 获取通话状态
	 */
	public int getCurrentUiState() {
		log("CallManager.getCurrentUIState():" + this.uiState);
		return this.uiState;
	}

	/**
	 * 设置通话状态
	 *
	 * @param state 通话状态
	 */
	public void setCurrentUiState(int state) {
		log("CallManager.setCurrentUIState():" + state);
		this.uiState = state;
	}

	/**
	 * 是否在通话
	 * @return
	 */
	public boolean isInCall() {
		return this.inCall;
	}

	/**
	 * 设置通话标识
	 * @param flag 通话标识
	 */
	public void setInCall(boolean flag) {
		this.inCall = flag;
	}

	/**
	 * 获取通话时间
	 * @return 通话时间
	 */
	public String getElapsedText() {
		return this.elapsedText;
	}

	/**
	 * 设置通话时间
	 * @param text
	 * @param seconds
	 */
	public void setElapsed(String text, int seconds) {
		this.elapsedText = text;
		this.elapsedSeconds = seconds;
	}

	/**
	 * 获取通话时长
	 * @return
	 */
	public int getElapsedSeconds() {
		return this.elapsedSeconds;
	}

	/**
	 * 获取联机人Name
	 * @return 联机人name
	 */
	public String getPeerName() {
		return peerName;
	}

	/**
	 * 设置联机人name
	 * @param peerName
	 */
	public void setPeerName(String peerName) {
		this.peerName = peerName;
	}

	/**
	 * 添加通话人
	 * @param member 通话信息
	 */
	public void addMember(CallUnitState member) {
		log("CallManager.addMember(), member:" + member.toString());
		synchronized (memberLock) {
			// A pending delayed removal for this user is cancelled and the old entry dropped, so
			// the rejoining member replaces it instead of appearing twice.
			if (memberRemoveTimers.containsKey(member.getUserId())) {
				memberRemoveTimers.get(member.getUserId()).cancel();
				removeMember(member.getUserId());
			}
			members.add(member);
		}
		boolean startedOnce = uiStartedOnce;
		CallManager.sendUiEvent(8001);
	}

	/**
	 * 删除通话人
	 *
	 * @param member
	 */
	public void removeMemberDelayed(final CallUnitState member) {
		log("CallManager.removeMember(), uid:" + member.getUserId() + " add remove timer");
		// A new Timer thread removes the member after 5000 ms and posts 8001.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				log("CallManager.removeMember(), 5s delay run()");
				removeMember(member.getUserId());
				CallManager.sendUiEvent(8001);
			}
		}, 5000);

		// Registered under memberLock so that addMember can find and cancel it.
		synchronized (memberLock) {
			memberRemoveTimers.put(member.getUserId(), timer);
		}
		// The new state is applied at once, so the UI shows it during the 5 second wait.
		updateMemberState(member.getUserId(), member.getState());
	}

	/**
	 * 移除通话人
	 *
	 * @param uid
	 */
	public void removeMember(int uid) {
		log("CallManager.remove(), uid:" + uid);
		synchronized (memberLock) {
			for (CallUnitState exist : members) {
				if (exist.getUserId() == uid) {
					// Breaking right after the removal stops the for-each before its iterator runs
					// on the changed list. The entry's pending timer is also dropped from the map.
					members.remove(exist);
					memberRemoveTimers.remove(uid);
					break;
				}
			}
		}
	}

	/**
	 * 重置通话计时器
	 */
	private void resetStopWatches() {
		log("CallManager.resetStopWatch()");
		// Restarts the notification throttle for the next talk period.
		this.lastNotifiedSeconds = 0;
		// Both timers are built once and reused; later calls only stop and reset them.
		if (this.durationTimer == null) {
			this.durationTimer = new ElapsedTimer();
			this.durationTimer.setListener(new ElapsedTimer.TimerListener() {
				@Override
				public void onTick(String displayTime, int seconds) {
					Message message = Message.obtain();
					message.what = 8003;
					message.obj = displayTime;
					sendMessage(message);
				}
			});
		} else {
			this.durationTimer.stop();
			this.durationTimer.reset();
		}
		if (this.elapsedTimer == null) {
			this.elapsedTimer = new ElapsedTimer();
			this.elapsedTimer.setListener(new ElapsedTimer.TimerListener() {
				@Override
				public void onTick(String displayTime, int seconds) {
					Message message = Message.obtain();
                    message.what = 8004;
					message.obj = displayTime;
					message.arg1 = seconds;
					setElapsed(displayTime, seconds);
					// Example: with lastNotifiedSeconds at 0, ticks 1 to 10 give delta 10 or less
					// and are skipped. Tick 11 updates the notification and sets
					// lastNotifiedSeconds to 11, so the next update comes at 22.
					int delta = seconds - lastNotifiedSeconds;
					if (delta > 10) {
						// formatDuration reads the elapsedSeconds field that setElapsed has just
						// set.
						NotificationHelper.updateTalkingDuration(formatDuration(CallManager.this.elapsedSeconds));
						lastNotifiedSeconds = seconds;
					}
					sendMessage(message);
				}
			});
		} else {
			this.elapsedTimer.stop();
			this.elapsedTimer.reset();
		}
	}

	public void callOut(List<Integer> uids){
		// Outgoing calls always use call type 0.
		placeCall(0, uids);
	}

	/**
	 * 呼叫
	 *
	 * @param callType 呼叫的类型
	 * @param uids 呼叫用户的id
	 */
	private void placeCall(int callType, List<Integer> uids) {
		// A null list is ignored; an empty list is still passed to the engine.
		if (uids == null)
			return;

		log("CallManager.callOut(), callType:" + callType + " uids:" + uids.toString());
		// Clears the early-cleanup mark left by a previous delayClose.
		this.preCleanup = false;
		setCallType(callType);
		List<CallUnit> callUnits = toCallUnits(uids);
		CallMgrInterfaceConvert.getInstance().callOut(callType, callUnits);
	}

	public static void setCallType(int type){
		log("setCallType()--------callType::"+type);
		callType = type;
	}

	public static int getCallType(){
		return callType;
	}

	/**
	 * 重播上一次
	 */
	public void redialLast() {
		CallRingPlayer.getInstance().stop();

		// Resetting this lets onRingBack play the tone and start durationTimer again for the new
		// call.
		ringBackStarted = false;
		closeDelay = 0;

		synchronized (memberLock) {
			members.clear();
		}

		// The target is captured before setRedial(false, 0) clears it. In the other order, the
		// call would go to user 0.
		int lastUid = redialUid;

		setRedial(false, 0); // 恢复默认状态

		uiState = 0;

		List<Integer> users = new ArrayList<Integer>();
		users.add(lastUid);
		callOut(users);
	}

	/**
	 * 将用户id转为CallUnit
	 *
	 * @param uids 被呼叫的用户ID
	 * @return 转化后的List<CallUnit>
	 */
	private List<CallUnit> toCallUnits(List<Integer> uids) {
		List<CallUnit> callUnits = new ArrayList<CallUnit>();
		for (int uid : uids) {
			// Only the user ID is set on each unit.
			CallUnit callUnit = new CallUnit();
			callUnit.setUserID(uid);
			callUnits.add(callUnit);
		}
		return callUnits;
	}

	/**
	 * 挂断
	 */
	public void hangup() {
		log("CallManager.hangup()");
		CallMgrInterfaceConvert.getInstance().callHangUp();
	}

	/**
	 * 拒接
	 */
	public void refuse() {
		log("CallManager.refuse()");
		// Refusing uses the same engine hang-up as hangup.
		CallMgrInterfaceConvert.getInstance().callHangUp();
	}

	/**
	 * 接听
	 */
	public void accept() {
		log("CallManager.accept()");
		// uiState becomes 2 before the engine is asked to answer.
		uiState = 2;
		CallMgrInterfaceConvert.getInstance().callAnswer();
	}

	/**
	 * 启动通话界面
	 *
	 * @param uiType ui类型
	 */
	public void openCallUi(int uiType) {
		log("CallManager.startActivity()");
		startCallUi(uiType, 0);
	}

	/**
	 * 恢复原有界面
	 */
	public void restoreCallUi() {
		log("CallManager.restoreActivity()");
		// Reuses the uiType saved by the last startCallUi and passes start type 1, where
		// openCallUi passes 0.
		AppUtils.getContext().startActivity(buildCallUiIntent(uiType, 1));
	}

	/**
	 * 启动相关Ui
	 *
	 * @param uiType    Ui的类型
	 * @param startType 开启的类型
	 */
	public void startCallUi(int uiType, int startType) {
		// Stored for restoreCallUi and sendNotification.
		this.uiType = uiType;
		AppUtils.getContext().startActivity(buildCallUiIntent(uiType, startType));
	}

	/**
	 * 生成通话界面的Intent
	 *
	 * @param type     ui的类型
	 * @param restore  开启的类型
	 * @return intent
	 */
	private Intent buildCallUiIntent(int type, int restore) {
		Intent intent = new Intent(AppUtils.getContext(), CallUI.class);
		// NEW_TASK is needed to start an activity from the application context. CLEAR_TOP reuses
		// an existing CallUI in the task by clearing activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("PPCallUI.UIType", type);
		intent.putExtra("PPCallUI.StartType", restore);
		return intent;
	}

	/**
	 * 对方响铃
	 */
	public void onRingBack() {
		log("CallManager.onRingBack()");
		// Repeated ring-back reports play tone 3, post 8005 and start durationTimer only once.
		if (!ringBackStarted) {
			ringBackStarted = true;

			CallRingPlayer.getInstance().playSound(3);
			sendUiEvent(8005);

			durationTimer.start();
			uiState = 1;
		}
	}

	/**
	 * 初始语音
	 */
	public void onPreStartVoice() {
		log("CallManager.onPreStartVoice()");

		// Marking ring-back as started keeps a later onRingBack from playing the tone.
		ringBackStarted = true;

		CallRingPlayer.getInstance().stop();
		CallRingPlayer.getInstance().stop();
		AudioModeLoader.getAdapter().setRightMode("processIncall");
	}

	/**
	 * 对讲
	 */
	public void onTalking() {
		log("CallManager.onTalking()");
		talkBegun = true;
		// The stored mute flag and the speaker state are reapplied after this audio reset and the
		// mode switch.
		AudioSessions.getCallAudio().resetCallAudio();
		AudioModeLoader.getAdapter().setRightMode("afterVoice");
		ensureSilence();
		ensureSpeakerOn();
		startNetMonitor();
		sendNotification(false);

		// The ringing timer is stopped and zeroed before the talk timer starts, so 8004 ticks
		// count from the start of talking.
		durationTimer.stop();
		durationTimer.reset();
		elapsedTimer.start();

		uiState = 3;

        CallManager.sendUiEvent(8006);
	}

	/**
	 * 重播
	 */
	public void onRedial() {
		log("CallManager.onRedial()");
		// Both timers are stopped and zeroed before the redial UI (8008) is posted; uiState then
		// becomes 4.
		resetStopWatches();
		sendUiEvent(8008);
		uiState = 4;
	}

	/*
	 * 延迟关闭
	 */
	public void delayClose() {
		log("CallManager.delayClose(), delay:" + closeDelay);
		preCleanup = true;
		resetStopWatches();
		delayCloseTimer = new Timer();
		delayCloseTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				log("CallManager.delayClose run()");
				// Clearing the field first makes close skip its cancel step for this
				// already-firing timer.
				delayCloseTimer = null;
				close();
			}
		}, closeDelay * 1000);
	}

	/**
	 * 清除环境
	 */
	public void close() {
		log("CallManager.close()");
		CallSyncRunner.runSynchronized(new Runnable() {
			@Override
			public void run() {
				// A direct close cancels any pending delayed close, so cleanup does not run a
				// second time.
				if (delayCloseTimer != null) {
					delayCloseTimer.cancel();
					delayCloseTimer = null;
				}
				redial = false;
				removeNotification();
				cancelDelayRemoveTimers();
				resetStopWatches();
				CallMgrInterfaceConvert.getInstance().callCleanUp();
			}
		});
	}

	/**
	 * 取消延迟移除通话人的定时器
	 */
	private void cancelDelayRemoveTimers() {
		log("CallManager.cancelDelayRemoveTimer()");
		// Timers are cancelled, but their map entries remain until removeMember drops them.
		for (Map.Entry<Integer, Timer> entry : memberRemoveTimers.entrySet()) {
			Timer timer = entry.getValue();
			if (timer != null) {
				timer.cancel();
			}
		}
	}

	/**
	 * 通话错误
	 * @param reason
	 */
	public void onCallFault(int reason) {
		log("CallManager.onCallFault");
		// The text is stored before 8010 is posted, so a UI reading getFaultString on that event
		// sees it.
		faultMessage = CallUiHelper.getExitReasonText(reason);
		sendUiEvent(8010);
	}

	/**
	 * 是否在黑名单中
	 */
	public boolean isBlacklist() {
		log("CallManager.isBlacklist()");
		CallUnitState peer = getFirstMember();
		// No peer yields true. Otherwise the result is FriendManager.isXingFriend for the first
		// member's ID.
		if (peer == null){
			return true;
		}
		return FriendManager.isXingFriend(peer.getUserId());
	}

	/**
	 * 更新通话状态
	 *
	 * @param uid
	 * @param state
	 */
	public void updateMemberState(int uid, int state) {
		log("CallManager.updateMemberState(), uid:" + uid + " state:" + state);
		synchronized (memberLock) {
			for (CallUnitState member : members) {
				if (member.getUserId() == uid){
					member.setState(state);
					// 8002 is posted only when a member with this uid exists, and at most once.
					sendUiEvent(8002);
					break;
				}
			}
		}
	}

	/**
	 * 网络状态检测
	 */
	public void startNetMonitor() {
		log("CallManager.startNetMonitor()");
		netMonitorTimer = new Timer();
		// The first poll runs at once, then every 5000 ms, posting 8009 with the engine's network
		// state in arg1.
		netMonitorTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 8009;
				msg.arg1 = VoiceCallApi.getNetState();
				CallManager.this.sendMessage(msg);
			}
		}, 0, 5000);
	}

	/**
	 * 关闭网络检测
	 */
	public void stopNetMonitor() {
		log("CallManager.stopNetMonitor()");
		if (netMonitorTimer != null) {
			netMonitorTimer.cancel();
			netMonitorTimer = null;
		}
	}

	/**
	 * 唤醒屏幕
	 */
	public void wakeUpScreen(boolean askBeforeStartCallUi) {
		log("CallManager.wakeUpScreen(), isCallIn:" + askBeforeStartCallUi);
		// When askBeforeStartCallUi is true, the call notification is shown while the locks are
		// taken and cancelled afterwards.
		if (askBeforeStartCallUi)
			NotificationHelper.showCallNotification();
		// Each lock is acquired only while its field is null.
		if (wakeLock == null)
			wakeLock = PowerHelper.screenOn(AppUtils.getContext(), "CallManager.WakeLock");
		if (wifiLock == null)
			wifiLock = NetworkHelper.acquireWifiLock(AppUtils.getContext(), "CallManager.WifiLock");
		if (askBeforeStartCallUi)
			NotificationHelper.cancelCallNotification();
	}

	/**
	 * 关闭屏幕
	 */
	public void sleepScreen() {
		log("CallManager.sleepScreen()");
		NetworkHelper.releaseWifiLock(wifiLock);
		PowerHelper.screenOff(wakeLock);
	}

	/**
	 * 确认扬声器状态
	 */
	public void ensureSpeakerOn() {
		log("CallManager.ensureSpeakerOn()");
		// Passes the current speaker state back in, reapplying it unchanged.
		setAudioMuted(isSpeakerOn());
	}

	/**
	 * 确认静音
	 */
	public void ensureSilence() {
		log("CallManager.ensureSilence()"+silence);
		// Reapplies the stored mute flag to the engine.
		VoiceCallApi.pauseMic(silence);
	}

	/**
	 * 发送Ui事件
     *
     * @param what Ui事件标识
	 */
	public static void sendUiEvent(int what) {
		MessageProxy.sendEmptyMessage(what);
	}

	/**
	 * 发送消息
	 *
	 * @param message
	 */
	public void sendMessage(Message message) {
		// Only what, arg1, arg2 and obj are forwarded; the Message object itself is not sent.
		MessageProxy.sendMessage(message.what, message.arg1, message.arg2, message.obj);
	}

	/**
	 * 发送通话通知
	 *
	 * @param onStatusBar
	 */
	public void sendNotification(boolean onStatusBar) {
		// No notification is shown without members. It shows the first member's ID, the last UI
		// type and the formatted talk time.
		if (members.size() <= 0) {
			return;
		}
		log("CallManager.sendNotification()");
		String restoreText = AppUtils.getContext().getString(R.string.call_restore);
		NotificationHelper.showTalkingNotification(uiType, members.get(0).getUserId(), restoreText, formatDuration(elapsedSeconds), onStatusBar);
	}

	/**
	 * 清除通知栏
	 */
	public static void removeNotification() {
		log("CallManager.removeNotification()");
		NotificationHelper.cancelCallNotification();
	}

	/**
	 * 打印log
	 *
	 * @param log 日志内容
	 */
	public static void log(String log) {
		AppLogger.d("CallModule", log, false);
	}

	/**
	 * 格式化时长
	 *
	 * @param duration 时长
	 * @return 写法为 *'*"
	 */
	private static String formatDuration(int duration) {
		// duration is divided by 10 before formatting. For example, 750 gives 75 seconds, shown as
		// 1'15"; 605 gives 1'00"; 50 gives 5".
		int seconds = duration / 10;
		int max = 60;
		if (seconds / max > 0) {
			return (seconds / 60) + "'" + ((seconds % max < 10) ? "0" + (seconds % max) : (seconds % max)) + "\"";
		} else {
			return seconds + "\"";
		}
	}

	/**
	 * 确认是否能呼入
	 *
	 * @return true or false
	 */
	public static boolean canCallIn() {
        // 系统通话中、语音不空闲或正在参加聊天室时不能呼入
		boolean isSystemCalling = PhoneHelper.isSystemCalling(AppUtils.getContext());
		boolean canCallIn = !isSystemCalling;

		boolean isVoiceStateIdle = ChatRoomApi.isVoiceStateIdle();
		boolean isJoiningChatRoom = ChatRoomManager.isAudioEnabled();
		canCallIn = canCallIn && isVoiceStateIdle && !isJoiningChatRoom;
		// isRecording is always logged as false.
		log("CallManager.canCallIn():" + canCallIn + ", isVoiceStateIdle:" + isVoiceStateIdle + ", isJoiningChatRoom:" + isJoiningChatRoom + ", isRecording:" + false);
		return canCallIn;
	}

	/**
	 * 通话是否处于活动状态
	 *
	 * @return true or false
	 */
	public static boolean isCallActive() {
		// The engine is asked only in tools mode; otherwise no call counts as active.
		if (WorkerBooter.isToolsMode())
			return CallMgrInterfaceConvert.getInstance().isCallActive();
		return false;
	}
	/**
	 * 设置网络信号强度
	 * @param level
	 */
	public void setSignalLevel(int level) {
		this.signalLevel = level;
	}
	/**
	 * 设置网络类型
	 * @param networkType 网络类型
	 */
	public void setNetworkType(int networkType) {
		this.networkType = networkType;
	}

	/**
	 * 设置通话质量
	 * @param quality 通话质量
	 */
	public void setCallQuality(int quality) {
		this.callQuality = quality;
	}

	/**
	 * 安全挂机
	 */
	public static void securelyHangup() {
		log("CallManager.securelyHangup()");
		CallSyncRunner.runSynchronized(new Runnable() {
			public void run() {
				log("CallManager.securelyHangup() task run");
				// Hangs up only when the engine reports an active call. getInstance may create the
				// singleton here.
				if (isCallActive()) {
					CallManager.getInstance().hangup();
				}
			}
		});
	}

}
