/*
 * Callback set for call events whose payloads have already been parsed into ints, booleans and
 * CallUnit objects; CallbackListener builds these values from the JSON events and calls it when no
 * ICallbackListener is registered.
 */
package com.ixtetor.callconvert;

import com.ppcp.manger.CallUnit;

import java.util.List;

/**
 * @ClassName: CallbackInterface
 * @Description: 入呼，呼出，呼叫过程回调接口
 */
public interface CallbackInterface {
	public void onTalkBegin();
	
	public void onCallIn();
	
	/**
	 * fTemp receives the event's "multicall" integer.
	 */
	public void onCallOut(int callType, int fTemp);
	
	public void onCallAccept();
	
	public void onCallEnd(int fMemberCount);
	
	public void onRingback(CallUnit member);
	
	public void onCallUnitLeave(CallUnit member);
	
	public void onCallUnitStateChanged(CallUnit member);
	
	public void onNewCallUnit(CallUnit member);
	
	/**
	 * type receives the fault event's "membercount", and fTemp receives the result of a live
	 * isMultiCall query.
	 */
	public void onCallFault(CallUnit member, int type, boolean fTemp);
	
	/**
	 * The returned value is passed back unchanged as the result of CallbackListener.onPreCallIn.
	 */
	public boolean onPreCallIn();
	
	public void onCallServiceFault();
	
	public void onInviteAnother();
	
	public boolean onBackgroundMode(CallUnit member);
	
	public void onPreStartVoice();
	
	public void onWriteCallLog(List<CallUnit> memberList, int direction, int callDT, int duration);
	
	public void onCallCleanUpDone();
	
	public void onWaitToTalk();
	
	public void onUserInterrupted(int type, int fTemp);
}
