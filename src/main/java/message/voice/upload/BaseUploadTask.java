/*
 * Posts one local file to a URL on the upload thread and reports start, progress and outcome.
 * Result events go to a strongly held UploadResultCallback, and progress also goes to a weakly
 * held UploadProgressCallback. Subclasses set the URL and path before start and override the
 * notify methods.
 */
package message.voice.upload;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.network.http.Http;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 上传任务
 */
public class BaseUploadTask {
	private String uploadUrl;
	private String filePath;
	/**
	 * Held weakly so the task does not keep the progress receiver alive; events stop once it is
	 * collected.
	 */
	protected WeakReference<UploadProgressCallback> listener;
	protected UploadResultCallback callback;

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setProgressListener(UploadProgressCallback listener) {
		this.listener = new WeakReference<>(listener);
	}

	public void setResultCallback(UploadResultCallback callback) {
		this.callback = callback;
	}

	public void start() {
		// Runs upload on Dispatcher's upload thread, so the caller returns at once.
		Dispatcher.runOnUploadThread(this::upload);
	}

	private void upload() {
		notifyStart();
		String content = "";
		try {
			// Blocks until the reply is read, while progress is reported through onUploadProgress;
			// the reply length is then counted under 4013, the same op_type FileUploadTask puts in
			// the URL.
			content = Http.postFile(getUploadUrl(), "", new File(getFilePath()), this::onUploadProgress).string();
			HttpCounter.increaseFile(4013, content.length());
		} catch (IOException e) {
			e.printStackTrace();
			// Only an IOException is caught here; failure is reported and notifySuccess is
			// skipped.
			notifyFailure();
			return;
		}
		notifySuccess(content);
	}

	private void onUploadProgress(long current, long total) {
		notifyProgress(current, total);
	}

	protected void notifyStart() {
		if (callback != null) {
			callback.onStart();
		}
	}

	protected void notifySuccess(String content) {
		if (callback != null) {
			callback.onSuccess(content);
		}
		if (listener != null && listener.get() != null) {
			listener.get().onError();
		}
	}

	protected void notifyProgress(long current, long total) {
		if (callback != null) {
			callback.onProgress(current, total);
		}

		if (listener != null && listener.get() != null) {
			listener.get().onProgress(current, total);
		}
	}

	/**
	 * Not called in this class; FileUploadTask calls it after a successful parse.
	 */
	protected void notifyFinish() {
		if (callback != null) {
			callback.onFinish();
		}
	}

	protected void notifyFailure() {
		if (callback != null) {
			callback.onFailed();
		}
	}
}
