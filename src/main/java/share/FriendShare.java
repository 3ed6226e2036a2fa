/*
 * Formats a text share for the in-app friend picker. buildContent pulls title, content, path and
 * URL from the mini-program share, and buildShareText turns them into one text and keeps the path.
 * doShare then opens the friend selector with both as intent extras, so buildShareText must run
 * first or the extras are null.
 */
package share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import friend.FriendSelectorUI;

import share.model.MiniProgramShare;

public class FriendShare extends ShareAction {

    private String shareText;
    private String sharePath;

    public FriendShare(Activity activity) {
        super(activity);

    }

    @Override
    public Object buildContent(MiniProgramShare miniShare) {
        buildShareText(miniShare.getTitle(),miniShare.getContent(),miniShare.getSharePath(),miniShare.getUrl());
        return null;
    }

    @Override
    public void buildShareText(String title, String content, String path, String url) {
        StringBuilder sb = new StringBuilder();
        // Example: title "Song", content "Listen " and url "u" give "#Song#Listen u"; an empty
        // title drops the hash-wrapped part.
        if (!TextUtils.isEmpty(title)) {
            sb.append("#");
            sb.append(title);
            sb.append("#");
        }
        sb.append(content)
                .append(url);
        shareText = sb.toString();
        sharePath = path;
    }

    @Override
    protected void doShare(Object content) {
        Intent intent = new Intent(activity, FriendSelectorUI.class);
        intent.putExtra("extra_share_text", shareText);
        intent.putExtra("extra_share_path", sharePath);
        activity.startActivity(intent);
    }
}
