/*
 * Plays the call tones and the incoming-call vibration. selectSound maps a call state or error
 * code to a tone type, plays it and returns a second code to the caller. playRingtone maps a tone
 * type to a raw resource and decides from the ringer mode, user settings and the do-not-disturb
 * window whether to sound and vibrate. It then sets the audio mode and starts playback. Every play
 * stops whatever is sounding first, so at most one tone and one vibration run at a time. The
 * incomingRing and matchRing flags, set on each play, steer the speaker switching in the
 * audio-focus listener.
 */
package call.core;

import android.content.Context;
import android.net.Uri;
import android.os.Vibrator;

import booter.WorkerBooter;
import cn.velmeria.common.torvedor.utils.AppUtils;
import common.audio.AudioDeviceUtils;
import common.audio.mode.AudioModeLoader;
import common.audio.playback.AudioPlaybackManager;
import common.audio.playback.impl.EmptyPlayerListener;
import common.audio.callback.AudioFocusListener;
import common.settings.UserSettings;
import setting.config.SettingFlags;

import com.ixtetor.callconvert.CallMgrInterfaceConvert;
import com.torvedor.music.R;

/**
 * 电话音效
 */
public class CallRingPlayer {
    /**
     * This instance is created on the first getInstance call. The constructor is public, so other
     * instances with their own player and vibrator can also exist.
     */
    private static CallRingPlayer instance;

    /**
     * The pattern alternates off and on durations in milliseconds: wait 100, vibrate 3000, pause
     * 2000, and so on. The repeat index 2 passed to vibrate makes later cycles restart at the 2000
     * ms pause, skipping the initial 100 ms wait.
     */
    private static final long[] vibratePattern = new long[]{100, 3000, 2000, 3000, 2000, 3000, 2000, 3000, 2000, 3000};

    private Vibrator vibrator;
    private AudioPlaybackManager audioPlayer;
    /**
     * True only while tone type 1 (incoming) is the current play. playRingtone resets it on each
     * call.
     */
    private boolean incomingRing = false;
    /**
     * True only while tone type 15 or 16 is the current play.
     */
    private boolean matchRing = false;

    public static CallRingPlayer getInstance() {
        if (instance == null) {
            instance = new CallRingPlayer();
        }
        return instance;

    }

    /**
     * AppUtils.getContext() must already return a context, because both the vibrator and the
     * player are taken from it here.
     */
    public CallRingPlayer() {
        vibrator = (Vibrator) AppUtils.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        audioPlayer = new AudioPlaybackManager(AppUtils.getContext(), new EmptyPlayerListener(), null);
        audioPlayer.setListener(new AudioFocusListener() {
            @Override
            public void onFocusGain() {
                // When focus is regained, any tone other than the incoming ring is moved off the
                // speaker.
                if (audioPlayer.isPlaying() && !incomingRing) {
                    audioPlayer.switchSpeaker(false);
                }
            }

            @Override
            public void onFocusLoss() {
                // When focus is lost, only match tones are sent back to the speaker, and only if
                // the incoming ring is not playing.
                if (audioPlayer.isPlaying() && !incomingRing && matchRing) {
                    audioPlayer.switchSpeaker(true);
                }
            }
        });
    }

    /**
     * 播放状态铃声
     */
    public int selectSound(int stateCode) {
        // The returned value is a separate code for the caller, not the tone type. For example,
        // 1050025 plays tone 6 and returns 19. An unmatched code returns 0 without playing
        // anything, but the current tone has already been stopped.
        stop();
        switch (stateCode) {
            case 1:
            case 2:
            case 3:
                playSound(4);
                return 3;
            case 1050025:// 繁忙
                playSound(6);
                return 19;
            case 5:
            case 6:
                playSound(6);
                return 19;
            case 4:
                playSound(9);
                return 7;
            case 7:
                playSound(5);
                return 24;
            case 11:
                playSound(10);
                return 23;
            case 8:
                playSound(7);
                return 5;
            case 10:
                playSound(4);
                return 3;
            case 1050018: // 语音币币余额不足
                playSound(12);
                return 9;
            case 1050019: // 达人不被允许开启私聊
                playSound(11);
                return 7;
            case 1050020:
                playSound(14);
                return 9;
        }

        return 0;
    }

    /**
     * Tones started through this method always loop until stop or the next play.
     */
    public void playSound(int type) {
        playRingtone(type, true);
    }

