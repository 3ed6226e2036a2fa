/*
 * Receives graffiti events through its On* methods and forwards each one, with its arguments
 * unchanged, to the GcpListener set with setCallBackListener. An instance is handed to
 * initInterface, and the listener must be set before any event arrives, since each method uses it
 * without a null check.
 */
package com.prilerex.manager;

import android.graphics.PointF;

import java.util.ArrayList;

public class GcpCallbackInterface{

	private GcpListener cbListener;
	public void setCallBackListener(GcpListener listener)
	{
		cbListener=listener;
	}
	public void OnStartGraffiti(int roomid,String sessionid)
	{
		cbListener.onStartGraffiti(roomid, sessionid);
	}
	public void OnMemberDrawLine(int iMemberId,long lGraffitiId,int iLineWidth,int iColor,ArrayList<PointF> point)
	{
		cbListener.onMemberDrawLine(iMemberId, lGraffitiId, iLineWidth, iColor, point);
	}
	public void OnMemberUndo(int iMemberId,long lGraffitiId)
	{
		cbListener.onMemberUndo(iMemberId, lGraffitiId);
	}
	public void OnMemberClearCanvas(int iMemberId)
	{
		cbListener.onMemberClearCanvas(iMemberId);
	}
	public void OnServerDisconnected()
	{
		cbListener.onServerDisconnected();
	}

}
