/*
 * For FileUploadTask the order is onStart, onProgress, then onFinish and onSuccess, or onFailed.
 */
package message.voice.upload;

public interface UploadResultCallback {

	void onFailed();

	void onSuccess(String content);

	void onProgress(long contentLength, long currentSize);

    void onStart();

    void onFinish();
}
