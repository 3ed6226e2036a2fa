/*
 * Shares a prepared image file instead of a link. loadShareItems runs initShareData and buildItems
 * so a caller can get the target list without opening a dialog. createMainItems offers four
 * targets with no title, sized by itemWidth or by a default from resources. onPrepareShare puts
 * the path set through setImagePath into the share data.
 */
package invitation.ui;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.utils.AppUtils;

import com.torvedor.music.R;

import common.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import preview.ImagePreviewHelper;
import share.SavePicShare;
import share.dialog.ShareBuilder;
import share.dialog.ShareDialogBase;
import share.model.MiniProgramShare;
import share.model.ShareItem;

public class PageShareHelper extends ShareDialogBase {

    private String imagePath;
    private int itemWidth;

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public PageShareHelper(BaseActivity activity) {
        super(activity);
    }

    public List<ShareItem> loadShareItems() {
        initShareData();
        buildItems();
        return shareItems;
    }


    @Override
    protected List<ShareItem> createMainItems(ShareBuilder builder) {
        // An itemWidth of 0, which is the value when it was never set, falls back to the integer
        // resource.
        return builder
                .addWechatFriend().addWechatMoments().addQq().addQzone().setTitle(null).setShowTitle(false)
                .setItemWidth(itemWidth > 0 ? itemWidth : getActivity().getResources().getInteger(R.integer.invitation_page_share_item_width))
                .build();
    }

    @Override
    protected List<ShareItem> createExtraItems(ShareBuilder builder) {
        return new ArrayList<>();
    }

    @Override
    public void initShareData() {
    }

    @Override
    protected void onShareClick(ShareItem item) {
    }

    /**
     * Shares the generated image; the save-picture target stores it locally instead.
     */
    @Override
    protected boolean onPrepareShare(ShareItem item, MiniProgramShare miniProgram) {
        // Nothing is shared until setImagePath has been given a non-empty path.
        if (TextUtils.isEmpty(imagePath)) {
            return false;
        }
        getShareData().setImagePath(imagePath);
        // The path is stored both as the image and as the extra data.
        getShareData().setExtra(imagePath);
        getShareData().setShareType(2);

        if (item.getPlatform() instanceof SavePicShare) {
            if (!TextUtils.isEmpty(imagePath)) {
                ImagePreviewHelper.saveToAlbum(AppUtils.getContext(), imagePath, "jpg");
                AppUtils.showToast(R.string.signin_daily_signin_save_pic_success);
            }
            // Returning false ends the flow after the local save, so no platform share follows.
            return false;
        }
        // Returning true lets the share go ahead with the image data set above.
        return true;
    }
}
