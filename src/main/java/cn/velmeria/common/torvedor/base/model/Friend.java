/*
 * Holds one contact entry: a user id, names, type codes, timestamps, sort keys and a pending
 * update type and value, all behind plain accessors. Identity is the user id alone, because equals
 * and hashCode read only mUserId, so entries with the same id but different names collide in sets
 * and maps. The copy constructor and copyCommonData both move the same nine fields and leave the
 * rest alone.
 */
package cn.velmeria.common.torvedor.base.model;

import java.io.Serializable;

public class Friend implements Serializable {

	/**
	 * Changing this value makes previously serialized Friend instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * These are plain int codes, not an enum, and no setter in this class checks a value against
	 * them.
	 */
	public static class Type {
		public static final int NORMAL = 0;// 正常好友
		public static final int DELETED = 1;// 已删除的好友
		public static final int BLACKLIST = 2;// 黑名单好友
	}

	/**
	 * UserType starts at 1, so the default mUserType of 0 matches none of these until setUserType
	 * is called.
	 */
	public static class UserType {
		public static final int BLACKLIST = 1;// 黑名单玩家
		public static final int STRANGER = 2;// 陌生人
		public static final int FRIEND = 3;// 好友
		public static final int XING_FRIEND = 4;// 星球好友
	}

	private int mUserId;
	private String mUserName = "";
	private int mFriendType;
	private long mAddFriendTime;
	private String mNewUserName;
	private String mSortKey;
	private int isXingFriend;
	private int isXingFriendNew;
	private int mRelationType;
	private String mRelationRemark;
	private String mXingSortKey;
	private int mUserType;
	private long mLastUpdateUserCardDT;// 用户卡片更新时间
	private int mLastLoginDT;
	/**
	 * Starts true, is not copied by the copy constructor or copyCommonData, and is left out of
	 * toString.
	 */
	private boolean isShowLine = true;
	private int mUpdateType;
	private String mUpdateValue;

	public Friend() {
	}

	public Friend(int mUserId) {
		this();
		this.mUserId = mUserId;
	}

	/**
	 * A null source leaves a default instance with id 0 and mUserName "". mNewUserName takes the
	 * source's mUserName, not its mNewUserName. Sort keys, Xing flags, user type, login time and
	 * card time are not copied.
	 */
	public Friend(Friend friend) {
		this();
		if (null == friend) {
			return;
		}
		mUserId = friend.mUserId;
		mUserName = friend.mUserName;
		mNewUserName = friend.mUserName;
		mFriendType = friend.mFriendType;
		mAddFriendTime = friend.mAddFriendTime;
		mUpdateType = friend.mUpdateType;
		mUpdateValue = friend.mUpdateValue;
		mRelationType = friend.mRelationType;
		mRelationRemark = friend.mRelationRemark;
	}

