package com.ppcp.manger;

/**
 * Stand-in for the native chat client's callback holder (the native client is not to be had
 * here): the client hands its replies to the listener registered here.
 */
public class CallbackInterface {
    private volatile PpcpListener listener;

    public void setCallBackListener(PpcpListener listener) {
        this.listener = listener;
    }

    public boolean onRecvData(int func, String attr, String json) {
        PpcpListener l = listener;
        return l != null && l.onRecvData(func, attr, json);
    }
}
