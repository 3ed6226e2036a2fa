// Stand-in for the maker's utility kit (cn.velmeria.lmkit): a reply read as a JSON object.
package cn.velmeria.lmkit.network.http.callbacks;

import android.os.Handler;

import org.json.JSONObject;

import okhttp3.Headers;
import okhttp3.Response;

public abstract class JsonCallback extends HttpCallback {
    public JsonCallback() {
        super();
    }

    public JsonCallback(Handler handler) {
        super(handler);
    }

    @Override
    protected Object parseResponse(Response response) throws Exception {
        return new JSONObject(response.body().string());
    }

    @Override
    public void onResponse(Object response, Headers headers) {
        onResponse((JSONObject) response, headers);
    }

    public void onResponse(JSONObject response, Headers headers) {
    }
}
