/*
 * Holds the one AudioAdapter the app uses and decides which configuration stream feeds it.
 * initAdapter must run first, because loadAdapter, loadConfig and checkUpdate all use the static
 * adapter. A local mode stored in SystemSettings wins over everything else: loadConfig then reads
 * the bundled raw resource for that mode. With mode 0 it reads the downloaded file at CONFIG_PATH
 * with the master auth key, deletes the file if initData rejects it, and falls back to bundled
 * resource 2. checkUpdate downloads a new file only in mode 0 and reloads when the returned token
 * differs.
 */
package common.audio.mode;

import android.content.Context;

import api.net.AudioModeApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.phoneplus.audioadapter.model.AudioAdapter;

import com.torvedor.music.R;

import common.cache.PathUtil;
import common.settings.SystemSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 音频模式加载类。
 */
public class AudioModeLoader {
    /**
     * Downloaded configuration file; checkUpdate writes it and loadConfig reads it.
     */
    private static final String CONFIG_PATH = PathUtil.getFilePath("audiomode.xml");
    /**
     * Null until initAdapter runs; getAdapter hands this same instance to the scheduler, the
     * recorder and other callers.
     */
    private static AudioAdapter adapter;

    /**
     * 加载指定的调试模式。
     *
     * @param mode 音频模式标识。
     */
    static void loadAdapter(Context context, int mode) {
        // The mode is stored first, so later loadConfig calls, such as the one in exitTest, keep
        // reading this bundled resource instead of the downloaded file.
        SystemSettings.setLocalAudioMode(mode);

        adapter.initData(ModeResources.getRawStream(context, mode));
    }

    /**
     * 加载default默认，重置为系统状态，即为默认。
     */
    static void loadDefault() {
        // Mode 0 sends loadConfig down the downloaded-file path, so this reloads the file or,
        // failing that, resource 2.
        SystemSettings.setLocalAudioMode(0);

        loadConfig();
    }

    /**
     * 初始化音频适配包。
     */
    public static void initAdapter(int mode) {
        // The mode argument only goes to the AudioAdapter constructor; loadConfig uses the local
        // mode from settings.
        adapter = new AudioAdapter(AppUtils.getContext(), mode);

        // 加载本地
        loadConfig();
    }

    /**
     * 获取音频管理类。
     */
    public static AudioAdapter getAdapter() {
        return adapter;
    }


    /**
     * 检测更新。
     */
    public static void checkUpdate() {
        // Before initAdapter there is no token to compare.
        if (adapter == null) return;

        // A locally chosen mode takes priority, so a downloaded file would not be used anyway.
        if (SystemSettings.getLocalAudioMode() > 0)
            return;

        // Token of the configuration now loaded; it is sent with the request and compared with the
        // returned one.
        final int token = adapter.getAudioConfig().getToken();

        AudioModeApi.downloadAudioModeConfig(CONFIG_PATH, token, new AudioModeApi.ResultCallback() {
            @Override
            public void onResult(int result, int newToken) {
                // Result codes other than -3 to 0 match no case and are ignored.
                switch (result) {
                    case -3:
                    case -2:
                    case -1:
                        // 文件不存在、未变更或下载失败,无需处理。
                        AppLogger.d("AudioMode:no_exist or unchanged or network_error");
                        break;
                    case 0:
                        // Example: loaded token 7 and returned token 7 means no reload; a returned
                        // 8 reloads through loadConfig.
                        if (token == newToken) {
                            // 如果配置相同，则不再加载。
                            AppLogger.d("AudioMode: token = " + newToken + ", config not changed");
                            return;
                        }

                        loadConfig();
                        break;
                }
            }
        });
    }

    /**
     * 加载配置文件。
     */
    public static void loadConfig() {
        // The local mode wins: its bundled resource is loaded and the downloaded file is not read.
        if (SystemSettings.getLocalAudioMode() > 0) {
            adapter.initData(ModeResources.getRawStream(AppUtils.getContext(), SystemSettings.getLocalAudioMode()));
            return;
        }

        boolean result = false;

        File config = new File(CONFIG_PATH);
        if (config.exists()) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(config);
                // initData returns false when it rejects the file; deleting it makes the next load
                // skip straight to the fallback.
                result = adapter.initData(is, MasterManager.getMaster().getAuthKey());
                if (!result) {
                    config.delete();
                    AppLogger.d("AudioAdapter init failed.");
                }
            } catch (FileNotFoundException e) {
                AppLogger.d("AudioAdapter init failed.");
            } finally {
                // Closes the stream whether initData succeeded, failed or threw.
                StorageUtil.close(is);
            }
        }

        // 文件不存在或加载失败，则使用默认。
        if (!result)
            adapter.initData(ModeResources.getRawStream(AppUtils.getContext(), 2));
    }

    /**
     * 模式资源。
     *
     * @see AudioModeManager#getCurrentCase()
     */
    public static final class ModeResources {

        /**
         * Maps modes 1 to 5 to bundled raw configuration resources; the opened stream is handed to
         * the caller, who passes it to initData.
         */
        public static InputStream getRawStream(Context context, int mode) {
            int resId = 0;
            switch (mode) {
                case 1:
                    // 新默认免提
                    resId = R.raw.newdefaultspeakeron;
                    break;
                case 2:
                    // 新默认
                    resId = R.raw.newdefault;
                    break;
                case 3:
                    // 新默认mic
                    resId = R.raw.newdefaultmic;
                    break;
                case 4:
                    // 老默认
                    resId = R.raw.olddefault;
                    break;
                case 5:
                    // 老默认音乐
                    resId = R.raw.olddefaultmusic;
                    break;
            }

            return context.getResources().openRawResource(resId);
        }
    }
}
