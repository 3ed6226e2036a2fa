/*
 * Counts whole seconds of playback on a java.util.Timer thread and reports each count to an
 * optional TickListener. pause cancels the timer and records how far into the current second it
 * was, resume starts a timer whose first tick waits only for the rest of that second, and reset
 * clears every counter.
 */
package chatroom.music.model;

import chatroom.core.manager.ChatRoomManager;

import java.util.Timer;
import java.util.TimerTask;

public class PlayProgressTimer {
    private Timer timer;
    private int elapsedSeconds;
    private long lastTickTime;
    private long pauseOffsetMillis;
    private boolean running;
    private TickListener listener;

    public interface TickListener {
        void onTick(int elapsedSeconds);
    }

    public void pause() {
        if (running) {
            stopTimer();
            pauseOffsetMillis = System.currentTimeMillis() - lastTickTime;
            ChatRoomManager.logMessage("mPauseOffsetMillis:" + pauseOffsetMillis);
        }
    }

    public void resume() {
        // Acts only with no live timer, so repeated resume calls never stack
        // timers.
        if (timer == null) {
            running = true;
            startTimer();
        }
    }

    public void reset() {
        stopTimer();
        elapsedSeconds = 0;
        lastTickTime = 0;
        pauseOffsetMillis = 0;
        running = false;
    }

    private void startTimer() {
        timer = new Timer();
        ChatRoomManager.logMessage("1000 - mPauseOffsetMillis:" + (1000 - pauseOffsetMillis));
        // Example: a pause 300 ms after the last tick makes the first tick come 700 ms after
        // resume; the clamp matters because Timer.schedule rejects negative delays.
        long delay = 1000 - pauseOffsetMillis;
        if (delay < 0) {
            delay = 0;
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
                lastTickTime = System.currentTimeMillis();
                if (listener != null) {
                    listener.onTick(elapsedSeconds);
                }
            }
        }, delay, 1000);

        // The current count is reported at once on each start, before the first scheduled tick.
        if (listener != null) {
            listener.onTick(elapsedSeconds);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
