/*
 * Shows a grid of invite targets and sends the invite link through whichever target the user taps.
 * onInitView builds the grid's ShareItem list and then resolves inviteLink, either reusing the
 * saved link or building a new one and shortening it on a background thread. A tap goes through
 * shareCallback, which builds shareContent on first use and picks a path by the action's type:
 * send at once, copy the link, or, for QqFriendShare and WeChatSessionShare, request an invite
 * target and show a paste dialog first. Share results reach shareResultListener from the actions
 * themselves, from message 40040005 in handleMessage, or through onNewIntent and onActivityResult.
 */
package task;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import chatroom.invite.widget.InviteEntryView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;

import com.torvedor.music.R;

import api.net.CommonWebApi;

import common.cache.ClipboardHelper;
import common.cache.InviteHelper;
import common.model.InviteTarget;
import common.settings.UserSettings;
import common.stat.StatManager;
import common.ui.BaseActivity;
import common.widget.InviteDialog;
import common.widget.WrapHeightGridView;

import java.util.ArrayList;
import java.util.List;

import share.InviteCopyShare;
import share.ShareAction;
import share.ShareCallback;
import share.ShareHelper;
import share.ShareImageCache;
import share.SmsShare;
import share.TencentQqShare;
import share.WeChatShare;
import share.WeiboShare;
import share.model.MiniProgramShare;
import share.model.ShareItem;

import task.adapter.ThirdInviteAdapter;
import task.detail.InviteQuestionPopup;

