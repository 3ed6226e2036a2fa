/*
 * Finds, prompts for, downloads and installs app updates. requestVersionInfo stores the server's
 * version info and version bounds. checkUpdate compares them with the current version and, when an
 * update is due, starts a CheckThread; its checkVersion fills in the size, saves the details to
 * AppSettings and builds the prompt text, and VersionPromptListener then shows the notice dialog
 * on the UI thread. Accepting runs downloadApk on the HTTP thread while a progress thread
 * refreshes the download dialog. The static downloading and downloadRunning flags tie these
 * threads and the pause button together.
 */
package common.cache;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import api.net.ApiResult;
import api.net.CommonWebApi;
import api.net.CompletionListener;

import booter.WorkerBooter;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.MD5Util;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import message.item.SessionManager;

import common.channel.ChannelInfo;
import common.provider.ApkUriHelper;
import common.model.VersionInfo;
import common.settings.AppSettings;
import common.settings.UserSettings;
import common.widget.MessageDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本验证与版本管理类
 */
public class VersionManager {

    private static final String TAG = "VersionManager";
    /**
     * Download percentage, written by downloadApk on the HTTP thread and read by the progress
     * updater.
     */
    private static int downloadProgress;

    /**
     * Version codes use the encoding of formatVersion. Below minVersion, closing the update
     * dialogs leaves the app.
     */
    private static int latestVersion;
    private static int minVersion;
    private static MessageDialog promptDialog;
    private static MessageDialog downloadDialog;
    /**
     * The stream and file of the running download, kept in fields so that the finally block of
     * downloadApk can close and clear them.
     */
    private static InputStream downloadStream;
    private static FileOutputStream fileOutputStream;
    private static long downloadedBytes;
    /**
     * downloading is true while a download session is active; clearing it ends both the download
     * loop and the progress updater. downloadRunning false means paused. Both are volatile because
     * the UI, HTTP and updater threads all read and write them.
     */
    private static volatile boolean downloading;
    private static volatile boolean downloadRunning = true;
    private static CheckThread checkThread;
    /**
     * Views of the current download dialog, looked up after it is shown and used by the pause
     * handler and the posted progress updates.
     */
    private static ProgressBar progressBar;
    private static TextView progressText;
    private static Button pauseButton;
    /**
     * Prompt text built by checkVersion and shown by both dialogs; it stays empty until a check
     * has run.
     */
    private static String tipsText = "";
    /**
     * Package URL set by takeDownloadUrl. An empty value means it has not been taken yet, which
     * startDownload checks.
     */
    private static String downloadUrl = "";
    private static boolean initialized;

    public static void setLatestVersion(int version) {
        latestVersion = version;
    }

    public static int getLatestVersion() {
        return latestVersion;
    }

    public static int getMinVersion() {
        return minVersion;
    }

    public static void setMinVersion(int version) {
        minVersion = version;
    }

    public static void setDialogShown(boolean isShown) {
        dialogShown = isShown;
    }

    public static boolean isDialogShown() {
        return dialogShown;
    }

    /**
     * Sets the current and installed version codes to the same value.
     */
    public static void setCurrentVersion(int version) {
        currentVersion = version;
        installedVersion = version;
    }

    public static interface UpdateCallback {
        void onVersionResult(VersionInfo version);
    }

    /**
     * Shows the update prompt for a check result on the UI thread. It skips when the current
     * activity isn't running or the info is null. Otherwise it records, in memory and in
     * AppSettings, that the prompt was shown; checkUpdate reads this to avoid showing it again.
     */
    private static class VersionPromptListener implements UpdateCallback {

