/*
 * Measures the current user's cache directory and trims it. clearCache scans the tree recursively,
 * recording each file's path, size and modification time in a static list while adding its size to
 * a static total. It then deletes files oldest first once the total exceeds 100 MB. Both static
 * fields are reset at the start of every computeCacheSize call and filled by scanDirectory before
 * trimCache reads them. clearAllCache instead deletes the whole user directory in one call.
 */
package common.cache;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * 缓存管理类
 */
public class CacheCleaner {

    /**
     * Running byte total of the scanned files; scanDirectory adds to it and trimCache subtracts
     * from it as it deletes.
     */
    private static long totalSize;

    //最大100MB
    private static final long MAX_SIZE = 100 * 1024 * 1024;
    //应压缩到60MB
    private static final long ZIP_SIZE = 60 * 1024 * 1024;

    /**
     * Files found by the latest scan, one entry per regular file; trimCache sorts this list in
     * place.
     */
    private static ArrayList<CacheEntity> entities = new ArrayList<>();

    /**
     * Resetting the total and the list before the scan keeps files from an earlier pass from being
     * counted twice. The returned value is the total after trimming, not the raw scan size.
     */
    private static long computeCacheSize(String filePath) {
        totalSize = 0;
        entities.clear();
        scanDirectory(filePath);
        trimCache(entities);
        AppLogger.d("size=============:" + totalSize);
        return totalSize;
    }

    public static void clearCache() {
        try {
            // Any exception from the scan or from deletion is caught and printed here, so callers
            // never see a failure.
            computeCacheSize(PathUtil.getUserPath(MasterManager.getMasterId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever StorageUtil.deleteDir reports for removing the whole user directory,
     * avatars included.
     */
    public static boolean clearAllCache() {
        return StorageUtil.deleteDir(PathUtil.getUserPath(MasterManager.getMasterId()));
    }

    /**
     * 扫描文件夹
     */
    private static long scanDirectory(String filePath) {
        // Recursion shares the static list and total, so the value returned is the running total
        // across the whole tree, not just this directory.
        File[] flist = new File(filePath).listFiles();
        CacheEntity entity;
        for (File f : flist) {
            if (f.isDirectory()) {//判断是文件还是文件夹
                scanDirectory(f.getAbsolutePath());    //递归扫描文件夹
            } else {
                entity = new CacheEntity();
                // Both avatar paths are rebuilt for every file. The trailing slash added in the
                // check below makes only files inside those directories match, not a sibling such
                // as avatar/chatroom2.
                String avatarPath = PathUtil.getUserPath(MasterManager.getMasterId()) + "/avatar/chatroom";
                String avatarUserPath = PathUtil.getUserPath(MasterManager.getMasterId()) + "/avatar/user";
                // A file inside either avatar directory keeps a null filePath. Its size still counts
                // toward totalSize, but trimCache never subtracts it.
                if (!f.getAbsolutePath().startsWith(avatarPath + "/")
                        && !f.getAbsolutePath().startsWith(avatarUserPath + "/")) {
                    entity.setFilePath(f.getAbsolutePath());
                }
                entity.setFileTime(f.lastModified());
                entity.setFileSize(f.length());
                entities.add(entity);
                AppLogger.d("mClearCacheEntity================" + entity);
                totalSize += entity.getFileSize();
            }
        }

        return totalSize;
    }

    /**
     * 对缓存列表进行清理
     * 规则：缓存最大100MB，超过时，压缩到60MB；按时间先后，逐个删除缓存，头像除外，直到60MB只为止。
     *
     * @param entities 文件信息
     */
    private static void trimCache(ArrayList<CacheEntity> entities) {
        // Example: a total of 120 MB passes this check, while a total of exactly 100 MB returns
        // without deleting anything.
        if (totalSize <= MAX_SIZE) {
            return;
        }
        Comparator comparator = new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                CacheEntity c1 = (CacheEntity) o1;
                CacheEntity c2 = (CacheEntity) o2;

                return compareFileTime(c1, c2);
            }

            public int compareFileTime(CacheEntity c1, CacheEntity c2) {
                if (c1.getFileTime() > c2.getFileTime()) {
                    return 1;
                } else if (c1.getFileTime() < c2.getFileTime()) {
                    return -1;
                } else {
                    return 0;
                }
            }

        };

        // Sorting ascending by modification time puts the oldest files first, so they are deleted
        // first.
        Collections.sort(entities, comparator);

        // Deletion continues until the total drops below 60 MB. Example: at 120 MB, with the
        // oldest files at 7 MB each, the loop stops after the ninth file, at 57 MB; after eight it
        // is still at 64 MB.
        for (CacheEntity entity : entities) {
            StorageUtil.deleteDir(entity.getFilePath());
            if (entity.getFilePath() != null) {
                totalSize -= entity.getFileSize();
            }
            if (totalSize < ZIP_SIZE) {
                break;
            }
        }
    }

    /**
     * Snapshot of one scanned file; filePath is left null for avatar files, and that null is what
     * trimCache checks before subtracting a size.
     */
    private static class CacheEntity {
        /**
         * 文件路径
         */
        private String filePath;
        /**
         * 文件大小
         */
        private Long fileSize;
        /**
         * 文件时间
         */
        private Long fileTime;

        private CacheEntity() {

        }


        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public Long getFileSize() {
            return fileSize;
        }

        public void setFileSize(Long fileSize) {
            this.fileSize = fileSize;
        }

        public Long getFileTime() {
            return fileTime;
        }

        public void setFileTime(Long fileTime) {
            this.fileTime = fileTime;
        }

        @Override
        public String toString() {
            return "CacheEntity{" +
                    "mFilePath='" + filePath + '\'' +
                    ", mFileSize=" + fileSize +
                    ", mFileTime=" + fileTime +
                    '}';
        }
    }
}
