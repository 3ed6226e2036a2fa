// Stand-in for the maker's utility kit (cn.velmeria.lmkit): file and storage helpers on java.io and Android's
// Environment and StatFs.
package cn.velmeria.lmkit.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class StorageUtil {
    private StorageUtil() {
    }

    public static boolean isExists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    public static boolean isEmptyFile(String path) {
        return getFileLength(path) <= 0;
    }

    public static long getFileLength(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    /** The file's name without its folder and without its extension. */
    public static String getFileName(String path) {
        String name = getFileNameSuffix(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The file's name with its extension, without its folder. */
    public static String getFileNameSuffix(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /** Deletes the folder and all that it holds. */
    public static boolean deleteDir(String path) {
        return path != null && deleteRecursive(new File(path));
    }

    private static boolean deleteRecursive(File file) {
        if (!file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete();
    }

    /** Makes the folder if it is missing; returns its path. */
    public static String ensureDirExist(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /** A size in bytes as B, KB, MB or GB. */
    public static String getFriendlySize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = -1;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }

    public static boolean copy(String from, String to) {
        if (!isExists(from)) {
            return false;
        }
        try (InputStream in = new FileInputStream(from)) {
            return write(to, in);
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies each file of the folder (and its sub-folders) into the target folder. */
    public static boolean copyDir(String from, String to) {
        File source = new File(from);
        File[] children = source.listFiles();
        if (children == null) {
            return false;
        }
        ensureDirExist(to);
        boolean ok = true;
        for (File child : children) {
            String target = new File(to, child.getName()).getPath();
            ok &= child.isDirectory() ? copyDir(child.getPath(), target) : copy(child.getPath(), target);
        }
        return ok;
    }

    /** Writes the stream into the file (its folder is made if missing); the stream is closed. */
    public static boolean write(String path, InputStream in) {
        if (path == null || in == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
        }
    }

    /** The file's text in UTF-8, or null when it can't be read. */
    public static String readText(String path) {
        if (!isExists(path)) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean copyAsset(AssetManager assets, String assetPath, String path) {
        try {
            return write(path, assets.open(assetPath));
        } catch (IOException e) {
            return false;
        }
    }

    /** Unpacks the zip file into the folder. */
    public static boolean unZip(String zipPath, String dir) {
        File target = new File(dir);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            String base = target.getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(target, entry.getName());
                if (!file.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Compresses the bitmap into the file; with makeDirs, a missing folder is made first. */
    public static boolean saveImage(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality, boolean makeDirs) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (makeDirs && parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Saves the bitmap as dir/fileName.jpg. */
    public static boolean saveAsJpeg(Bitmap bitmap, String dir, String fileName, int quality, boolean makeDirs) {
        return saveImage(bitmap, dir + File.separator + fileName + ".jpg", Bitmap.CompressFormat.JPEG, quality, makeDirs);
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The file path of a file: or content: uri, or null. */
    public static String uriToPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** True when the external storage (or else the internal one) has room for the given bytes. */
    public static boolean isAvailableBlocks(long bytes) {
        File dir = hasSDCard() ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        StatFs stat = new StatFs(dir.getPath());
        return stat.getAvailableBytes() > bytes;
    }

    public static long getTotalInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getAvailableInternalMemorySize() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }
}
