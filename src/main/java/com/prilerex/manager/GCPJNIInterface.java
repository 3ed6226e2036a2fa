/*
 * Declares static native entry points for a graffiti session. initInterface registers a callback
 * object, a member id, a context and a path; after that, graffiti can be started and stopped and
 * lines drawn, undone or cleared. Nothing here loads the library; GcpInterface does that first.
 */
package com.prilerex.manager;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;

public class GCPJNIInterface {
	public GCPJNIInterface() {
	}

	public static native boolean initInterface(GcpCallbackInterface gcpCallbackInterface,int iMemberId,Context context,String path);

	public static native boolean startGraffiti (int iRoomId,String strVersion,int iSource,String strAppName);

    public static native boolean stopGraffiti();

    public static native boolean drawLine (long lGraffitiId,int iLineWidth,int iColor,ArrayList<PointF> point);

    public static native boolean undoLastline(int iMemberId);
    
    public static native boolean clearCanvas(int iMemberId);

	
}
