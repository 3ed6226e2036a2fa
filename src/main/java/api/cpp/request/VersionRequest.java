/*
 * Each method asks WorkerBooter.request for a value, passing an empty map, and returns the string
 * reply unchanged.
 */
package api.cpp.request;

import booter.WorkerBooter;

import java.util.HashMap;

public class VersionRequest {
    public static String getPpcpVersion() {
        return WorkerBooter.request("getPPCPVersion", new HashMap<String, Object>());
    }

    public static String getChatroomVersion() {
        return WorkerBooter.request("getChatroomVersion", new HashMap<String, Object>());
    }

    public static String getPccVersion() {
        return WorkerBooter.request("getPccVersion", new HashMap<String, Object>());
    }

    public static String getVolumeLevel() {
        // The volume level is also returned as an unparsed string.
        return WorkerBooter.request("getVolumeLevel", new HashMap<String, Object>());
    }
}
