/*
 * Empty UploadResultCallback, so callers override only the events they need, as UploadManager
 * does.
 */
package message.voice.upload;

public class NoOpUploadResultCallback implements UploadResultCallback {

	@Override
	public void onFailed() {

	}

	@Override
	public void onSuccess(String content) {

	}

	@Override
	public void onProgress(long contentLength, long currentSize) {

	}

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }
}
