// Stand-in for the maker's utility kit (cn.velmeria.lmkit): a reply handed on as a stream of its body, read into
// memory first so that it can be read after the connection is closed.
package cn.velmeria.lmkit.network.http.callbacks;

import android.os.Handler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import okhttp3.Headers;
import okhttp3.Response;

public abstract class InputStreamCallback extends HttpCallback {
    public InputStreamCallback() {
        super();
    }

    public InputStreamCallback(Handler handler) {
        super(handler);
    }

    @Override
    protected Object parseResponse(Response response) throws Exception {
        return new ByteArrayInputStream(response.body().bytes());
    }

    @Override
    public void onResponse(Object response, Headers headers) {
        onResponse((InputStream) response, headers);
    }

    public void onResponse(InputStream response, Headers headers) {
    }
}
