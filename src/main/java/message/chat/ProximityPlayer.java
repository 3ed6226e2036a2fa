/*
 * Plays a queue of voice messages one after another and switches between loudspeaker and earpiece
 * from the proximity sensor. setPlayQueue installs a queue and resume starts at its head. playItem
 * plays a local file through PlayTask on Dispatcher's single thread, or downloads the file first.
 * Playback callbacks arrive through the LogSink methods and are posted to PlayerHandler as what
 * codes 0 to 4; dispatchMessage then tracks currentItem and remainingSeconds and advances the
 * queue. The playing flag gates playItem and the download callback, and the sensor listener
 * registered by PlayTask is removed on release, at the end of playback in mode 0, or by
 * onSensorChanged.
 */
package message.chat;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.torvedor.music.R;

import api.net.AttachmentApi;
import common.audio.playback.AudioPlaybackManager;
import common.audio.callback.AudioFocusListener;
import common.audio.callback.LogSink;
import common.audio.playback.impl.PlaybackGuardImpl;
import common.audio.playback.impl.SpeakerModeSwitch;
import common.settings.UserSettings;

import java.lang.ref.WeakReference;
import java.util.Queue;

import message.content.FocusInfo;

public class ProximityPlayer implements SensorEventListener, LogSink, AudioFocusListener {

	/**
	 * Created lazily by getInstance; PlayTask registers this same instance as the sensor listener.
	 */
	private static ProximityPlayer instance;
	private AudioPlaybackManager audioPlayer;
	private boolean playing;
	private Queue<PlayItem> playQueue;
	private PlayerHandler handler;
	private SensorManager sensorManager;
	/**
	 * True unless playItem saw more than one queued item when it last started a local file.
	 */
	private boolean lastItem = true;
	private int sourceId;
	/**
	 * -1 means no reading since PlayTask started, so the first sensor event only records a
	 * baseline.
	 */
	private float lastSensorValue = -1;
	private boolean autoPlay;

	private PlayItem currentItem;
	/**
	 * Seconds left for currentItem, updated by progress messages; -1 after an item ends.
	 */
	private int remainingSeconds;

	private ProximityPlayer() {
		handler = new PlayerHandler(this);
		audioPlayer = new AudioPlaybackManager(AppUtils.getContext(), this, new PlaybackGuardImpl());
		audioPlayer.setSpeakerSwitch(new SpeakerModeSwitch());
		sensorManager = (SensorManager) AppUtils.getContext().getSystemService(Context.SENSOR_SERVICE);
	}

	public void dispatchMessage(Message msg) {
		switch (msg.what) {
		// 开始播放
		case 0:
			// what 0 is posted by log when playback starts; the item is recorded and announced
			// together with sourceId.
			currentItem = (ProximityPlayer.PlayItem) msg.obj;
			MessageProxy.sendMessage(40070011, sourceId, currentItem);
			break;
		// 播放完成或出错，继续播放下一条
		case 2:
		case 4:
			// Drops the finished head and plays the new one; playItem returns at once for an empty
			// queue or when playing is false. The case then falls through so the end-of-item steps
			// below also run.
			playQueue.poll();
			playItem(playQueue.peek());
			//noinspection fallthrough
		// 播放结束
		case 3:
			// Runs after playItem, so clearing playing here cannot stop the next item from
			// starting; case 3 reaches this point without advancing the queue.
			if (playQueue.isEmpty()) {
				playing = false;
			}
			MessageProxy.sendMessage(40070012, currentItem);
			currentItem = null;
			// Until the next item's first progress message, getPlaybackPosition returns -1 for it.
			remainingSeconds = -1;
			break;
		// 播放进度
		case 1:
			// arg1 is the current position from report, cut to whole seconds (3500 becomes 3);
			// with a duration of 10, remainingSeconds becomes 7. Progress that arrives with no
			// current item is ignored.
			int currentSeconds = msg.arg1 / 1000;
			if (currentItem == null) {
				break;
			}

			remainingSeconds = currentItem.getDuration() - currentSeconds;
			break;
		default:
			break;
		}
	}

