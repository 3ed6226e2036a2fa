/*
 * Callbacks run on AudioRecorder's worker thread: onStart once, onFrame for each encoded frame
 * written, then either onFinish or onCancel.
 */
package com.calrovio;

public class RecordCallbacks {
public static abstract interface Listener
  {
    public abstract void onStart(String path);
    public abstract void onFrame(String path, byte[] frame_data, int sent);
    public abstract void onFinish(String path, int duration,int silent);
    public abstract void onCancel(String path);
  }
}
