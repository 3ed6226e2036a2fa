/*
 * Runs a share dialog set up from a push payload map. The constructor reads id, title, content,
 * image, url and a comma-separated types list, caches the app icon and starts downloading the
 * image. The types list decides which main and extra share items appear, in list order; with no
 * list, a fixed set of six main entries is used. On click the share content gets the title,
 * content, link and image, with the image left out for FriendShare actions. Every share result is
 * then logged.
 */
package share;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import com.torvedor.music.R;

import api.net.CommonWebApi;
import common.ui.BaseActivity;
import share.model.MiniProgramShare;
import share.model.ShareItem;
import share.dialog.ShareBuilder;
import share.dialog.ShareDialogBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PushShare extends ShareDialogBase {


    /**
     * Empty strings by default, so a key missing from the payload leaves "" rather than null.
     */
    String shareId = "";
    String title = "";
    String content = "";
    String imageUrl = "";
    String linkUrl = "";

    List<Integer> typeList;

    public PushShare(BaseActivity activity, HashMap<String, String> data) {
        super(activity);
        AppLogger.d("  data " + data);
        if (data.containsKey("id")) {
            shareId = data.get("id");
        }
        if (data.containsKey("title")) {
            title = data.get("title");
        }
        if (data.containsKey("content")) {
            content = data.get("content");
        }
        String image = "";
        if (data.containsKey("image")) {
            image = data.get("image");
            imageUrl = image;
        }
        if (data.containsKey("url")) {
            linkUrl = data.get("url");
        }
        // Example: types "6,8" gives [6, 8]. Tokens are not trimmed, so "6, 8" or "6,,8" makes
        // Integer.parseInt throw NumberFormatException out of the constructor, while an empty
        // types value leaves typeList null.
        if (data.containsKey("types")) {
            String types = data.get("types");
            if (!TextUtils.isEmpty(types)) {
                typeList = new ArrayList<Integer>();
                String[] typeString = types.split(",");
                for (String s : typeString) {
                    typeList.add(Integer.parseInt(s));
                }
            }
        }

        // A null file name keeps the shared icon name in ShareImageCache; this runs whether or not
        // an image was given.
        ShareImageCache.cacheRawResource(getContext(), R.raw.app_icon, null);
        if (!TextUtils.isEmpty(image)) {
            ShareImageCache.downloadFile(image);
        }
    }

    @Override
    protected List<ShareItem> buildShareItems(ShareBuilder builder) {
        // With no type list every main entry is added. Example: [6, 8] adds only WeChat friend and
        // then Qzone, and codes without a case are skipped.
        if (typeList == null || typeList.size() <= 0) {
            return builder.addSystemShare().addWechatFriend().addWechatMoments().addQqFriend().addQzone().addSina().build();
        }
        for (Integer type : typeList) {
            switch (type) {
                case 6:
                    builder.addWechatFriend();
                    break;
                case 7:
                    builder.addWechatMoments();
                    break;
                case 5:
                    builder.addQqFriend();
                    break;
                case 8:
                    builder.addQzone();
                    break;
                case 9:
                    builder.addSina();
                    break;
                case 1:
                    builder.addSystemShare();
                    break;
            }
        }
        return builder.build();
    }

    @Override
    protected List<ShareItem> buildExtraItems(ShareBuilder builder) {
        // With no type list nothing is added, so the builder returns its empty result.
        if (typeList == null || typeList.size() <= 0) {
            return builder.build();
        }
        for (Integer type : typeList) {
            switch (type) {
                case 16:
                    builder.addClipboard();
                    break;
                case 13:
                    builder.addInviteCode();
                    break;
            }
        }
        return builder.build();
    }

    @Override
    protected boolean handleItemClick(ShareItem item, MiniProgramShare miniProgramShare) {
        // Code 16, the one buildExtraItems maps to addClipboard, only sends a message and stops
        // before any share content is set.
        if (item.getType() == 16) {
            MessageProxy.sendMessage(40600013);
            return false;
        }
        // All four fields are set first; a FriendShare then gets them again with a null image, and
        // any other action has the image URL set once more.
        getShareContent().setShareInfo(title, content, linkUrl, imageUrl);

        if (item.getShareAction() instanceof FriendShare) {
            getShareContent().setShareInfo(title, content, linkUrl, null);
        }else{
            getShareContent().setImageUrl(imageUrl);
        }
        return true;
    }

    @Override
    public void onShareResult(int id, int resultCode, Object data) {
        super.onShareResult(id, resultCode, data);
        // Runs after the base handling for every result id, always passing 3 as the second
        // argument.
        CommonWebApi.logShare(id, 3);
    }
}
