package com.ppcp.manger;

/**
 * Stand-in for the native chat client's reply listener (the native client is not to be had
 * here): gets each reply as (result, reply name, JSON body) and says whether it was handled.
 */
public interface PpcpListener {
    boolean onRecvData(int func, String attr, String json);
}
