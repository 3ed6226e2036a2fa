/*
 * Holds the current gallery lists in a lazily created singleton. Callers store one list of
 * AlbumItem and one of ImageItem through the setters and read them back later, including one entry
 * at a time by position.
 */
package common.gallery_new.album;

import common.gallery_new.model.AlbumItem;
import common.gallery_new.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumManager {

    private List<AlbumItem> images = new ArrayList<>();

    private List<ImageItem> albums = new ArrayList<>();

    private static AlbumManager instance;
    private AlbumManager() {

    }
    /**
     * The instance is created on the first call, without synchronization.
     */
    public static AlbumManager getInstance() {
        if (instance == null) {
            instance = new AlbumManager();
        }
        return instance;
    }

    public List<ImageItem> getAlbums() {
        return albums;
    }

    public AlbumItem getImage(int position) {
        if (images != null) {
            // A negative or out-of-range position, an empty list, or a null list passed to
            // setImages all return null instead of throwing.
            if (images.size() > 0 && position >= 0 && position < images.size()) {
                return images.get(position);
            }
        }
        return null;
    }

    /**
     * 获取图片文件的父目录路径
     */
    public static String getDirPath(ImageItem info) {
        // Cuts the path at its last separator. Example: /sdcard/DCIM/a.jpg gives /sdcard/DCIM; a
        // path with no separator makes lastIndexOf return -1, and substring then throws.
        return info.getPath().substring(0, info.getPath().lastIndexOf(File.separatorChar));
    }

    public void setImages(List<AlbumItem> images) {
        this.images = images;
    }
    public void setAlbums(List<ImageItem> albums) {
        this.albums = albums;
    }
}
