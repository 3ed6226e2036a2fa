/*
 * Wraps the native calls behind a one-time open step. openClient loads four native libraries in
 * order and then runs the native setup. It sets a per-instance flag only when both succeed. The
 * channel and drawing methods return false until that flag is set.
 */
package com.ixvaza.manager;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

import java.util.ArrayList;

public class MfcpInterface extends MFCPJNIInterface{
	
	private boolean mclientOpen=false;
	
	/**
	 * Returns false if this instance is already open, so the libraries are loaded and set up at
	 * most once.
	 */
	public boolean openClient(MfcpCallbackInterface callback,String libPath ,int appid , Context context,String submitUrl) {
		if (mclientOpen)
			return false;
	
		// A failure to load one of the first three libraries is only logged; only a failure to
		// load mfcp ends the open.
		if (!loadLib(libPath,"gnustl_shared")) 
		{
			Log.d("mfcp", "load gnustl_shared failed");
		}
		
		if(!loadLib(libPath,"commonutils")) 
		{
			Log.d("mfcp", "load commonutils failed");
		}
		if(!loadLib(libPath,"neteventutils")) 
		{
			Log.d("mfcp", "load neteventutils failed");
		}
		
		if(!loadLib(libPath,"mfcp")) 
		{
			Log.d("mfcp", "load mfcp failed");
			return false;
		}
		
		if(!MFCPJNIInterface.initInterface(callback,appid, context, submitUrl)) 
		{
			Log.d("mfcp", "initInterface failed");
			return false;
		}
		mclientOpen = true;
		return true;
	}
	
	/**
	 * Tries three places in turn: libPath joined directly to the file name, then the system search
	 * path, then /system/lib. For example, libPath "/data/x/" with "mfcp" first tries
	 * "/data/x/libmfcp.so", so libPath needs its trailing separator.
	 */
	private boolean loadLib(String libPath, String libName) {
		String realLibName = "lib"+libName+".so";
		
		try {
			System.load(libPath+ realLibName);
		} catch (Throwable e) {
			Log.d("mfcp", "load mfcp lib faild:"+libPath+realLibName);
			try {
				System.loadLibrary(libName);
			} catch (Throwable t) {
				Log.d("mfcp", "loadLibrary mfcp lib faild:"+libName);
				try {
					System.load("/system/lib/"+realLibName);
				} catch (Throwable ef) {
					Log.d("mfcp", "load mfcp lib faild:/system/lib/"+realLibName);
					return false;
				}
			}
		}
		return true;
	
	}
	
	public boolean JoinChannel(int uid,String sessionId,int uidType,String channelStr)
	{
		if (!mclientOpen)
			return false;
		
		return MFCPJNIInterface.joinChannel(uid,sessionId,uidType,channelStr);
	}
	
	public boolean ExitChannel()
	{
		if (!mclientOpen)
			return false;
		
		return MFCPJNIInterface.exitChannel();
	}
	
	public boolean SendPoints(int color,int penWidth,ArrayList<PointF> drawPoints)
	{
		if (!mclientOpen)
			return false;
		
		return MFCPJNIInterface.sendPoints(color,penWidth,drawPoints);
	}

}
