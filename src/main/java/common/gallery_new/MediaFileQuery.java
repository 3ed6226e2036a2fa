/*
 * Queries the device MediaStore files table through a support-library CursorLoader and sorts the
 * returned rows into album buckets. A caller constructs it with the lists to fill and then calls
 * load. The loader id given at construction picks which query onCreateLoader builds: images with
 * videos, images only, videos within a duration range, or audio. When the cursor arrives,
 * buildItems walks it row by row and drops rows whose file is missing or whose bucket id is null.
 * It hands the rest to addItem, which files each item into its bucket, into the all-items bucket
 * and, for videos, into the static video bucket, and the callback then receives the success flag
 * and that video bucket.
 */
package common.gallery_new;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import common.gallery_new.util.MediaTypeResolver;
import common.gallery_new.model.AlbumItem;
import common.gallery_new.model.ImageItem;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class MediaFileQuery {
    /**
     * The external volume's Files table holds images, videos and audio together, so each query
     * narrows it with a media_type placeholder.
     */
    private static final Uri filesUri = MediaStore.Files.getContentUri("external");
    private static final String[] projection = new String[]{"", "", "", "", "", "",
            "", "", "", ""};
    /**
     * Values for the two media_type placeholders built by buildSelectionWithGif, used only by the
     * id 0 query, image first and then video.
     */
    private static final String[] typeArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
    };
    private FragmentActivity activity;
    /**
     * Both chooses the query in onCreateLoader and names the loader destroyed after loading; the
     * constructor overwrites the default of 1.
     */
    private int loaderId = 1;
    private List<AlbumItem> buckets;//桶
    private AlbumItem allBucket;//所有图片的桶
    /**
     * Paths chosen before the picker opened; addItem marks matching items as checked and takes
     * their position in this list as the sort index.
     */
    private List<String> selectedPaths;//选中的图片
    /**
     * addItem appends each item whose path is in selectedPaths, so this list follows cursor order
     * rather than selection order.
     */
    private List<ImageItem> selectedItems;//选中的图片的item
    private boolean supportGif;
    /**
     * Static, so all instances and the static addItem share it; buildItems replaces it at the
     * start of each load, and two loads running at once would share the same field.
     */
    private static AlbumItem currentBucket;//视频桶
    /**
     * Instance-wide duration bounds merged into every duration clause; a maxDuration of 0 means no
     * upper bound, and a minDuration of 0 leaves the lower bound to the caller's argument.
     */
    private long maxDuration = 0;
    private long minDuration = 0;

    public MediaFileQuery(FragmentActivity activity, int loaderId, boolean supportGif, List<AlbumItem> buckets,
                          AlbumItem allBucket, List<String> selectedPaths, List<ImageItem> selectedItems) {
        this.activity = activity;
        this.loaderId = loaderId;
        this.supportGif = supportGif;
        this.buckets = buckets;
        this.allBucket = allBucket;
        this.selectedPaths = selectedPaths;
        this.selectedItems = selectedItems;
    }

    /**
     * One media_type placeholder, filled from buildTypeArgs; zero-byte rows are dropped and the
     * duration clause is appended as given.
     */
    private static String buildSelection(String duration) {
        return MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " +
                MediaStore.Files.FileColumns.SIZE + ">0 AND " + duration;
    }

    private static String buildSelectionWithGif(String duration, boolean supportGif) {
        return "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                + (supportGif ? "" : " AND " + MediaStore.Files.FileColumns.MIME_TYPE + "!='image/gif'")
                + ""
                + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + " AND " + duration + ") AND "
                + MediaStore.Files.FileColumns.SIZE + ">0";
    }

    /**
     * A single media type constant as a one-element argument array, matching the single
     * placeholder that buildSelection produces.
     */
    private static String[] buildTypeArgs(int type) {
        return new String[]{String.valueOf(type)};
    }

    /**
     * initLoader reuses an existing loader with the same id instead of calling onCreateLoader
     * again, which is why buildItems destroys the loader once the results are delivered.
     */
    public void load(final LoadCallback callback) {
        activity.getSupportLoaderManager().initLoader(loaderId, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                CursorLoader loader = null;
                String selection = null;
                String[] typeArg = null;
                // Every case sorts by _ID descending, so rows added to the store most recently
                // come first; an id with no case, such as 2, returns a null loader.
                switch (id) {
                    case 0:
                        // With arguments and fields all 0 this yields "0 < duration and duration
                        // <= 9223372036854775807", so any positive duration is accepted.
                        selection = buildDurationSelection(0, 0);
                        selection = buildSelectionWithGif(selection, supportGif);
                        typeArg = typeArgs;
                        loader = new CursorLoader(activity, filesUri, projection, selection, typeArg, MediaStore.Files.FileColumns._ID + " DESC");
                        break;
                    case 1:
                        typeArg = buildTypeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                        // Images only; when supportGif is false, rows whose MIME type is image/gif
                        // are excluded as well.
                        selection = supportGif ? MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.Files.FileColumns.SIZE + ">0"
                                : MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " +
                                MediaStore.Files.FileColumns.SIZE + ">0" + " AND "
                                + MediaStore.Files.FileColumns.MIME_TYPE + "!='image/gif'";
                        loader = new CursorLoader(activity, filesUri, projection, selection, typeArg, MediaStore.Files.FileColumns._ID + " DESC");
                        break;
                    case 3:
                        // Bounds come from the instance fields alone; for example, a maxDuration
                        // of 15000 and a minDuration of 3000 give "3000 <= duration and duration
                        // <= 15000".
                        selection = buildDurationSelection(maxDuration, minDuration);
                        selection = buildSelection(selection);
                        typeArg = buildTypeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                        loader = new CursorLoader(activity, filesUri, projection, selection, typeArg, MediaStore.Files.FileColumns._ID + " DESC");
                        break;
                    case 4:
                        // Audio with a lower bound of 500, which gives "500 <= duration and
                        // duration <= 9223372036854775807" when both fields are 0.
                        selection = buildDurationSelection(0, 500);
                        selection = buildSelection(selection);
                        typeArg = buildTypeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
                        loader = new CursorLoader(activity, filesUri, projection, selection, typeArg, MediaStore.Files.FileColumns._ID + " DESC");
                        break;
                    default:
                        break;
                }
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                buildItems(loader, data);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {

            }

            /**
             * 通过cursor构建图片的item
             * @param loader 加载游标
             * @param data 存放查询数据的游标
             */
            public void buildItems(Loader<Cursor> loader,Cursor data){
                try {
                    // Reset before any row is read, because addItem appends each video row to this
                    // bucket.
                    currentBucket = createDefaultBucket();
                    if (data.moveToFirst()) {
                        // Columns are looked up by name; getColumnIndex returns -1 for a column
                        // that is absent from the cursor.
                        int idIndex = data.getColumnIndex("bucket_id");
                        int nameIndex = data.getColumnIndex("bucket_display_name");
                        int typeIndex = data.getColumnIndex("");
                        int fileNameIndex = data.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                        int pathIndex = data.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                        int takenIndex = data.getColumnIndex("datetaken");
                        int durationIndex = data.getColumnIndex("duration");
                        int mimeTypeIndex = data.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
                        do {
                            String buckedId = data.getString(idIndex);
                            String displayName = data.getString(nameIndex);
                            String type = data.getString(typeIndex);
                            String path = data.getString(pathIndex);
                            String name = data.getString(fileNameIndex);
                            String mimeType = data.getString(mimeTypeIndex);
                            long duration = data.getLong(durationIndex);
                            long dateTaken = data.getLong(takenIndex);

                            // The store can list files already deleted from disk; this check keeps
                            // such rows out of every bucket.
                            if (new File(path).exists()) {//判断文件是否存在,只有在存在的情况下才显示

                                // Rows with a null bucket id are dropped, because
                                // findOrCreateBucket keys buckets by that id.
                                if (buckedId == null) {//如果buckedId没有名称，则丢弃这条数据

                                } else {
                                    addItem(buckedId, displayName, type, name, path, mimeType, dateTaken, duration, buckets,
                                            allBucket, selectedPaths, selectedItems);
                                }
                            }
                        } while (data.moveToNext());
                    }
                    // Destroying the loader stops further deliveries for this id and lets a later
                    // load with the same id run a fresh query.
                    activity.getSupportLoaderManager().destroyLoader(loaderId);
                    callback.onResult(true, currentBucket);
                } catch (Exception e) {
                    // Any exception, including one from a null cursor, reports failure with a null
                    // bucket; items added before the failure stay in the lists.
                    e.printStackTrace();
                    callback.onResult(false, null);
                }
            }
        });
    }

    /**
     * 添加数据
     */
    public static void addItem(String buckedId, String displayName, String type, String name, String path, String mimeType,
                               long dateTaken, long duration, List<AlbumItem> buckets, AlbumItem allBucket,
                               List<String> selectedPaths, List<ImageItem> selectedItems) {
        // Static and called once per kept row, it needs currentBucket set by buildItems first,
        // since video rows are appended to it. Each item goes into its own bucket and into
        // allBucket, so one item object sits in two lists, or three for a video.
        AlbumItem bucket = findOrCreateBucket(buckedId, displayName, buckets);
        // The type is resolved here for the item and resolved again on the next line to decide
        // whether the row counts as a video.
        ImageItem item = new ImageItem(type, name, path, dateTaken, duration,MediaTypeResolver.resolveType(mimeType, name));
        if (MediaTypeResolver.resolveType(mimeType, name) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            currentBucket.addImage(item);
        }
        if (selectedPaths != null && selectedPaths.size() > 0) {
            if (selectedPaths.contains(path)) {
                item.setChecked(true);
                selectedItems.add(item);
                // The sort index is a 1-based position in selectedPaths: with ["a.jpg", "b.jpg"],
                // b.jpg gets 2, and a duplicated path takes its first position.
                item.setSortIndex(selectedPaths.indexOf(path) + 1);//排序
            }
        }
        bucket.addImage(item);
        allBucket.addImage(item);
    }

    /**
     * 创建存放视频的默认桶
     */
    private static AlbumItem createDefaultBucket() {
        // Each call builds a new bucket object with a fixed name, so a load never appends to the
        // previous load's video bucket.
        String bucketActionName = "video123";
        return new AlbumItem(bucketActionName, "");
    }
    /**
     * Merges the arguments with the instance bounds. The upper bound is the smaller non-zero
     * maximum, or Long.MAX_VALUE when both are 0, and the lower bound is the larger minimum; the
     * comparison is strict when the lower bound is 0 and inclusive otherwise. For example,
     * arguments (10000, 0) with a maxDuration field of 30000 and a minDuration field of 2000 give
     * "2000 <= duration and duration <= 10000".
     */
    private String buildDurationSelection(long maxDuration, long minDuration) {
        long limit = (this.maxDuration == 0 ? Long.MAX_VALUE : this.maxDuration);
        maxDuration = (maxDuration == 0 ? limit : Math.min(limit, maxDuration));
        minDuration = Math.max(minDuration, this.minDuration);
        return String.format(Locale.CHINA, "%d <%s duration and duration <= %d",
                minDuration, (minDuration == 0 ? "" : "="), maxDuration);
    }
    /**
     * 通过给定的bucketId, 查询出对应的桶，没有则新建
     */
    private static AlbumItem findOrCreateBucket(String bucketId, String bucketName, List<AlbumItem> buckets) {
        // Linear scan comparing each bucket's getName() with bucketId, where the first match wins;
        // the cost grows with the number of buckets for every row.
        for (AlbumItem bucket : buckets) {
            if (bucket.getName().equals(bucketId)) {
                return bucket;
            }
        }

        // The new bucket is appended and then returned through get(size - 1), which is the element
        // just added.
        AlbumItem newBucket = new AlbumItem(bucketId, bucketName);
        buckets.add(newBucket);

        return buckets.get(buckets.size() - 1);
    }

    /**
     * 加载完成后的监听
     */
    public interface LoadCallback {
        /**
         * success is false and defaultBucket is null when reading the cursor threw; otherwise
         * defaultBucket is the video bucket built during that load.
         */
        void onResult(boolean success, AlbumItem defaultBucket);
    }
}
