/*
 * Declares static native entry points for setup with a callback, joining and leaving a channel,
 * and sending a stroke of points; a native library must be loaded before they are called.
 */
package com.ixvaza.manager;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;

public class MFCPJNIInterface {
	
	public static native boolean initInterface(MfcpCallbackInterface callback, int appid ,
			Context context,String submitUrl);
	public static native boolean joinChannel(int uid,String sessionId,int uidType,String channelStr);
	public static native boolean exitChannel();
	public static native boolean sendPoints(int color,int penWidth,ArrayList<PointF> drawPoints);
}
