/*
 * Raw-string form of the call event callbacks: each method receives the event's JSON text
 * unparsed, because CallbackListener passes it straight through once this listener is registered.
 * The boolean answers of onPreCallIn and onBackgroundMode are returned to the event source
 * unchanged.
 */
package com.ixtetor.callconvert;

/**
 * @ClassName: ICallbackListener
 * @Description: 入呼，呼出，呼叫过程回调接口
 */
public interface ICallbackListener {
	public void onTalkBegin(String talkBegin);
	
	public void onCallIn(String callIn);
	
	public void onCallOut(String callOut);
	
	public void onCallAccept(String callAccept);
	
	public void onCallEnd(String callEnd);
	
	public void onRingback(String ringback);
	
	public void onCallUnitLeave(String callUnitLeave);
	
	public void onCallUnitStateChanged(String onCallUnitStateChanged);
	
	public void onNewCallUnit(String newCallUnit);
	
	public void onCallFault(String onCallFault);
	
	public boolean onPreCallIn(String preCallIn);
	
	public void onCallServiceFault(String callServiceFault);
	
	public void onInviteAnother(String inviteAnother);
	
	public boolean onBackgroundMode(String backgroundMode);
	
	public void onPreStartVoice(String startVoice);
	
	/**
	 * Unlike the CallbackInterface path, no call-log queries are made before this is called; the
	 * listener gets only the event text.
	 */
	public void onWriteCallLog(String writeCallLog);
	
	public void onCallCleanUpDone(String callCleanUpDone);
	
	public void onWaitToTalk(String waitToTalk);
	
	public void onUserInterrupted(String userInterrupted);
}
