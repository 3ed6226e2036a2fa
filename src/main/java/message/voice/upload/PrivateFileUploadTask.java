/*
 * Point-to-point attachment upload: after the base finish or failure, it writes the URL into the
 * message for taskKey, or an empty string on failure.
 */
package message.voice.upload;

import message.chat.MessageManager;

import message.content.AttachmentData;
import message.content.ChatMessage;

/**
 * 点对点附件上传
 */
public class PrivateFileUploadTask extends FileUploadTask {
	private int taskKey;

	public PrivateFileUploadTask(int taskKey, ChatMessage message) {
		super(message.getAttachment(AttachmentData.class));
		this.taskKey = taskKey;
	}

	@Override
	protected void notifyFinish() {
		super.notifyFinish();
		MessageManager.updateMessageContent(taskKey, attachment.getUrl());
	}

	@Override
	protected void notifyFailure() {
		super.notifyFailure();
		MessageManager.updateMessageContent(taskKey, "");
	}
}
