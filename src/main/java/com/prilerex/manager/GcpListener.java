/*
 * Application callbacks that GcpCallbackInterface forwards to: session start, server disconnect,
 * and each member's drawn lines, undos and canvas clears.
 */
package com.prilerex.manager;

import android.graphics.PointF;

import java.util.ArrayList;

public abstract interface GcpListener {
	
	public void onStartGraffiti(int roomid,String sessionid);
	public void onServerDisconnected();
	public void onMemberDrawLine(int iMemberId,long lGraffitiId,int iLineWidth,int iColor,ArrayList<PointF> point);
	public void onMemberUndo(int iMemberId,long lGraffitiId);
	public void onMemberClearCanvas(int iMemberId);
}
