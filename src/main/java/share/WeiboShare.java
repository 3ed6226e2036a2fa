/*
 * Shares text and an optional image to Weibo through its SDK. buildContent and buildShareText
 * store the text, image path and an extra URL, and onAttached creates the SSO and share handlers.
 * Once attached, doShare shows a waiting dialog on BaseActivity hosts and sends the message.
 * Results come back through handleShareResult, which hands the intent to the SDK; the SDK calls
 * the WbShareCallback methods, which report to the share target. A static handler turns numbered
 * message codes into toasts or share target calls.
 */
package share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.ImageUtil;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.torvedor.music.R;

import common.ui.BaseActivity;

import java.lang.ref.WeakReference;

import share.model.MiniProgramShare;

public class WeiboShare extends ShareAction implements WbShareCallback, ShareResultHandler {

    private final String TAG = "SinaWeiboShare";

    private String shareTitle;
    private String shareExtraText;
    private String shareImagePath;

    private Context context;
    private SsoHandler ssoHandler;
    private WbShareHandler shareHandler;

    /**
     * Receives the numbered codes handled in WeiboHandler and holds this object only through a
     * weak reference.
     */
    public Handler handler;

    public WeiboShare(Activity activity) {
        super(activity);
        context = activity;
        handler =new WeiboHandler(this);
    }

    public WeiboShare(Activity activity, ShareCallback shareCallback) {
        this(activity);
        this.shareTarget = shareCallback;
        handler =new WeiboHandler(this);
    }


    @Override
    public void onAttached(Context context) {
        // Must run before doShare, which returns early while ssoHandler is null.
        ssoHandler = new SsoHandler(activity);
        ensureShareHandler();
        super.onAttached(context);
    }

    public void handleAuthorizeResult(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            AppLogger.d("===================authorizeCallBack, requestCode:" + requestCode + ", resultCode:" + resultCode);
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleAuthorizeResult(requestCode, resultCode, data);
    }

    private boolean ensureShareHandler() {
        if (shareHandler == null) {
            // context is the activity passed to the constructor, so this cast holds; the handler
            // is created and registered once and then reused.
            shareHandler = new WbShareHandler((Activity) context);
            shareHandler.registerApp();
        }
        return true;
    }

    private void shareMessage(String text) {
        // Example: text "Hi" and extra text "a b" give "Hi @ExampleApp ab", with spaces removed
        // from the extra text.
        String msgContent = text;
        if (!TextUtils.isEmpty(shareExtraText)) {
            msgContent += " @ExampleApp " + shareExtraText.replace(" ", "");
        }


        // Covers a null text with no extra text, so the text object never holds null.
        if (TextUtils.isEmpty(msgContent)) {
            msgContent = "";
        }

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = msgContent;

        weiboMessage.textObject = textObject;


        ImageObject imageObject = new ImageObject();
        if (!TextUtils.isEmpty(shareImagePath)) {
            if(shareImagePath.startsWith("http://")){
                imageObject.imagePath=shareImagePath;
            }else if(shareImagePath.startsWith("file://")) {
                Bitmap bitmap = ImageUtil.decodeSampledFile(shareImagePath.substring(7), 2000, 2000, false);
                imageObject.setImageObject(bitmap);
            }
        }
        weiboMessage.imageObject = imageObject;
        shareHandler.shareMessage(weiboMessage, false);

    }

    @Override
    public Object buildContent(MiniProgramShare miniShare) {
        buildShareText(miniShare.getTitle(),miniShare.getContent(),miniShare.getImagePath(),miniShare.getUrl());
        return null;
    }

    @Override
    public void buildShareText(String title, String content, String path, String url) {
        // The arguments are stored shifted: path becomes the image path, content the message text
        // and url the extra text; the title is not kept.
        shareImagePath = path;
        shareTitle = content;
        shareExtraText = url;
    }

    @Override
    public void doShare(Object content) {
        if (ssoHandler == null || context == null) {
            return;
        }

        if (activity instanceof BaseActivity) {
            // The dialog is posted to the UI thread because it touches views.
            Dispatcher.runOnUiThread(() -> showLoading());
        }

        shareMessage(shareTitle);
    }

    private void showLoading() {
        ((BaseActivity) activity).showWaitingDialog(R.string.shareing);
    }

    public void handleShareResult(Intent data) {
        ((BaseActivity) activity).dismissWaitingDialog();
        // The dialog shown in doShare is dismissed first, before the SDK parses the result intent.
        if (shareHandler != null) {
            shareHandler.doResultIntent(data, this);
        }
    }

    @Override
    public void onWbShareSuccess() {
        if (shareTarget != null) {
            // Success reports code 9 with state 0, the same call the handler makes for message 9.
            shareTarget.onResult(9, 0, null);
        }
    }

    @Override
    public void onWbShareCancel() {
        if (shareTarget != null) {
            shareTarget.onError();
        }
    }

    @Override
    public void onWbShareFail() {
        if (shareTarget != null) {
            shareTarget.onCancel();
        }
    }

    private static class WeiboHandler extends Handler {
        private WeakReference<WeiboShare> ownerRef;

        public WeiboHandler(WeiboShare owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            WeiboShare shareRef = ownerRef.get();
            int res = 0;
            switch (msg.what) {
                case 0:
                    res = R.string.OAUTH_ERROR;
                    break;
                case 1:
                    res = R.string.OAUTH_RequestToken_ACCESS;
                    break;
                case 2:
                    res = R.string.OAUTH_RequestToken_ACCESS;
                    break;
                case 3: // 授权新浪微博成功
                    res = R.string.OAUTH_AccessToken_ACCESS;
                    break;
                case 4:
                    res = R.string.OAUTH_AccessToken_ERROR;
                    break;
                case 5: // 授权过期
                    res = R.string.OAUTH_AccessToken_SXPIRED;
                    break;
                case 7:
                    res = R.string.Weibo_Message_NULL;
                    break;
                case 8:
                    res = R.string.Weibo_Message_LONG;
                    break;
                case 9: // 分享微博成功

                    if (shareRef != null && shareRef.shareTarget != null) {
                        shareRef.shareTarget.onResult(9, 0, "");
                    }
                    return;
                case 10: // 分享微博取消
                    if (shareRef != null && shareRef.shareTarget != null) {
                        shareRef.shareTarget.onCancel();
                    }
                    // Besides reporting the cancel, this also resets the share cooldown.
                    ShareCooldown.resetFirst();
                    return;
                case 11: // 分享过于频繁
                    res = R.string.Weibo_Share_Repeat;
                    break;
            }

            // No toast is shown once the owner has been garbage-collected.
            if (res != 0 && shareRef != null) {
                Toast.makeText(shareRef.activity, res, Toast.LENGTH_LONG).show();
            }
        }
    }

}
