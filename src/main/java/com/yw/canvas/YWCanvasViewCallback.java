package com.yw.canvas;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * What a YWCanvasView reports: a (part of a) line the user drew, and its periodic request for
 * the lines to show.
 */
public interface YWCanvasViewCallback {

    void OnDrawLine(long lineID, int seq, int color, float width, ArrayList<PointF> pointList);

    void OnGetDrawData();
}
