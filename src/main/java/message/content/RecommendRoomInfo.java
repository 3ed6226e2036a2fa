/*
 * Holds a recommended room's id, gender, room type and rank. Two instances are equal when their id
 * and room type match.
 */
package message.content;

public class RecommendRoomInfo {
	private int mRoomId;
	private int mGender;
	private int mRoomType;
	private int mRank;

	public int getRoomId() {
		return mRoomId;
	}

	public void setRoomId(int mRoomId) {
		this.mRoomId = mRoomId;
	}

	public void setGender(int gender) {
		mGender = gender;
	}

	public int getRoomType() {
		return mRoomType;
	}

	public void setRoomType(int mRoomType) {
		this.mRoomType = mRoomType;
	}

	public void setRank(int mRank) {
		this.mRank = mRank;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof RecommendRoomInfo){
			RecommendRoomInfo other = (RecommendRoomInfo)obj;
			// Gender and rank are ignored, so room 12 of type 1 with rank 3 equals room 12 of type
			// 1 with rank 5.
			return (other != null && other.getRoomId() == mRoomId && other.getRoomType() == mRoomType);
		}
		// Any argument that is not a RecommendRoomInfo falls back to Object identity, which is
		// false here, and that includes null.
		return super.equals(obj);
	}

	@Override
	public String toString() {
		// Rank is left out of the text.
		return  new StringBuffer().append("RecommendRoomInfo {")
				.append("")
				.append(mRoomId)
				.append(",")
				.append("mGender:")
				.append(mGender)
				.append(",")
				.append("mRoomType")
				.append(mRoomType)
				.append("}").toString();
	}
}
