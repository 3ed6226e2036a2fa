/*
 * Sends call-control commands and queries to a PpcpInterface as JSON text, all on the
 * "callMgrInterface" channel, and turns the string replies into ints, booleans and CallUnit lists.
 * One shared instance, reached through getInstance, holds the PpcpInterface given to
 * setCallDelegate. That same call hands the callback delegate to CallbackListener, which routes
 * call events back out. setCallDelegate has to run before any other method, because every method
 * except isCallActive uses the stored PpcpInterface without a null check. Each request's
 * "function" key names the operation, and numeric queries fall back to 0 when the reply is not a
 * parsable int.
 */
package com.ixtetor.callconvert;

import com.ppcp.manger.CallUnit;
import com.ppcp.manger.PpcpInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: CallMgrInterfaceConvert
 * @Description: CallMgrInterface接口兼容转换
 */
public class CallMgrInterfaceConvert implements CallMgrInterface {
	
	/**
	 * Created eagerly when the class loads; the private constructor keeps it the only instance.
	 */
	private final static CallMgrInterfaceConvert _instance = new CallMgrInterfaceConvert();
	
	/**
	 * Set only by setCallDelegate and null until then, in which case isCallActive answers false.
	 */
	private PpcpInterface _ppcpInterface;
	
	private CallMgrInterfaceConvert() {
	}
	
	public static CallMgrInterfaceConvert getInstance() {
		return _instance;
	}
	
	@Override
	public void setCallDelegate(PpcpInterface ppcpInterface, CallbackInterface callbackInterface) {
		_ppcpInterface = ppcpInterface;
		CallbackListener.setDelegate(callbackInterface);
	}
	
	/**
	 * Works like the other overload but registers a listener that receives events as raw JSON
	 * strings; CallbackListener gives this listener priority over a CallbackInterface.
	 */
	public void setCallDelegate(PpcpInterface ppcpInterface, ICallbackListener callbackInterface) {
		_ppcpInterface = ppcpInterface;
		CallbackListener.setDelegate(callbackInterface);
	}

	@Override
	public void callOut(int callType, List<CallUnit> memberList) {
		// Each member is converted with toJson and added in list order. A call with calltype 1 and
		// two members sends the keys function, calltype and memberlist, with a two-element array.
		JSONArray members = new JSONArray();
		for (int i = 0; i < memberList.size(); i++) {
			members.put(memberList.get(i).toJson());
		}
		JSONObject jsonObj = new JSONObject();
	    try {
		    jsonObj.put("function", "callOut");
		    jsonObj.put("calltype", callType);
		    jsonObj.put("memberlist", members);
	    } catch (JSONException e) {
		    e.printStackTrace();
	    }
		_ppcpInterface.Request("callMgrInterface", jsonObj.toString());
	}

	@Override
	public void inviteAnother(List<CallUnit> memberList) {
		// Builds the array text by hand, joining members with commas. Two members A and B give
		// [A,B], and an empty list gives [].
		String memberListString = "";
		for (int i = 0; i < memberList.size(); i++) {
			CallUnit member = memberList.get(i);
			if (i != 0) {
				memberListString += ",";
			}
			memberListString += member.toJson();
		}
		String jsonStr = String.format("{\"function\":\"inviteAnother\",\"memberlist\":[%s]}", memberListString);
		_ppcpInterface.Request("callMgrInterface", jsonStr);
	}

	@Override
	public void callAnswer() {
		_ppcpInterface.Request("callMgrInterface", "{\"function\":\"callAnswer\"}");
	}

	@Override
	public void callHangUp() {
		_ppcpInterface.Request("callMgrInterface", "{\"function\":\"callHangUp\"}");
	}

	@Override
	public void callInBackground() {
		_ppcpInterface.Request("callMgrInterface", "{\"function\":\"callInBackground\"}");
	}

	@Override
	public void callCleanUp() {
		_ppcpInterface.Request("callMgrInterface", "{\"function\":\"callCleanUp\"}");
	}

	@Override
	public int getCallMemberCount() {
		int memberCount = 0;
		try {
			// Integer.parseInt throws NumberFormatException for a null or non-numeric reply, so
			// both cases return 0.
			memberCount = Integer.parseInt(_ppcpInterface.Request("callMgrInterface", "{\"function\":\"getCallMemberCount\"}"));
		} catch (NumberFormatException e) {
		}
		return memberCount;
	}

