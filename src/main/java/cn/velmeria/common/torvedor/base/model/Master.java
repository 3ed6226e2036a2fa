/*
 * Keeps the current user's data in memory: account identity and type, auth key and session id, two
 * server address and port sets, location, coin and bean balances, points, cash and several feature
 * flags. Access goes through plain getters and setters that do no validation. Only two values are
 * derived: isNormal, which is true when the user id is above zero, and getTotalCoinCount, the sum
 * of gold and bound coins. The class does not override equals or hashCode, so instances compare by
 * identity.
 */
package cn.velmeria.common.torvedor.base.model;

/**
 * @类名 Master.java
 * @描述 用户模型类，在内存中保存用户的信息数据
 */
public class Master {

    /**
     * Code 6 is not defined here, and setAccountType accepts any int, including codes that are not
     * listed.
     */
    public static final class Type {
        public static final int GUEST = 0;// 游客
        public static final int WECHAT = 1;// 微信用户
        public static final int QQ = 2;// QQ用户
        public static final int WEIBO = 3;// 微博用户
        public static final int PHONENUMBER = 4;// 手机号用户
        public static final int TORVEDOR = 5;
        public static final int HUAWEI = 7;// 华为
    }

    /**
     * The default is zero, so a new Master reports isNormal() as false until a positive id is set.
     */
    private int mUserId;
    private int mAccountType;
    /**
     * Account, auth key, session id and address strings start as "", so their getters return
     * non-null until a setter stores null. mLocation, mGeoHash and mBindPhone start as null.
     */
    private String mAccount = "";
    private String mAuthKey = "";
    private String mSessionId = "";
    /**
     * mPesIP/mPesPort and mRealPesIP/mRealPesPort are separate pairs, each set and read on its
     * own. Nothing here keeps them in step or derives one pair from the other.
     */
    private long mPesIP;
    private int mPesPort;
    private String mPesAddr = "";
    private long mRealPesIP;
    private int mRealPesPort;
    private String mLocation;
    private double mLatitude;
    private double mLongitude;
    private String mGeoHash;
    private long mGoldCoinCount;
    private long mGoldBeanCount;
    private long mBindCoin;
    /**
     * mExpireCoin is read through getExpireCoinCoinCount and is not part of getTotalCoinCount.
     */
    private long mExpireCoin;
    private int mPointsCount;
    private int mFreeCallCount;// 免费通话次数
    /**
     * mFreeCallCount and mFreeCallTotal have setters but no getters in this class, so their values
     * are visible only through toString.
     */
    private int mFreeCallTotal;
    private boolean mNeedBindMobile;// 需要绑定手机
    private boolean mNeedBindMobileOpen;// 是否需要绑定手机开关
    private String mBindPhone;// 绑定手机
    /**
     * These three flags default to true, while the other booleans start false.
     */
    private boolean mNameIsLegal = true;// true合规，false不合规
    private boolean mIsCanChangeRoomListType = true;// 是否允许切换房间列表样式
    private boolean mIsRoomListShowLargeImage = true;// 房间列表是否显示大图

    private boolean mIsVip;
    // cash
    private int mCash;

    public boolean isVip() {
        return mIsVip;
    }

