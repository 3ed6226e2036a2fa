/*
 * Records analytics events with their time and the gap since the previous event, and uploads them
 * through ReportApi until a per-user upload count kept in UserSettings passes 30. Each accepted
 * call queues one JSON record, raises and saves that count, then drains the queue into a single
 * upload.
 */
package common.cache;

import cn.velmeria.lmkit.debug.AppLogger;

import api.net.ApiResult;
import api.net.ReportApi;

import common.settings.UserSettings;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsManager {
    private static int pendingCount = 0;
    private static final int ANALYTICS_EVENT_ADD_COUNT = 30;
    private static final int ANALYTICS_EVENT_ADD_COUNT_NUMBER = 10;
    private static LinkedBlockingQueue<JSONObject> eventQueue = new LinkedBlockingQueue<>();
    /**
     * Time of the previous accepted event in this process. It stays 0 until the first event, so
     * the first record's dur is 0.
     */
    private static long lastEventTime = 0;

    public static void addAnalyticsEvent(int eventModule) {
        AppLogger.d("addAnalyticsEvent eventModule = " + eventModule);
        int uploadCount = UserSettings.getAnalyticsEventCount();
        // A stored count of 30 still passes and is saved below as 31. After that, every later call
        // returns here without queuing anything.
        if (uploadCount > ANALYTICS_EVENT_ADD_COUNT) {
            return;
        }

        long now = System.currentTimeMillis();
        long duration = 0;
        if (lastEventTime > 0) {
            duration = now - lastEventTime;
        }
        lastEventTime = now;

        int willUploadCount = 10;
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("type", eventModule);
            jobj.put("dt", now);
            jobj.put("dur", duration);
            eventQueue.put(jobj);
            pendingCount++;
        } catch (JSONException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (uploadCount > ANALYTICS_EVENT_ADD_COUNT) {
                if (pendingCount > ANALYTICS_EVENT_ADD_COUNT_NUMBER) {
                    pendingCount = 0;
                } else {
                    willUploadCount = 0;
                }
            } else {
                pendingCount = 0;
                // Uploads as many records as the queue holds at this point.
                willUploadCount = eventQueue.size();
                uploadCount++;
                UserSettings.setAnalyticsEventCount(uploadCount);
                AppLogger.d("addAnalyticsEvent uploadCount: " + uploadCount);
            }

            if (willUploadCount > 0) {
                AppLogger.d("addAnalyticsEvent willUploadCount: " + willUploadCount);
                ArrayList<JSONObject> jobjlist = new ArrayList<>();
                // drainTo removes up to willUploadCount records, in queue order, into the list
                // given to the upload.
                eventQueue.drainTo(jobjlist, willUploadCount);
                ReportApi.uploadRecords(jobjlist, result -> onUploadResult(result));
            }
        }
    }

    private static void onUploadResult(ApiResult result) {
    }
}
