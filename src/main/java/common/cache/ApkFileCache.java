/*
 * Keeps downloaded APK files in the download directory, named by their numeric file id. A
 * background download, an existence check and a delete all find the file through getApkPath.
 */
package common.cache;

import api.net.TaskFileDownloader;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.utils.StorageUtil;

import java.io.File;

public class ApkFileCache {

    /**
     * Appends the id to the download directory as the file name; id 42 gives the directory
     * followed by "/42". The version is not part of the path, so every version of one file id
     * shares it.
     */
    public static String getApkPath(int fileId) {
        return PathUtil.getDownloadDir() + "/" + fileId;
    }

    private static class DownloadRequest {
        int fileId;
        int version;
        DownloadListener listener;

        DownloadRequest(int fileId, int version, DownloadListener listener) {
            this.fileId = fileId;
            this.version = version;
            this.listener = listener;
        }
    }

    public static void downloadAsync(final int fileId, final int fileVersion, final DownloadListener listener) {
        final DownloadRequest request = new DownloadRequest(fileId, fileVersion, listener);
        // The download and the listener call both run on the HTTP thread, not the UI thread. The
        // listener gets the result and the same path whether or not the download succeeded.
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                boolean result = TaskFileDownloader.downloadFile(0, request.fileId, request.version, getApkPath(request.fileId));
                if (request.listener != null) {
                    request.listener.onCompleted(result, getApkPath(request.fileId));
                }
            }
        });
    }

    public static boolean apkExists(int fileId) {
        return new File(getApkPath(fileId)).exists();
    }

    public static void deleteApk(int fileId) {
        StorageUtil.deleteFile(getApkPath(fileId));
    }

    public static interface DownloadListener {
        void onCompleted(boolean success, String filePath);
    }
}