    public void playRingtone(int type, boolean loop) {
        // Stopping first also resets playback when the type turns out to be unknown, because the
        // default branch returns with nothing playing.
        stop();

        Context context = AppUtils.getContext();
        // By default a tone sounds and does not vibrate. Only type 1 can enable vibration, and
        // only types 1, 15 and 16 can mute the sound.
        boolean noticeEnable = true;
        boolean vibrateEnable = false;
        int resouid;
        incomingRing = false;
        matchRing = false;
        switch (type) {
            case 7:
                resouid = R.raw.call_blacklist;
                break;
            case 6:
                resouid = R.raw.call_busy;
                break;
            case 4:
                resouid = R.raw.call_interrupt;
                break;
            case 10:
                resouid = R.raw.call_not_connect;
                break;
            case 9:
                resouid = R.raw.call_offline;
                break;
            case 3:
                resouid = R.raw.call_ringback;
                break;
            case 8:
                resouid = R.raw.call_talk_begin;
                break;
            case 5:
                resouid = R.raw.call_timeout;
                break;
            case 1:
                // The incoming tone sounds only in normal ringer mode, with message reminders on,
                // outside the do-not-disturb window. Vibration has its own test on the audible
                // ringer state and the vibrate setting, with the same window.
                noticeEnable = AudioDeviceUtils.isRingerNormal(context) && UserSettings.isMsgRemind()
                        && !SettingFlags.isInTimeRange(UserSettings.getDoNotDisturbStartTime(), UserSettings.getDoNotDisturbEndTime());
                vibrateEnable = AudioDeviceUtils.isRingerAudible(context) && UserSettings.isMsgVibrate()
                        && !SettingFlags.isInTimeRange(UserSettings.getDoNotDisturbStartTime(), UserSettings.getDoNotDisturbEndTime());
                incomingRing = true;
                resouid = R.raw.call_incoming;
                break;
            case 16:
                // Match tones ignore the message-reminder setting. Only the ringer mode and the
                // do-not-disturb window decide whether they sound.
                noticeEnable = AudioDeviceUtils.isRingerNormal(context)
                        && !SettingFlags.isInTimeRange(UserSettings.getDoNotDisturbStartTime(), UserSettings.getDoNotDisturbEndTime());
                matchRing = true;
                resouid = R.raw.call_single_match_begin_talk;
                break;
            case 15:
                noticeEnable = AudioDeviceUtils.isRingerNormal(context)
                        && !SettingFlags.isInTimeRange(UserSettings.getDoNotDisturbStartTime(), UserSettings.getDoNotDisturbEndTime());
                matchRing = true;
                resouid = R.raw.call_random_match;
                break;
            case 2:
                resouid = R.raw.call_wait_ringback;
                break;
            case 14: // 聊天室中
                resouid = R.raw.call_in_chatroom;
                break;
            case 12: // 余额不足
                resouid = R.raw.call_coin_not_enough;
                break;
            case 13: // coin不足够，自动挂断
                resouid = R.raw.call_coin_not_enought_auto_hangup;
                break;
            case 11: // 不允许该类型通讯
                resouid = R.raw.call_disable_call;
                break;
            default:
                return;
        }
        // The audio mode is switched even when noticeEnable is false and nothing will play.
        AudioModeLoader.getAdapter().setRightMode("ringBack");

        // Applies only in tools mode while a call of type 0 is active. In that case the call
        // manager forces the speaker on and silence before the tone starts.
        if (WorkerBooter.isToolsMode() && CallMgrInterfaceConvert.getInstance().isCallActive() && CallMgrInterfaceConvert.getInstance().getCallType() == 0) {
            CallManager.getInstance().ensureSpeakerOn();
            CallManager.getInstance().ensureSilence();
        }

        // When sound is suppressed, the incomingRing and matchRing flags still stay set for this
        // play.
        if (noticeEnable) {
            playResource(context, resouid, loop, incomingRing, matchRing);
        }

        if (vibrateEnable) {
            // Repeat index 2 keeps the vibration going until stop cancels it.
            vibrator.vibrate(vibratePattern, 2);
        }
    }

    /**
     * Cancels the vibration together with the audio, so stopping a tone also ends an incoming-call
     * vibration.
     */
    public void stop() {
        audioPlayer.stop();
        vibrator.cancel();
    }

    public void vibrateOnce() {
        // This is a single 200 ms pulse, independent of the repeating pattern.
        vibrator.vibrate(200);
    }

    private void playResource(Context context, int resid, boolean loop, boolean incoming, boolean autoswitchspeaker) {
        // The resource id is turned into an android.resource URI under this app's package name.
        Uri ringtoneUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resid);
        int stream = AudioModeLoader.getAdapter().getAudioConfig().getRingStreamType();
        audioPlayer.playUri(ringtoneUri, stream, loop, null);
        // The incoming ring always goes to the speaker. Match tones go to the speaker only when no
        // headset is connected.
        if (incoming
                || (autoswitchspeaker && !audioPlayer.isHeadsetConnected()))
            audioPlayer.switchSpeaker(true);
    }
}
