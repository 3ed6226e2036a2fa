/*
 * Holds static room debug state: a cached PcsInfo plus the selected pitch and reverb indexes,
 * shared by every caller until reset clears them. fetchInfo needs setInfo to have stored a PcsInfo
 * first. It then asks the worker for the PCMS proxy, the RTMP channel and the PCS info, in that
 * order, writes each answer into the same cached object and returns it. A JSON parse failure is
 * printed and leaves that step's fields as they were. The pitch and reverb setters both store the
 * index and push it to ChatRoomApi.
 */
package chatroom.debug.info;

import api.JsonUtils;
import api.cpp.request.ChatRoomApi;

import booter.WorkerBooter;

import chatroom.debug.model.PcsInfo;

import cn.velmeria.lmkit.utils.IpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间调试参数
 */

public class RoomDebugData {

    /**
     * The one PcsInfo that the fetch methods change in place; fetchInfo returns this same
     * instance.
     */
    private static PcsInfo cachedInfo;

    public static void setInfo(PcsInfo info) {
        cachedInfo = info;
    }

    /**
     * Clears the cache so fetchInfo returns null, and sets both indexes to 0 so the name getters
     * read the first entries; nothing is sent to ChatRoomApi.
     */
    public static void reset() {
        cachedInfo = null;
        pitchIndex = 0;
        reverbIndex = 0;
    }

    public static PcsInfo fetchInfo() {
        if (cachedInfo == null) {
            return null;
        }
        // The null check above must come first, because all three fetches write straight into
        // cachedInfo.
        fetchPcmsProxy();
        fetchRtmpChannel();
        // fetchPcsInfo runs last, and its return value is the filled cache.
        return fetchPcsInfo();
    }

    private static PcsInfo fetchPcsInfo() {
        // Synchronous request by method name with no arguments; the answer is a JSON string,
        // parsed below.
        String result = WorkerBooter.request("getPcsInfo", new HashMap<>());
        try {
            JSONObject jsonObject = new JSONObject(result);
            long pcsIp = JsonUtils.getLong(jsonObject, "");
            // The worker sends the IP as a long, and IpUtil turns it into text.
            cachedInfo.realPcsIp = IpUtil.longToIp(pcsIp);
            cachedInfo.realCmdPort = jsonObject.getInt("_cmdPort");
            cachedInfo.realRtpPort = jsonObject.getInt("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cachedInfo;
    }

    private static void fetchPcmsProxy() {
        String result = WorkerBooter.request("getPcmsProxy", new HashMap<>());
        try {
            JSONObject jsonObject = new JSONObject(result);
            long pcmsIp = JsonUtils.getLong(jsonObject, "");
            long pcmsProxyIp = JsonUtils.getLong(jsonObject, "");
            // The two addresses and two ports are passed to String.format to build the single text
            // shown in the pcms row.
            cachedInfo.pcmsProxy = String.format("", IpUtil.longToIp(pcmsIp), jsonObject.getInt("")
                    , IpUtil.longToIp(pcmsProxyIp), jsonObject.getInt("_pcmsProxyPort"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void fetchRtmpChannel() {
        String result = WorkerBooter.request("GetRtmpChannel", new HashMap<>());
        try {
            JSONObject jsonObject = new JSONObject(result);
            // On failure, rtmpChannel keeps its previous value.
            cachedInfo.rtmpChannel = jsonObject.getString("_rtmpChannel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Indexes into the name arrays below; callers must pass a position inside the array, as the
     * dialogs in RoomDebugInfoUI do.
     */
    private static int pitchIndex;
    private static int reverbIndex;

    private static String[] pitchNames = new String[] {
            "", "", "", ""
    };

    private static String[] reverbNames = new String[] {
            "", "", "", ""
    };

    /**
     * Used as the dialog's item list, so a list position equals the index later given to
     * setPitchIndex.
     */
    public static String[] getPitchNames() {
        return pitchNames;
    }

    public static String[] getReverbNames() {
        return reverbNames;
    }

    /**
     * Stores the index first and then applies it, so currentPitchName reflects the choice right
     * after this call.
     */
    public static void setPitchIndex(int index) {
        pitchIndex = index;
        ChatRoomApi.setSoundPitch(pitchIndex);
    }

    public static String currentPitchName() {
        return pitchNames[pitchIndex];
    }

    public static void setReverbIndex(int index) {
        reverbIndex = index;
        ChatRoomApi.setReverbType(reverbIndex);
    }

    public static String currentReverbName() {
        return reverbNames[reverbIndex];
    }
}
