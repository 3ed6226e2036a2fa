/*
 * Share sheet dialog for inviting people into the current chat room. buildShareItems lists the
 * targets, and onShareItemSelected picks title and text by room kind and fills the mini-program
 * builder. For the external targets (QQ, Qzone, WeChat, Weibo, SMS) it goes through prepareShare.
 * The share URL is built by fetchShareUrl on the calling thread, shortened by applyShareUrl on the
 * common thread, then handed by performShare on the UI thread to the chosen action. The friend and
 * invite targets open their own screens instead, and onActivityResult handles screen capture
 * (request code 1) or forwards results to the chosen action.
 */
package chatroom.invite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;

import api.net.ChatRoomWebApi;
import api.net.CommonWebApi;

import chatroom.core.image.AvatarImageLoader;
import chatroom.core.manager.ChatRoomManager;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.cache.PathUtil;
import common.cache.ScreenCapture;
import common.stat.StatManager;
import common.ui.BaseActivity;

import java.io.File;
import java.util.Date;
import java.util.List;

import share.ShareAction;
import share.ShareHelper;
import share.FriendShare;
import share.InviteShare;
import share.ShareResultHandler;
import share.SmsShare;
import share.TencentQqShare;
import share.WeChatShare;
import share.WeiboShare;
import share.dialog.ShareBuilder;
import share.dialog.ShareDialogBase;
import share.model.MiniProgramShare;
import share.model.ShareItem;

/**
 * Desc: 邀请分享
 */
public class RoomInviteShareHelper extends ShareDialogBase {

    private int roomId;
    private int sessionId;
    private long pcmsAddr;
    private int pcmsPort;
    private String shareUrl;
    /**
     * The action picked last; performShare and onActivityResult read it after the asynchronous URL
     * steps.
     */
    private ShareAction shareItem;

    public RoomInviteShareHelper(BaseActivity activity, int roomId, int sessionId, long pcmsAddr, int pcmsPort) {
        super(activity);
        this.roomId = roomId;
        this.sessionId = sessionId;
        this.pcmsAddr = pcmsAddr;
        this.pcmsPort = pcmsPort;
        setExcludedIds(new int[]{});
    }

    /** The share sheet of the current room; the share text is built from the room type. */
    public RoomInviteShareHelper(BaseActivity activity, int roomId, int sessionId, String title, String content) {
        // Takes the media address and port from the current room data, which must be non-null when
        // this runs.
        this(activity, roomId, sessionId, ChatRoomManager.getRoomData().getPcmsAddress(), ChatRoomManager.getRoomData().getPcmsPort());
    }

    @Override
    protected List<ShareItem> buildShareItems(ShareBuilder builder) {
        // Targets: common set, friends, group, SMS, Weibo and mini program, in the order the
        // builder is called.
        builder.withCommon();
        builder.withFriends().withGroup().withSms().withWeibo().withMiniProgram();
        return builder.buildItems();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
    }

    @Override
    protected boolean onShareItemSelected(ShareItem shareItem, MiniProgramShare builder) {
        String icon = AvatarImageLoader.getAvatarLocalPath(roomId);
        String title, desc;
        this.shareItem = shareItem.getShareAction();
        // Solo rooms use the music room text, party rooms the accompany text, and every other room
        // the generic room text.
        if (ChatRoomManager.isSoloRoom()) {
            title = ShareHelper.getMusicRoomShareTitle();
            desc = ShareHelper.getMusicRoomShareContent();
        } else if (ChatRoomManager.isPartyRoom()) {
            title = ShareHelper.getAccompanyRoomShareTitle();
            desc = ShareHelper.getAccompanyRoomShareContent();
        } else {
            title = ShareHelper.getRoomShareTitle();
            desc = ShareHelper.getRoomShareContent();
        }
        getBuilder().setShareType(1);
        // WeChat timeline gets the title as its description too; every other target gets the room
        // description.
        builder.shareText(title, this.shareItem instanceof WeChatShare.WeChatTimelineShare ? title : desc, shareUrl, icon);
        if (this.shareItem instanceof TencentQqShare.QqFriendShare
                || this.shareItem instanceof TencentQqShare.QzoneShare
                || this.shareItem instanceof WeChatShare.WeChatSessionShare
                || this.shareItem instanceof WeChatShare.WeChatTimelineShare
                || this.shareItem instanceof WeiboShare
                || this.shareItem instanceof SmsShare) {

            // For Weibo, the host activity's next new Intent is forwarded to
            // WeiboShare.handleShareResult; without a host activity no callback is set.
            if (this.shareItem instanceof WeiboShare && getHostActivity() != null) {
                getHostActivity().setOnNewIntentCallback(new Callback() {
                    @Override
                    public void onCallback(int param1, int param2, Object object) {
                        handleNewIntent(param1, param2, (Intent) object);
                    }

                    public void handleNewIntent(int param1, int param2, Intent data) {
                        ((WeiboShare) RoomInviteShareHelper.this.shareItem).handleShareResult(data);
                    }

                    @Override
                    public void onTimeout(int param) {

                    }
                });
            }
            // Qzone additionally gets the avatar path as its page path.
            if (this.shareItem instanceof TencentQqShare.QzoneShare) builder.setPagePath(icon);
            prepareShare();
        }
        // Type 3 opens the friend list without the group entry and with the friends title.
        if (this.shareItem instanceof FriendShare) openInviteFriends();
        if (this.shareItem instanceof InviteShare) openInviteController();
        return false;
    }

