/*
 * Creates attachment upload tasks by message type, tracks the running ones by taskKey and starts
 * them. Each task gets a result callback that removes it from tasks on success or failure and
 * marks a failed message with state 3. Every access to tasks locks on the UploadManager class.
 */
package message.voice.upload;

import android.util.SparseArray;

import cn.velmeria.lmkit.debug.AppLogger;

import message.content.ChatMessage;
import message.content.GroupMessage;

/**
 * 附件上传管理类
 */
public class UploadManager {
	/**
	 * 正在上传的任务
	 */
	private static SparseArray<FileUploadTask> tasks = new SparseArray<>();

	/**
	 * 开始上传任务
	 *
	 * @param taskKey 本条信息的唯一键
	 * @param message 待上传信息
	 * @param type    2 房间内信息，3 群聊信息，4 点对点信息
	 */
	public static boolean startUpload(final int taskKey, final ChatMessage message, int type) {
		final FileUploadTask task = createTask(taskKey, message, type);
		if (task != null) {
			synchronized (UploadManager.class) {
				// Registered before start so getTask can find it during the upload; a repeated
				// taskKey replaces the earlier entry.
				tasks.put(taskKey, task);
			}
			task.setResultCallback(new NoOpUploadResultCallback() {
				@Override
				public void onSuccess(String content) {
					// Called only after a reply with code 0; parse errors and non-zero codes go to
					// onFailed.
					removeTask(taskKey);
				}

				@Override
				public void onFailed() {
					AppLogger.e("devtag", "DAttachmentUploadManager startUpload onError");
					removeTask(taskKey);
					message.setState(3);
					boolean groupMessage = message instanceof GroupMessage;
				}

				@Override
				public void onProgress(long contentLength, long currentSize) {

				}
			});
			task.start();
			return true;
		} else {
			// Unknown types create no task and report false.
			return false;
		}
	}

	public static synchronized FileUploadTask getTask(int taskKey) {
		return tasks.get(taskKey);
	}

	public static synchronized void removeTask(int taskKey) {
		tasks.remove(taskKey);
	}

	private static FileUploadTask createTask(int taskKey, ChatMessage message, int type) {
		FileUploadTask task;
		switch (type) {
			//房间信息
			case 2:
				task = new RoomFileUploadTask(taskKey, message);
				break;
			//群聊信息
			case 3:
				task = new GroupFileUploadTask(taskKey, message);
				break;
			//点对点信息
			case 4:
				task = new PrivateFileUploadTask(taskKey, message);
				break;
			default:
				task = null;
				break;
		}
		return task;
	}
}
