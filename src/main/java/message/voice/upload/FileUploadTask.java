/*
 * Uploads a chat attachment and reads the server's reply back into it. The constructor builds a
 * URL whose JSON query holds session data and the file's name, type and length. It then picks the
 * file path, with an "_L" suffix for type 2. A reply that is parsed with code 0 stores the
 * returned path as the attachment URL and calls notifyFinish; anything else calls notifyFailure,
 * which subclasses override to update their message.
 */
package message.voice.upload;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.ServerEnvironment;
import common.cache.VersionManager;

import message.content.AttachmentData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传任务
 */
public class FileUploadTask extends BaseUploadTask {
	protected AttachmentData attachment;

	/**
	 * The URL is built here from the length of the file that is uploaded, the "_L" file for
	 * type 2.
	 */
	public FileUploadTask(AttachmentData attachment) {
		this.attachment = attachment;
		// The file length in this URL is read from the same path that is chosen below.
		setUploadUrl(buildUploadUrl());
		// 类型为2的附件上传带"_L"后缀的文件
		if (this.attachment.getFileType() == 2) {
			setFilePath(this.attachment.getLocalPath() + "_L");
		} else {
			setFilePath(this.attachment.getLocalPath());
		}
	}

	protected String buildUploadUrl() {
		JSONObject json = new JSONObject();
		try {
			json.put("op_type", 4013);
			json.put("user_id", MasterManager.getMasterId());
			json.put("session_id", MasterManager.getSessionId());
			json.put("authen_key", MasterManager.getMaster().getAuthKey());
			json.put("c_type", 1);
			json.put("client_version", VersionManager.getInstalledVersion());
			json.put("task_id", 1);
			json.put("file_name", attachment.getFileName());
			json.put("file_type", attachment.getFileType());
			json.put("file_length", StorageUtil.getFileLength(attachment.getFileType() == 2
					? attachment.getLocalPath() + "_L" : attachment.getLocalPath()));

			// The whole JSON object is URL-encoded and appended to the base URL as a single json
			// value.
			return ServerEnvironment.getBlogFileUrl() + "json=" + URLEncoder.encode(json.toString(), "utf-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only when building or encoding the JSON fails; the upload URL is then empty.
		return "";
	}

	@Override
	protected void notifySuccess(String content) {
		// Parsing runs first, so notifyFinish fires before callback.onSuccess; after notifyFailure
		// onSuccess is not called.
		if (parseUploadResponse(content)) {
			super.notifySuccess(content);
		}
	}

	/**
	 * Returns true when the server accepted the file.
	 */
	protected boolean parseUploadResponse(String content) {
		try {
			JSONObject obj = new JSONObject(content);
			// A missing or non-integer code throws JSONException, which leads to notifyFailure.
			if (obj.getInt("code") == 0) {
				// optString gives an empty string when path is absent, and this still counts as
				// success.
				attachment.setUrl(obj.optString("path"));
				notifyFinish();
				return true;
			} else {
				// A non-zero code reports failure only when a result callback is set, so without
				// one the subclass message update is skipped too.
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
}
