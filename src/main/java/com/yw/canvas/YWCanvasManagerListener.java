package com.yw.canvas;

/**
 * Hears the graffiti channel's events that YWCanvasManager passes on.
 */
public interface YWCanvasManagerListener {

    void onStartGraffiti(int returnCode, String channelID);

    void onMemberClearCanvas();

    void onServerDisconnected();
}
