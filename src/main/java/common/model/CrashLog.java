/*
 * A mutable holder for one crash report. The setters fill it field by field, and the getters read
 * it back under different names, so the field a getter returns is not always the one its name
 * suggests. Every value is a String, including times, sizes and versions, and any field left unset
 * reads as null.
 */
package common.model;

/**
 * A crash report: who, where and when it happened, the device and the stack trace.
 */
public class CrashLog {
    private String userId;
    private String userAccount;
    private String serverIp;
    private String uuid;
    private String appVersion;
    private String osVersion;
    private String product;
    private String crashTime;
    private String crashDetail;
    private String model;
    private String appPath;
    private String packageName;
    private String totalStorage;
    private String availableStorage;
    private String appStartTime;
    private String features;

    public String getUserId() {
        return userId;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public String getServerIp() {
        return serverIp;
    }

    /**
     * Returns the value given to setUuid.
     */
    public String getReportId() {
        return uuid;
    }

    /**
     * Returns the string given to setAppVersion, whatever form it was set in.
     */
    public String getAppVersionCode() {
        return appVersion;
    }

    /**
     * Returns the value given to setOsVersion.
     */
    public String getOperateVersion() {
        return osVersion;
    }

    /**
     * Returns the value given to setProduct.
     */
    public String getPhoneProduct() {
        return product;
    }

    public String getPhoneModel() {
        return model;
    }

    /**
     * Returns the value given to setCrashTime.
     */
    public String getReportDate() {
        return crashTime;
    }

    /**
     * Returns the value given to setCrashDetail.
     */
    public String getStackTrace() {
        return crashDetail;
    }

    /**
     * Returns the value given to setAppPath.
     */
    public String getSetupPath() {
        return appPath;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns the value given to setTotalStorage, as the string it was set with.
     */
    public String getTotalMemSize() {
        return totalStorage;
    }

    /**
     * Returns the value given to setAvailableStorage.
     */
    public String getAvailableMemSize() {
        return availableStorage;
    }

    /**
     * Returns the value given to setAppStartTime.
     */
    public String getAppStartDate() {
        return appStartTime;
    }

    /**
     * Returns the value given to setFeatures.
     */
    public String getEventLog() {
        return features;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setCrashTime(String crashTime) {
        this.crashTime = crashTime;
    }

    public void setCrashDetail(String crashDetail) {
        this.crashDetail = crashDetail;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTotalStorage(String totalStorage) {
        this.totalStorage = totalStorage;
    }

    public void setAvailableStorage(String availableStorage) {
        this.availableStorage = availableStorage;
    }

    public void setAppStartTime(String appStartTime) {
        this.appStartTime = appStartTime;
    }

    public void setFeatures(String features) {
        this.features = features;
    }
}
