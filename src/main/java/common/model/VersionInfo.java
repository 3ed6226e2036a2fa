/*
 * Holds the server's version answer, filled either field by field through the setters or by the
 * four-argument constructor. Several getters are aliases over one field, so changing what one
 * returns means changing its twins too.
 */
package common.model;

/**
 * What the server says about app versions: the latest and minimum version, the download url, size
 * and md5, the feature description, and how often to check.
 */
public class VersionInfo {
    private int latestVersion;
    private int minVersion;
    /**
     * Set only through setCurrentVersion and read only by getEnterpriseVersion.
     */
    private int currentVersion;
    private int checkInterval;
    private String versionName;
    private String description;
    private String url;
    private long size;
    private String md5;

    public VersionInfo() {
    }

    /**
     * Sets only the latest version, description, size and md5; minVersion and currentVersion stay
     * 0 and url stays null.
     */
    public VersionInfo(int latestVersion, String description, long size, String md5) {
        this.latestVersion = latestVersion;
        this.description = description;
        this.size = size;
        this.md5 = md5;
    }

    public int getLatestVersion() {
        return latestVersion;
    }

    /**
     * Same value as getLatestVersion and getVersionCode.
     */
    public int getVersion() {
        return latestVersion;
    }

    /**
     * Same value as getLatestVersion.
     */
    public int getVersionCode() {
        return latestVersion;
    }

    /**
     * Zero after either constructor until setMinVersion is called.
     */
    public int getMinVersion() {
        return minVersion;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    /**
     * Same value as getSize and getFileSize.
     */
    public long getApkSize() {
        return size;
    }

    /**
     * Same value as getSize.
     */
    public long getFileSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }

    /** The version of the enterprise package, the one that the server calls current. */
    public int getEnterpriseVersion() {
        // Reads currentVersion, which only setCurrentVersion fills; it is 0 otherwise.
        return currentVersion;
    }

    public void setLatestVersion(int latestVersion) {
        this.latestVersion = latestVersion;
    }

    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }

    public void setCurrentVersion(int currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setCheckInterval(int checkInterval) {
        this.checkInterval = checkInterval;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