	@Override
	public List<CallUnit> getCallMemberHistoryList() {
		// Expects a reply shaped like {"memberlist":[{...},...]}; each object is parsed into a
		// fresh CallUnit in order.
		String callHistory = _ppcpInterface.Request("callMgrInterface", "{\"function\":\"getCallMemberHistoryList\"}");
		List<CallUnit> callList = new ArrayList<CallUnit>();
		
		try {
		    JSONObject memberList = new JSONObject(callHistory);
		    JSONArray memberArray = (JSONArray)memberList.get("memberlist");
			for (int i = 0; i < memberArray.length(); i++) {
				JSONObject object = (JSONObject)(memberArray.get(i));
				CallUnit callUnit = new CallUnit();
				JSONObject testJson = new JSONObject();
				try {
					testJson.put("memberlist", object);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				callUnit.parseJson(object);
				callList.add(callUnit);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return callList;
	}

	@Override
	public int getCallDirection() {
		int direction = 0;
		try {
			direction = Integer.parseInt(_ppcpInterface.Request("callMgrInterface", "{\"function\":\"getCallDirection\"}"));
		} catch (NumberFormatException e) {}
		return direction;
	}

	@Override
	public int getCallType() {
		int type = 0;
		try {
			type = Integer.parseInt(_ppcpInterface.Request("callMgrInterface", "{\"function\":\"getCallType\"}"));
		} catch (NumberFormatException e) {
		}
		return type;
	}

	@Override
	public boolean isMultiCall() {
		String isMulticallString = _ppcpInterface.Request("callMgrInterface", "{\"function\":\"isMultiCall\"}");
		// Only the exact reply "true" counts as true; any other text, such as "True" or "1", gives
		// false.
		return isMulticallString.equals("true") ? true : false;
	}

	@Override
	public boolean isCallActive() {
		if (_ppcpInterface == null) 
			return false;
		
		String isActive = _ppcpInterface.Request("callMgrInterface", "{\"function\":\"isCallActive\"}");
		return isActive.equals("true") ? true : false;
	}

	@Override
	public boolean isServiceCall() {
		String isServiceCall = _ppcpInterface.Request("callMgrInterface", "{\"function\":\"isServiceCall\"}");
		return isServiceCall.equals("true") ? true : false;
	}

	@Override
	public int getCallDT() {
		int dt = 0;
		try {
			dt = Integer.parseInt(_ppcpInterface.Request("callMgrInterface", "{\"function\":\"getCallDT\"}"));
		} catch (NumberFormatException e) {
		}
		return dt;
	}

	@Override
	public int getCallDuration() {
		int duration = 0;
		try {
			duration = Integer.parseInt(_ppcpInterface.Request("callMgrInterface", "{\"function\":\"getCallDuration\"}"));
		} catch (NumberFormatException e) {
		}
		return duration;
	}

	@Override
	public void selfInterrupted(int state) {
		// %d inserts the state, so state 2 sends {"function":"selfInterrupted",
		// "interruptState":2}.
		String requestStr = "{\"function\":\"selfInterrupted\", \"interruptState\":%d}";
		requestStr = String.format(requestStr, state);
		_ppcpInterface.Request("callMgrInterface", requestStr);
	}

	@Override
	public void deleteInstance() {
		// Only sends the request; the stored PpcpInterface and the shared instance stay as they
		// are.
		_ppcpInterface.Request("callMgrInterface", "{\"function\":\"deleteInstance\"}");
	}

	@Override
	public void setJoinChannelParam(String joinChannel, int recordType, int playType, String key) {
		// The parameter names differ from the keys sent: joinChannel goes under joinLevel,
		// recordType under recordSourceType, playType under playStreamType and key under eq.
		JSONObject jsonObj = new JSONObject();
	    try {
		    jsonObj.put("function", "setJoinChannelParam");
		    jsonObj.put("joinLevel", joinChannel);
		    jsonObj.put("recordSourceType", recordType);
		    jsonObj.put("playStreamType", playType);
		    jsonObj.put("eq", key);
	    } catch (JSONException e) {
		    e.printStackTrace();
	    }
		_ppcpInterface.Request("callMgrInterface", jsonObj.toString());
	}

}
