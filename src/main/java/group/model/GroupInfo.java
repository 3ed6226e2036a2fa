/*
 * Mutable holder for one group's settings and counts, filled through setters or copied whole from
 * another instance. The copy constructor and copyFrom copy the same eighteen fields and leave out
 * the dirty flag and the pending and join counts. A copy therefore starts dirty with both counts
 * at zero, while copyFrom keeps the target's own values for those three. Several accessors share
 * one field: getGroupId with getId, getMemberCount with getCurrentMemberCount, needsRefresh with
 * isDirty, and isAvailable and hasGroup with isCreate.
 */
package group.model;

/**
 * 群组信息，包含群的配置项
 */
public class GroupInfo {

    public GroupInfo() {

    }

    public GroupInfo(int groupId) {
        mId = groupId;
    }

    /**
     * groupInfo must be non-null. String fields are shared by reference. A new field has to be
     * added both here and in copyFrom, or copies will lose it.
     */
    public GroupInfo(GroupInfo groupInfo) {
        mId = groupInfo.mId;
        mMaxMemberCount = groupInfo.mMaxMemberCount;
        mCreateTime = groupInfo.mCreateTime;
        mIsMember = groupInfo.mIsMember;
        mDisturbSet = groupInfo.mDisturbSet;
        mAvatarToken = groupInfo.mAvatarToken;
        mCategoryId = groupInfo.mCategoryId;
        mName = groupInfo.mName;
        mArea = groupInfo.mArea;
        mIntroduce = groupInfo.mIntroduce;
        mMaleCount = groupInfo.mMaleCount;
        mFemaleCount = groupInfo.mFemaleCount;
        mNickName = groupInfo.mNickName;
        mIsOpen = groupInfo.mIsOpen;
        mVisible = groupInfo.mVisible;
        mCurrentMemberCount = groupInfo.mCurrentMemberCount;
        mIsCreate = groupInfo.mIsCreate;
        mLocked = groupInfo.mLocked;
    }

    /***
     * 将另外一个源拷贝到自己
     * @param groupInfo 源对象
     */
    public void copyFrom(GroupInfo groupInfo) {
        // Overwrites this object in place. mIsDirty, mPendingCount and mJoinCount keep their
        // current values, so a target that was dirty still reports dirty until setDirty(false) is
        // called.
        mId = groupInfo.mId;
        mMaxMemberCount = groupInfo.mMaxMemberCount;
        mCreateTime = groupInfo.mCreateTime;
        mIsMember = groupInfo.mIsMember;
        mDisturbSet = groupInfo.mDisturbSet;
        mAvatarToken = groupInfo.mAvatarToken;
        mCategoryId = groupInfo.mCategoryId;
        mName = groupInfo.mName;
        mArea = groupInfo.mArea;
        mIntroduce = groupInfo.mIntroduce;
        mMaleCount = groupInfo.mMaleCount;
        mFemaleCount = groupInfo.mFemaleCount;
        mNickName = groupInfo.mNickName;
        mIsOpen = groupInfo.mIsOpen;
        mVisible = groupInfo.mVisible;
        mLocked = groupInfo.mLocked;
        mCurrentMemberCount = groupInfo.mCurrentMemberCount;
        mIsCreate = groupInfo.mIsCreate;
    }

    /**
     * Starts true, so every new instance, copies included, reports that it needs a refresh until
     * setDirty(false) is called.
     */
    private boolean mIsDirty = true;

    /**
     * 群信息ID
     */
    private int mId;

    /**
     * 群信息最大人数
     */
    private int mMaxMemberCount;

    /***
     * 该群信息创建时间
     */
    private long mCreateTime;

    /***
     * 自己是群成员
     */
    private boolean mIsMember;

    public boolean isMember() {
        return mIsMember;
    }

    public void setMember(boolean member) {
        mIsMember = member;
    }

    /***
     * 本地标记是否需要刷新
     * @return false是不需要刷新
     */
    public boolean isDirty() {
        return mIsDirty;
    }

    /***
     * 标记是否需要刷新了
     * @param isDirty 是否需要刷新
     */
    public void setDirty(boolean isDirty) {
        this.mIsDirty = isDirty;
    }

    /***
     * 是否是创建的房间
     */
    private boolean mIsCreate;

    public boolean isCreate() {
        return mIsCreate;
    }

    public void setCreate(boolean create) {
        mIsCreate = create;
    }


    /**
     * Stored as a raw int with no range check; both copy paths carry it.
     */
    private int mDisturbSet;

    /***
     * 功能: 获取群聊的消息免打扰设置
     * @return 免打扰属性值
     */
    public int getDisturbSet() {
        return mDisturbSet;
    }

