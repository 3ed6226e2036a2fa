/*
 * Copies invite text, the content followed by the URL, to the clipboard and shows a toast;
 * buildShareText must run before doShare, or an empty string is copied.
 */
package share;

import android.app.Activity;

import cn.velmeria.common.torvedor.utils.AppUtils;

import com.torvedor.music.R;

import common.cache.ClipboardHelper;

public class InviteCopyShare extends ShareAction {
    private String inviteText = "";

    public InviteCopyShare(Activity activity) {
        super(activity);
    }

    @Override
    public void buildShareText(String title, String content, String imageUrl, String url) {
        // A null content or url turns into the text null inside the copied string, as Java string
        // concatenation does.
        inviteText = content + url;
    }

    @Override
    protected void doShare(Object params) {
        ClipboardHelper.setText(inviteText);
        AppUtils.showToast(R.string.task_invite_copy_success);
    }
}
