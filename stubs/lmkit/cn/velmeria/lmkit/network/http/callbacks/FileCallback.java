// Stand-in for the maker's utility kit (cn.velmeria.lmkit): a reply saved into a file (its folder is made if
// missing), with the progress told as the body is read.
package cn.velmeria.lmkit.network.http.callbacks;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class FileCallback extends HttpCallback {
    private final File file;

    public FileCallback(String path) {
        this(path, null);
    }

    public FileCallback(String path, Handler handler) {
        super(handler);
        this.file = new File(path);
    }

    @Override
    protected Object parseResponse(Response response) throws Exception {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        ResponseBody body = response.body();
        final long length = body.contentLength();
        long read = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                read += n;
                final long sum = read;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        onProgressChanged(sum, length);
                    }
                });
            }
        } catch (Exception e) {
            file.delete();
            throw e;
        }
        return file;
    }

    @Override
    public void onResponse(Object response, Headers headers) {
        onResponse((File) response, headers);
    }

    public void onResponse(File response, Headers headers) {
    }
}