	/**
	 * Overwrites the same nine fields as the copy constructor, so keep the two field lists in
	 * step. A null argument changes nothing.
	 */
	public void copyCommonData(Friend friend) {
		if (null == friend) {
			return;
		}
		mUserId = friend.mUserId;
		mUserName = friend.mUserName;
		mNewUserName = friend.mUserName;
		mFriendType = friend.mFriendType;
		mAddFriendTime = friend.mAddFriendTime;
		mUpdateType = friend.mUpdateType;
		mUpdateValue = friend.mUpdateValue;
		mRelationType = friend.mRelationType;
		mRelationRemark = friend.mRelationRemark;
	}

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int userId) {
		mUserId = userId;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	public int getFriendType() {
		return mFriendType;
	}

	public void setFriendType(int friendType) {
		mFriendType = friendType;
	}

	public int getUserType() {
		return mUserType;
	}

	public void setUserType(int userType) {
		mUserType = userType;
	}

	public long getAddFriendTime() {
		return mAddFriendTime;
	}

	public void setAddFriendTime(long addFriendTime) {
		this.mAddFriendTime = addFriendTime;
	}

	public String getSortKey() {
		return mSortKey;
	}

	/**
	 * A null argument is ignored, so a stored key cannot be cleared back to null through this
	 * setter, although an empty string still replaces it.
	 */
	public void setSortKey(String sortKey) {
		if (sortKey != null) {
			this.mSortKey = sortKey;
		}
	}

	public String getNewUserName() {
		return mNewUserName;
	}

	public void setNewUserName(String mNewUserName) {
		this.mNewUserName = mNewUserName;
	}

	public int getIsXingFriend() {
		return isXingFriend;
	}

	public void setIsXingFriend(int isXingFriend) {
		this.isXingFriend = isXingFriend;
	}

	public int getIsXingFriendNew() {
		return isXingFriendNew;
	}

	public void setIsXingFriendNew(int isXingFriendNew) {
		this.isXingFriendNew = isXingFriendNew;
	}

	public String getXingSortKey() {
		return mXingSortKey;
	}

	/**
	 * Follows the same null rule as setSortKey.
	 */
	public void setXingSortKey(String xingSortKey) {
		if (xingSortKey != null) {
			this.mXingSortKey = xingSortKey;
		}
	}

	public int getRelationType() {
		return mRelationType;
	}

	public void setRelationType(int relationType) {
		this.mRelationType = relationType;
	}

	public String getRelationRemark() {
		return mRelationRemark;
	}

	public void setRelationRemark(String relationRemark) {
		this.mRelationRemark = relationRemark;
	}

	public int getUpdateType() {
		return mUpdateType;
	}

	/**
	 * Returns this so calls can be chained, e.g. new
	 * Friend(42).setUpdateType(t).setUpdateValue(v).
	 */
	public Friend setUpdateType(int updateType) {
		this.mUpdateType = updateType;
		return this;
	}

	public String getUpdateValue() {
		return mUpdateValue;
	}

	public Friend setUpdateValue(String updateValue) {
		this.mUpdateValue = updateValue;
		return this;
	}

	public int getLastLoginDT() {
		return mLastLoginDT;
	}

	public void setLastLoginDT(int lastLoginDT) {
		this.mLastLoginDT = lastLoginDT;
	}

	public long getLastUpdateUserCardDT() {
		return mLastUpdateUserCardDT;
	}

	public void setLastUpdateUserCardDT(long lastUpdateUserCardDT) {
		this.mLastUpdateUserCardDT = lastUpdateUserCardDT;
	}

	@Override
	public boolean equals(Object obj) {
		// The same object, a non-Friend, or null (null fails instanceof) falls through to
		// Object.equals, which is true only for identity. Otherwise ids alone decide, e.g. id 42
		// named "a" equals id 42 named "b".
		if (obj == this || !(obj instanceof Friend)) {
			return super.equals(obj);
		}
		return ((Friend) obj).getUserId() == mUserId;
	}

	@Override
	public int hashCode() {
		return mUserId;
	}

	public boolean isShowLine() {
		return isShowLine;
	}

	public void setShowLine(boolean showLine) {
		isShowLine = showLine;
	}

	@Override
	public String toString() {
		return "Friend{" +
				"mUserId=" + mUserId +
				", mUserName='" + mUserName + '\'' +
				", mFriendType=" + mFriendType +
				", mAddFriendTime=" + mAddFriendTime +
				", mNewUserName='" + mNewUserName + '\'' +
				", mSortKey='" + mSortKey + '\'' +
				", isXingFriend=" + isXingFriend +
				", isXingFriendNew=" + isXingFriendNew +
				", mRelationType=" + mRelationType +
				", mRelationRemark='" + mRelationRemark + '\'' +
				", mXingSortKey='" + mXingSortKey + '\'' +
				", mLastUpdateUserCardDT=" + mLastUpdateUserCardDT +
				", mUpdateType=" + mUpdateType +
				", mUpdateValue='" + mUpdateValue + '\'' +
				'}';
	}
}
