/*
 * A fixed list entry that summarises interaction notices. Its title and type are constants, and
 * its summary names the latest interaction's user and appends either a feeding text or a like
 * text. It keeps its own noticeCount next to the count given to the base class. getSummary reads
 * only noticeCount, so callers change it through setNoticeCount or increaseCount.
 */
package message.item;

import message.content.InteractionItem;

public class InteractionNotice extends BaseMessageItem {

    private final String interactionTitle = "互动通知";
    private final String emptyTitle = "暂无新通知";
    private final String feedContent = "喂养了你的宠物，快来看看吧！";
    private final String likeContent = "赞了你的资料页，快来看看吧！";

    /**
     * Starts equal to the constructor count and is changed separately from the base-class count.
     */
    private int noticeCount;

    private InteractionItem message;

    protected InteractionNotice(InteractionItem message, int count) {
        super(count);
        this.noticeCount = count;
        this.message = message;
    }

    public void setMessage(InteractionItem message) {
        this.message = message;
    }

    public InteractionItem getMessage() {
        return message;
    }

    public int getNoticeCount() {
        return noticeCount;
    }

    public void setNoticeCount(int count) {
        this.noticeCount = count;
    }

    public void increaseCount() {
        this.noticeCount = this.noticeCount + 1;
    }

    @Override
    public CharSequence getSummary() {
        if (message == null)
            return emptyTitle;
        // A count of zero shows the empty title even when a message is present.
        if (getNoticeCount() == 0)
            return emptyTitle;
        StringBuffer content = new StringBuffer(message.getUserName());
        // Names longer than four characters are cut to four plus an ellipsis. For example, a
        // seven-character name ABCDEFG becomes ABCD... before the action text is appended.
        if (content.length() > 4) {
            content.delete(4, content.length());
            content.append("...");
        }
        // Type 1 selects the feeding text. Every other type gets the like text.
        if (message.getType() == 1) {
            //喂养了某某的宠物
            return content.append(feedContent);
        } else {
            return content.append(likeContent);
        }

    }

    @Override
    public long getSortTime() {
        return message == null ? 0 : message.getTime();
    }

    @Override
    public CharSequence getTitle() {
        return interactionTitle;
    }

    @Override
    public int getType() {
        return 10034;
    }
}
