/*
 * Receives call-engine callbacks and turns each one into updates on the shared CallManager
 * singleton, ring and audio control, local broadcasts and call UI opening. An incoming call passes
 * through onPreCallIn, which may hold a partial wake lock for up to 30 seconds, and then onCallIn,
 * which releases it; outgoing calls start at onCallOut. Members are tracked through onNewCallUnit,
 * onCallUnitStateChanged and onCallUnitLeave, and call types 3, 4 and 5 are ignored by the state,
 * leave and ring-back handlers. Ending goes through onCallFault or onCallEnd and finishes in
 * onCallCleanUpDone, which either redials or tears the session down. The wake lock and its timer
 * are the only state this object holds.
 */
package call.core;

import android.app.Activity;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.PowerHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.ixtetor.callconvert.CallMgrInterfaceConvert;
import com.ixtetor.callconvert.CallbackInterface;
import com.ppcp.manger.CallUnit;
import com.torvedor.music.R;

import api.cpp.request.VoiceCallApi;
import call.session.CallUnitState;
import common.audio.AudioSessions;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CallListener implements CallbackInterface {

    /**
     * Partial wake lock taken in onPreCallIn; set back to null whenever it is released.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Timer that releases wakeLock after 30 seconds; its task compares itself with this field, so
     * an older timer never releases a lock taken later.
     */
    private Timer wakeLockTimer = null;

    @Override
    public boolean onBackgroundMode(CallUnit callUnit) {
        CallManager.log("----------onBackgroundMode(), CallUnit:" + callUnit.toString());
        return false;
    }

    @Override
    public void onCallAccept() {
        CallManager.log("----------onCallAccept()");
    }
    @Override
    public void onCallCleanUpDone() {
        // Ring, mic pause, speaker and any wake lock are reset before the branch, so a redial also
        // starts from a reset audio state.
        CallManager.log("----------onCallCleanUpDone(), callType::" + CallManager.getCallType());
        CallRingPlayer.getInstance().stop();
        VoiceCallApi.pauseMic(false);
        VoiceCallApi.speakerOn(false);
        releasePartialWakeLock();
        // A pending redial keeps the manager instance. Only the non-redial path broadcasts idle,
        // drops audio focus, sleeps the screen, clears the peer name and releases the CallManager
        // instance.
        if (CallManager.getInstance().isRedial()) {
            CallManager.getInstance().redialLast();
        } else {
            CallManager.sendUiEvent(8007);
            Intent intent = new Intent("ACTION_CALL");
            intent.putExtra("call_reason","app_idle");
            LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(intent);
            AudioSessions.getCallAudio().releaseFocus();
            CallManager.getInstance().sleepScreen();
            CallManager.getInstance().setPeerName((String)null);
            CallManager.getInstance().releaseInstance();
        }
        // Sent on both paths, after the redial or the teardown.
        CallManager.sendUiEvent(40120058);
    }

    @Override
    public void onWaitToTalk() {

    }

    @Override
    public void onCallEnd(int reason) {
        CallManager.log("----------onCallEnd(), hangupReason:" + reason);
        // Any reason other than 1 may trigger the redial or pick a closing sound; reason 1 goes
        // straight to releasing audio.
        if (1 != reason) {
            if (CallManager.getInstance().isRedial()) {
                CallManager.getInstance().onRedial();
            } else {
                // The closing sound is chosen only for a call that reached talking and is not
                // marked joined, and its sound ID sets the close delay.
                if (CallManager.getInstance().hasTalkBegun()
                        && !CallManager.getInstance().isJoined()) {
                    int soundId = CallRingPlayer.getInstance().selectSound(10);
                    CallManager.getInstance().setCloseDelay(soundId);
                }
            }
        }
        // These run for every reason, so call audio and network monitoring stop before the delayed
        // close.
        AudioSessions.getCallAudio().releaseCallAudio();
        CallManager.getInstance().stopNetMonitor();
        CallManager.getInstance().delayClose();
    }

    @Override
    public void onCallFault(CallUnit callUnit, int iMemberCount, boolean isMultiCall) {
        CallManager.log("----------onCallFault(), CallUnit:" + callUnit.toString() + " memberCount:" + iMemberCount
                + " isMultiCall:" + isMultiCall);
        int reason = callUnit.getExitReason();
        // Exit reason 0 returns before anything else, including stopNetMonitor.
        if (reason == 0) {
            return;
        }
        // In a multi-party call a fault only marks the call joined once the reported member count
        // drops below 1, and it never hangs up here.
        if (isMultiCall) {
            if (iMemberCount < 1) {
                CallManager.getInstance().setJoined(true);
            }
        } else {
            if (reason == 1050023) {
                // 禁言给出错误提示语
                long delay = 1000;
                // The dialog waits one second on a Timer thread, is then posted to the UI thread,
                // and is shown only if the current activity is still running; no fault sound or UI
                // state change happens for this reason.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Activity activity = AppUtils.getCurrentActivity();
                                if (ActivityHelper.isActivityRunning(activity)) {
                                    AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
                                    builder.setTitle(R.string.common_prompt);
                                    builder.setMessage(R.string.call_exit_reason_forbid_speak);
                                    builder.setPositiveButton(R.string.common_i_known, null);
                                    builder.create().show();
                                }
                            }
                        });
                    }
                }, delay);
            } else {
                // The sound picked for the reason sets the close delay, and UI state 5 is set
                // before the manager handles the reason.
                int soundId = CallRingPlayer.getInstance().selectSound(reason);
                CallManager.getInstance().setCurrentUiState(5);
                CallManager.getInstance().onCallFault(reason);
                CallManager.getInstance().setCloseDelay(soundId);
                // Reasons 7, 9 and 11 arm a redial to this unit's user ID, which onCallEnd and
                // onCallCleanUpDone then act on.
                switch (reason) {
                    case 7:
                    case 9:
                    case 11:
                        CallManager.getInstance().setRedial(true, callUnit.getUserID());
                        break;
                    default:
                        break;
                }
            }
            // Both single-call branches hang up; the multi-call branch leaves the call running.
            CallMgrInterfaceConvert.getInstance().callHangUp();
        }
        CallManager.getInstance().stopNetMonitor();
    }
    @Override
    public void onCallIn() {
        CallManager.log("----------onCallIn()");
        releasePartialWakeLock();// for safe , release wake lock that may be acquired at preCallIn
        // A blacklisted caller is hung up with no broadcast, audio focus or UI.
        if (CallManager.getInstance().isBlacklist()) {
            CallManager.log("caller is blacklisted");
            CallMgrInterfaceConvert.getInstance().callHangUp();
        } else {
            Intent intent = new Intent("ACTION_CALL");
            intent.putExtra("call_reason","app_incoming");
            LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(intent);
            AudioSessions.getCallAudio().requestCallFocus();
            // wakeUpScreen gets true here and false for outgoing calls; UI mode 3 is used only on
            // this incoming path.
            CallManager.getInstance().wakeUpScreen(true);
            CallManager.getInstance().openCallUi(3);
        }
    }

    @Override
    public void onCallOut(int type,int result) {
        CallManager.log("----------onCallOut(), callOutType:" + type + " result:" + result);
        // The outgoing broadcast goes out for every type, but audio focus, screen wake and the
        // call UI follow only for type 0 (UI mode 2) and type 1 (UI mode 1); result is only
        // logged.
        Intent intent = new Intent("ACTION_CALL");
        intent.putExtra("call_reason","app_outgoing");
        LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(intent);
        switch (type) {
            case 0:
                AudioSessions.getCallAudio().requestCallFocus();
                CallManager.getInstance().wakeUpScreen(false);
                CallManager.getInstance().openCallUi(2);
                break;
            case 1:
                AudioSessions.getCallAudio().requestCallFocus();
                CallManager.getInstance().wakeUpScreen(false);
                CallManager.getInstance().openCallUi(1);
        }
    }

    @Override
    public void onCallServiceFault() {

    }

    @Override
    public void onCallUnitLeave(CallUnit callUnit) {
        // Call types 3, 4 and 5 skip member removal, as does a null unit.
        if (CallMgrInterfaceConvert.getInstance().getCallType()== 3){
            return;
        }
        if (CallMgrInterfaceConvert.getInstance().getCallType()== 4){
            return;
        }
        if (CallMgrInterfaceConvert.getInstance().getCallType()== 5){
            return;
        }
        if (callUnit == null) {
            return;
        }
        CallManager.log("----------onCallUnitLeave(), CallUnit:" + callUnit.toString());
        CallManager.getInstance().removeMemberDelayed(new CallUnitState(callUnit));
    }

    @Override
    public void onCallUnitStateChanged(CallUnit callUnit) {
        // callUnit is logged before any check, so it must be non-null here; call types 3 to 5 then
        // skip the state update.
        CallManager.log("----------onCallUnitStateChanged(), CallUnit:" + callUnit.toString());

        if (CallMgrInterfaceConvert.getInstance().getCallType()== 3){
            return;
        }
        if (CallMgrInterfaceConvert.getInstance().getCallType()== 4){
            return;
        }
        if (CallMgrInterfaceConvert.getInstance().getCallType()== 5){
            return;
        }
        CallManager.getInstance().updateMemberState(callUnit.getUserID(), callUnit.getState());
    }

    @Override
    public void onInviteAnother() {
        CallManager.log("----------onInviteAnotherContact()");
    }

    @Override
    public void onNewCallUnit(CallUnit callUnit) {
        // The call type is copied into CallManager before the null check, so it is updated even
        // when no member is added.
        CallManager.setCallType(CallMgrInterfaceConvert.getInstance().getCallType());
        if (callUnit == null) {
            return;
        }
        CallManager.log("----------onNewCallUnit(), CallUnit:" + callUnit.toString());
        CallManager.getInstance().addMember(new CallUnitState(callUnit));
    }

    @Override
    public void onPreStartVoice() {
        CallManager.log("----------onPreStartVoice()");
        CallManager.getInstance().onPreStartVoice();
    }

    @Override
    public void onRingback(CallUnit callUnit) {
        CallManager.log("----------onRingback()");

        if (CallMgrInterfaceConvert.getInstance().getCallType()== 3){
            return;
        }
        if (CallMgrInterfaceConvert.getInstance().getCallType()== 4){
            return;
        }
        if (CallMgrInterfaceConvert.getInstance().getCallType()== 5){
            return;
        }

        // After the ring-back handling, chat settings are queried for the master ID and the first
        // member, so the member list must be non-empty here.
        CallManager.getInstance().onRingBack();
        VoiceCallApi.queryCallChatSetting(MasterManager.getMasterId(),CallManager.getInstance().getMembers().get(0).getUserId());
    }

    @Override
    public void onTalkBegin() {
        CallManager.log("----------onTalkBegin() callType::" + CallMgrInterfaceConvert.getInstance().getCallType());
        CallManager.getInstance().onTalking();
    }

    @Override
    public void onUserInterrupted(int userId, int callState) {
        CallManager.log("CallListener.onUserInterrupted(), userId:" + userId + ", interruptState:" + callState);
        // Only the first member's interruption counts while a call is active; callState 1 sets the
        // interrupt flag, any other value clears it, and message 8012 is then sent.
        if (CallManager.isCallActive()
                && (userId == CallManager.getInstance().getFirstMember().getUserId())) {
            CallManager.getInstance().setTaInterrupt(
                    callState == 1);
            MessageProxy.sendEmptyMessage(8012);
        }
    }

    @Override
    public void onWriteCallLog(List<CallUnit> members, int iCallType, int iDepositTime, int iTalkSec) {
        CallManager.log("----------onWriteCallLog(), size:" + members.size() + " callType:" + iCallType
                + " dateTime:" + iDepositTime + " duration:" + iTalkSec + " member data:" + members.toString());
        // members must be non-empty; a list whose first user ID is 10000 is neither recorded nor
        // passed to the manager's network, quality and signal setters.
        if (10000 != members.get(0).getUserID()) {
            CallLogHelper.recordCall(members, iCallType, iDepositTime, iTalkSec);
            CallManager.getInstance().setNetworkType(iCallType);
            CallManager.getInstance().setCallQuality(iTalkSec);
            CallManager.getInstance().setSignalLevel(members.get(0).getUserID());
        }
    }

    @Override
    public boolean onPreCallIn() {
        CallManager.log("----------onPreCallIn()");
        // Call type 3 is accepted at once, with no canCallIn check and no wake lock.
        if (CallMgrInterfaceConvert.getInstance().getCallType()== 3){
            return true;
        }
        releasePartialWakeLock(); // for safe , release previous
        boolean Incoming = CallManager.canCallIn();
        if (Incoming) {
            // When the call is allowed, the lock is held until onCallIn or onCallCleanUpDone
            // releases it, or the 30-second timer does.
            wakeLock = PowerHelper.acquirePartialWakeLock(AppUtils.getContext(), "CallManager.PartialWakeLock");
            final Timer timer = new Timer();
            wakeLockTimer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    CallManager.log("CallListener, partial wake lock timer run()");
                    // Takes the same monitor as releasePartialWakeLock; if the timer was cancelled
                    // or replaced, this stale task leaves the current lock alone.
                    synchronized (CallListener.this) {
                        if (wakeLockTimer != timer) {
                            return;
                        }
                        PowerHelper.releaseWakeLock(wakeLock);
                        wakeLock = null;
                        wakeLockTimer = null;
                    }
                }
            }, 1000 * 30);
        }
        CallManager.log("----------canCallIn:" + Incoming);
        // Returns canCallIn's result; only call type 3 returns true before this point.
        return Incoming;
    }

    /**
     * Cancels any pending timer before releasing the lock, so that timer cannot release a later
     * one; called from onPreCallIn, onCallIn and onCallCleanUpDone.
     */
    private synchronized void releasePartialWakeLock() {
        CallManager.log("CallListener.ensurePartialWakeLockReleased()");
        if (wakeLockTimer != null) {
            wakeLockTimer.cancel();
            wakeLockTimer = null;
        }
        PowerHelper.releaseWakeLock(wakeLock);
        wakeLock = null;
    }
}
