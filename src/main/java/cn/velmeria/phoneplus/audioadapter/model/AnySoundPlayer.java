/*
 * Plays call ringtones, DTMF tones, app resources and recorded media messages for one Activity,
 * with optional vibration. The constructor picks a stream type from the play type, creates a
 * MediaPlayer or ToneGenerator, and points the Activity's volume keys at that stream while saving
 * the previous stream. The ringtone methods read the ringer mode and the ringer vibrate setting,
 * then start looping sound through playSound and/or a repeating vibration pattern. stop halts all
 * output but keeps the objects for reuse; release frees them and restores the saved volume stream.
 * The Context must be an Activity, or the casts in the constructor and release fail.
 */
package cn.velmeria.phoneplus.audioadapter.model;

import android.app.Activity;
import android.content.Context;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AnySoundPlayer {
	/**
	 * ANY_PLAY_RINGTONE_CALL and ANY_PLAY_TYPE_RINGTONE share the value 1, so both take the first
	 * constructor branch.
	 */
	public static final int ANY_PLAY_RINGTONE_CALL = 1;
	public static final int ANY_PLAY_TYPE_RINGTONE = 1;
	public static final int ANY_PLAY_TYPE_DTMF = 2;
	public static final int ANY_PLAY_TYPE_RESOURCE = 3;
	public static final int ANY_PLAY_TYPE_MEDIAMSG = 4;
	public static final int ANY_PLAY_DTMF_NONE = -1;
	/**
	 * These are ToneGenerator tone ids, passed straight to startTone as dtmfToneType in playDtmf.
	 */
	public static final int ANY_PLAY_DTMF_0 = ToneGenerator.TONE_DTMF_0;
	public static final int ANY_PLAY_DTMF_1 = ToneGenerator.TONE_DTMF_1;
	public static final int ANY_PLAY_DTMF_2 = ToneGenerator.TONE_DTMF_2;
	public static final int ANY_PLAY_DTMF_3 = ToneGenerator.TONE_DTMF_3;
	public static final int ANY_PLAY_DTMF_4 = ToneGenerator.TONE_DTMF_4;
	public static final int ANY_PLAY_DTMF_5 = ToneGenerator.TONE_DTMF_5;
	public static final int ANY_PLAY_DTMF_6 = ToneGenerator.TONE_DTMF_6;
	public static final int ANY_PLAY_DTMF_7 = ToneGenerator.TONE_DTMF_7;
	public static final int ANY_PLAY_DTMF_8 = ToneGenerator.TONE_DTMF_8;
	public static final int ANY_PLAY_DTMF_9 = ToneGenerator.TONE_DTMF_9;
	public static final int ANY_PLAY_DTMF_A = ToneGenerator.TONE_DTMF_A;
	public static final int ANY_PLAY_DTMF_B = ToneGenerator.TONE_DTMF_B;
	public static final int ANY_PLAY_DTMF_BUSY = ToneGenerator.TONE_SUP_BUSY;
	public static final int ANY_PLAY_DTMF_RINGBACK = ToneGenerator.TONE_SUP_RINGTONE;
	private AsyncPlayer _asyncPlayer = null;
	
	private ToneGenerator _toneGenerator = null;
	private MediaPlayer _mediaPlayer = null;
	private Ringtone _ringtone = null;
	private Vibrator _vibrator = null;
	/**
	 * Holds the Activity's volume-control stream from before construction; release restores it.
	 */
	private int _lastStreamType = AudioManager.STREAM_MUSIC;
	/**
	 * Stream used for all playback and for the volume keys; playDtmf may reset it to STREAM_RING,
	 * which also affects later playSound calls.
	 */
	private int _defaultStreamType = AudioManager.STREAM_VOICE_CALL;
	private Context _context = null;

	/**
	 * Length in milliseconds reported by MediaPlayer after setMediaMsgSource; stop resets it to 0.
	 */
	private int _mediaMsgDuration = 0;
	private AudioAdapter mAudioAdapter;
	public AnySoundPlayer(Context context, int anyPlayType, AudioAdapter mAudioAdapter)
	{
		this._context = context;
		this.mAudioAdapter = mAudioAdapter;
		// Types 3 and 4, and any other value apart from 1 and 2, also get a MediaPlayer, with the
		// stream type taken from the adapter's audio config.
		if (anyPlayType == ANY_PLAY_RINGTONE_CALL) {
			_defaultStreamType = AudioManager.STREAM_RING;
			_mediaPlayer = new MediaPlayer();
		}else if(anyPlayType == ANY_PLAY_TYPE_DTMF){
			_defaultStreamType = AudioManager.STREAM_RING;
			// Creates the tone generator at volume 50 on a 0 to 100 scale. A RuntimeException is
			// only logged and leaves the field null, so playDtmf creates it later.
			if(_toneGenerator == null)
		    {
		            try{
		                    _toneGenerator = new ToneGenerator(_defaultStreamType, 50);
		            }catch(RuntimeException e){
		                    Log.d("<<>>","AnySoundPlayer create ToneGenerator failed");
		            }
	        }
		}else if (anyPlayType == ANY_PLAY_TYPE_RESOURCE) {
			_defaultStreamType = this.mAudioAdapter.getAudioConfig().getRingStreamType();
			_mediaPlayer = new MediaPlayer();
		}else {
			_defaultStreamType = this.mAudioAdapter.getAudioConfig().getStreamType();
			_mediaPlayer = new MediaPlayer();
		}
		// The volume keys are switched only after the saved stream has been read, so release can
		// put back the old one.
		_lastStreamType = ((Activity)_context).getVolumeControlStream();
		((Activity)_context).setVolumeControlStream(_defaultStreamType);
		Log.d("<<>>","commit Volume control:" + _lastStreamType + "-->" +_defaultStreamType);
	}

	/**
	 * Vibrates once for vibrateDuration milliseconds; a null context does nothing.
	 */
	public static void vibrateOnce(Context context, int vibrateDuration) {
		if(context!=null) {
			((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibrateDuration);	
		}
	}
	
	/**
	 * Returns 0 once playback has started, and -1 when there is no MediaPlayer, the URI is null,
	 * or setDataSource, prepare or start throws. reset comes first so the player can be reused
	 * from any state, which also means a null URI still stops the current sound.
	 */
	public int playSound(Uri soundUri, boolean isLooping){
        if (_mediaPlayer != null){
                _mediaPlayer.reset();
                _mediaPlayer.setAudioStreamType(_defaultStreamType);			
                _mediaPlayer.setLooping(isLooping);
                if(soundUri == null){
                	return -1;
                }
                try {
					_mediaPlayer.setDataSource(_context, soundUri);
					// prepare is synchronous and blocks the calling thread until the source is
					// ready.
					_mediaPlayer.prepare();
	                _mediaPlayer.start();
	                return 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
        }       
        return -1;
	}
	public int playSound(int resourceID, boolean isLooping){
        return playSound(Uri.parse("android.resource://"+ _context.getPackageName() + "/" +resourceID), isLooping);

	}
	/**
	 * Loads a file and prepares it without starting it, so playMediaMsg must be called next.
	 * Failures are printed rather than thrown.
	 */
	public void setMediaMsgSource(String filePath) {
		Log.d("<<>>","mediaMsgfilepath: " + filePath);
		if (_mediaPlayer != null) {

			_mediaPlayer.reset();
			FileInputStream fis = null;
			try {
				File f = new File(filePath);
				fis = new FileInputStream(f);
				// The player is given the file descriptor, so the stream can be closed in finally
				// once setDataSource has returned.
				_mediaPlayer.setDataSource(fis.getFD());
				Log.d("<<>>","setDataSource:---->" + fis.getFD());
			}catch (IllegalArgumentException e) { 
				e.printStackTrace(); 
			} catch (SecurityException e) { 
				e.printStackTrace(); 
			} catch (IllegalStateException e) { 
				e.printStackTrace(); 
			}catch (IOException e) { 
				e.printStackTrace(); 
			}finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			_mediaPlayer.setAudioStreamType(_defaultStreamType);
			try {
				// prepare is attempted even if setDataSource failed; its exceptions are only
				// printed.
				_mediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Cached here so getMediaMsgDuration needs no player call.
			_mediaMsgDuration = _mediaPlayer.getDuration();
			Log.d("<<>>","Get duration: " + _mediaMsgDuration);
		}
	}
	
	public int getMediaMsgDuration() {
		return _mediaMsgDuration;
	}
	
	public int getMediaMsgPosition() {
		int pos = 0;
		// Returns 0 both when the player is null and when it is paused or finished.
		if (!isPlayingMediaMsg())
			return 0;
		pos = _mediaPlayer.getCurrentPosition();
		
		Log.d("<<>>","getCurrentPosition: " + pos);
		return pos;
	}
	public void playMediaMsg() {
		if (_mediaPlayer != null) {
			_mediaPlayer.start();
		}
	}
	
	public boolean isPlayingMediaMsg() {
		if (_mediaPlayer != null) {
			return _mediaPlayer.isPlaying();
		}
		return false;
	}
	
	/**
	 * toneTypeNoRingMode is a RingtoneManager type used to look up the default URI. Silent mode
	 * does nothing and vibrate mode only vibrates. Normal mode plays sound, and also vibrates
	 * unless the ringer vibrate setting is OFF or ONLY_SILENT. Always returns 0, even if playSound
	 * fails.
	 */
	public int playRingTong(int toneTypeNoRingMode) {
        boolean playSound = false;
        boolean playVibrate = false;
        AudioManager audioManager =
                (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
        switch(audioManager.getRingerMode()) {
        case AudioManager.RINGER_MODE_SILENT:
            playSound = false;
            playVibrate = false;
            break;
        case AudioManager.RINGER_MODE_VIBRATE:
            playSound = false;
            playVibrate = true;
            break;
        case AudioManager.RINGER_MODE_NORMAL:
            if( (audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_OFF) ||  (audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ONLY_SILENT) ){
                playSound = true;
                playVibrate = false;
            } else {
                playSound = true;
                playVibrate = true;
            }
            break;
        default:
            // Never happen
            break;
        }

		if(playSound){
	        playSound(RingtoneManager.getDefaultUri(toneTypeNoRingMode), true);
		}

        if (playVibrate) {
       		if(_vibrator == null)
       			_vibrator = (Vibrator) _context.getSystemService(Context.VIBRATOR_SERVICE);
       		// Waits 100 ms, then alternates 3000 ms on and 2000 ms off. Repeat index 2 loops from
       		// the first 2000 ms pause until stop or release cancels it.
       		long[] pattern = {100, 3000, 2000, 3000, 2000, 3000, 2000, 3000, 2000, 3000};
       		_vibrator.vibrate(pattern, 2);
        }
        return 0;
	}

	/**
	 * Same decision table as playRingTong, but isSupportVibrate gates both sound and vibration, so
	 * when it is false nothing plays in any ringer mode.
	 */
	public int playRingToneByDefault(int ringType, boolean isSupportVibrate) {
		boolean playSound = false;
		boolean playVibrate = false;
		AudioManager audioManager =
				(AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
		switch(audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			playSound = false;
			playVibrate = false;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			playSound = false;
			playVibrate = isSupportVibrate;
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			AudioManager am2 =
					(AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
			if (am2.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_OFF
					|| am2.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ONLY_SILENT) {
				playSound = isSupportVibrate;
				playVibrate = false;
			} else {
				playSound = isSupportVibrate;
				playVibrate = isSupportVibrate;
			}
			break;
		default:
			// Never happen
			break;
		}
		if (playSound) {
			playSound(RingtoneManager.getDefaultUri(ringType), true);
		}
		if (playVibrate) {
			if (_vibrator == null)
				_vibrator = (Vibrator) _context.getSystemService(Context.VIBRATOR_SERVICE);
			long[] pattern = {100, 3000, 2000, 3000, 2000, 3000, 2000, 3000, 2000, 3000};
			_vibrator.vibrate(pattern, 2);
		}
		return 0;
	}

	/**
	 * Same rules as playRingToneByDefault, except that the sound comes from an app resource via
	 * playSound(int, boolean).
	 */
	public int playRingToneByResource(int ringToneResourceId, boolean isSupportVibrate) {
		boolean playSound = false;
		boolean playVibrate = false;
		AudioManager audioManager =
				(AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
		switch(audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				playSound = false;
				playVibrate = false;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				playSound = false;
				playVibrate = isSupportVibrate;
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				if (audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_OFF
						|| audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ONLY_SILENT) {
					playSound = isSupportVibrate;
					playVibrate = false;
				} else {
					playSound = isSupportVibrate;
					playVibrate = isSupportVibrate;
				}
				break;
			default:
				// Never happen
				break;
		}
		if (playSound) {
			playSound(ringToneResourceId, true);
		}
		if (playVibrate) {
			if (_vibrator == null)
				_vibrator = (Vibrator) _context.getSystemService(Context.VIBRATOR_SERVICE);
			long[] pattern = {100, 3000, 2000, 3000, 2000, 3000, 2000, 3000, 2000, 3000};
			_vibrator.vibrate(pattern, 2);
		}
		return 0;
	}

	/**
	 * Plays the resource on a loop only when the ringer mode is normal and isVibrate is true;
	 * every other mode forces false. This method starts no vibration.
	 */
	public void playSoundByResource(int resourceId, boolean isVibrate) {
		AudioManager audioManager =  (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
		switch (audioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				isVibrate = false;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				isVibrate = false;
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				break;
			default:
				isVibrate = false;
				break;
		}
		if (isVibrate){
			playSound(resourceId, true);
		}
	}
	
	/**
	 * dotLength 0 plays no tone, -1 plays until stopTone, and any other value is a duration in
	 * milliseconds. Returns -1 when startTone fails. A dotType above 0 adds a 20 ms vibration.
	 */
	public int playDtmf(int dtmfToneType, int dotLength, int dotType){
			if (_toneGenerator == null) {
            // Unlike the constructor, an exception from creating the ToneGenerator here propagates
            // to the caller.
            _defaultStreamType = AudioManager.STREAM_RING;
            if (_toneGenerator == null) {
            	_toneGenerator = new ToneGenerator(_defaultStreamType, 50);
            }
        }

        if (_toneGenerator != null && dotLength != 0) {
                if (dotLength == -1) {
                     if (!_toneGenerator.startTone(dtmfToneType)) {
                              return -1;
                     }
                }
                else {
                	 if (!_toneGenerator.startTone(dtmfToneType, dotLength)) {
                          return -1;
                     }
                }
        }

        if (dotType > 0) {
   			if(_vibrator == null)
   				_vibrator = (Vibrator) _context.getSystemService(Context.VIBRATOR_SERVICE);
   			_vibrator.vibrate(20);
        }
        return 0;
	}
		
	/**
	 * Stops every output but keeps the objects, so the same instance can play again. Cancelling
	 * the vibrator ends any repeating pattern.
	 */
	public void stop() {
		this._mediaMsgDuration = 0;
		if(_mediaPlayer != null){
			_mediaPlayer.stop();
		}
		if(_asyncPlayer != null){
			_asyncPlayer.stop();
		}
		if(_toneGenerator != null){
			_toneGenerator.stopTone();
		}
		if(_ringtone != null) {
			// An IllegalStateException from isPlaying or stop is ignored so the vibrator is still
			// cancelled.
			try {
				if(_ringtone.isPlaying())
					_ringtone.stop();
			}catch(IllegalStateException e) {
				
			}
		}

		if(_vibrator != null){
			_vibrator.cancel();
		}		
	}
	
	/**
	 * Frees each player and nulls its field, so a repeated call skips it. After this, playSound
	 * returns -1 and playMediaMsg does nothing, while playDtmf builds a new ToneGenerator. The
	 * volume stream is restored last.
	 */
	public void release(){
		if(_mediaPlayer != null){
			_mediaPlayer.stop();
			_mediaPlayer.release();
			_mediaPlayer = null;
		}
		if(_asyncPlayer != null){
			_asyncPlayer.stop();
			_asyncPlayer = null;
		}
		if(_toneGenerator != null){
			_toneGenerator.stopTone();
			_toneGenerator.release();
			_toneGenerator = null;
		}
		if(_ringtone != null) {
			try {
				if(_ringtone.isPlaying())
					_ringtone.stop();
			}catch(IllegalStateException e) {
				
			}
			_ringtone = null;
		}
		if(_vibrator != null){
			_vibrator.cancel();
			_vibrator = null;
		}	
		Log.d("<<>>","rollback Volume controll " + _defaultStreamType + "-->" + _lastStreamType);
		((Activity)_context).setVolumeControlStream(_lastStreamType);
	}
}
