/*
 * Receives AudioRecorder's start notice and periodic amplitude readings scaled to 0–100.
 */
package com.calrovio;

public interface RecordListener {

	public void onAmplitude(int amplitude);
	public void onRecordStart();

}
