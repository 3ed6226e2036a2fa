/*
 * Receives call events as JSON strings and forwards each one to whichever delegate is registered.
 * When an ICallbackListener is set, it gets the raw string and nothing else runs. Otherwise the
 * string is parsed into ints or a CallUnit and the matching CallbackInterface method is called.
 * Both delegates are static, so every instance shares them; they are set through
 * CallMgrInterfaceConvert.setCallDelegate. Some events are completed by querying the call manager
 * back through CallMgrInterfaceConvert, so its PpcpInterface must already be set when those events
 * arrive.
 */
package com.ixtetor.callconvert;

import com.ppcp.manger.CallUnit;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: CallbackListener
 * @Description: 入呼，呼出，呼叫过程回调
 */
public class CallbackListener implements ICallbackListener {
	
	/**
	 * Used only while _callbackListener is null, and it must be set by then, because the fallback
	 * paths call it without a check.
	 */
	private static CallbackInterface _callbackInterface;
	
	/**
	 * Takes priority: once this is non-null, every event goes here and the CallbackInterface is
	 * skipped.
	 */
	private static ICallbackListener _callbackListener;

	public static void setDelegate(CallbackInterface interfaceBack) {
		_callbackInterface = interfaceBack;
	}
	
	public static void setDelegate(ICallbackListener callbackListener) {
		_callbackListener = callbackListener;
	}
	
	/**
	 * Reads only the first element of "memberlist", so {"memberlist":[A,B]} yields A alone. On a
	 * JSONException the trace is printed and an unpopulated CallUnit is returned, so callers still
	 * get a non-null member.
	 */
	private CallUnit getMemberList(String memberListStr) {
		final CallUnit member = new CallUnit();
        try{
        	JSONObject memberList = new JSONObject(memberListStr);
        	JSONArray memberArray = (JSONArray)memberList.get("memberlist");
        	JSONObject itemJSon = (JSONObject)(memberArray.get(0));
            member.parseJson(itemJSon);
        } catch (JSONException e){
            e.printStackTrace();
        }
        return member;
	}

	@Override
	public void onTalkBegin(String talkBegin) {
		if (_callbackListener != null) {
			_callbackListener.onTalkBegin(talkBegin);
			return;
		}
		
		_callbackInterface.onTalkBegin();
	}

	@Override
	public void onCallIn(String callIn) {
		if (_callbackListener != null) {
			_callbackListener.onCallIn(callIn);
			return;
		}
		
		_callbackInterface.onCallIn();
	}

