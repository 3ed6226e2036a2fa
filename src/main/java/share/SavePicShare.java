/*
 * Saves an image to the album as a share action: buildContent records the image path from the
 * share content and returns null, and doShare saves that path as jpg and shows a toast, so
 * buildContent must run first.
 */
package share;

import cn.velmeria.common.torvedor.utils.AppUtils;

import com.torvedor.music.R;

import preview.ImagePreviewHelper;
import share.model.MiniProgramShare;

public class SavePicShare extends ShareAction {

    private String imagePath;
    private String sourcePath;

    public SavePicShare(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    @Override
    public void buildShareText(String title, String content, String imageUrl, String url) {
    }

    @Override
    public Object buildContent(MiniProgramShare miniProgramShare) {
        // The path comes from the share content, not from the constructor's sourcePath.
        imagePath = miniProgramShare.getImagePath();
        return null;
    }

    @Override
    protected void doShare(Object object) {
        ImagePreviewHelper.saveToAlbum(AppUtils.getContext(), imagePath, "jpg");
        AppUtils.showToast(R.string.signin_daily_signin_save_pic_success);
    }
}
