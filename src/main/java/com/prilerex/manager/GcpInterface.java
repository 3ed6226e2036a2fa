/*
 * Wraps the native graffiti calls behind a one-time client open. openClient loads the supporting
 * native libraries and the gcp library, then calls initInterface. Only after that succeeds do the
 * wrapper methods reach native code; until then each returns false.
 */
package com.prilerex.manager;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

import java.util.ArrayList;

/**
 * Wrapper codes for GCP library
 */

public class GcpInterface extends GCPJNIInterface {
	private boolean mclientOpen=false;
	
	/**
	 * Returns false if the client is already open, if the gcp library cannot be loaded, or if
	 * initInterface fails. Failures of the three supporting libraries are only logged and do not
	 * stop the open.
	 */
	public boolean openClient(GcpCallbackInterface gcpCallbackInterface,String mLibsPath,int iMemberId,Context context,String path)
    {
       if(mclientOpen)
    	   return false;

       if(!loadLib(mLibsPath,"gnustl_shared"))
    	  Log.d("gcp", "load gnustl_shared failed");
       if(!loadLib(mLibsPath,"commonutils"))
    	   Log.d("gcp", "load commonutils failed");
       if(!loadLib(mLibsPath,"neteventutils"))
    	   Log.d("gcp", "load neteventutils failed");
       if(loadLib(mLibsPath,"gcp"))
       {
    	   if(!super.initInterface(gcpCallbackInterface,iMemberId,context,path))
           {
        	   Log.d("gcp", "initInterface failed");
     		   return false;
     	   }
           mclientOpen=true;
           return true;
       }
    	Log.d("gcp", "load gcp failed");
    	return false;
    }
	/**
	 * Tries mLibsPath plus lib<name>.so, then the system search path by name, then /system/lib/,
	 * and returns false only when all three fail. mLibsPath is joined directly, so it needs its
	 * trailing separator.
	 */
	private boolean loadLib(String mLibsPath,String library){
		String mlib="lib"+library+".so";
		try{
	    System.load((mLibsPath+mlib));
         } catch (Throwable ee) {
 			Log.d("gcp", "load gcp lib faild:"+mLibsPath+mlib);
 			try{
 			    System.loadLibrary(library);
             } catch (Throwable ea) {
     			Log.d("gcp", "loadLibrary gcp lib faild:"+library);
     			try{
                 System.load("/system/lib/"+mlib);
                 } catch (Throwable e) {
     			Log.d("gcp", "load gcp lib faild:"+"/system/lib/"+mlib);
     			return false;
                 }
             }
         }
		return true;
	}
	public boolean  StartGraffiti  (int iRoomId,String strVersion,int iSource,String strAppName){
		if(!mclientOpen)
			return false;
		return super.startGraffiti(iRoomId, strVersion, iSource, strAppName);
	}
	public boolean  StopGraffiti ()
	{
		if(!mclientOpen)
			return false;
		return super.stopGraffiti();
	}
	public boolean  DrawLine (long lGraffitiId,int iLineWidth,int iColor,ArrayList<PointF> point)
	{
		if(!mclientOpen)
			return false;
		return super.drawLine(lGraffitiId, iLineWidth, iColor, point);
	}
	public boolean  UndoLastline (int iMemberId)
	{
		if(!mclientOpen)
			return false;
		return super.undoLastline(iMemberId);
	}
	public boolean  ClearCanvas (int iMemberId)
	{
		if(!mclientOpen)
			return false;
		return super.clearCanvas(iMemberId);
	}
	
}