	@Override
	public void onCallOut(String callOut) {
		if (_callbackListener != null) {
			_callbackListener.onCallOut(callOut);
			return;
		}
		
		// Needs the integer keys calltype and multicall; if either is missing, the JSONException
		// is printed and the callback is not made.
		try {
			JSONObject jsonOut = new JSONObject(callOut);
			int callType = jsonOut.getInt("calltype");
			int multicall = jsonOut.getInt("multicall");
			_callbackInterface.onCallOut(callType, multicall);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCallAccept(String callAccept) {
		if (_callbackListener != null) {
			_callbackListener.onCallAccept(callAccept);
			return;
		}
		
		_callbackInterface.onCallAccept();
	}

	@Override
	public void onCallEnd(String callEnd) {
		if (_callbackListener != null) {
			_callbackListener.onCallEnd(callEnd);
			return;
		}
		
		try {
			// "membercount" must be present as an integer; otherwise the exception is printed and
			// the callback is skipped.
			JSONObject jsonOut = new JSONObject(callEnd);
			int memberCount = jsonOut.getInt("membercount");
			_callbackInterface.onCallEnd(memberCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRingback(String ringback) {
		if (_callbackListener != null) {
			_callbackListener.onRingback(ringback);
			return;
		}
		
		CallUnit member = getMemberList(ringback);
		_callbackInterface.onRingback(member);
	}

	@Override
	public void onCallUnitLeave(String callUnitLeave) {
		if (_callbackListener != null) {
			_callbackListener.onCallUnitLeave(callUnitLeave);
			return;
		}
		
		CallUnit member = getMemberList(callUnitLeave);
		_callbackInterface.onCallUnitLeave(member);
	}

	@Override
	public void onCallUnitStateChanged(String onCallUnitStateChanged) {
		if (_callbackListener != null) {
			_callbackListener.onCallUnitStateChanged(onCallUnitStateChanged);
			return;
		}
		
		CallUnit member = getMemberList(onCallUnitStateChanged);
		_callbackInterface.onCallUnitStateChanged(member);
	}

	@Override
	public void onNewCallUnit(String newCallUnit) {
		if (_callbackListener != null) {
			_callbackListener.onNewCallUnit(newCallUnit);
			return;
		}
		
		CallUnit member = getMemberList(newCallUnit);
		_callbackInterface.onNewCallUnit(member);
	}

	@Override
	public void onCallFault(String onCallFault) {
		if (_callbackListener != null) {
			_callbackListener.onCallFault(onCallFault);
			return;
		}
		
		// The member comes from the first memberlist entry and the count from "membercount". The
		// multicall flag comes from a synchronous isMultiCall request, not from the event text. If
		// the JSON is unreadable, the member is blank and the callback is skipped.
		CallUnit member = getMemberList(onCallFault);
		
		try {
			JSONObject jsonOut = new JSONObject(onCallFault);
			int memberCount = jsonOut.getInt("membercount");
			boolean multicall = CallMgrInterfaceConvert.getInstance().isMultiCall();
			_callbackInterface.onCallFault(member, memberCount, multicall);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onPreCallIn(String preCallIn) {
		if (_callbackListener != null) {
			// The delegate's boolean is returned to the event source unchanged.
			return _callbackListener.onPreCallIn(preCallIn);
		}
		
		return _callbackInterface.onPreCallIn();
	}

	@Override
	public void onCallServiceFault(String callServiceFault) {
		if (_callbackListener != null) {
			_callbackListener.onCallServiceFault(callServiceFault);
			return;
		}
		
		_callbackInterface.onCallServiceFault();
	}

	@Override
	public void onInviteAnother(String inviteAnother) {
		if (_callbackListener != null) {
			_callbackListener.onInviteAnother(inviteAnother);
			return;
		}
		
		_callbackInterface.onInviteAnother();
	}

	@Override
	public boolean onBackgroundMode(String backgroundMode) {
		if (_callbackListener != null) {
			return _callbackListener.onBackgroundMode(backgroundMode);
		}
		
		// Passes the first memberlist entry, and the delegate's answer becomes this method's
		// return value.
		CallUnit member = getMemberList(backgroundMode);
		return _callbackInterface.onBackgroundMode(member);
	}

	@Override
	public void onPreStartVoice(String startVoice) {
		if (_callbackListener != null) {
			_callbackListener.onPreStartVoice(startVoice);
			return;
		}
		
		_callbackInterface.onPreStartVoice();
	}

	@Override
	public void onWriteCallLog(String writeCallLog) {
		if (_callbackListener != null) {
			_callbackListener.onWriteCallLog(writeCallLog);
			return;
		}
		
		// The event text is not read. The log data comes from four separate requests made in this
		// order, each returning 0 or an empty list when its reply cannot be parsed.
		List<CallUnit> memberList = CallMgrInterfaceConvert.getInstance().getCallMemberHistoryList();
		int direction = CallMgrInterfaceConvert.getInstance().getCallDirection();
		int dt = CallMgrInterfaceConvert.getInstance().getCallDT();
		int duration = CallMgrInterfaceConvert.getInstance().getCallDuration();
		_callbackInterface.onWriteCallLog(memberList, direction, dt, duration);
	}

	@Override
	public void onCallCleanUpDone(String callCleanUpDone) {
		if (_callbackListener != null) {
			_callbackListener.onCallCleanUpDone(callCleanUpDone);
			return;
		}
		
		_callbackInterface.onCallCleanUpDone();
	}

	@Override
	public void onWaitToTalk(String waitToTalk) {
		if (_callbackListener != null) {
			_callbackListener.onWaitToTalk(waitToTalk);
			return;
		}
		
		_callbackInterface.onWaitToTalk();
	}

	@Override
	public void onUserInterrupted(String userInterrupted) {
		if (_callbackListener != null) {
			_callbackListener.onUserInterrupted(userInterrupted);
			return;
		}
		
		try {
			JSONObject jsonOut = new JSONObject(userInterrupted);
			// Uses the same calltype and multicall keys as onCallOut, and skips the callback in
			// the same way when a key is missing.
			int callType = jsonOut.getInt("calltype");
			int multicall = jsonOut.getInt("multicall");
			_callbackInterface.onUserInterrupted(callType, multicall);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
