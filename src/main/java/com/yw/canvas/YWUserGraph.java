package com.yw.canvas;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The lines one member has drawn, in drawing order.
 */
public class YWUserGraph {
    private final int userID;
    private final LinkedHashMap<Long, YWLineEx> lines = new LinkedHashMap<>();

    public YWUserGraph(int userID) {
        this.userID = userID;
    }

    /**
     * Adds a line, or a further part of one; false when that part was added already.
     */
    public synchronized boolean addLine(long lineID, int seq, int color, float width, ArrayList<PointF> points) {
        YWLineEx line = lines.get(lineID);
        if (line == null) {
            line = new YWLineEx(lineID, color, width);
            lines.put(lineID, line);
        }
        return line.addPoints(seq, points);
    }

    public synchronized YWLineEx getLine(long lineID) {
        return lines.get(lineID);
    }

    public synchronized ArrayList<Long> getLineIDs() {
        return new ArrayList<>(lines.keySet());
    }

    /**
     * Removes the line; false when the member has no such line.
     */
    public synchronized boolean undoLine(long lineID) {
        return lines.remove(lineID) != null;
    }

    /**
     * Removes the member's last line and returns its id, or 0 when there is none.
     */
    public synchronized Long undoLaseLine() {
        Long last = 0L;
        for (Map.Entry<Long, YWLineEx> entry : lines.entrySet()) {
            last = entry.getKey();
        }
        if (last != 0L) {
            lines.remove(last);
        }
        return last;
    }

    /**
     * Removes every line; false when there was none.
     */
    public synchronized boolean clearAllLine() {
        boolean had = !lines.isEmpty();
        lines.clear();
        return had;
    }
}