    /***
     * 功能: 设置群聊的消息免打扰属性
     * @param disturbSet 免打扰属性值
     */
    public void setDisturbSet(int disturbSet) {
        mDisturbSet = disturbSet;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(long createTime) {
        mCreateTime = createTime;
    }

    /**
     * 组类型id
     */
    private int mCategoryId;

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    /**
     * 群信息名称
     */
    private String mName = "";

    /**
     * On a new instance this returns "" rather than null, because mName, mArea, mIntroduce and
     * mNickName all start as empty strings. A setter given null stores null.
     */
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * 群信息地区
     */
    private String mArea = "";

    public String getArea() {
        return mArea;
    }

    public void setArea(String area) {
        mArea = area;
    }

    /**
     * 群信息头像
     */
    private int mAvatarToken;

    public int getAvatarToken() {
        return mAvatarToken;
    }

    public void setAvatarToken(int avatarToken) {
        mAvatarToken = avatarToken;
    }

    /**
     * 群信息简介
     */
    private String mIntroduce = "";

    public String getIntroduce() {
        return mIntroduce;
    }

    public void setIntroduce(String introduce) {
        mIntroduce = introduce;
    }

    /**
     * 群信息男成员数量
     */
    private int mMaleCount;

    public int getMaleCount() {
        return mMaleCount;
    }

    public void setMaleCount(int maleCount) {
        mMaleCount = maleCount;
    }

    /**
     * 群信息女成员数量
     */
    private int mFemaleCount;

    public int getFemaleCount() {
        return mFemaleCount;
    }

    public void setFemaleCount(int femaleCount) {
        mFemaleCount = femaleCount;
    }

    /**
     * 群内昵称
     */
    private String mNickName = "";

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    /**
     * 群是否开放
     */
    private boolean mIsOpen;

    public boolean isOpen() {
        return mIsOpen;
    }

    public void setOpen(boolean open) {
        mIsOpen = open;
    }


    /**
     * The pending and join counts change only through their own accessors; neither copy path nor
     * toString includes them.
     */
    private int mPendingCount;

    public int getPendingCount() {
        return mPendingCount;
    }

    public void setPendingCount(int pendingCount) {
        mPendingCount = pendingCount;
    }

    private int mJoinCount;

    public int getJoinCount() {
        return mJoinCount;
    }

    public void setJoinCount(int joinCount) {
        mJoinCount = joinCount;
    }

    /**
     * mVisible and mLocked are carried by both copy paths but left out of toString.
     */
    private boolean mVisible = false;

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    private boolean mLocked = false;

    public boolean isLocked() {
        return mLocked;
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    /**
     * 当前人数
     */
    private int mCurrentMemberCount;

    public int getCurrentMemberCount() {
        return mCurrentMemberCount;
    }

    public void setCurrentMemberCount(int currentMemberCount) {
        mCurrentMemberCount = currentMemberCount;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getMaxMemberCount() {
        return mMaxMemberCount;
    }

    public void setMaxMemberCount(int maxMemberCount) {
        mMaxMemberCount = maxMemberCount;
    }

    /**
     * Same field as getCurrentMemberCount; there is no separate member-count field.
     */
    public int getMemberCount() {
        return mCurrentMemberCount;
    }


    @Override
    public String toString() {
        // The string leaves out mVisible, mLocked, mPendingCount and mJoinCount, so it cannot show
        // differences in those fields.
        return "GroupInfo{" +
                "mIsDirty=" + mIsDirty +
                ", mId=" + mId +
                ", mMaxMemberCount=" + mMaxMemberCount +
                ", mCreateTime=" + mCreateTime +
                ", mIsMember=" + mIsMember +
                ", mDisturbSet=" + mDisturbSet +
                ", mAvatarToken=" + mAvatarToken +
                ", mCategoryId=" + mCategoryId +
                ", mName='" + mName + '\'' +
                ", mArea='" + mArea + '\'' +
                ", mIntroduce='" + mIntroduce + '\'' +
                ", mMaleCount=" + mMaleCount +
                ", mFemaleCount=" + mFemaleCount +
                ", mNickName='" + mNickName + '\'' +
                ", mIsOpen=" + mIsOpen +
                ", mCurrentMemberCount=" + mCurrentMemberCount +
                ", mIsCreate=" + mIsCreate +
                '}';
    }

    /**
     * Returns the same value as getId.
     */
    public int getGroupId() {
        return mId;
    }

    /** The info must be fetched again before it is shown. */
    public boolean needsRefresh() {
        return mIsDirty;
    }

    /** The group has been created and exists. */
    public boolean isAvailable() {
        return mIsCreate;
    }

    /**
     * Reads mIsCreate, as isCreate and isAvailable do, so all three always give the same answer.
     */
    public boolean hasGroup() {
        return mIsCreate;
    }

    /** In excuse mode (the group is locked) only the owner may speak. */
    public boolean isExcuseMode() {
        return mLocked;
    }
}
