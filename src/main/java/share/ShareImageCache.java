/*
 * Provides static helpers that put share images into the app cache directory. downloadFile fetches
 * a URL into a file named by the current epoch second and returns its absolute path, or an empty
 * string when the fetch fails. cacheRawResource copies a raw resource into the cache, reusing an
 * existing copy whose size matches the resource, and returns the cached path, or null when copying
 * fails. Its file name lives in a static field shared by all calls, so passing a file name once
 * changes where every later call looks and writes.
 */
package share;

import android.content.Context;
import android.content.res.Resources;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.PackageHelper;
import cn.velmeria.lmkit.network.http.Http;

import common.cache.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShareImageCache {

    //默认文件名带上app版本号，app版本更新后图片也会更新
    private static String iconFileName = PackageHelper.getVersionName(AppUtils.getContext()) + "app_icon" + ".png";

    public static String downloadFile(String url) {
        // Whole seconds since the epoch, so the cache file name has no extension.
        long time = System.currentTimeMillis() / 1000;

        String fileName = String.valueOf(time);
        File miniFile = new File(PathUtil.getCacheDir(), fileName);
        if (Http.getFile(url, miniFile.getAbsolutePath())) {
            return miniFile.getAbsolutePath();
        }
        return "";
    }

    /**
     * 将raw资源图片复制到sdcard
     * 如果sdcard上已经存在这张图，则不用复制
     */
    public static String cacheRawResource(Context context, int resId, String fileName) {
        String imageUrl = null;
        // A non-null fileName replaces the shared name for this and every later call; null keeps
        // the current name, as PushShare passes.
        if (fileName != null) {
            iconFileName = fileName;
        }
        File cacheDir = new File(PathUtil.getCacheDir());
        File iconFile = new File(cacheDir.getAbsolutePath(), iconFileName);
        //检测到sdcard上存在，比较大小
        if (iconFile.exists()) {
            InputStream inputStream = null;
            long cacheSize = 0;
            try {
                inputStream = new FileInputStream(iconFile);
                // available() on the opened file stream serves as the cached file's size; an open
                // or read failure leaves cacheSize at 0.
                cacheSize = inputStream.available();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A size mismatch deletes the file, and a fresh copy is then made below.
            if (cacheSize == getRawResourceSize(context, resId)) {
                //大小一致，说明已经存在
                imageUrl = cacheDir.getAbsolutePath() + File.separator + iconFileName;
            } else {
                //大小不一致，说明文件有问题，删除
                iconFile.delete();
            }
            if (imageUrl != null) {
                return imageUrl;
            }
        }
        //sdcard上不存在，复制一份
        InputStream is = null;
        FileOutputStream fileOutputStream = null;
        try {
            // Opening the output creates or truncates the cache file; if that throws, imageUrl
            // stays null and null is returned.
            fileOutputStream = new FileOutputStream(iconFile);
            is = context.getResources().openRawResource(resId);
            byte[] readByte = new byte[1024];
            int count;
            // Copies in 1024-byte chunks until read returns no more bytes.
            while ((count = is.read(readByte)) > 0) {
                fileOutputStream.write(readByte, 0, count);
            }
            // The path is set only after the whole copy succeeded. A partial file left by a failed
            // copy fails the size check on the next call and is replaced then.
            imageUrl = cacheDir.getAbsolutePath() + File.separator + iconFileName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imageUrl;
    }

    /**
     * 获得资源文件的大小
     */
    public static long getRawResourceSize(Context context, int resId) {
        InputStream rawStream = null;
        try {
            rawStream = context.getResources().openRawResource(resId);
            return rawStream.available();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (rawStream != null) {
                try {
                    rawStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }
}
