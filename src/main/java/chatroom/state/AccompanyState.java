/*
 * Keeps static state shared by the whole process: notice lists, an approach model, start and end
 * points, a flag and a timer. reset returns all of these to empty, null or false and stops the
 * timer, but leaves reason and progress as they are.
 */
package chatroom.state;

import android.graphics.Point;

import chatroom.model.AccompanyApproachModel;
import chatroom.core.model.RoomMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class AccompanyState {

    /**
     * Only ever cleared, never reassigned, so unlike pendingNotices it is never null.
     */
    private static List<RoomMember> notices = new ArrayList<>();

    private static List<RoomMember> pendingNotices;
    private static AccompanyApproachModel accompanyModel;

    private static int reason = 1;
    private static int progress;

    private static Point startPoint;
    private static Point endPoint;

    private static boolean approachFlag;

    private static Timer timer;

    public static void reset() {
        accompanyModel = null;
        pendingNotices = null;
        notices.clear();
        startPoint = null;
        endPoint = null;
        approachFlag = false;

        cancelTimer();
    }

    /**
     * Nulling the field makes repeated calls do nothing, and a new Timer has to be created before
     * timing again.
     */
    public static void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public static void setReason(int value) {
        reason = value;
    }
}