    /**
     * An id of 0 or below is not normal, e.g. a fresh instance with the default id 0, or a
     * negative id.
     */
    public boolean isNormal() {
        return mUserId > 0;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public int getAccountType() {
        return mAccountType;
    }

    public void setAccountType(int accountType) {
        mAccountType = accountType;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public String getAuthKey() {
        return mAuthKey;
    }

    public void setAuthKey(String authKey) {
        mAuthKey = authKey;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public long getPesIP() {
        return mPesIP;
    }

    public void setPesIP(long pesIP) {
        mPesIP = pesIP;
    }

    public int getPesPort() {
        return mPesPort;
    }

    public void setPesPort(int pesPort) {
        mPesPort = pesPort;
    }

    public String getPesAddr() {
        return mPesAddr;
    }

    public void setPesAddr(String pesAddr) {
        mPesAddr = pesAddr;
    }

    public long getRealPesIP() {
        return mRealPesIP;
    }

    public void setRealPesIP(long realPesIP) {
        mRealPesIP = realPesIP;
    }

    public int getRealPesPort() {
        return mRealPesPort;
    }

    public void setRealPesPort(int realPesPort) {
        mRealPesPort = realPesPort;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        this.mLocation = location;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public String getGeoHash() {
        return mGeoHash;
    }

    public void setGeoHash(String geoHash) {
        this.mGeoHash = geoHash;
    }

    /**
     * Neither the gold count nor the bound count has its own getter; both are read only through
     * getTotalCoinCount.
     */
    public void setGoldCoinCount(long goldCoinCount) {
        mGoldCoinCount = goldCoinCount;
    }

    public void setBindCoinCount(long bindCoin) {
        mBindCoin = bindCoin;
    }

    public long getExpireCoinCoinCount() {
        return mExpireCoin;
    }

    public void setExpireCoinCount(long expireCoin) {
        mExpireCoin = expireCoin;
    }

    /**
     * Adds gold and bound coins in long arithmetic, e.g. 100 gold and 30 bound give 130. The
     * expire coin count is not added.
     */
    public long getTotalCoinCount() {
        return mGoldCoinCount + mBindCoin;
    }

    public long getGoldBeanCount() {
        return mGoldBeanCount;
    }

    public void setGoldBeanCount(long goldBeanCount) {
        mGoldBeanCount = goldBeanCount;
    }

    public int getPointsCount() {
        return mPointsCount;
    }

    public void setPointsCount(int pointsCount) {
        mPointsCount = pointsCount;
    }

    public void setFreeCallCount(int freeCallCount) {
        mFreeCallCount = freeCallCount;
    }

    public void setFreeCallTotal(int freeCallTotal) {
        mFreeCallTotal = freeCallTotal;
    }

    public String getBindPhone() {
        return mBindPhone;
    }

    public void setBindPhone(String bindPhone) {
        mBindPhone = bindPhone;
    }

    public void setNeedBindMobile(boolean needBindMobile) {
        mNeedBindMobile = needBindMobile;
    }

    public void setNeedBindMobileOpen(boolean needBindMobileOpen) {
        mNeedBindMobileOpen = needBindMobileOpen;
    }

    /**
     * Only the open flag has a getter, while mNeedBindMobile is set here but read by nothing
     * except toString.
     */
    public boolean getNeedBindMobileOpen() {
        return mNeedBindMobileOpen;
    }

    public boolean isNameIsLegal() {
        return mNameIsLegal;
    }

    public void setNameIsLegal(boolean nameIsLegal) {
        this.mNameIsLegal = nameIsLegal;
    }

    public boolean isCanChangeRoomListType() {
        return mIsCanChangeRoomListType;
    }

    public void setCanChangeRoomListType(boolean canChangeRoomListType) {
        mIsCanChangeRoomListType = canChangeRoomListType;
    }

    public boolean isRoomListShowLargeImage() {
        return mIsRoomListShowLargeImage;
    }

    public void setRoomListShowLargeImage(boolean roomListShowLargeImage) {
        mIsRoomListShowLargeImage = roomListShowLargeImage;
    }

    public int getCash() {
        return mCash;
    }

    public void setCash(int cash) {
        mCash = cash;
    }

    @Override
    public String toString() {
        return "Master{" +
                "mUserId=" + mUserId +
                ", mAccountType=" + mAccountType +
                ", mAccount='" + mAccount + '\'' +
                ", mAuthKey='" + mAuthKey + '\'' +
                ", mSessionId='" + mSessionId + '\'' +
                ", mPesIP=" + mPesIP +
                ", mPesPort=" + mPesPort +
                ", mPesAddr='" + mPesAddr + '\'' +
                ", mRealPesIP=" + mRealPesIP +
                ", mRealPesPort=" + mRealPesPort +
                ", mLocation='" + mLocation + '\'' +
                ", mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                ", mGeoHash='" + mGeoHash + '\'' +
                ", mGoldCoinCount=" + mGoldCoinCount +
                ", mGoldBeanCount=" + mGoldBeanCount +
                ", mBindCoin=" + mBindCoin +
                ", mExpireCoin=" + mExpireCoin +
                ", mPointsCount=" + mPointsCount +
                ", mFreeCallCount=" + mFreeCallCount +
                ", mFreeCallTotal=" + mFreeCallTotal +
                ", mNeedBindMobile=" + mNeedBindMobile +
                ", mNeedBindMobileOpen=" + mNeedBindMobileOpen +
                ", mBindPhone='" + mBindPhone + '\'' +
                ", mNameIsLegal=" + mNameIsLegal +
                ", mIsCanChangeRoomListType=" + mIsCanChangeRoomListType +
                ", mIsRoomListShowLargeImage=" + mIsRoomListShowLargeImage +
                '}';
    }
}
