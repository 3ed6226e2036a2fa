package com.yw.canvas;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * One drawn line: its id, colour, width and points, which may arrive in several parts (seq).
 */
public class YWLineEx {
    private final long lineID;
    private final int color;
    private final float width;
    private final ArrayList<PointF> points = new ArrayList<>();
    private final Set<Integer> seqs = new HashSet<>();

    public YWLineEx(long lineID, int color, float width) {
        this.lineID = lineID;
        this.color = color;
        this.width = width;
    }

    public long getLineID() {
        return lineID;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public synchronized ArrayList<PointF> getPoints() {
        return new ArrayList<>(points);
    }

    /**
     * Appends a part; a part already added (same seq) is ignored and false returned.
     */
    public synchronized boolean addPoints(int seq, ArrayList<PointF> part) {
        if (!seqs.add(seq)) {
            return false;
        }
        points.addAll(part);
        return true;
    }
}
