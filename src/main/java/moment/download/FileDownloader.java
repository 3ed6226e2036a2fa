/*
 * Fetches a url asynchronously through one shared OkHttpClient and streams the body to a ".part"
 * file beside the target. Only after every byte is written is that file renamed to the target. The
 * callback hears onComplete after the rename, or onError for a malformed url, a network failure, a
 * non-successful or bodiless response, or an I/O error. Response and failure callbacks run on
 * OkHttp's worker threads, but a malformed-url error is reported at once on the calling thread.
 */
package moment.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Downloads a url into a file; the file appears only once it is complete. */
public class FileDownloader {

    private static final FileDownloader instance = new FileDownloader();

    private final OkHttpClient client = new OkHttpClient();

    public static FileDownloader getInstance() {
        return instance;
    }

    public void download(String url, String filePath, DownloadCallback callback) {
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed url or for one
            // that is not http or https.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            callback.onError(e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the early error
                // return.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        callback.onError(new IOException("HTTP " + response.code()));
                        return;
                    }
                    File target = new File(filePath);
                    File parent = target.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    // Writing to a separate partial file means a failed transfer leaves the
                    // ".part" file behind, never a truncated target.
                    File partial = new File(filePath + ".part");
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(partial)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // renameTo reports failure by returning false rather than throwing, so the
                    // failure is turned into an IOException to reach onError.
                    if (!partial.renameTo(target)) {
                        throw new IOException("cannot move " + partial + " to " + target);
                    }
                    callback.onComplete();
                } catch (IOException e) {
                    callback.onError(e);
                }
            }
        });
    }
}
