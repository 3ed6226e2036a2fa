/*
 * Holds the share content as plain mutable fields with no checks of its own. Many getters and
 * setters are aliases over one field, so a write through any name changes what every alias reads.
 * The two bulk setters differ only in which image field they fill, and neither clears the other.
 * Fields start null or 0 until set.
 */
package share.model;

/**
 * What is shared: title, text, link, image (url or local file) and the kind of share
 * (1 a link, 2 a picture). Share actions read it; share sheets fill it before sharing.
 */
public class MiniProgramShare {

    /**
     * Read by getTitle, getTopic and getShareTitle; written by setTitle, setTopic and both bulk
     * setters.
     */
    private String title;
    /**
     * Backs getContent, getText, getSummary and getDesc, so all four return the same text.
     */
    private String content;
    private String url;
    private String imageUrl;
    /**
     * Local image; getFilePath and getSharePath return it too. Of the bulk setters only shareText
     * fills it.
     */
    private String imagePath;
    /**
     * Written by either setThumbnailPath or setThumbImagePath; the later call wins.
     */
    private String thumbPath;
    /**
     * setLocationJson writes here as well, so it replaces any value given through setExtra, and
     * the reverse.
     */
    private String extra;
    private String pagePath;
    private String audioUrl;
    /**
     * getType returns this value, not shareTypeId; the two fields are kept apart and no setter
     * touches both.
     */
    private int shareType;
    private int shareTypeId;
    private Object tag;

    public MiniProgramShare() {
    }

    public MiniProgramShare(String title, String content, String url, String imageUrl) {
        // Goes through setShareInfo, so imagePath stays null.
        setShareInfo(title, content, url, imageUrl);
    }

    /** Sets title, text, link and image url together. */
    public void setShareInfo(String title, String content, String url, String imageUrl) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.imageUrl = imageUrl;
    }

    /** Sets title, text, link and local image together; the share follows separately. */
    public void shareText(String title, String content, String url, String imagePath) {
        this.title = title;
        this.content = content;
        this.url = url;
        // imageUrl is left as it was: after setShareInfo and then shareText, both image fields are
        // set.
        this.imagePath = imagePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTopic() {
        return title;
    }

    public void setTopic(String topic) {
        this.title = topic;
    }

    public String getShareTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getText() {
        return content;
    }

    public void setText(String text) {
        this.content = text;
    }

    public String getSummary() {
        return content;
    }

    public String getDesc() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTargetUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getFilePath() {
        return imagePath;
    }

    public String getSharePath() {
        return imagePath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbnailPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setThumbImagePath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setLocationJson(String locationJson) {
        this.extra = locationJson;
    }

    public String getPagePath() {
        return pagePath;
    }

    public void setPagePath(String pagePath) {
        this.pagePath = pagePath;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getType() {
        return shareType;
    }

    public int getShareTypeId() {
        return shareTypeId;
    }

    public void setShareTypeId(int shareTypeId) {
        this.shareTypeId = shareTypeId;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Same field as setUrl, read back by getUrl and getTargetUrl.
     */
    public void setShareUrl(String url) {
        this.url = url;
    }

    /**
     * Writes pagePath, the field getPagePath reads, so it overrides setPagePath.
     */
    public void setMiniProgramPath(String path) {
        this.pagePath = path;
    }
}
