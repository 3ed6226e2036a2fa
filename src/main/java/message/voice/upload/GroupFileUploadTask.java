/*
 * Group-chat attachment upload: after the base finish or failure, it writes the URL into the
 * message for taskKey, or an empty string on failure.
 */
package message.voice.upload;

import group.chat.GroupChatManager;

import message.content.AttachmentData;
import message.content.ChatMessage;

/**
 * 群组附件上传
 */
public class GroupFileUploadTask extends FileUploadTask {
	private int taskKey;

	public GroupFileUploadTask(int taskKey, ChatMessage message) {
		super(message.getAttachment(AttachmentData.class));
		this.taskKey = taskKey;
	}

	@Override
	protected void notifyFinish() {
		super.notifyFinish();
		GroupChatManager.updateMessageText(taskKey, attachment.getUrl());
	}


	@Override
	protected void notifyFailure() {
		super.notifyFailure();
		GroupChatManager.updateMessageText(taskKey, "");
	}
}
