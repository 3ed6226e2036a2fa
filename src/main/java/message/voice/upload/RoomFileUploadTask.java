/*
 * Uploads a room chat attachment. Picture attachments get a second URL that replaces the one
 * FileUploadTask built: op_type 4035 with the room id, and no file name or length. A successful
 * picture reply stores the server's file_name and also uses it as the attachment URL; other types
 * use path. Finish and failure then update the room message for taskKey.
 */
package message.voice.upload;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import common.ServerEnvironment;
import common.cache.VersionManager;

import chatroom.daodao.manager.DaodaoManager;

import message.content.AttachmentData;
import message.content.ChatMessage;
import message.content.MessageInfo;
import message.content.PictureAttachmentData;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间附件上传
 */
public class RoomFileUploadTask extends FileUploadTask {
	private int taskKey;
	private ChatMessage sourceMessage;

	public RoomFileUploadTask(int taskKey, ChatMessage message) {
		super(message.getAttachment(AttachmentData.class));
		this.taskKey = taskKey;
		sourceMessage = message;
		// The super constructor has already set the default URL; only pictures replace it.
		if (sourceMessage.getAttachment(AttachmentData.class) instanceof PictureAttachmentData) {
			setUploadUrl(buildRoomUploadUrl());
		}
	}

	private String buildRoomUploadUrl() {
		try {
			JSONObject json = new JSONObject();
			json.put("op_type", 4035);
			json.put("user_id", MasterManager.getMasterId());
			json.put("session_id", MasterManager.getSessionId());
			json.put("authen_key", MasterManager.getMaster().getAuthKey());
			json.put("c_type", 1);
			json.put("client_version", VersionManager.getInstalledVersion());
			json.put("file_type", attachment.getFileType());
			json.put("task_id", 1);
			// sourceMessage must be a MessageInfo here; a failed cast is caught below and leaves
			// an empty URL.
			json.put("room_id", ((MessageInfo) sourceMessage).getRoomId());
			return ServerEnvironment.getBlogFileUrl() + "json=" + URLEncoder.encode(json.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	protected boolean parseUploadResponse(String content) {
		try {
			JSONObject obj = new JSONObject(content);
			if (obj.getInt("code") == 0) {
				if (sourceMessage.getAttachment(AttachmentData.class) instanceof PictureAttachmentData) {
					attachment.setFileName(obj.optString("file_name"));//记录图片的名字
					// The URL is the returned file name, so a reply with file_name a.jpg makes
					// both fields a.jpg.
					attachment.setUrl(attachment.getFileName());
				} else {
					attachment.setUrl(obj.optString("path"));
				}
				notifyFinish();
				return true;
			} else {
				// As in FileUploadTask, a non-zero code is reported only when a callback is set.
				if (callback != null) {
					notifyFailure();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			notifyFailure();
		}
		return false;
	}

	@Override
	protected void notifyFinish() {
		super.notifyFinish();
		DaodaoManager.updateTextMessage(taskKey, attachment.getUrl());
	}

	@Override
	protected void notifyFailure() {
		super.notifyFailure();
		DaodaoManager.updateTextMessage(taskKey, "");
	}
}