    /**
     * 获取分享链接
     */
    private void prepareShare() {
        fetchShareUrl(null);
    }

    /**
     * 获取分享链接
     * 包含音乐房,派对和普通房间分享
     */
    private void fetchShareUrl(final String filePath) {
        AppLogger.printCallStatck("samtag");
        shareUrl = ShareHelper.buildShareAppUrl();
        // Solo rooms link by room id, party rooms by the current user's id, other rooms by the
        // record path, where null becomes "".
        if (ChatRoomManager.isSoloRoom())
            shareUrl = ShareHelper.buildMusicRoomUrl(roomId);
        else if (ChatRoomManager.isPartyRoom())
            shareUrl = ShareHelper.buildAccompanyRoomUrl(MasterManager.getMasterId());
        else
            shareUrl = ShareHelper.buildShareRecordUrl(filePath == null ? "" : filePath);
        // Shortening runs off the UI thread, then performShare is posted back to the UI thread.
        Dispatcher.runOnCommonThread(this::applyShareUrl);
    }

    private void applyShareUrl() {
        shareUrl = CommonWebApi.shortenUrl(shareUrl);
        Dispatcher.runOnUiThread(this::performShare);
    }

    private void performShare() {
        // Nothing is shared when no action was picked or the shortened URL is empty.
        if (shareItem == null || TextUtils.isEmpty(shareUrl)) return;
        getBuilder().setUrl(shareUrl);
        if (shareItem instanceof WeiboShare)
            shareItem.shareText(getBuilder().getTitle(), getBuilder().getDesc(), ShareHelper.resolveShareImage(getBuilder().getImagePath()), getBuilder().getUrl());
        else if (shareItem instanceof SmsShare) {
            // SMS invites are also counted as a statistics event before sharing.
            StatManager.onEvent(AppUtils.getContext(), "event_room_invite_to_sms", "\u804a\u5929\u5ba4\u9080\u8bf7\u77ed\u4fe1");
            this.shareItem.share(getBuilder(), this);
        } else shareItem.share(getBuilder(), this);
    }

    private void captureScreen() {
        AppLogger.d("RoomInviteUI", "startCapture");
        Bitmap bitmap = ScreenCapture.getInstance().captureBitmap();
        if (bitmap == null) return;
        String dir = PathUtil.getScreenshotDir();
        // The file name is the room id, an underscore and the current time in yyyy_MM_dd_HH_mm_ss
        // form; the path handed on appends ".jpg".
        String fileName = ChatRoomManager.getRoomData().getRoomId() + "_" + DateUtil.parseString(new Date(), "yyyy_MM_dd_HH_mm_ss");
        StorageUtil.saveAsJpeg(bitmap, dir, fileName, 100, true);
        uploadScreenshot(dir + File.separator + fileName + ".jpg");
    }

    private void uploadScreenshot(String path) {
        AppLogger.d("RoomInviteUI", "uploadScreenCaptureImage path:" + path);
        if (!TextUtils.isEmpty(path)) ChatRoomManager.getRoomData().getRoomId();
    }


    private void openInviteFriends() {
        RoomInviteFriendUI.start(AppUtils.getContext(), 3, roomId, pcmsAddr, pcmsPort);
    }

    private void openInviteController() {
        // Type 2 matches the group chat entry in RoomInviteFriendUI.
        InviteController.start(AppUtils.getContext(), 2, roomId, pcmsAddr, pcmsPort);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is screen capture: an OK result with data starts capture and saves a
        // frame 500 ms later, OK without data does nothing, and any other result fetches the share
        // URL without a screenshot.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;
                AppLogger.d("RoomInviteUI", "onActivityResult capture screen");
                ScreenCapture.getInstance().startCapture(resultCode, data);
                Dispatcher.delayRunOnUiThread(this::captureScreen, 500);
            } else {
                AppLogger.d("RoomInviteUI", "onActivityResult capture screen cancel");
                fetchShareUrl(null);
            }
        } else if (shareItem instanceof ShareResultHandler) {
            ((ShareResultHandler) shareItem).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void logShare(ShareItem shareItem) {
        // Each share is logged with room, session and share type id.
        ChatRoomWebApi.insertRoomShareLog(roomId, sessionId, shareItem.getShareTypeId(), null);
    }

    @Override
    protected List<ShareItem> buildExtraItems(ShareBuilder builder) {
        // No extra targets are added.
        return null;
    }
}
