// Stand-in for the maker's utility kit (cn.velmeria.lmkit): HTTP calls, handed on to okhttp. The blocking calls run
// on the caller's thread; the Async ones on okhttp's threads, replying through an HttpCallback.
package cn.velmeria.lmkit.network.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import cn.velmeria.lmkit.network.http.callbacks.HttpCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public final class Http {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    private Http() {
    }

    private static Response execute(Request request) throws IOException {
        try {
            Response response = CLIENT.newCall(request).execute();
            NetworkStat.setNetworkErr(false);
            return response;
        } catch (IOException e) {
            NetworkStat.setNetworkErr(true);
            throw e;
        }
    }

    private static ResponseBody bodyOf(Response response) throws IOException {
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code());
        }
        return response.body();
    }

    /** The body of a GET, as text, sent with the given headers. */
    public static String get(String url, Headers headers) throws IOException {
        Request request = new Request.Builder().url(url).headers(headers).build();
        try (ResponseBody body = bodyOf(execute(request))) {
            return body.string();
        }
    }

    public static String getString(String url) throws IOException {
        try (ResponseBody body = bodyOf(execute(new Request.Builder().url(url).build()))) {
            return body.string();
        }
    }

    public static JSONObject getJson(String url) throws IOException, JSONException {
        return new JSONObject(getString(url));
    }

    /** The body of a GET as bytes, or null when the call fails. */
    public static byte[] getBytes(String url) {
        try (ResponseBody body = bodyOf(execute(new Request.Builder().url(url).build()))) {
            return body.bytes();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The image at the url, or null. */
    public static Bitmap getBitmap(String url) {
        byte[] bytes = getBytes(url);
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Saves the body of a GET into the file; false (and no file) when the call fails. */
    public static boolean getFile(String url, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (ResponseBody body = bodyOf(execute(new Request.Builder().url(url).build()));
             InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException | IllegalArgumentException e) {
            file.delete();
            return false;
        }
    }

    /** Posts the file as the part "file" of a multipart form; the caller closes the returned body. */
    public static ResponseBody postFile(String url, String contentType, File file) throws IOException {
        return bodyOf(execute(new Request.Builder().url(url).post(fileForm(contentType, file)).build()));
    }

    /** Hears the bytes sent of an upload. */
    public interface ProgressListener {
        void onProgress(long current, long total);
    }

    /** Posts the file like postFile, telling the listener of the bytes sent. */
    public static ResponseBody postFile(String url, String contentType, final File file, final ProgressListener listener)
            throws IOException {
        final MediaType type = MediaType.parse(contentType == null ? "" : contentType);
        RequestBody counted = new RequestBody() {
            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = file.length();
                long sent = 0;
                try (Source source = Okio.source(file)) {
                    long n;
                    while ((n = source.read(sink.buffer(), 8192)) != -1) {
                        sink.flush();
                        sent += n;
                        if (listener != null) {
                            listener.onProgress(sent, total);
                        }
                    }
                }
            }
        };
        RequestBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), counted).build();
        return bodyOf(execute(new Request.Builder().url(url).post(form).build()));
    }

    public static void getAsync(String url, HttpCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            callback.handleFailure(e);
            return;
        }
        enqueue(request, callback);
    }

    public static void postFileAsync(String url, String contentType, File file, HttpCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).post(fileForm(contentType, file)).build();
        } catch (IllegalArgumentException e) {
            callback.handleFailure(e);
            return;
        }
        enqueue(request, callback);
    }

    private static RequestBody fileForm(String contentType, File file) {
        MediaType type = MediaType.parse(contentType == null ? "" : contentType);
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(type, file))
                .build();
    }

    private static void enqueue(Request request, final HttpCallback callback) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                NetworkStat.setNetworkErr(true);
                callback.handleFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                NetworkStat.setNetworkErr(false);
                callback.handleResponse(response);
            }
        });
    }
}
