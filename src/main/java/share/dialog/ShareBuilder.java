/*
 * Collects share targets, each a ShareItem pairing a name string, an icon, a ShareAction and a
 * type number, in the order the add methods are called, and stores sheet settings (image path,
 * title, whether to show it) that it does not use itself. build turns the list into the result
 * and, once any look setter was called, wraps each item in a ShareItemStyle carrying the shared
 * look values. Many methods are other names for one add, so calling two names of the same target,
 * such as addQq and addQqFriend, adds it twice.
 */
package share.dialog;

import android.app.Activity;

import com.torvedor.music.R;

import java.util.ArrayList;
import java.util.List;

import share.FriendShare;
import share.InviteCopyShare;
import share.InviteShare;
import share.ShareAction;
import share.SmsShare;
import share.TencentQqShare;
import share.WeChatShare;
import share.WeiboShare;
import share.model.ShareItem;
import share.model.ShareItemStyle;

/**
 * Builds the targets of a share sheet in the order they are added. setIcon changes the icon of
 * the target added last; the look setters (text colour, sizes, item width) apply to every target.
 */
public class ShareBuilder {

    private final Activity activity;
    private final List<ShareItem> items = new ArrayList<>();
    private Integer textColor;
    /**
     * These defaults (-3f, -1, -1) are passed to every ShareItemStyle whenever another look setter
     * switched styling on.
     */
    private float itemWidthDp = -3f;
    private int iconSize = -1;
    private float textSize = -1;
    /**
     * Turns true on the first look setter call and never goes back, not even in build, so later
     * builds from the same builder keep wrapping items.
     */
    private boolean styled;
    private String imagePath;
    private String title;
    private boolean showTitle = true;

    public ShareBuilder(Activity activity) {
        this.activity = activity;
    }

    private ShareBuilder add(int nameRes, int iconRes, ShareAction action, int type) {
        // The name string is read from the activity's resources when the target is added, not at
        // build.
        items.add(new ShareItem(activity.getString(nameRes), iconRes, action, type));
        return this;
    }

    public ShareBuilder addSystemShare() {
        return add(R.string.share_invite_more, R.drawable.share_more_ic_normal, new ShareAction.SystemShareAction(activity), 1);
    }

    public ShareBuilder addQqFriend() {
        return add(R.string.share_qq_friend, R.drawable.share_qq_friends_ic_normal, new TencentQqShare.QqFriendShare(activity), 5);
    }

    public ShareBuilder addQq() {
        return addQqFriend();
    }

    public ShareBuilder addWechatFriend() {
        // Type 6 is the number withMiniProgram looks for to find this target.
        return add(R.string.share_wechat_friend, R.drawable.share_weichat_friends_ic_normal, new WeChatShare.WeChatSessionShare(activity), 6);
    }

    public ShareBuilder addWechatMoments() {
        return add(R.string.share_tencent_wechat, R.drawable.share_weichat_zone_ic_normal, new WeChatShare.WeChatTimelineShare(activity), 7);
    }

    public ShareBuilder addQzone() {
        return add(R.string.share_qq_zone, R.drawable.share_qq_zone_ic_normal, new TencentQqShare.QzoneShare(activity), 8);
    }

    public ShareBuilder addSina() {
        return add(R.string.share_sina_weibo, R.drawable.share_sina_ic_selector, new WeiboShare(activity), 9);
    }

    public ShareBuilder addWeibo() {
        return addSina();
    }

    public ShareBuilder addSms() {
        return add(R.string.share_invite_sms, R.drawable.share_room_sms_normal, new SmsShare(activity), 10);
    }

    public ShareBuilder addFriends() {
        return add(R.string.friends_mine, R.drawable.share_room_myfriend_normal, new FriendShare(activity), 11);
    }

    public ShareBuilder addInviteCode() {
        return add(R.string.share_invite_group_chat, R.drawable.share_room_myroom_normal, new InviteShare(), 13);
    }

    public ShareBuilder addClipboard() {
        return add(R.string.share_invite_copy_link, R.drawable.share_copy_link_selector, new InviteCopyShare(activity), 16);
    }

    public ShareBuilder addCopyLink() {
        return addClipboard();
    }

    /** WeChat friends, WeChat moments, QQ friends and Qzone. */
    public ShareBuilder withCommon() {
        return addWechatFriend().addWechatMoments().addQqFriend().addQzone();
    }

    public ShareBuilder withDefaults() {
        return withCommon();
    }

    public ShareBuilder withPlatforms() {
        return addSina();
    }

    public ShareBuilder withFriends() {
        return addFriends();
    }

    public ShareBuilder withGroup() {
        return addInviteCode();
    }

    public ShareBuilder withSms() {
        return addSms();
    }

    public ShareBuilder withWeibo() {
        return addSina();
    }

    /** The WeChat friends target, which also carries mini-program shares. */
    public ShareBuilder withMiniProgram() {
        // If a type 6 target is already in the list nothing is added, so
        // withCommon().withMiniProgram() keeps a single WeChat friends target.
        for (ShareItem item : items) {
            if (item.getType() == 6) {
                return this;
            }
        }
        return addWechatFriend();
    }

    public ShareBuilder withGrid() {
        return addSms();
    }

    public ShareBuilder withCustomItems() {
        return addSystemShare();
    }

    public ShareBuilder setIcon(int iconRes) {
        // With no target yet the icon is dropped; otherwise only the last target added changes, so
        // addSms().addFriends().setIcon(x) changes the friends icon.
        if (!items.isEmpty()) {
            items.get(items.size() - 1).setIconRes(iconRes);
        }
        return this;
    }

    /** The picture that the share sheet shares or saves. */
    public ShareBuilder setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public String getImagePath() {
        return imagePath;
    }

    public ShareBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ShareBuilder setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        return this;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public ShareBuilder setTextColor(int textColor) {
        this.textColor = textColor;
        // One look setter switches styling on for every target at build, with the other look
        // values left at their defaults.
        styled = true;
        return this;
    }

    public ShareBuilder setItemWidth(float itemWidthDp) {
        this.itemWidthDp = itemWidthDp;
        styled = true;
        return this;
    }

    public ShareBuilder setIconSize(int iconSize) {
        this.iconSize = iconSize;
        styled = true;
        return this;
    }

    public ShareBuilder setTextSize(float textSize) {
        this.textSize = textSize;
        styled = true;
        return this;
    }

    /** The targets added so far; the builder starts empty again. */
    public List<ShareItem> build() {
        List<ShareItem> result = new ArrayList<>();
        for (ShareItem item : items) {
            if (styled) {
                ShareItemStyle style = new ShareItemStyle(item);
                // textColor stays null until setTextColor, so an unset colour is not passed to the
                // style, while width and sizes are always set, defaults included.
                if (textColor != null) {
                    style.setTextColor(textColor);
                }
                style.setItemWidthDp(itemWidthDp);
                style.setIconSize(iconSize);
                style.setTextSize(textSize);
                result.add(style);
            } else {
                result.add(item);
            }
        }
        // The targets are cleared after copying so the next build starts from none, but the look
        // settings, image path and title stay.
        items.clear();
        return result;
    }

    public List<ShareItem> buildItems() {
        // Same as build, so it also empties the builder.
        return build();
    }
}
