// Stand-in for the maker's utility kit (cn.velmeria.lmkit): the base of the replies of Http's asynchronous calls.
// The body is read on okhttp's thread; the result goes to onResponse (or the error to onFailure) through the
// given handler, or on okhttp's thread when none is given.
package cn.velmeria.lmkit.network.http.callbacks;

import android.os.Handler;

import okhttp3.Headers;
import okhttp3.Response;

public abstract class HttpCallback {
    private final Handler handler;

    protected HttpCallback() {
        this(null);
    }

    protected HttpCallback(Handler handler) {
        this.handler = handler;
    }

    /** Reads the reply's body into the result that onResponse gets. */
    protected abstract Object parseResponse(Response response) throws Exception;

    /** The result of a reply that came; a subclass has an onResponse of its own result's type. */
    public abstract void onResponse(Object response, Headers headers);

    public abstract void onFailure(Exception e);

    /** Progress of reading the body: bytes read so far and the body's length (-1 when unknown). */
    public void onProgressChanged(long bytesRead, long contentLength) {
    }

    /** Called by Http with okhttp's reply. */
    public final void handleResponse(Response response) {
        final Headers headers = response.headers();
        try {
            if (!response.isSuccessful()) {
                throw new java.io.IOException("HTTP " + response.code());
            }
            final Object result = parseResponse(response);
            deliver(new Runnable() {
                @Override
                public void run() {
                    onResponse(result, headers);
                }
            });
        } catch (final Exception e) {
            handleFailure(e);
        } finally {
            response.close();
        }
    }

    /** Called by Http when the call failed. */
    public final void handleFailure(final Exception e) {
        deliver(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }

    protected final void deliver(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
