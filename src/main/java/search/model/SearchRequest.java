/*
 * Carries search parameters between screens as a Parcelable. One constructor builds an enabled
 * label search with page, subtitle and total. The other two build keyword searches, one leaving
 * enabled at its default false and one setting it false explicitly. Presenters and the user
 * adapter read keyword, type, subtitle and the enabled and forceReload flags, and some presenters
 * overwrite type, enabled and subtitle in place.
 */
package search.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class SearchRequest implements Parcelable {

    private int type;

    private String keyword = "";

    private boolean enabled;

    private boolean forceReload;

    private int pageIndex;

    private String subtitle;

    private int total;

    private int page;

    /**
     * The only constructor that sets enabled to true; keyword stays "".
     */
    public SearchRequest(int type, int page, String subtitle, int total) {
        this.type = type;
        this.enabled = true;
        this.page = page;
        this.subtitle = subtitle;
        this.total = total;
    }

    public SearchRequest(String keyword) {
        this.keyword = keyword;
    }

    public SearchRequest(int type, String keyword) {
        this.type = type;
        this.keyword = keyword;
        this.enabled = false;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; adding or reordering a field
     * means changing both, or every later value is misread.
     */
    protected SearchRequest(Parcel in) {
        type = in.readInt();
        keyword = in.readString();
        enabled = in.readByte() != 0;
        forceReload = in.readByte() != 0;
        pageIndex = in.readInt();
        page = in.readInt();
        subtitle = in.readString();
        total = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(keyword);
        // Booleans are written as one byte, 1 or 0, and the reader treats any nonzero byte as
        // true.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (forceReload ? 1 : 0));
        dest.writeInt(pageIndex);
        dest.writeInt(page);
        dest.writeString(subtitle);
        dest.writeInt(total);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchRequest> CREATOR = new Creator<SearchRequest>() {
        @Override
        public SearchRequest createFromParcel(Parcel in) {
            return new SearchRequest(in);
        }

        @Override
        public SearchRequest[] newArray(int size) {
            return new SearchRequest[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isForceReload() {
        return forceReload;
    }

    public void setForceReload(boolean forceReload) {
        this.forceReload = forceReload;
    }

    public String getSubtitle() {
        // Never returns null: a null or empty subtitle comes back as "".
        return TextUtils.isEmpty(subtitle) ? "" : subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getTotal() {
        return total;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /** A label search keeps the label's colour in total. */
    public int getLabelColor() {
        return getTotal();
    }
}
