/*
 * Models one song that can be sent through an Android Parcel, sorted by a case-insensitive sort
 * key and matched by song id. Only title, artist, song id, selected and favorite go into a parcel,
 * in that order. An item rebuilt from a parcel therefore has a null sort key, order 0 and header
 * true.
 */
package common.music.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class MusicItem implements Parcelable, Comparable {
    private String title;
    private String artist;
    private String songId;
    private String sortKey;
    private boolean favorite;
    private boolean selected;
    private int order;
    private boolean header = true;

    /**
     * Starts every string as empty, so compareBySortKey and matchesSongId can call methods on them
     * without null checks.
     */
    public MusicItem() {
        title = "";
        artist = "";
        songId = "";
        sortKey = "";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value.
     */
    private MusicItem(Parcel in) {
        title = in.readString();
        artist = in.readString();
        songId = in.readString();
        selected = in.readByte() != 0;
        favorite = in.readByte() != 0;
    }

    public static final Creator<MusicItem> CREATOR = new Creator<MusicItem>() {
        @Override
        public MusicItem createFromParcel(Parcel in) {
            return new MusicItem(in);
        }

        @Override
        public MusicItem[] newArray(int size) {
            // A negative size gives an empty array rather than a NegativeArraySizeException.
            return new MusicItem[Math.max(size, 0)];
        }
    };

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtist() {
        return artist;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getSongId() {
        return songId;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getSortKey() {
        return sortKey;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Uses String.equals on the stored id, so a null argument returns false.
     */
    public boolean matchesSongId(String songId) {
        return this.songId.equals(songId);
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as one byte each, 1 or 0, and read back as "not zero".
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(songId);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (favorite ? 1 : 0));
    }

    /**
     * A null and an empty key are both treated as "", so they sort before any non-empty key; "abc"
     * against "ABD" gives a negative result.
     */
    public int compareBySortKey(MusicItem o) {
        String key1 = TextUtils.isEmpty(sortKey) ? "" : sortKey;
        String key2 = TextUtils.isEmpty(o.sortKey) ? "" : o.sortKey;
        return key1.compareToIgnoreCase(key2);
    }

    @Override
    public int compareTo(Object o) {
        return compareBySortKey((MusicItem) o);
    }

    /**
     * Two items with the same song id are equal even if their titles differ; any other object
     * falls back to identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MusicItem) {
            MusicItem musicItem = (MusicItem) obj;
            return matchesSongId(musicItem.getSongId());
        } else
            return super.equals(obj);
    }
}
