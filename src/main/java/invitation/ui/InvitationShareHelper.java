/*
 * Builds the share dialog for inviting friends: initShareData fills in the title, text and app
 * icon image, the main row offers WeChat friends, WeChat Moments, QQ, Qzone and Weibo, and the
 * extra row offers a copy-link item. When a target is tapped, onShareClick reports the share using
 * values from params, and onPrepareShare fetches the invite URL for that platform, stores it in
 * the share data and then calls doShare itself. The sending flag stops a second link request from
 * starting before the first one answers or times out.
 */
package invitation.ui;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.utils.AppUtils;

import com.torvedor.music.R;

import common.ui.BaseActivity;

import api.net.InviteApi;


import java.util.HashMap;
import java.util.List;

import share.ShareHelper;
import share.ShareImageCache;
import share.dialog.ShareBuilder;
import share.dialog.ShareDialogBase;
import share.model.MiniProgramShare;
import share.model.ShareItem;

/**
 * 分享邀请
 */
public class InvitationShareHelper extends ShareDialogBase {

    String invitationCode;
    /**
     * Needs integer entries under share_type and share_entry for the report in onShareClick; when
     * params is null, no share is reported.
     */
    HashMap<String, Object> params;
    private boolean sending = false;
    private int shareMode;

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    public InvitationShareHelper(BaseActivity activity, int shareMode) {
        super(activity);
        this.shareMode = shareMode;
    }

    @Override
    public void initShareData() {
        // The raw icon is copied to a cached file so that the image and the thumbnail can both
        // point at a file path.
        String imagePath = ShareImageCache.cacheRawResource(getActivity(), R.raw.app_icon, null);
        getShareData().setImagePath(imagePath);
        getShareData().setThumbImagePath(imagePath);
        getShareData().setExtra(ShareHelper.buildLocationJson(5,""));
        getShareData().setShareType(1);
        String title =String.format(getActivity().getString(R.string.invitation_share_title));
        getShareData().setTitle(title);
        getShareData().setContent(getActivity().getString(R.string.invitation_share_content));
    }

    @Override
    protected List<ShareItem> createMainItems(ShareBuilder builder) {
        return builder.addWechatFriend().addWechatMoments().addQq().addQzone().addWeibo().build();
    }

    @Override
    protected List<ShareItem> createExtraItems(ShareBuilder builder) {
        return builder.addCopyLink().build();
    }

    @Override
    protected void onShareClick(ShareItem item) {
        // The values are cast straight to int, so the map must hold Integer values under both
        // keys.
        if (params != null)
            InviteApi.reportUserShare((int) params.get("share_type"),
                    (int) params.get("share_entry"),
                    item.getPlatformId(), "","");
    }

    /**
     * Requests the share link first and shares once it arrives, so the direct share is always skipped.
     */
    @Override
    protected boolean onPrepareShare(ShareItem item, MiniProgramShare miniProgram) {
        // A tap while a link request is still pending is ignored, and returning false means
        // nothing is shared for it.
        if (sending) {
            return false;
        }
        sending = true;
        // The fully qualified name is needed because that class has the same simple name as this
        // one.
        invitation.data.InvitationShareHelper.shareInvitation(item.getPlatform().getKey(), new Callback<String>() {
            @Override
            public void onCallback(int reqId, int result, String shareUrl) {
                // The flag is cleared on both success and timeout, so the next tap can send a new
                // request.
                sending = false;
                getShareData().setUrl(shareUrl);
                // The share starts only here, after the fetched URL has been stored in the share
                // data.
                doShare(item);
            }

            @Override
            public void onTimeout(int reqId) {
                sending = false;
                AppUtils.showToast(R.string.common_network_poor);
            }
        }, params, invitationCode);
        return false;
    }

}
