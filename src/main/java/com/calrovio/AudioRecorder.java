/*
 * Records mono 16-bit PCM at 8000 Hz, encodes it to AMR and writes it to a file, while reporting
 * amplitude. startRecording prepares the file and the AudioRecord, then starts two threads: a
 * worker that reads 320-byte blocks, encodes them and writes them out, and a second thread that
 * polls the encoder's peak amplitude. Volatile flags coordinate them: stopRequested ends the
 * worker, finished releases stopRecording, and recording, cleared under the encoder lock, stops
 * the amplitude thread.
 */
package com.calrovio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecorder {

    public int bufferSize;
    private volatile boolean stopRequested = false;
    private volatile boolean finished = false;
    private volatile boolean recording = false;
    private boolean initialized = false;
    private volatile boolean cancelled = false;

    private int silent;
    
    public AmrCodec encoder;
public    AudioRecord audioRecord;
private long amplitudeInterval=0L;
private RecordListener listener;
private int sourceType = MediaRecorder.AudioSource.MIC;

    public AudioRecorder(int mSourceType) {
		int minBufferSize = AudioRecord.getMinBufferSize(8000, 16, AudioFormat.ENCODING_PCM_16BIT);
		Log.d("<<>>", "MinBufferSize:" + minBufferSize);
		encoder=new AmrCodec();
		
		// Twice the minimum, but never below one 320-byte block: a minimum of 640 gives 1280.
		bufferSize = minBufferSize * 2;
		if (bufferSize < 320){
			bufferSize = 320;
		}

		// 0 selects VOICE_COMMUNICATION on SDK levels above 11 and MIC otherwise; any other value
		// is used as given.
		if(mSourceType ==0){
			if(android.os.Build.VERSION.SDK_INT>11)
				sourceType = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
			else
				sourceType = MediaRecorder.AudioSource.MIC;
		}else{
			sourceType = mSourceType;
		}
		 
		Log.d("<<>>", "MsgAudioRecord mSourceType:" + sourceType);
	
	}
    /**
     * Must be called before startRecording, which calls onRecordStart and onAmplitude on this
     * listener without a null check.
     */
    public void setAmplitudeListener(RecordListener lis,final long interval)
	{
	listener=lis;
	amplitudeInterval=interval;
	}
    

    /**
     * Starts recording AMR audio into path + fileName.
     * @return 0 on success, a negative code on failure.
     */
    public int startRecording(final String path, String fileName,
    		final RecordCallbacks.Listener callback ) {
    	// Return codes: -1 means already recording, -4 means AudioRecord failed to initialize, and
    	// -5 means its startRecording threw; -2 and -3 are marked below.
    	final String filePath = path + fileName;
        if (recording) {
            return -1;
        }
        stopRequested = false;
        finished = false;
        cancelled = false;
        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            return -2;  // No external storage.
        }

        // Ensure path exists
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            
        } catch (IOException e1) {
            e1.printStackTrace();
            return -3;   // Unable to create new file.
        }

        long start = System.currentTimeMillis();
        // A recorder left from an earlier call is released before a new one is built, if it is
        // still initialized.
        if(initialized){
        	if(audioRecord.getState() == AudioRecord.STATE_INITIALIZED){
        		audioRecord.release();
        	}
        }
        audioRecord = new AudioRecord(sourceType, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        
        if(audioRecord.getState() != AudioRecord.STATE_INITIALIZED){
            Log.d("<<>>", "AudioRecord initialized failed!");
            return -4;
        }
        if(!initialized){
        	initialized = true;
        }
        
        try {
			audioRecord.startRecording();
		} catch (Exception e) {
			e.printStackTrace();
			return -5;
		}
        
        
        Log.d("<<>>", "startRecording costs: " + (System.currentTimeMillis() - start) + " ms");

        recording = true;
        

            listener.onRecordStart();
    
		new Thread(new Runnable() {

			public void run() {
	            
	            // If the encoder fails to open, the loop is skipped, but the header is still
	            // written and onCancel is reported.
	            if (encoder.openDefault(1, 0)<0) {
	            	
	            	Log.d("<<>>", "Encoder Init failed!");
	            	cancelled = true;
	            	stopRequested = true;
	            }	
				
	            if (callback != null) callback.onStart(filePath);
	            
				FileOutputStream target = null;
				try {
					target = new FileOutputStream(filePath);

		                byte[] bits = new byte[320];
		                byte[] encodebits = new byte[320];
		     

	                target.write("#!AMR\n".getBytes());
					while (!stopRequested) {
						// Only complete 320-byte reads are encoded; shorter reads sleep 20 ms and
						// retry. Non-positive encoded lengths are skipped, and a write failure
						// cancels the recording.
						if (audioRecord.read(bits, 0, 320) == 320) {
							int length = encoder.Encode(bits, 0, encodebits);
		 	                Log.d("<<>>", "MaxAmplitude:" + encoder.GetMaxAmplitude() + "ms:" + encoder.GetMsAfterRecorded());
							if(length <= 0) continue;
							try {
								target.write(encodebits, 0, length);
							} catch (IOException e) {
								e.printStackTrace();
								cancelled = true;
								break;
							}
							if (callback != null) callback.onFrame(filePath,encodebits, length);
						} else {
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
                    if (target != null) {
                        try {
                            target.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
	            // onFinish gets the codec's elapsed milliseconds and silence flag, and runs before
	            // the recorder and the encoder are released.
	            silent = encoder.IsSlience();
				if (callback != null){
					if(cancelled){
						callback.onCancel(filePath);
					}else{
						callback.onFinish(filePath, encoder.GetMsAfterRecorded(), silent);
					}
				}
				try {
					audioRecord.stop();
					audioRecord.release();
				} catch(IllegalStateException e1)
				{
				e1.printStackTrace();	
				}
 
                // Closing the encoder and clearing recording under the encoder lock keeps the
                // amplitude thread from reading it after Close; finished is set last so that
                // stopRecording returns only after cleanup.
                synchronized (encoder) {
                    encoder.Close();
                    recording = false;
                }
	            finished = true;
			}
		}).start();

		new Thread(new Runnable() {

			public void run() {
				while(recording){
					int amp;
					synchronized (encoder) {
						if (!recording) break;
						// Scales the peak to 0–100: a peak of 16384 gives 1638400 / 32767 = 50.
						amp = encoder.GetMaxAmplitude()*100/32767;
					}
					listener.onAmplitude(amp);
					try {
					Thread.sleep(amplitudeInterval);
					} catch (InterruptedException e) {
					e.printStackTrace();
					}
				}
				}
		}).start();
		
        return 0;
    }

    public int stopRecording() {
    	stopRequested = true;
    	
    	// Polls every 20 ms until the worker thread has finished its cleanup, then returns the
    	// codec's elapsed milliseconds.
    	while(!finished){
    		try {
    			Thread.sleep(20);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    	}
        return encoder.GetMsAfterRecorded();
    }

    public boolean isRecording(){
        return recording;
    }
    
    public void onAudioStart()
    {
    	
    }


}