        @Override
        public void onVersionResult(final VersionInfo info) {
            Dispatcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = AppUtils.getCurrentActivity();
                    if (!ActivityHelper.isActivityRunning(activity)) {
                        return;
                    }
                    if (info != null) {
                        showNoticeDialog(activity, info);
                        setDialogShown(true);
                        AppSettings.setNewVersionDlgState(true);
                    }
                }
            });
        }

    }

    /**
     * Each call starts a new thread and keeps only the latest one in checkThread; any thread
     * started earlier keeps running.
     */
    public static void startCheck(Context context, UpdateCallback listener) {
        checkThread = new CheckThread(context, listener);
        checkThread.start();
    }

    /**
     * Interrupts the most recently started check thread, if there is one; an exception from the
     * interrupt is only logged.
     */
    public static void stopCheck() {
        try {
            if (checkThread != null) {
                checkThread.interrupt();
            }
        } catch (Exception e) {
            logDebug(e.toString());
        }
    }

    /**
     * Runs checkVersion off the main thread, because it may open a network connection through
     * fetchContentLength, which Android doesn't allow on the main thread.
     */
    static class CheckThread extends Thread {

        private Context context;
        private UpdateCallback listener;

        public CheckThread(Context context, UpdateCallback listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void run() {
            checkVersion(context, listener);
        }

    }

    /**
     * 检测版本信息是否为最新版本
     */
    private static void checkVersion(Context context, UpdateCallback listener) {
        // Without a context or listener nothing is reported at all, not even null.
        if (context == null || listener == null) {
            return;
        }

        VersionInfo info = null;

        // Every channel except 89001 uses the regular version info. Channel 89001 takes the branch
        // below, which uses the enterprise version and saves nothing to AppSettings.
        if (ChannelInfo.getChannelId() != 89001) {
            info = versionInfo;
            if (info == null) {
                listener.onVersionResult(null);
                return;
            }
            takeDownloadUrl(info);
            long apkSize = info.getSize();
            // A size of 0 from the server is taken from the Content-Length header instead. A
            // failure there gives -2, which is clamped to 0 so the tips show 0.00.
            if (apkSize == 0) {
                apkSize = fetchContentLength();
                if (apkSize < 0) {
                    apkSize = 0L;
                }
            }
            int savedNewVersionCode = AppSettings.getNewVersionCode();
            // Saves the details only when the latest version differs from the saved one, or when
            // none was saved. Repeated checks for the same version therefore write nothing.
            if (savedNewVersionCode != latestVersion || savedNewVersionCode == 0) {
                AppSettings.setNewVersionCode(latestVersion);
                AppSettings.setNewVersionName(formatVersion("", latestVersion));
                AppSettings.setLimitVersion(minVersion);//强制版本
                AppSettings.setApkSize(apkSize);//文件大小
                AppSettings.setFeature(info.getDescription()); //特性
                AppSettings.setMd5(info.getMd5());
            }
            String featureDescription = info.getDescription();
            String md5 = info.getMd5();
            // Rebuilds the info with the filled-in size and stores it in versionInfo, so
            // checkStorageAndDownload and downloadApk see that size.
            info = new VersionInfo(latestVersion, featureDescription, apkSize, md5);
            versionInfo = info;
            // The size is shown in MB with two decimals: 5242880 bytes / 1024 / 1024 gives "5.00".
            // The version is formatted by formatVersion, so 201030 shows as "2.1.3".
            tipsText = String.format(context.getString(R.string.update_normal_tips), formatVersion("", info.getVersion()),
                    String.format("%.2f", (float) (info.getSize()) / 1024 / 1024));

            // A non-empty description is appended on its own line below the tips.
            if (info.getDescription() != null && !featureDescription.equals("")) {
                tipsText += ("\n" + featureDescription);
            }
        } else {
            info = versionInfo;
            if (info != null) {
                takeDownloadUrl(info);
                tipsText = String.format(context.getString(R.string.update_enterprise_tips), info.getEnterpriseVersion(),
                        String.format("%.2f", (float) (info.getSize()) / 1024 / 1024));
                if (info.getDescription() != null && !info.getDescription().equals("")) {
                    tipsText += ("\n" + info.getDescription());
                }
            }
        }
        // On channel 89001 info may be null here; tipsText then keeps its earlier value.
        listener.onVersionResult(info);
    }

    /**
     * Fetches the version info asynchronously and ignores the result on channel 89025. On success
     * with data, it stores the bounds and the info, then posts message 40080002 carrying the info.
     * A failed request posts 40080001 with no payload, and a success with null data posts nothing.
     */
    public static void requestVersionInfo() {
        CommonWebApi.fetchVersionInfo(new CompletionListener<VersionInfo>() {
            @Override
            public void onCompleted(ApiResult<VersionInfo> result) {
                if (isSpecialBuild()) {
                    return;
                }
                if (result.isSuccess()) {
                    VersionInfo versionInfo = result.getData();
                    if (versionInfo != null) {
                        setMinVersion(versionInfo.getMinVersion());
                        setLatestVersion(versionInfo.getVersion());
                        VersionManager.versionInfo = versionInfo;
                        Message msg = new Message();
                        msg.what = 40080002;
                        msg.obj = versionInfo;
                        MessageProxy.sendMessage(msg.what, msg.obj);
                    }
                } else {
                    MessageProxy.sendEmptyMessage(40080001);
                }
            }
        });
    }

    /**
     * Sets downloadUrl from the version info. On channel 89001 the package URL is the base URL with
     * the enterprise version and ".apk" appended; other channels use the URL as given, and a
     * missing one keeps the last URL.
     */
    private static void takeDownloadUrl(VersionInfo info) {
        if (ChannelInfo.getChannelId() != 89001) {
            if (info.getUrl() != null) {
                downloadUrl = info.getUrl();
            }
        } else {
            // enterpriseVersion is also used by downloadApk to name the saved file.
            enterpriseVersion = info.getEnterpriseVersion();
            downloadUrl = info.getUrl() + enterpriseVersion + ".apk";
        }
    }

    /**
     * Needs versionInfo from requestVersionInfo; without it, nothing happens. The download starts
     * before the dialog is shown, and the dialog's progress thread sets the same flags again.
     */
    public static void startDownload(Context context) {
        if (versionInfo == null) {
            return;
        }
        if ("".equals(downloadUrl)) {
            takeDownloadUrl(versionInfo);
        }
        downloading = true;
        downloadRunning = true;
        checkStorageAndDownload(context, versionInfo);
        showDownloadDialog(context);
    }

    /** Shows the update prompt for the version that requestVersionInfo found. */
    public static void showUpdateDialog(Context context) {
        // Falls back to the current activity when the context isn't an Activity. Nothing is shown
        // without an activity or version info.
        Activity activity = context instanceof Activity ? (Activity) context : AppUtils.getCurrentActivity();
        if (activity != null && versionInfo != null) {
            showNoticeDialog(activity, versionInfo);
        }
    }

    /**
     * Latest info from requestVersionInfo, replaced by checkVersion with one that carries the
     * filled-in size.
     */
    private static VersionInfo versionInfo;
    /**
     * Whether the update prompt has been shown; checkUpdate loads it from AppSettings.
     */
    private static boolean dialogShown;
    private static int enterpriseVersion;

    /**
     * The message is tipsText, so it is empty unless checkVersion has run. The dialog is
     * cancelable only when the current version is above minVersion; at exactly minVersion, only
     * the close button dismisses it.
     */
    public static void showNoticeDialog(final Activity activity, final VersionInfo info) {
        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(activity);
        builder.setTitle(null);
        builder.setStyle(R.layout.common_notice_dialog);
        builder.setMessage(tipsText);
        builder.setCancelable(currentVersion > minVersion);
        builder.setPositiveButton(null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Accepting starts the download on the HTTP thread and replaces the prompt with
                // the download dialog.
                promptDialog.cancel();
                checkStorageAndDownload(activity, info);
                showDownloadDialog(activity);
                if (promptDialog != null && promptDialog.isShowing()) {
                    promptDialog.cancel();
                }
                promptDialog = null;
            }

        });
        builder.setCloseButton(null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Below minVersion, closing leaves the app instead of just dismissing the prompt.
                if (currentVersion < minVersion) {
                    exitApp();
                } else {
                    if (promptDialog != null && promptDialog.isShowing()) {
                        promptDialog.cancel();
                    }
                }
                promptDialog = null;
            }

        });
        // When the activity is running, an earlier prompt still held is cancelled first, so that
        // only one stays open.
        if (promptDialog != null && ActivityHelper.isActivityRunning(activity)) {
            promptDialog.cancel();
        }
        promptDialog = builder.create(R.style.NoticeDialog);
        promptDialog.show();
    }

    /**
     * The context must be an Activity, because it is cast before the running check. The dialog
     * offers only two choices: download now or exit the app.
     */
    public static void showLowerVersionDialog(final Context context, final VersionInfo info) {
        if (ActivityHelper.isActivityRunning((Activity) context)) {
            Dispatcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
                    builder.setTitle(R.string.common_prompt);
                    builder.setMessage(R.string.update_version_lower_tips);
                    builder.setPositiveButton(R.string.update_version_lower_immediately,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkStorageAndDownload(context, info);
                                    showDownloadDialog(context);
                                }
                            });
                    builder.setNegativeButton(R.string.update_version_lower_exit_update,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    exitApp();
                                }
                            });
                    builder.create().show();
                }
            });
        }
    }

    /**
     * Shows a toast and does nothing else when storage can't hold info.getSize() bytes. Otherwise
     * downloadApk runs on the HTTP thread.
     */
    private static void checkStorageAndDownload(final Context context, final VersionInfo info) {
        if (!StorageUtil.isAvailableBlocks(info.getSize())) {
            Toast.makeText(context, context.getResources().getString(R.string.common_sdcardsize_notenough),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                downloadApk(context);
            }
        });

    }

    /**
     * Builds the download dialog, stores its progress views in static fields and starts the
     * progress updater. The close button and the negative button both cancel the download and,
     * below minVersion, leave the app.
     */
    private static void showDownloadDialog(final Context context) {
        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(context);
        builder.setTitle(null);
        builder.setStyle(R.layout.update_dialog_download);
        builder.setMessage(tipsText);
        builder.setCancelable(currentVersion > minVersion);
        builder.setCloseButton(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDownload();
                if (currentVersion < minVersion) {
                    exitApp();
                }
            }
        });
        builder.setNegativeButton(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDownload();
                if (currentVersion < minVersion) {
                    exitApp();
                }
            }
        });
        builder.setPauseButton(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only flips downloadRunning. The download loop stops reading and the
                // updater stops posting until it is flipped back, and the button switches between
                // its pause and continue looks.
                downloadRunning = !downloadRunning;
                if (downloadRunning) {
                    pauseButton.setText(context.getString(R.string.update_dialog_download_pause_btn));
                    pauseButton.setBackgroundResource(R.drawable.update_pause_btn_bg);
                    pauseButton.setPadding(ViewHelper.dp2px(context, 40.0F), 0, 0, 0);
                } else if (!downloadRunning) {
                    pauseButton.setText(context.getString(R.string.update_dialog_download_continue_btn));
                    pauseButton.setBackgroundResource(R.drawable.update_play_btn_bg);
                    pauseButton.setPadding(ViewHelper.dp2px(context, 40.0F), 0, 0, 0);
                }
            }
        });
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.cancel();
        }
        downloadDialog = builder.create(R.style.NoticeDialog);
        downloadDialog.show();
        // The views are looked up after show(), and the text starts at 0% until the updater posts
        // real progress.
        progressBar = (ProgressBar) downloadDialog.findViewById(R.id.update_progress);
        progressText = (TextView) downloadDialog.findViewById(R.id.update_progress_text);
        pauseButton = (Button) downloadDialog.findViewById(R.id.pauseButton);
        progressText.setText(Html.fromHtml("已下载  <font color=\"#ff0000\">0%</font>"));
        startProgressUpdater();

    }

    /**
     * Polls on its own thread while downloading is true. While running, it posts the current
     * percent to the main looper about every 100 ms; while paused, it posts nothing. It ends when
     * downloadApk or cancelDownload clears downloading.
     */
    private static void startProgressUpdater() {
        downloading = true;
        downloadRunning = true;
        Dispatcher.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                final Handler handler = new Handler(Looper.getMainLooper());
                try {
                    while (downloading) {
                        if (downloadRunning) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress(downloadProgress);
                                    // The bar is always updated, but the text changes only once
                                    // some progress has been made.
                                    if (downloadProgress > 0) {
                                        progressBar.setProgress(downloadProgress);
                                        progressText
                                                .setText(Html.fromHtml("已下载  <font color=\"#ff0000\">" + downloadProgress
                                                        + "%</font>"));
                                    }
                                }
                            });
                            Thread.sleep(100);
                        }
                    }
                } catch (Exception e) {
                    downloadDialog.cancel();
                }
            }
        });

    }

    /**
     * Clearing both flags ends the download loop and the progress updater. The partial file is not
     * deleted here.
     */
    private static void cancelDownload() {
        downloading = false;
        downloadRunning = false;
        if (currentVersion < getMinVersion()) {
            exitApp();
        }
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.cancel();
        }
        downloadedBytes = 0L;
        downloadDialog = null;
    }

    /**
     * Downloads the package into the download directory, resuming from a partial file, then checks
     * its MD5 and starts the installer. It runs on the HTTP thread and reads versionInfo,
     * downloadUrl and the version fields set earlier.
     */
    private static void downloadApk(Context context) {
        File file = null;
        try {
            downloading = true;
            downloadRunning = true;
            File target = new File(PathUtil.getDownloadDir());
            long apkSize = versionInfo.getSize();
            // An unknown size is requested from the server here; unlike in checkVersion, a failure
            // stays -2.
            if (apkSize == 0) {
                apkSize = fetchContentLength();
            }
            // The file name is a fixed prefix plus the formatted latest version, so 201030 gives
            // the prefix plus "2.1.3.apk". On channel 89001 the enterprise version is used
            // instead.
            String apkName = ChannelInfo.getChannelId() != 89001 ? formatVersion("PeiWoTing_",
                    latestVersion) + ".apk" : "PeiWoTing_" + enterpriseVersion + ".apk";
            file = new File(target.getAbsolutePath(), apkName);
            // An existing file is an earlier partial or finished download, and the byte count from
            // available() becomes the resume point. If it already has the full size, both flags
            // are cleared, no connection is opened and the loop below ends at once, so the file
            // goes straight to the MD5 check.
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                downloadedBytes = fis.available();
                fis.close();
                if (apkSize == downloadedBytes) {
                    downloading = false;
                    downloadRunning = false;
                }
            } else {
                downloadedBytes = 0L;
                downloadProgress = 0;
                file.createNewFile();
            }
            byte[] buf = new byte[256];
            int dataLen = 0;
            if (downloadRunning) {
                URL urlx = new URL(downloadUrl);
                HttpURLConnection conn = (HttpURLConnection) urlx.openConnection();
                conn.setRequestProperty("User-Agent", "NetFox");
                // Requests only the bytes from the resume point on: 1000000 bytes on disk sends
                // "bytes=1000000-". The file is opened for appending, so the new bytes extend it.
                conn.setRequestProperty("RANGE", "bytes=" + downloadedBytes + "-");
                downloadStream = conn.getInputStream();
                fileOutputStream = new FileOutputStream(file, true);
            }
            // keeps polling while paused; stops once the stream ends
            do {
                if (downloadRunning) {
                    dataLen = downloadStream.read(buf);
                    if (dataLen <= 0) {
                        downloading = false;
                        break;
                    }
                    downloadedBytes += dataLen;
                    // Percent of the expected size: 2621440 of 5242880 bytes gives 50.
                    downloadProgress = (int) (((double) downloadedBytes) / apkSize * 100);
                    fileOutputStream.write(buf, 0, dataLen);
                }
            } while (downloading);
            // When the size was unknown, the bytes received up to the end of the stream become the
            // size, so the verification branch below is taken.
            if (apkSize <= 0 && dataLen < 0) {
                apkSize = downloadedBytes;
            }
            // More bytes than expected deletes the file and resets the counters. Exactly the
            // expected count goes to verification. Fewer bytes, as after a cancel, leaves the
            // partial file for the next resume.
            if (downloadedBytes > apkSize) {
                file.delete();
                downloadProgress = 0;
                downloadedBytes = 0L;
            } else if (downloadedBytes == apkSize) {
                downloadedBytes = 0L;
                String md5String = MD5Util.getFileMD5String(file);
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.cancel();
                }
                // The file is installed only when its MD5 matches the expected one, ignoring case.
                // A missing expected MD5 or a mismatch deletes the file and shows an error toast
                // on the UI thread.
                if (versionInfo == null || versionInfo.getMd5() == null
                        || !(versionInfo.getMd5().equalsIgnoreCase(md5String))) {
                    file.delete();
                    downloadProgress = 0;
                    downloadedBytes = 0L;
                    Dispatcher.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.update_analysis_apk_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    installApk(context, file);
                }
            }

        } catch (Exception e) {
            // Any failure deletes the file, including a partial one that could otherwise be
            // resumed, and closes the dialog.
            if (file != null && file.exists()) {
                file.delete();
            }
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.cancel();
            }
            logDebug(e.toString());
        } finally {
            // Closes and clears the shared streams and the dialog on every path.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                    fileOutputStream = null;
                    logDebug("sFileOutputStream closed");
                }
                if (downloadStream != null) {
                    downloadStream.close();
                    downloadStream = null;
                    logDebug("sInputStream closed");
                }
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    downloadDialog.cancel();
                }
                downloadDialog = null;
            } catch (Exception e) {
                logDebug(e.toString());
            }

            // Always ends the session, which also stops the progress updater.
            downloading = false;
        }
    }

    /**
     * Returns the package's Content-Length from downloadUrl. It returns -2 when the status is 400
     * or above, when the header is missing, or when anything fails.
     */
    private static long fetchContentLength() {
        long length = -2L;
        HttpURLConnection conn = null;
        try {
            URL urlx = new URL(downloadUrl);
            conn = (HttpURLConnection) urlx.openConnection();
            conn.setRequestProperty("User-Agent", "NetFox");
            if (conn.getResponseCode() >= 400) {
                return -2L;
            } else {
                // Header keys are read from index 1 because index 0 holds the status line, and a
                // null key ends the headers. Only the exact spellings "Content-Length" and
                // "content-length" are matched.
                for (int i = 1;; i++) {
                    String headerKey = conn.getHeaderFieldKey(i);
                    if (headerKey == null) {
                        break;
                    }
                    if ("Content-Length".equals(headerKey)) {
                        return Long.parseLong(conn.getHeaderField(headerKey));
                    } else if ("content-length".equals(headerKey)) {
                        return Long.parseLong(conn.getHeaderField(headerKey));
                    }
                }

            }
        } catch (Exception e) {
            logDebug(e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return length;
    }

    private static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets the installer start from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(ApkUriHelper.getUriForFile(context, file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 版本号
     *
     * @param prefix 前缀
     * @param version 版本号
     * @return 格式: 1.1.0 形式的版本号
     */
    public static String formatVersion(String prefix, int version) {
        // Version codes pack the parts as major*100000 + minor*1000 + patch*10. For 201030: a=2,
        // b=1030, c=1, d=3, giving "2.1.3"; the last digit is dropped.
        int a = version / 100000;
        int b = version % 100000;
        int c = b / 1000;
        int d = b % 1000 / 10;
        return prefix + a + "." + c + "." + d;
    }

    /**
     * 输入1.1.0，纯数字返回版本号
     *
     * @param     version 版本号
     */
    public static int parseVersion(String version) {
        // Inverse of formatVersion: "2.1.3" gives 200000 + 1000 + 30 = 201030. The string needs at
        // least three numeric parts; otherwise the indexing or the number parsing throws.
        String[] list = version.split("\\.");
        return 100000 * Integer.valueOf(list[0]) + 1000 * Integer.valueOf(list[1]) + 10 * Integer.valueOf(list[2]);
    }

    /**
     * currentVersion drives the update checks; setCurrentVersion sets installedVersion alongside
     * it.
     */
    private static int currentVersion;
    private static int installedVersion;

    public static int getCurrentVersion() {
        return currentVersion;
    }

    public static int getInstalledVersion() {
        return installedVersion;
    }

    /**
     * Compares the current version with the one requestVersionInfo stored, so the result means
     * something only after that request has succeeded. Channel 89001 skips the whole method.
     */
    public static void checkUpdate() {
        logDebug("Current Version : " + currentVersion + "   New Version" + VersionManager.getLatestVersion());
        if (ChannelInfo.getChannelId() == 89001) {
            return;
        }
        // A latest version above both the saved one and the current one counts as new: it is
        // announced, the prompt state is reset so the prompt can show again, and a settings tip is
        // flagged. For example, saved 201030, latest 201040 and current 201030 announces it. Once
        // checkVersion saves 201040, later calls don't announce it again.
        if (VersionManager.getLatestVersion() > AppSettings.getNewVersionCode()
                && VersionManager.getLatestVersion() > currentVersion) {
            SessionManager.notifyNewVersion();
            AppSettings.setNewVersionDlgState(false);
            UserSettings.setMessageTipShowForMySetting(true);
        } else if (currentVersion >= VersionManager.getLatestVersion()) {
            SessionManager.notifyLatestVersion();
        }
        VersionManager.setDialogShown(AppSettings.isNewVersionDlgState());
        logDebug("Current Version : " + currentVersion + "   New Version" + VersionManager.getLatestVersion());
        if (currentVersion >= VersionManager.getLatestVersion()) {
            logDebug("已是最新版本");
        }
        // Below minVersion, the check and its prompt run on every call. Between minVersion and the
        // latest version, they run only while the prompt hasn't been shown yet.
        if (currentVersion < VersionManager.getMinVersion()) {
            logDebug("当前版本为限制版本");
            VersionManager.startCheck(AppUtils.getCurrentActivity(), new VersionManager.VersionPromptListener());
        } else if (currentVersion < VersionManager.getLatestVersion()) {
            logDebug("是否已经弹出过更新对话框 : " + VersionManager.isDialogShown());
            if (!VersionManager.isDialogShown()) {
                VersionManager.startCheck(AppUtils.getCurrentActivity(), new VersionPromptListener());
            }
        }
    }

    /**
     * 退出App
     */
    private static void exitApp() {
        try {
            // A failure to leave the app is only logged.
            WorkerBooter.exitApp();
        } catch (Exception ex) {
            ex.toString();
            logDebug("VersionManager exitApp Error : " + ex.toString());
        }
    }

    private static void logDebug(String msg) {
        AppLogger.d(TAG, msg, false);
    }

    public static boolean isSpecialBuild() {
        // requestVersionInfo ignores its results on channel 89025.
        return ChannelInfo.getChannelId() == 89025;
    }

    public static boolean isRestrictedBuild() {
        int channelId = ChannelInfo.getChannelId();
        // True for any channel id above 89000.
        return channelId > 89000 || channelId == 89017
                || channelId == 89041
                || channelId == 89031 || channelId == 89032 || channelId == 89033
                || channelId == 89007;
    }

}
