/*
 * A gallery folder with its name, path and list of images. Equality rests on the path alone, and
 * natural ordering puts folders with more images first.
 */
package common.gallery_new.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumItem implements Serializable, Comparable {

    /**
     * 目录名
     */
    private String name;
    /**
     * 目录路径
     */
    private String path;
    /**
     * 图片列表
     */
    private List<ImageItem> images;

    private int sortIndex; //排序索引

    @Override
    public int compareTo(Object o) {
        // The cast means comparing with anything other than an AlbumItem throws
        // ClassCastException.
        return compareImageCount((AlbumItem) o);
    }

    public AlbumItem(String name, String path) {
        this.name = name;
        this.path = path;
        images = new ArrayList<>();
    }

    /**
     * 添加图片，已存在时不重复添加
     */
    public boolean addImage(ImageItem imageItem) {
        if (imageItem == null) {
            return false;
        }
        // The duplicate check uses ImageItem.equals, so two items with the same path count as one;
        // the check scans the whole list.
        if (images.contains(imageItem)) {
            return false;
        }

        return images.add(imageItem);
    }

    public int getImageCount() {
        return images.size();
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public List<ImageItem> getImages() {
        return images;
    }



    public int compareImageCount(AlbumItem another) {
        // Subtracting in this order sorts descending. Example: this folder with 3 images against
        // another with 5 gives 2, so the larger folder sorts ahead.
        return another.getImages().size() - this.getImages().size();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AlbumItem albumItem = (AlbumItem) o;
        // Only the path is compared, and a null path on this object throws here.
        return path.equals(albumItem.path);
    }
}
