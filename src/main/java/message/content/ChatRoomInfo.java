/*
 * Plain mutable holder for a chat room's mode, kind, level, count, rank, title and remark. Unlike
 * the MessageData classes it has no type tag and no JSON conversion, and callers fill it through
 * the setters.
 */
package message.content;

public class ChatRoomInfo {

	private int mode;
	private int kind;
	private int level;
	private int count;
	private int rank;
	private String title;
	private String remark;

	/**
	 * Leaves every int at 0 and both strings at null until the setters run.
	 */
	public ChatRoomInfo() {
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
