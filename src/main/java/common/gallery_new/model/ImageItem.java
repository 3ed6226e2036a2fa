/*
 * One gallery image with its name, label, file path, index, timestamp, type and a checked flag for
 * selection. Equality rests on the path alone, and natural ordering follows sortIndex ascending.
 */
package common.gallery_new.model;

import java.io.Serializable;

public class ImageItem implements Serializable, Comparable {

    /**
     * Stays 1 when the no-argument constructor is used.
     */
    private int type = 1;
    private String name;
    private String label;
    private String path;
    private long index;
    private long timestamp;
    private int sortIndex;
    private boolean checked;

    @Override
    public int compareTo(Object o) {
        return compareSortIndex((ImageItem) o);
    }

    public ImageItem() {

    }

    /**
     * This constructor leaves sortIndex at 0 and checked false.
     */
    public ImageItem(String name, String label, String path, long index, long timestamp, int type) {
        this.name = name;
        this.label = label;
        this.path = path;
        this.index = index;
        this.timestamp = timestamp;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getType() {
        return type;
    }
    public void setPath(String path) {
        this.path = path;
    }

    public int compareSortIndex(ImageItem another) {
        // Ascending order: sortIndex 2 against 7 gives -5, so this item sorts first.
        return this.sortIndex - another.sortIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImageItem imageItem = (ImageItem) o;
        // AlbumItem.addImage relies on this to reject a second item with the same path.
        return path.equals(imageItem.path);
    }
}
