/*
 * Facade that picks one of two players by constructor overload and forwards playback calls to it,
 * letting a PlaybackGuard veto play and playUri before they reach the player. A SpeakerSwitch
 * routes output between speaker and earpiece, defaulting to the AudioManager speakerphone flag. A
 * headset-plug receiver is registered on the first non-null setListener call and unregistered only
 * by setListener(null). It turns plug events into focus callbacks. release only releases the
 * player and leaves the receiver registered.
 */
package common.audio.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;

import common.audio.callback.AudioFocusListener;
import common.audio.callback.LogSink;
import common.audio.callback.PlayerListener;
import common.audio.playback.contract.AudioPlayer;
import common.audio.playback.contract.PlaybackGuard;
import common.audio.playback.contract.SpeakerSwitch;
import common.audio.playback.impl.AmrPlayer;
import common.audio.playback.impl.SpeakerphoneSwitch;
import common.audio.playback.impl.SystemMediaPlayer;

public class AudioPlaybackManager implements AudioPlayer {
    private PlaybackGuard guard;
    private AudioPlayer player;

    private SpeakerSwitch speakerSwitch;

    private AudioFocusListener listener;
    // 监听器是否已被注册到操作系统
    private boolean receiverRegistered = false;
    private AudioManager audioManager;
    private Context context;
    // 用于监听耳机控制
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                if (listener != null) {
                    // 有插入或拔出事件
                    int state = intent.getIntExtra("state", 0);
                    // A broadcast lacking the state extra reads as 0 and is treated as an unplug,
                    // so it reports focus loss.
                    if (state == 0) {    // 0 代表耳机被拔出
                        listener.onFocusLoss();
                    } else {             // 其他值代表耳机被插入
                        listener.onFocusGain();
                    }
                }
            }
        }
    };

    /**
     * This overload, taking a LogSink, selects the AMR decoder player, whose playUri throws
     * UnsupportedOperationException. A literal null listener is ambiguous between the two
     * constructors and needs a cast.
     */
    public AudioPlaybackManager(Context context, LogSink listener, PlaybackGuard guard) {
        // 配置播放器
        player = new AmrPlayer(context, listener);
        this.guard = guard;
        this.context = context;
        // 音频硬件控制
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        // 设置扬声器开关配置器
        setSpeakerSwitch(new SpeakerphoneSwitch(this.context));
    }

    /**
     * The PlayerListener overload selects the MediaPlayer-based player, which accepts both file
     * paths and Uris.
     */
    public AudioPlaybackManager(Context context, PlayerListener listener, PlaybackGuard guard) {
        player = new SystemMediaPlayer(context, listener);
        this.guard = guard;
        this.context = context;
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        setSpeakerSwitch(new SpeakerphoneSwitch(this.context));
    }

    @Override
    public void play(String audio, int stream, Object tag) {
        // A null guard allows every call; a blocked call returns silently and leaves any current
        // playback untouched.
        if (guard != null && guard.isBlocked()) {
            return;
        }
        player.play(audio, stream, tag);
    }

    @Override
    public void playUri(Uri uri, int streamType, boolean looping, Object tag) {
        if (guard != null && guard.isBlocked()) {
            return;
        }
        player.playUri(uri, streamType, looping, tag);
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public boolean isCurrentFile(String path) {
        return player.isCurrentFile(path);
    }

    @Override
    public void release() {
        player.release();
    }

    /**
     * Replaces the default speakerphone switch, for example with SpeakerModeSwitch; passing null
     * makes switchSpeaker throw NullPointerException.
     */
    public void setSpeakerSwitch(SpeakerSwitch speakerSwitch) {
        this.speakerSwitch = speakerSwitch;
    }

    /**
     * 切换扬声器开关状态
     *
     * @param on true为打开扬声器，否则为打开听筒
     */
    public void switchSpeaker(boolean on) {
        if (on) {
            speakerSwitch.turnOn();
        } else {
            speakerSwitch.turnOff();
        }
    }

    /**
     * 设备是否已连接耳机设备
     *
     * @return true为已连接，否则为断开
     */
    public boolean isHeadsetConnected() {
        // True if either a wired headset or a Bluetooth SCO link is on, while the plug receiver
        // only reacts to wired headsets.
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothScoOn();
    }


    public void setListener(AudioFocusListener listener) {
        // Only the first non-null listener is kept: a second non-null call while one is set is
        // ignored, so replacing a listener needs setListener(null) first.
        if (listener != null) {
            if (this.listener == null) {
                this.listener = listener;
                // 添加监听
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_HEADSET_PLUG);
                if (!receiverRegistered) {
                    context.registerReceiver(headsetReceiver, filter);
                    // 已注册
                    receiverRegistered = true;
                }
            }
        } else {
            // 删除监听
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver the context
                // does not hold; catching it lets the listener still be cleared.
                if (receiverRegistered) {
                    context.unregisterReceiver(headsetReceiver);
                    // 已注销
                    receiverRegistered = false;
                }
            } catch (IllegalArgumentException i) {
                i.printStackTrace();
            }
            // 置空
            this.listener = null;
        }
    }
}
