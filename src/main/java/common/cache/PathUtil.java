package common.cache;

import android.content.Context;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.widget.emoji.type.EmojiItem;
import common.widget.emoji.type.EmojiPackage;

import java.io.File;

/**
 * Where the app keeps its files. Everything lives under one root: the app's external files
 * directory, or its internal files directory where there is no external storage. Shared files go
 * in folders of the root; a user's own files go under "user/<id>". A directory getter creates
 * its directory; a file path getter creates the file's directory, not the file.
 */
public class PathUtil {

    // The root and its folders.

    public static String getRootDir() {
        Context context = AppUtils.getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null)
            dir = context.getFilesDir();
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getRootPath() {
        return getRootDir();
    }

    public static String getStorageDir() {
        return getRootDir();
    }

    /** The folder of that name under the root. */
    public static String getDirPath(String name) {
        return dir(getRootDir() + "/" + name);
    }

    public static String getPath(String name) {
        return getDirPath(name);
    }

    /** A file of that name in the root's "file" folder. */
    public static String getFilePath(String name) {
        return getDirPath("file") + "/" + name;
    }

    public static String resolvePath(String name) {
        return getFilePath(name);
    }

    public static String getLogDir(boolean debug) {
        return getDirPath(debug ? "log_debug" : "log");
    }

    public static String getCacheDir() {
        return getDirPath("cache");
    }

    public static String getTempDir() {
        return getDirPath("temp");
    }

    public static String getDownloadDir() {
        return getDirPath("download");
    }

    public static String getAttachmentDir() {
        return getDirPath("attachment");
    }

    public static String getMediaDir() {
        return getDirPath("media");
    }

    public static String getFrescoCacheDir() {
        return getDirPath("fresco");
    }

    public static String getImageCacheDir() {
        return getDirPath("cache/image");
    }

    public static String getScreenshotDir() {
        return getDirPath("screenshot");
    }

    /** The folder of edited and shared pictures, with a trailing "/". */
    public static String getPictureDir() {
        return getDirPath("picture") + "/";
    }

    public static String getPhotoDir() {
        return getDirPath("photo");
    }

    public static String getResourcePackDir(int packId) {
        return getDirPath("resource/" + packId);
    }

    public static String getGiftSvgaPath(int giftId) {
        return getDirPath("gift") + "/" + giftId + ".svga";
    }

    public static String getOrnamentSvgaPath(int ornamentId) {
        return getDirPath("ornament") + "/" + ornamentId + ".svga";
    }

    public static String getOrnamentFlyDir() {
        return getDirPath("ornament/fly");
    }

    public static boolean isFlyFileExist(String fileName) {
        return new File(getOrnamentFlyDir(), fileName).isFile();
    }

    /** A file downloaded from a url: in the download folder, named after the url's last part. */
    public static String getLocalFilePath(String url) {
        return getDownloadDir() + "/" + lastPart(url);
    }

    // Emoji.

    public static String getTypeDirPath(int packageId) {
        return getDirPath("emoji/" + packageId);
    }

    public static String getPackagePath(EmojiPackage emojiPackage) {
        return getTypeDirPath(emojiPackage.getId());
    }

    public static String getPackageLogoPath(EmojiPackage emojiPackage) {
        return getPackagePath(emojiPackage) + "/logo";
    }

    public static String getEmojiDataPath(int packageId) {
        return getTypeDirPath(packageId) + "/emoji.dat";
    }

    /** The package's emoji list, kept once the package is downloaded. */
    public static String getEmojiInfoPath(int packageId) {
        return getTypeDirPath(packageId) + "/emojiinfo.xml";
    }

    public static String getEmojiPath(EmojiItem emoji) {
        return getTypeDirPath(emoji.getPackageId()) + "/" + emoji.getId();
    }

    /** The folder of a package, by its id. */
    public static String getEmojiPath(int packageId) {
        return getTypeDirPath(packageId);
    }

