/*
 * Optional progress receiver, held weakly by BaseUploadTask.
 */
package message.voice.upload;

public interface UploadProgressCallback {

	void onProgress(long max, long progress);

	void onError();
}
