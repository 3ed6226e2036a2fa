/*
 * PlayerListener whose every overridden callback is empty, for callers that must pass a listener
 * but ignore playback events.
 */
package common.audio.playback.impl;

import common.audio.callback.PlayerListener;

/**
 * 空的播放器监听器
 */
public class EmptyPlayerListener implements PlayerListener {

    @Override
    public void onBegin(Object obj) {
    }

    @Override
    public void onEnd(Object obj) {
    }

    @Override
    public void onBeginAt(Object obj, int percent) {
    }

    @Override
    public void onEndRange(Object obj, int total, int duration) {
    }

    @Override
    public void onResume(Object obj) {
    }

    @Override
    public void onPause(Object obj) {
    }

    @Override
    public void onBeginRange(Object obj, int what, int extra) {
    }

    @Override
    public void onRelease(Object obj) {
    }
}
