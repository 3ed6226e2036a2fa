/*
 * Streams AMR audio to an HTTP endpoint while it is still being recorded. The recorder callbacks
 * onStart, onFrame, onFinish and onCancel push byte chunks into chunkQueue. run, on this thread,
 * sends one POST whose ChunkRequestBody drains that queue through dequeueChunk until recording
 * stops or is cancelled. The recording, cancelled and failed flags are shared between the recorder
 * side and the upload thread, and chunkQueue's monitor carries every wait and notify. onStart must
 * come first, since it queues the header and starts the thread; the outcome reaches
 * VoiceUploadListener once the request is over.
 */
package message.chat;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.json.JSONObject;

import com.calrovio.RecordCallbacks;

public class AmrUploader extends Thread
        implements RecordCallbacks.Listener {

    private boolean recording = false;
    private boolean cancelled = false;
    /**
     * Set when the request throws; from then on onFrame drops frames instead of queueing them.
     */
    private boolean failed = false;
    private String filePath;
    private String uploadUrl;
    /**
     * Holds the duration argument of onFinish and is passed as the int of the finished, success
     * and error callbacks.
     */
    private int errorCode;
    private VoiceUploadListener listener;

    /**
     * Filled on the recorder side and drained by ChunkRequestBody.writeTo; its monitor also guards
     * the wait/notify handshake between the two threads.
     */
    private final ConcurrentLinkedQueue<UploadChunk> chunkQueue = new ConcurrentLinkedQueue<UploadChunk>();

    public AmrUploader(String url, VoiceUploadListener l) {
        uploadUrl = url;
        listener = l;
    }

    /**
     * The consumer is woken only once 40 or more chunks are queued, so writes go out in batches;
     * for example, the header plus 39 frames triggers the first wakeup. onFinish notifies for any
     * smaller remainder.
     */
    private void enqueueChunk(UploadChunk chunk) {
        synchronized (chunkQueue) {
            chunkQueue.offer(chunk);
            if (chunkQueue.size() >= 40) {
                chunkQueue.notify();
            }
        }
    }

    private UploadChunk dequeueChunk() {
        synchronized (chunkQueue) {
            // Waits until a chunk arrives or recording ends. A null return ends writeTo and so the
            // body; cancellation also returns null.
            while (chunkQueue.size() == 0 && recording && !cancelled) {
                try {
                    // An interrupt is only logged; the loop rechecks its condition and may wait
                    // again.
                    chunkQueue.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return !cancelled ? chunkQueue.poll() : null;
        }
    }

    @Override
    public void onCancel(String path) {
        // Set before onFinish so that onUploadFinished reports the cancel and run skips both the
        // success and error callbacks; duration 0 makes errorCode 0.
        cancelled = true;
        onFinish(path, 0, 0);
    }

    @Override
    public void onStart(String path) {
        filePath = path;
        recording = true;
        UploadChunk chunk = new UploadChunk();
        // The header is queued before any frame, so the body always starts with it and frames
        // follow in arrival order.
        chunk.data = "#!AMR\n".getBytes();
        chunk.length = chunk.data.length;
        enqueueChunk(chunk);
        // Thread.start may run only once, so each instance handles a single recording.
        start();
        listener.onUploadStart(filePath);
    }

    @Override
    public void onFinish(String path, int duration, int error) {
        errorCode = duration;
        listener.onUploadFinished(filePath, errorCode, cancelled);
        // Cleared after the listener call and before the notify, so a woken dequeueChunk drains
        // what is left and then returns null, which ends the body.
        recording = false;

        // Wakes whichever side is waiting: dequeueChunk inside writeTo, or the wait in run after
        // the request.
        synchronized (chunkQueue) {
            chunkQueue.notify();
        }
    }

    @Override
    public void onFrame(String path, byte[] frame, int offset) {

        // Once the request has failed, frames are discarded, but onUploadDataSent is still called
        // for each frame.
        if (!failed)
            enqueueChunk(UploadChunk.createChunk(frame, offset));

        listener.onUploadDataSent(filePath);
    }

    @Override
    public void run() {
        String remoteUrl = null;
        ChunkRequestBody requestBody = new ChunkRequestBody();
        // Allows 10 s to connect and 20 s each to read and write.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .writeTimeout(20000, TimeUnit.MILLISECONDS)
                .build();
        Request request = new Request.Builder().url(uploadUrl)
                .post(requestBody)
                .build();
        Response response = null;

        try {
            // Blocks while writeTo streams the queued chunks, so the call lasts as long as the
            // recording unless it fails or is cancelled.
            response = client.newCall(request).execute();
        } catch (IOException e) {
            failed = true;
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            failed = true;
            e.printStackTrace();
        }

        // If the request ended while recording is still true, for example after a failure, this
        // waits for a notify such as the one from onFinish before reporting.
        synchronized (chunkQueue) {
            if (recording) {
                try {
                    chunkQueue.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // The body is read only for a 2xx response; code 0 makes the path field the remoteUrl, and
        // any other code leaves it null.
        if (response != null && response.isSuccessful() && !cancelled) {
            String body = null;

            try {
                body = response.body().string();
                JSONObject jobj = new JSONObject(body);

                if (jobj.getInt("code") == 0)
                    remoteUrl = jobj.getString("path");

            } catch (Exception e) {
                // 响应无法解析时把原始内容交给回调
                if (body != null)
                    remoteUrl = body;
                e.printStackTrace();
            }
        }

        // Cancelled uploads report neither. Only a successful response with a remoteUrl counts as
        // success.
        if (!cancelled) {
            if (response != null && remoteUrl != null)
                listener.onUploadSuccess(filePath, errorCode, remoteUrl);
            else
                listener.onUploadError(filePath, errorCode);
        }

        // Closed only after the listener has been called.
        if (response != null) response.close();
    }

    public static class UploadChunk {
        byte[] data;
        int length;

        /**
         * Copies the first length bytes so the chunk does not share the caller's frame buffer;
         * onFrame passes its offset argument as this length.
         */
        public static UploadChunk createChunk(byte[] bytes, int length) {
            byte[] temp = new byte[length];
            System.arraycopy(bytes, 0, temp, 0, length);
            UploadChunk chunk = new UploadChunk();
            chunk.data = temp;
            chunk.length = length;
            return chunk;
        }
    }

    /**
     * Inner (non-static) so writeTo can drain the enclosing uploader's queue. With no
     * contentLength override the length stays unknown to OkHttp, and contentType returns null, so
     * no media type is declared.
     */
    public class ChunkRequestBody extends RequestBody {

        @Override
        public MediaType contentType() {
            return null;
        }

        @Override
        public void writeTo(BufferedSink sink)
                throws IOException {
            UploadChunk chunk;
            // Stops when dequeueChunk returns null: the queue is empty after recording stopped, or
            // the upload was cancelled.
            while ((chunk = dequeueChunk()) != null)
                sink.write(chunk.data, 0, chunk.length);
        }
    }
}
