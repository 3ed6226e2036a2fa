package com.ixtetor.callconvert;

import com.ppcp.manger.CallUnit;
import com.ppcp.manger.PpcpInterface;

import java.util.List;

/**
 * The call manager: call out, answer, hang up and the state of the current call.
 * CallMgrInterfaceConvert implements it through the native client's "callMgrInterface" request.
 */
public interface CallMgrInterface {

    void setCallDelegate(PpcpInterface ppcpInterface, CallbackInterface callbackInterface);

    void callOut(int callType, List<CallUnit> memberList);

    void inviteAnother(List<CallUnit> memberList);

    void callAnswer();

    void callHangUp();

    void callInBackground();

    void callCleanUp();

    int getCallMemberCount();

    List<CallUnit> getCallMemberHistoryList();

    int getCallDirection();

    int getCallType();

    boolean isMultiCall();

    boolean isCallActive();

    boolean isServiceCall();

    int getCallDT();

    int getCallDuration();

    void selfInterrupted(int state);

    void deleteInstance();

    void setJoinChannelParam(String joinChannel, int recordType, int playType, String key);
}
