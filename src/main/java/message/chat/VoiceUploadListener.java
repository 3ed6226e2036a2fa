/*
 * Callbacks for AmrUploader's start, per-frame, finish and result events; each int is its
 * errorCode.
 */
package message.chat;

public interface VoiceUploadListener {
	void onUploadStart(String path);
	void onUploadError(String path, int time);
	void onUploadSuccess(String path, int time,String url);
	void onUploadFinished(String path, int time, boolean cancelled);
	void onUploadDataSent(String path);
}
