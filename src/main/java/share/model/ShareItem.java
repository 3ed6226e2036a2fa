package share.model;

import common.widget.RoundImageButton;

import share.ShareAction;

/**
 * One target in a share sheet: its name, icon, the action that shares to it, and its type code
 * (1 system share, 5 QQ friend, 6 WeChat friend, 7 WeChat moments, 8 Qzone, 9 Weibo, 10 SMS,
 * 11 friends, 12 save picture, 13 invite code, 14 group, 16 copy link).
 */
public class ShareItem {

    private String name;
    private int iconRes;
    private ShareAction action;
    private int type;
    private RoundImageButton.ButtonOptions options;

    public ShareItem(String name, int iconRes, ShareAction action) {
        this(name, iconRes, action, 0);
    }

    public ShareItem(String name, int iconRes, ShareAction action, int type) {
        this.name = name;
        this.iconRes = iconRes;
        this.action = action;
        this.type = type;
        if (action != null && action.getShareTypeId() < 0) {
            action.setShareTypeId(type);
        }
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getIcon() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public ShareAction getAction() {
        return action;
    }

    public ShareAction getShareAction() {
        return action;
    }

    public ShareAction getShareHandler() {
        return action;
    }

    public ShareAction getPlatform() {
        return action;
    }

    public int getType() {
        return type;
    }

    public int getShareType() {
        return type;
    }

    public int getPlatformId() {
        return type;
    }

    public int getShareTypeId() {
        return type;
    }

    public RoundImageButton.ButtonOptions getOptions() {
        return options;
    }
}
