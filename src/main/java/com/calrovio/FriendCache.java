/*
 * Plays a decoded audio file on a background thread by streaming 20 ms frames from the decoder
 * into an 8 kHz mono 16-bit AudioTrack. It posts start, progress, completion and error callbacks
 * to the main looper. The playing flag, worker reference and playedMs are shared between the
 * caller's thread and the worker. A static semaphore makes playback from every instance run one at
 * a time.
 */
package com.calrovio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.util.concurrent.Semaphore;

public class FriendCache {
	
	public interface PlaybackListener {
		public void onStart(String path);
		public void onComplete(String path);
		public void onError(String path);
	}
	
	public interface ProgressListener {
		public void onProgress(String path, int playedMs, int durationMs);
	}
	
	private String path;
	private int streamType = AudioManager.STREAM_MUSIC;
	private boolean playing = false;
	private PlaybackListener listener;
	private ProgressListener progressListener;
	/**
	 * Computed once per instance for 8000 Hz mono 16-bit output and reused for every AudioTrack
	 * this instance creates.
	 */
	private int bufferSize = AudioTrack.getMinBufferSize(8000,
			AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
	private int playedMs = 0;
	/**
	 * A run loop keeps going only while it is still the thread held here, so a stop followed by
	 * start2 makes the older thread exit even though playing is true again.
	 */
	private volatile Thread worker;
	/**
	 * Shared by all instances with one permit, so a newly started run waits here until the
	 * previous one has released its track and decoder.
	 */
	private static Semaphore playLock = new Semaphore(1);

	public void setPath(String path) {
		if (playing) {
			stop();
		}
		this.path = path;
	}
	
	public void setStreamType(int type) {
		if (playing) {
			stop();
		}
		this.streamType = type;
	}

	public void setListener(PlaybackListener l) {
		listener = l;
	}

	/**
	 * Does nothing while playing, otherwise starts a fresh worker; calling this right after stop
	 * can leave two threads, the newer one blocked on playLock.
	 */
	public void start2() {
		if (playing) {
			return;
		}
		playing = true;
		worker = new Thread(playTask);
		worker.start();
	}

	/**
	 * Only clears the flag; the worker notices before its next frame and releases its resources in
	 * its finally block.
	 */
	public void stop() {
		playing = false;
	}
	
	public int getPlayedMs() {
		return playing ? playedMs : 0;
	}
	
	public static int getDuration(String path) {
		File f=new File(path);
		// 6-byte file header, 32 bytes per 20 ms frame
		long len=f.length()-6;			
		// For example, a 3206-byte file gives (3206 - 6) / 32 * 20 = 2000 ms.
		float duration = (float)(len)/(float)32*(float)20;
		return (int)duration;
	}
	
	public boolean isPlaying() {
		return playing;
	}

	private Runnable playTask = new Runnable() {

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);

			try {
				playLock.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			final Handler handler = new Handler(Looper.getMainLooper());

			AmrFileDecoder decoder = new AmrFileDecoder();
			decoder.setFilePath(path);
			
			final AudioTrack track = new AudioTrack(streamType, 8000,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize
					, AudioTrack.MODE_STREAM);

			// Posted before the decoder is opened, so onStart fires even when opening then fails
			// and onError follows.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null)
						listener.onStart(path);
				}
			});

			
			try {
                decoder.open();
                
                final int duration = decoder.getDuration();
                playedMs = 0;
                
                track.play();
                
                int i = 0;
                
                while(playing && worker == Thread.currentThread())
                {
                    byte[] data = decoder.nextFrame();
                    
                    // A null frame marks the end of the data; the final progress report carries
                    // the full played time before onComplete.
                    if(data == null)
                    {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressListener != null)
                                    progressListener.onProgress(path, playedMs, duration);
                                
                                if (listener != null)
                                    listener.onComplete(path);
                            }
                        });
                        
                        break;
                    }else{
                        track.write(data, 0, data.length);
                        // Each frame counts as 20 ms of audio, matching the frame size getDuration
                        // assumes.
                        playedMs += 20;
                        i++;
                    }      
                    // 15 frames of 20 ms give a progress report every 300 ms; tempMs snapshots the
                    // value because playedMs keeps advancing before the post runs.
                    if(i == 15){
                        final int tempMs = playedMs;
                        i = 0;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressListener != null)
                                    progressListener.onProgress(path, tempMs, duration);
                            }
                        });
                    }
                }
			} catch (final Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onError(path);
						}
					}
				});
                
                e.printStackTrace();
			} finally {

				// A newer start2 has already replaced worker and set playing, so only the current
				// worker may clear the flag.
				if (worker == Thread.currentThread()) {
					playing = false;
				}
				track.release();
				playedMs = 0;

				decoder.release();
				
				// Lets the next queued run acquire the lock and start playing.
				playLock.release();
			}
		}
	};
}
