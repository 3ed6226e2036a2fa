/*
 * Sends an op 1218 request carrying an invite string and a type to the blog client endpoint. The
 * server's returned string is handed to a CompletionListener inside an ApiResult.
 */
package api.net;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;

import common.ServerEnvironment;
import common.cache.VersionManager;

import java.net.URLEncoder;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteWebApi {
    /**
     * The returned string is stored with setExtra, not setData, so readers must take it from the
     * result's extra field. Success stays false unless the response has code 0 and a "str" value.
     */
    public static void fetchInviteString(String inviteCode, int type, CompletionListener<String> listener) {
        AppLogger.i("InviteWebAPI", inviteCode.toString());
        final ApiResult<String> result = new ApiResult<>(false);
        String url = ServerEnvironment.getBlogClientUrl();
        try {
            JSONObject param = new JSONObject();
            param.put("op_type", 1218);
            param.put("user_id", MasterManager.getMasterId());
            param.put("c_type", 1);
            param.put("ver", VersionManager.getInstalledVersion());
            param.put("task_id", 1);
            param.put("str", inviteCode);
            param.put("type", type);
            AppLogger.i("InviteWebAPI", param.toString());
            url += "?json=" + URLEncoder.encode(param.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            listener.onCompleted(result);
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                handleResponse(response, headers);
            }

            @Override
            public void onFailure(Exception e) {
                result.setSuccess(false);
                listener.onCompleted(result);
            }

            public void handleResponse(JSONObject response, Headers headers) {
                try {
                    AppLogger.i("InviteWebAPI", response.toString());
                    int code = response.getInt("code");
                    if (code == 0) {
                        // Only successful responses are counted in HttpCounter.
                        HttpCounter.increase(1218, response);
                        String inviteStr = response.getString("str");
                        result.setExtra(inviteStr);
                        result.setSuccess(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                // Reached after both a successful parse and a JSONException, so each response
                // produces one listener call. On a parse error the result keeps success false,
                // since setSuccess(true) runs only after "str" is read.
                listener.onCompleted(result);
            }
        });
    }
}