	/**
	 * 判断语音是否处于播放中
	 *
	 * @param pkId 语音的id
	 *
	 * @return 等于播放id并且播放状态 true 否则 false
	 */
	public boolean isItemPlaying(long pkId) {
		// Depends only on currentItem, which what 0 sets and the end of an item clears, not on the
		// playing flag.
		return currentItem != null && currentItem.getId() == pkId;
	}

	/**
	 * 获取剩余的播放时间
	 *
	 * @param pkId 语音的id
	 *
	 * @return 返回剩余的播放时间 -1表示没有播放
	 */
	public int getPlaybackPosition(long pkId) {
		return isItemPlaying(pkId) ? remainingSeconds : -1;
	}

	/**
	 * Lazy singleton; the constructor needs AppUtils.getContext() to be ready.
	 */
	public static ProximityPlayer getInstance() {
		if (instance == null) {
			instance = new ProximityPlayer();
		}
		return instance;
	}

	@Override
	public void log(String tag, Object object) {
		// 注册焦点监听
		audioPlayer.setListener(this);
		// The object is cast to PlayItem and handed to dispatchMessage as what 0 on the handler's
		// thread.
		PlayItem item = (PlayItem) object;
		handler.obtainMessage(0, item).sendToTarget();
	}

	@Override
	public void warn(String tag, Object object) {
		audioPlayer.setListener(null);
		// what 2 takes the same path as an error: the queue advances and the current item ends.
		// The sensor listener is removed only in mode 0; other modes keep it.
		handler.sendEmptyMessage(2);
		if (UserSettings.getVoicePlayMode() == 0) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void error(String tag, Object object) {
		// 取消焦点监听
		audioPlayer.setListener(null);
		// what 4 is handled exactly like 2.
		handler.sendEmptyMessage(4);
		if (UserSettings.getVoicePlayMode() == 0) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void report(String tag, int current, int total, Object object) {
		// Only current is forwarded, as arg1.
		handler.obtainMessage(1, current, 0).sendToTarget();
	}

	@Override
	public void onFocusGain() {
		audioPlayer.switchSpeaker(false);
	}

	@Override
	public void onFocusLoss() {
		//恢复播放设置
		audioPlayer.switchSpeaker(UserSettings.getVoicePlayMode() == 0);
	}

	public void resume() {
		// Sets playing before calling playItem, which does nothing while the flag is false; any
		// ongoing playback is stopped first.
		this.playing = true;
		if (audioPlayer != null && audioPlayer.isPlaying()) {
			audioPlayer.stop();
		}
		playItem(playQueue.peek());
	}

	public void release() {
		// reset clears playing, so dispatchMessage and pending download callbacks start no further
		// item.
		reset();
		audioPlayer.stop();
		sensorManager.unregisterListener(this);
	}

	public void reset() {
		playing = false;
		lastItem = true;
		// -1 means no source until setPlayQueue assigns one.
		sourceId = -1;
	}

	public void setPlayQueue(Queue<ProximityPlayer.PlayItem> queue, int sourceId, boolean autoPlay) {
		// Stops everything from the previous queue; the new queue's items do not play until resume
		// sets playing.
		release();
		this.sourceId = sourceId;
		playQueue = queue;
		this.autoPlay = autoPlay;
	}

	private void playItem(final PlayItem item) {
		if (item == null) {
			return;
		}
		if (!playing) {
			return;
		}
		//如果本地有文件
		if (StorageUtil.isExists(item.localPath) && !StorageUtil.isEmptyFile(item.localPath)) {
			playQueue.peek();
			// Records whether this item was the only one queued when its playback started.
			if (playQueue.size() > 1) {
				lastItem = false;
			} else {
				lastItem = true;
			}
			// Playback setup runs on Dispatcher's single thread rather than the caller's.
			Dispatcher.runOnSingleThread(new PlayTask(item));
			return;
		}
		//下载附件文件
		final Queue<PlayItem> queue = playQueue;
		AttachmentApi.downloadAttachmentAsync(item, new DownloadResultCallback() {
			@Override
			public void onDownloadResult(boolean success, PlayItem item) {
				// Ignores results that arrive after release or reset, or after a queue swap, so a
				// stale download never starts playback.
				if (!playing || queue != playQueue) {
					return;
				}
				if (!success) {
					AppUtils.showToast(R.string.message_attach_download_failed);
					// what 4 skips the failed item in the same way as a playback error.
					handler.sendEmptyMessage(4);
					return;
				}
				playQueue.peek();
				Dispatcher.runOnSingleThread(new PlayTask(item));
			}
		});
	}

	public void setSpeakerOn(boolean on) {
		audioPlayer.switchSpeaker(on);
	}

	/**
	 * 返回是否是最后一个item
	 */
	public boolean isLastItem() {
		return lastItem;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] its = event.values;
		if (its == null) {
			return;
		}
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			// 插着耳机时不根据距离切换
			if (audioPlayer != null && !audioPlayer.isHeadsetConnected()) {
				float value = its[0];
				AppLogger.d("its[0]:" + value);
				// A switch needs two readings. A lower reading than the last one (5.0 then 0.0)
				// selects the earpiece; a higher one selects the speaker.
				if (lastSensorValue != -1) {
					if (value < lastSensorValue) {
						//听筒
						if (audioPlayer.isPlaying()) {
							audioPlayer.switchSpeaker(false);
							// Mode 2 is stored, so PlayTask starts later items on the earpiece;
							// only mode 0 means speaker.
							UserSettings.setVoicePlayMode(2);
							// 改变切换到听筒模式的状态
							MessageProxy.sendMessage(40070025, 1);
						}
					} else if (value > lastSensorValue) {
						//扬声器
						if (audioPlayer.isPlaying()) {
							audioPlayer.switchSpeaker(true);
						} else {
							// When nothing is playing, moving away from the sensor stops listening
							// for it.
							sensorManager.unregisterListener(this);
						}
						UserSettings.setVoicePlayMode(0);
						MessageProxy.sendMessage(40070025, 0);

					}
				}
				// Stored even when unchanged, but only while no headset is connected.
				lastSensorValue = value;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Holds the player weakly and skips dispatchMessage once it has been collected. The
	 * no-argument Handler constructor binds to the Looper of the thread that builds the singleton.
	 */
	private static class PlayerHandler extends Handler {
		private WeakReference<ProximityPlayer> owner;

		public PlayerHandler(ProximityPlayer owner) {
			this.owner = new WeakReference<ProximityPlayer>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProximityPlayer player = owner.get();
			if (player != null) {
				player.dispatchMessage(msg);
			}
		}
	}

	public void pause() {
		if (audioPlayer != null) {
			// Releases the audio player without changing playing or the queue.
			audioPlayer.release();
		}
	}

	/**
	 * Copies a FocusInfo's fields at construction; id is the value isItemPlaying compares against.
	 */
	public static class PlayItem {
		private long id;
		private String localPath;
		private String url;
		private String fileName;
		private int duration;

		public PlayItem() {
			super();
		}

		public PlayItem(long id, FocusInfo item) {
			super();
			this.id = id;
			this.localPath = item.getLocalPath();
			this.url = item.getUrl();
			this.fileName = item.getFileName();
			this.duration = item.getDuration();
		}

		public long getId() {
			return id;
		}

		public String getLocalPath() {
			return localPath;
		}

		public String getUrl() {
			return url;
		}

		public String getFileName() {
			return fileName;
		}

		public int getDuration() {
			return duration;
		}
	}

	/**
	 * Completion hook for AttachmentApi.downloadAttachmentAsync; the item passed back is the one
	 * that gets played.
	 */
	public interface DownloadResultCallback {
		void onDownloadResult(boolean success, PlayItem item);
	}

	/**
	 * 异步播放
	 */
	class PlayTask implements Runnable {

		private PlayItem item;

		PlayTask(PlayItem item) {
			this.item = item;
		}

		@Override
		public void run() {

			// 注册监听器
			lastSensorValue = -1;
			// lastSensorValue is reset just above, so this registration starts from a fresh
			// baseline.
			sensorManager.registerListener(instance, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
			audioPlayer.play(item.localPath, 0, item);
			//如果耳机存在就使用耳机模式
			if (audioPlayer.isHeadsetConnected()) {
				audioPlayer.switchSpeaker(false);
			} else {
				// Without a headset, mode 0 plays on the speaker and any other mode plays on the
				// earpiece.
				audioPlayer.switchSpeaker(UserSettings.getVoicePlayMode() == 0);
			}
		}
	}
}