public class InviteTaskUI extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private WrapHeightGridView shareGrid;
    private ThirdInviteAdapter shareAdapter;
    /**
     * Holds the saved link or a freshly built one; the background step in loadInviteLink may later
     * swap in the shortened URL.
     */
    private String inviteLink;

    /**
     * Built on the first tap and then reused for every later tap, so it keeps whatever inviteLink
     * held at that moment even if the shortened link arrives afterwards.
     */
    protected MiniProgramShare shareContent;
    /**
     * Set only when a WeiboShare item is tapped, so onNewIntent and onActivityResult forward
     * results only after that; it stays null until then.
     */
    WeiboShare weiboHandler;

    /**
     * Kept in fields so onActivityResult can hand request codes 10103 and 10104 back to the
     * matching QQ action.
     */
    private TencentQqShare.QqFriendShare qqFriendShare;
    private TencentQqShare.QzoneShare qqZoneShare;

    /**
     * The order of the type checks matters. SMS, system share, QQ friend and WeChat session each
     * return early. Weibo and copy-link only do their extra step and then fall through to the
     * generic share call at the end, as every other action does.
     */
    private InviteEntryView.ShareItemClickListener shareCallback = new InviteEntryView.ShareItemClickListener() {
        @Override
        public void onShareItemClick(final ShareItem shareItem) {

            // The content template is formatted with MasterManager.getMasterId() as its argument,
            // and the thumbnail is the cached app icon resource.
            if (shareContent == null) {
                String thumbUrl = ShareImageCache.cacheRawResource(InviteTaskUI.this, R.raw.app_icon, null);
                String title = ShareHelper.getInviteFriendTitle();
                String content = String.format(ShareHelper.getInviteFriendContent(), MasterManager.getMasterId());

                shareContent = new MiniProgramShare(title, content, inviteLink, thumbUrl);

            }

            if (shareItem.getAction() != null) {
                // 短信分享
                if (shareItem.getAction() instanceof SmsShare) {
                    StatManager.onEvent(getContext(), "event_friend_invite_to_sms", "好友邀请短信");
                    // SMS waits for InviteHelper to return an invite target and texts only that
                    // target's link; a null result sends nothing.
                    InviteHelper.sendInvite(ShareHelper.buildInviteFriendUrl(), inviteLink, 0,
                            new InviteHelper.OnInviteCompleteListener() {
                                @Override
                                public void onComplete(InviteTarget result) {
                                    if (result == null) return;
                                    shareItem.getAction().shareText("", result.getLink(), "", "");
                                }
                            });
                    return;
                }
                // 系统分享（更多选项）
                if (shareItem.getAction() instanceof ShareAction.SystemShareAction) {
                    // The system chooser gets the title and the raw inviteLink as text, not the
                    // MiniProgramShare object.
                    shareItem.getAction().shareText("", shareContent.getShareTitle(), "", inviteLink);
                    return;
                }
                // 微博分享；
                if (shareItem.getAction() instanceof WeiboShare) {
                    // The action is only remembered here so later Activity callbacks can reach it;
                    // the share itself happens in the generic call below.
                    weiboHandler = (WeiboShare) shareItem.getAction();
                }

                // 复制链接；
                if (shareItem.getAction() instanceof InviteCopyShare) {
                    // Puts inviteLink on the clipboard and shows a toast, then still runs the
                    // generic share call with the InviteCopyShare action.
                    ClipboardManager manager = (ClipboardManager) getContext().getSystemService(CLIPBOARD_SERVICE);
                    manager.setPrimaryClip(ClipData.newPlainText(null, inviteLink));
                    showToast(R.string.task_invite_copy_success);
                }

                // QQ分享
                if (shareItem.getAction() instanceof TencentQqShare.QqFriendShare) {
                    // QQ friend and WeChat session both go through the paste dialog, so the user
                    // ends up sharing the link returned by InviteHelper rather than inviteLink.
                    fetchInviteAndShow(shareItem);
                    return;
                }

                // 微信分享
                if (shareItem.getAction() instanceof WeChatShare.WeChatSessionShare) {
                    fetchInviteAndShow(shareItem);
                    return;
                }


                // 分享
                shareItem.getAction().share(shareContent, shareResultListener);


            }

        }
    };

    /**
     * Shows the network notice and stops when offline. Otherwise it requests an invite target and
     * shows the dialog through Dispatcher.runOnUiThread, so the dialog is shown on the UI thread
     * whatever thread onComplete runs on. A null result shows nothing.
     */
    private void fetchInviteAndShow(final ShareItem shareItem) {
        if (showNetworkUnavailableIfNeed()) {
            return;


        }

        InviteHelper.sendInvite(ShareHelper.buildInviteFriendUrl(), inviteLink, 0, new InviteHelper.OnInviteCompleteListener() {
            @Override
            public void onComplete(final InviteTarget result) {
                if (result == null) return;
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPasteDialog(shareItem, result);
                    }
                });
            }
        });

    }

    /**
     * The dialog shows the returned link and cannot be cancelled, so only its two buttons close
     * it. The positive button copies the link before starting the app-specific share so the user
     * can paste it there.
     */
    private void showPasteDialog(final ShareItem shareItem, final InviteTarget result) {
        InviteDialog.Builder builder = new InviteDialog.Builder(this, false);
        builder.setMessage(result.getLink());
        builder.setNegativeButton(getString(R.string.bubble_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.common_go_paste), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardHelper.setText(result.getLink());

                // QQ分享
                if (shareItem.getAction() instanceof TencentQqShare.QqFriendShare) {
                    // QQ friend shares by intent with just the link string and does not use
                    // shareContent.
                    TencentQqShare tencentQqShare = (TencentQqShare) shareItem.getAction();
                    tencentQqShare.shareByIntent(getContext(), result.getLink());
                } else if (shareItem.getAction() instanceof WeChatShare.WeChatSessionShare) {
                    // 微信分享
                    WeChatShare weChatShare = (WeChatShare) shareItem.getAction();
                    // Type 6 is the id the result listener counts as a WeChat invite. A separate
                    // share object carries this type and URL, so shareContent keeps its own.
                    MiniProgramShare sessionContent = new MiniProgramShare(ShareHelper.getInviteFriendTitle(),
                            String.format(ShareHelper.getInviteFriendContent(), MasterManager.getMasterId()),
                            result.getLink(),
                            ShareImageCache.cacheRawResource(InviteTaskUI.this, R.raw.app_icon, null));
                    sessionContent.setShareTypeId(6);

                    weChatShare.share(sessionContent, shareResultListener);
                }

                dialog.dismiss();
            }
        });
        InviteDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();


    }

    // 分享结果回调
    private share.ShareCallback shareResultListener = new share.ShareCallback() {
        // A cancel is reported with the same failure toast as a nonzero error code.
        @Override
        public void onCancel() {
            showToast(R.string.share_invite_toast_failed);

        }

        @Override
        public void onResult(int shareTypeId, int errorCode, Object reserveInfo) {
            // An errorCode of 0 counts as success. Type ids 5 and 6 each log their own stat event,
            // and any other id only gets the toast.
            if (errorCode == 0) {// 分享成功
                showToast(R.string.share_invite_toast_success);

                switch (shareTypeId) {
                    case 5:
                        StatManager.onEvent(getContext(), "event_friend_invite_to_qq", "好友邀请QQ好友");
                        break;
                    case 6:
                        StatManager.onEvent(getContext(), "event_friend_invite_to_wx", "好友邀请微信好友");
                        break;

                }
            } else {// 分享失败，错误提示

                showToast(R.string.share_invite_toast_failed);

            }
        }

        // Errors do nothing here, so message 40040005 with arg1 -1 gives the user no toast.
        @Override
        public void onError() {

        }
    };


    public static void start(Context context) {
        context.startActivity(new Intent(context, InviteTaskUI.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_invate_task);
    }

    /**
     * Registers share-result message 40040005 before the views are set up, so handleMessage
     * receives it for the screen's whole life.
     */
    @Override
    protected void onPreInitView() {
        // 分享结果消息
        registerMessages(40040005);
    }

    /**
     * shareGrid must be assigned before initShareOptions, which sets its adapter and click
     * listener on it.
     */
    @Override
    protected void onInitView() {
        findViewById(R.id.invite_root_layout).setOnClickListener(this);
        findViewById(R.id.invite_question).setOnClickListener(this);

        shareGrid = (WrapHeightGridView) findViewById(R.id.third_invite_layout);
        initShareOptions();
        loadInviteLink();

    }

    /**
     * Results for a tapped Weibo action come back as a new intent and are forwarded to that
     * action.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (weiboHandler != null) {
            weiboHandler.handleShareResult(intent);
        }
    }

    /**
     * If a saved link exists it is used as is and nothing else runs. If not, a new URL is built
     * and shortened on the common thread. When the short URL differs, it replaces inviteLink and
     * is saved on the UI thread. When it comes back unchanged, nothing is saved, so the next visit
     * builds and shortens again.
     */
    private void loadInviteLink() {
        inviteLink = UserSettings.getInviteFriendUrl();

        // 没有旧有链接，重新生成；
        if (TextUtils.isEmpty(inviteLink)) {
            inviteLink = ShareHelper.buildInviteFriendUrl();

            Dispatcher.runOnCommonThread(new Runnable() {
                @Override
                public void run() {
                    // 缩短新邀请链接；
                    String shortUrl = CommonWebApi.shortenUrl(inviteLink);
                    if (!inviteLink.equals(shortUrl)) {
                        inviteLink = shortUrl;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 保存新邀请链接；
                                reportInviteLink();

                            }
                        });
                    }
                }
            });


        }

    }

    /**
     * Saving the link lets the next loadInviteLink reuse it instead of building a new one.
     */
    private void reportInviteLink() {

        UserSettings.setInviteFriendUrl(inviteLink);


    }

    /**
     * The grid lists, in order: two WeChat items (only when WeChat is installed), then QQ friend,
     * QZone, Weibo, SMS, more and copy link. That makes eight items, or six without WeChat.
     * onItemClick maps grid positions straight to this order.
     */
    private void initShareOptions() {
        List<ShareItem> shareList = new ArrayList<>();

        if (ShareHelper.isWeChatInstalled()) {
            ShareItem shareWx = new ShareItem(getString(R.string.share_wechat_friend),
                    R.drawable.share_weichat_friends_ic_normal,
                    new WeChatShare.WeChatSessionShare(this));
            ShareItem shareWxZone = new ShareItem(getString(R.string.share_tencent_wechat),
                    R.drawable.share_weichat_zone_ic_selector,
                    new WeChatShare.WeChatTimelineShare(this));
            shareList.add(shareWx);
            shareList.add(shareWxZone);
        }

        // The QQ and Weibo actions take shareResultListener when they are built. The WeChat
        // actions get it only when share() is called.
        qqFriendShare = new TencentQqShare.QqFriendShare(this, shareResultListener);
        ShareItem shareQQ = new ShareItem(getString(R.string.share_qq_friend),
                R.drawable.share_qq_friends_ic_normal,
                qqFriendShare);
        qqZoneShare = new TencentQqShare.QzoneShare(this, shareResultListener);
        ShareItem shareQQZone = new ShareItem(getString(R.string.share_qq_zone),
                R.drawable.share_qq_zone_ic_selector,
                qqZoneShare);
        shareList.add(shareQQ);
        shareList.add(shareQQZone);


        shareList.add(new ShareItem(getString(R.string.share_sina_weibo),
                R.drawable.share_sina_ic_selector,
                new WeiboShare(this, shareResultListener)));

        // 邀请短信
        ShareItem shareSMS = new ShareItem(getString(R.string.share_invite_sms), R.drawable.share_room_sms_normal, new SmsShare(this));
        ShareItem shareMore = new ShareItem(getString(R.string.share_invite_more), R.drawable.share_more_ic_normal, new ShareAction.SystemShareAction(this));
        shareList.add(shareSMS);
        shareList.add(shareMore);

        shareList.add(new ShareItem(getString(R.string.share_invite_copy_link), R.drawable.share_copy_link_selector, new InviteCopyShare(this)));

        shareAdapter = new ThirdInviteAdapter(getContext(), shareList);
        shareGrid.setAdapter(shareAdapter);
        // A transparent selector replaces the grid's default press highlight.
        shareGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        shareGrid.setOnItemClickListener(this);

    }

    /**
     * For message 40040005, arg1 picks the callback: 0 means success, with arg2 passed as the
     * share type id; -1 means error; -2 means cancel. Other arg1 values are ignored but the
     * message is still consumed. All other messages return false.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        AppLogger.d(msg.toString());
        switch (msg.what) {
            case 40040005:
                switch (msg.arg1) {
                    case 0:
                        shareResultListener.onResult(msg.arg2, 0, msg.obj);
                        break;
                    case -1:
                        shareResultListener.onError();
                        break;
                    case -2:
                        shareResultListener.onCancel();
                        break;
                }
                return true;
        }

        return false;
    }

    /**
     * The Weibo handler sees every result once it has been set. Each QQ action sees only its own
     * request code. super runs last.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (weiboHandler != null) {
            weiboHandler.handleAuthorizeResult(requestCode, resultCode, data);
        }

        if (qqFriendShare != null && requestCode == 10103) {
            qqFriendShare.handleActivityResult(requestCode, resultCode, data);
        }
        if (qqZoneShare != null && requestCode == 10104) {
            qqZoneShare.handleActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Tapping the root layout closes the screen. The question view opens a popup centred over the
     * root layout.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_root_layout:
                finish();
                break;
            case R.id.invite_question:
                InviteQuestionPopup inviteQuestionPopup = new InviteQuestionPopup(this);
                inviteQuestionPopup.showAtLocation((View) findViewById(R.id.invite_root_layout), Gravity.CENTER, 0, 0);
        }
    }


    /**
     * Maps the tapped position to the adapter's ShareItem and runs it through the same path as
     * shareCallback.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ShareItem item = (ShareItem) shareAdapter.getItem(position);
        shareCallback.onShareItemClick(item);

    }
}
