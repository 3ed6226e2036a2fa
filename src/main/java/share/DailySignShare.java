/*
 * Runs a share dialog for a daily sign-in image: it offers WeChat friend, WeChat moments, QQ
 * friend and Qzone entries with custom icons and styling, and a DailySignShareDialog that receives
 * the image URL. A click looks the image up in Fresco's disk cache and gives that path to the
 * share content as both image and thumbnail, with share type 2. A save action stores the picture
 * and stops there. QQ and Qzone clicks raise needRefresh, and the dialog's resume callback
 * consumes that flag by calling refresh once.
 */
package share;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.cache.PathUtil;
import common.ui.BaseActivity;

import api.net.CommonWebApi;
import preview.ImagePreviewHelper;
import share.model.MiniProgramShare;
import share.model.ShareItem;
import share.dialog.ShareBuilder;
import share.dialog.ShareDialog;
import share.dialog.ShareDialogBase;

import java.util.List;

public class DailySignShare extends ShareDialogBase implements DailySignShareDialog.ResumeListener {

    private String imageUrl;
    /**
     * Set by handleItemClick only for QQ friend and Qzone actions, and cleared again in onResumed.
     */
    private boolean needRefresh = false;

    public DailySignShare(BaseActivity activity, String imageUrl) {
        super(activity);
        this.imageUrl = imageUrl;
    }

    @Override
    protected List<ShareItem> buildShareItems(ShareBuilder builder) {
        String path = PathUtil.getPictureDir();
        // The current time in milliseconds names the file, so each build of the item list gets a
        // new file name.
        String filename = String.valueOf(System.currentTimeMillis()) + ".jpg";
        String imagePath = path + "/" + filename;
        return builder.addWechatFriend().setIcon(R.drawable.share_weichat_friends_ic_normal).addWechatMoments().setIcon(R.drawable.share_weichat_zone_ic_normal)
                .addQqFriend().setIcon(R.drawable.share_qq_friends_ic_normal).addQzone().setIcon(R.drawable.share_qq_zone_ic_normal)
                .setImagePath(imagePath).setTextColor(Color.LTGRAY).setItemWidth(62.5f).setIconSize(ViewHelper.dp2px(getContext(), 35.0F)).setTextSize(ViewHelper.sp2px(getContext(), 11.0F)).build();
    }

    @Override
    protected List<ShareItem> buildExtraItems(ShareBuilder builder) {
        return null;
    }

    @Override
    protected ShareDialog createDialog() {
        DailySignShareDialog dialog = new DailySignShareDialog();
        dialog.setImageUrl(imageUrl);
        // Registering this object is what routes the dialog's resume to onResumed below.
        dialog.setResumeListener(this);
        return dialog;
    }

    @Override
    protected boolean handleItemClick(ShareItem item, MiniProgramShare miniProgram) {
        // An empty URL returns false before the share content is touched at all.
        if (TextUtils.isEmpty(imageUrl)) return false;

        // The image must already be in Fresco's disk cache for this URL. The path can come back
        // empty, which the save branch and the share branches check.
        String imagePath = FrescoHelper.getDiskCacheFilePath(Uri.parse(imageUrl));
        getShareContent().setImagePath(imagePath);
        getShareContent().setThumbnailPath(imagePath);

        // Share type 2 makes TencentQqShare.buildContent send this path as imageUrl or
        // imageLocalUrl with req_type 5, and makes QzoneShare build its own publish bundle from
        // it.
        getShareContent().setShareType(2);

        if (item.getShareAction() instanceof SavePicShare) {
            if (!TextUtils.isEmpty(imagePath)) {
                ImagePreviewHelper.saveToAlbum(AppUtils.getContext(), imagePath, "jpg");
                AppUtils.showToast(R.string.signin_daily_signin_save_pic_success);
            }
            // The save branch returns false whether or not the path was empty, so saving never
            // goes on into a share.
            return false;
        }

        if (TextUtils.isEmpty(imagePath)) return false;

        if (item.getShareAction() instanceof TencentQqShare.QqFriendShare || item.getShareAction() instanceof TencentQqShare.QzoneShare) {
            needRefresh = true;
        }

        // Reached only with a non-empty image path and an action that is not the save action.
        return true;
    }

    @Override
    protected void onItemShared(ShareItem item) {
        // Reports the clicked item's type through CommonWebApi after a share.
        CommonWebApi.logDaySignShare(item.getType());
    }

    @Override
    public void onShareResult(int id, int resultCode, Object data) {
        super.onShareResult(id, resultCode, data);
        // Ids 6 and 7, the same codes PushShare maps to the two WeChat entries, call refresh after
        // the base class has handled the result.
        switch (id) {
            case 6:
            case 7:
                refresh();
                break;
            default:
                break;
        }
    }

    private void refresh() {

    }

    @Override
    public void onResumed(DailySignShareDialog DailySignShareDialog) {
        // Only the first resume after a QQ or Qzone click refreshes; clearing the flag makes later
        // resumes do nothing.
        if (needRefresh) {
            refresh();
            needRefresh = false;
        }
    }
}