    public static String getEmojiPreviewPath(EmojiItem emoji) {
        return getTypeDirPath(emoji.getPackageId()) + "/" + emoji.getId() + "_preview";
    }

    public static String getEmojiGifPath(EmojiItem emoji) {
        return getTypeDirPath(emoji.getPackageId()) + "/" + emoji.getId() + ".gif";
    }

    // The master's own files.

    public static String getUserPath(int userId) {
        return getDirPath("user/" + userId);
    }

    private static String getUserDir(String name) {
        return dir(getUserPath(MasterManager.getMasterId()) + "/" + name);
    }

    public static String getImageDir() {
        return getUserDir("image");
    }

    public static String getChatImageDir() {
        return getUserDir("chat_image") + "/";
    }

    public static String getImageTempDir() {
        return getUserDir("image_temp");
    }

    public static String getTextImageDir() {
        return getUserDir("text_image");
    }

    public static String getTempImagePath() {
        return getUserDir("temp") + "/temp_image.jpg";
    }

    public static String getTempImagePath(int sessionId, String name) {
        return getUserDir("temp/" + sessionId) + "/" + name;
    }

    public static String getTempAvatarPath() {
        return getUserDir("avatar") + "/temp_avatar.jpg";
    }

    public static String getAvatarTempPath() {
        return getTempAvatarPath();
    }

    public static String getAvatarCropPath() {
        return getUserDir("avatar") + "/crop_avatar.jpg";
    }

    public static String getUploadAvatarPath() {
        return getUserDir("avatar") + "/upload_avatar.jpg";
    }

    public static String getCropCameraPath() {
        return getUserDir("temp") + "/crop_camera.jpg";
    }

    public static String getVoiceFilePath(String name) {
        return getUserDir("voice") + "/" + name;
    }

    public static String getRecordFilePath(String name) {
        return getUserDir("record") + "/" + name;
    }

    /** A voice file downloaded from a url, named after the url's last part. */
    public static String getVoicePath(String url) {
        return getUserDir("voice") + "/" + lastPart(url);
    }

    // Files of a chat (a user, a group or an official session) by their file id.

    private static String getSessionDir(int sessionId, String kind) {
        return getUserDir("chat/" + sessionId + "/" + kind);
    }

    public static String getImagePath(int sessionId, String fileId) {
        return getSessionDir(sessionId, "image") + "/" + fileId;
    }

    public static String getOriginalImagePath(int sessionId, String fileId) {
        return getSessionDir(sessionId, "image") + "/" + fileId + "_original";
    }

    public static String getThumbPath(int sessionId, String fileId) {
        return getSessionDir(sessionId, "thumb") + "/" + fileId;
    }

    public static String getThumbnailPath(int sessionId, String fileId) {
        return getThumbPath(sessionId, fileId);
    }

    public static String getVoicePath(int sessionId, String fileId) {
        return getSessionDir(sessionId, "voice") + "/" + fileId;
    }

    public static String getTextPath(int sessionId, String fileId) {
        return getSessionDir(sessionId, "text") + "/" + fileId;
    }

    public static String getLongTextPath(int sessionId, String fileId) {
        return getTextPath(sessionId, fileId);
    }

    public static String getDownloadPath(int sessionId, String fileId) {
        return getSessionDir(sessionId, "file") + "/" + fileId;
    }

    public static String getGroupFilePath(int groupId, String fileName) {
        return getSessionDir(groupId, "file") + "/" + fileName;
    }

    public static String getGroupThumbPath(int groupId, String fileName) {
        return getSessionDir(groupId, "thumb") + "/" + fileName;
    }

    /** The key of the current login session. */
    public static String getSessionKey() {
        return MasterManager.getSessionId();
    }

    private static String dir(String path) {
        new File(path).mkdirs();
        return path;
    }

    private static String lastPart(String url) {
        if (TextUtils.isEmpty(url))
            return "";
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0)
            name = name.substring(0, query);
        return name.substring(name.lastIndexOf('/') + 1);
    }
}
