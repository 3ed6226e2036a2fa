/*
 * Disk cache that maps each String key to a file in the chat image directory; every overridden
 * method casts its Object key to String. The small flag appends "_s" to the file name, so
 * thumbnails and full images with the same key are kept apart. Bitmaps are written as JPEG and
 * read back as RGB_565.
 */
package message.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.graphics.cache.AbstractDiskCache;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.cache.PathUtil;

import java.io.File;

public class DiskImageCache extends AbstractDiskCache {
    private boolean small;

    @Override
    public void add(Object key, Bitmap bitmap) {
        saveBitmap((String) key, bitmap);
    }

    @Override
    public boolean containsBitmap(Object key) {
        return hasFile((String) key);
    }

    @Override
    public void clear() {
        // Does nothing.
    }

    @Override
    protected Bitmap getBitmap(Object key) {
        return decodeBitmap((String) key);
    }

    @Override
    public void remove(Object key) {
        deleteFile((String) key);
    }

    public DiskImageCache(boolean small) {
        this.small = small;
    }

    public String getFilePath(String key) {
        if (small) {
            // e.g. key "123" becomes the chat image dir + "123_s" when small, and dir + "123"
            // otherwise.
            return PathUtil.getChatImageDir() + key + "_s";
        } else {
            return PathUtil.getChatImageDir() + key;
        }
    }

    public void saveBitmap(String key, Bitmap bitmap) {
        if (bitmap == null) {
            // A null bitmap writes nothing.
            return;
        }

        StorageUtil.saveImage(bitmap, getFilePath(key), Bitmap.CompressFormat.JPEG, 100, true);
    }

    protected Bitmap decodeBitmap(String key) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 takes two bytes per pixel and has no alpha, which JPEG files do not carry
        // anyway.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        return BitmapGenerator.decodeFile(getFilePath(key), options);
    }

    public boolean hasFile(String key) {
        // Only checks that the file exists, not that it decodes.
        return new File(getFilePath(key)).exists();
    }

    public void deleteFile(String key) {
        // Removes the key's file through StorageUtil.deleteDir.
        StorageUtil.deleteDir(getFilePath(key));
    }
}
