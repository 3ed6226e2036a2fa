/*
 * Builds and sends WeChat share requests. buildContent picks a media object from the share type,
 * decodes a thumbnail, wraps both in a message and stores a request. doShare later sends that
 * stored request, so buildContent must run first. Subclasses set the scene number used as the
 * transaction id and, through customizeMessage, choose the WeChat target: timeline or chat
 * session. The API handle is fetched on the first attach.
 */
package share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.velmeria.lmkit.debug.AppLogger;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import com.torvedor.music.wxapi.BitmapCompressor;
import com.torvedor.music.wxapi.WXApiProvider;

import share.model.MiniProgramShare;

public class WeChatShare extends ShareAction {

    protected static String TAG = "WeichatShare";

    private IWXAPI api;

    /**
     * Holds the request from the last buildContent until doShare sends it; each buildContent call
     * replaces it.
     */
    protected SendMessageToWX.Req request;

    /**
     * Set by the subclass constructors, 7 for timeline and 6 for session; it stays 0 in the base
     * class.
     */
    protected int scene;

    public WeChatShare(Activity activity) {
        super(activity);
    }

    @Override
    public void onAttached(Context context) {
        // The guard keeps a repeated attach from fetching the API handle again or re-running the
        // base attach.
        if (attached) {
            return;
        }
        api = WXApiProvider.getPayApi();
        super.onAttached(context);
    }

    @Override
    public void doShare(Object content) {
        api.sendReq(request);
    }

    @Override
    public Object buildContent(MiniProgramShare miniShare) {
        WXMediaMessage.IMediaObject mediaObject = null;
        // Type 2 builds an image from the file path and 4 builds music with the URL and file path
        // as link and data. 5 builds a file, and 6 builds text from the content. 7 builds a
        // mini-program with the file path as page path and the URL as web page. Any other type
        // becomes a web page link.
        switch (miniShare.getType()) {
            case 2:
                WXImageObject wxImageObject = new WXImageObject();
                wxImageObject.setImagePath(miniShare.getFilePath());
                mediaObject = wxImageObject;
                break;
            case 4:
                WXMusicObject wxMusicObject = new WXMusicObject();
                wxMusicObject.musicUrl = miniShare.getUrl();
                wxMusicObject.musicDataUrl = miniShare.getFilePath();
                wxMusicObject.musicLowBandUrl = miniShare.getUrl();
                wxMusicObject.musicLowBandDataUrl = miniShare.getFilePath();
                mediaObject = wxMusicObject;
                break;
            case 5:
                WXFileObject wxFileObject = new WXFileObject();
                wxFileObject.setFilePath(miniShare.getFilePath());
                mediaObject = wxFileObject;
                break;
            case 6:
                WXTextObject wxTextObject = new WXTextObject();
                wxTextObject.text = miniShare.getContent();
                mediaObject = wxTextObject;
                break;
            case 7:
                WXMiniProgramObject wxMiniProgramObject = new WXMiniProgramObject();
                wxMiniProgramObject.userName = "gh_xxxxxxxxxxxx";
                wxMiniProgramObject.path = miniShare.getFilePath();
                wxMiniProgramObject.webpageUrl = miniShare.getUrl();
                wxMiniProgramObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
                mediaObject = wxMiniProgramObject;
                break;
            default:
                WXWebpageObject webpageObject = new WXWebpageObject();
                webpageObject.webpageUrl = miniShare.getUrl();
                mediaObject = webpageObject;
        }
        AppLogger.d(" checke  " + mediaObject.checkArgs() + "   " + mediaObject.toString());
        Bitmap thumb = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 halves each side, so a 400x300 image decodes as 200x150 before it is
        // compressed into thumbData.
        options.inSampleSize = 2;
        // The image path is preferred; the share path is used only when the image path is empty.
        if (!TextUtils.isEmpty(miniShare.getImagePath())) {
            thumb = BitmapFactory.decodeFile(miniShare.getImagePath(), options);
        } else {
            thumb = BitmapFactory.decodeFile(miniShare.getSharePath(), options);
        }
        WXMediaMessage wxMediaMessage = new WXMediaMessage(mediaObject);
        wxMediaMessage.title = miniShare.getTitle();
        wxMediaMessage.description = miniShare.getContent();
        wxMediaMessage.thumbData = BitmapCompressor.compressBitmap(thumb, true);
        request = new SendMessageToWX.Req();
        // The transaction id is the scene number as text, for example "7" for timeline, unless the
        // tag equals the listed string, which sets its own fixed id.
        request.transaction = scene + "";
        if (miniShare.getTag() != null && (miniShare.getTag() instanceof String) &&( miniShare.getTag() ).equals("new_year_share_to_wechat_task")) {
            request.transaction = 9654132 + "";
        }
        // The hook runs after title, description and thumbnail are set and before the message is
        // attached, so subclasses can overwrite those fields and set request.scene.
        customizeMessage(wxMediaMessage, miniShare);
        request.message = wxMediaMessage;

        // Returns null; the built request is kept in the field instead.
        return null;
    }

    public void customizeMessage(WXMediaMessage message, MiniProgramShare miniShare) {

    }

    @Override
    public void buildShareText(String title, String content, String path, String url) {

    }

    public static class WeChatTimelineShare extends WeChatShare {

        public WeChatTimelineShare(Activity activity) {
            super(activity);
            scene = 7;
        }

        @Override
        public void customizeMessage(WXMediaMessage message, MiniProgramShare miniShare) {
            // For every message type except 3, the content replaces the title.
            if (message.getType() != 3) {
                message.title = miniShare.getContent();
            }
            request.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
    }

    public static class WeChatSessionShare extends WeChatShare {

        public WeChatSessionShare(Activity activity) {
            super(activity);
            scene = 6;
        }

        @Override
        public void customizeMessage(WXMediaMessage message, MiniProgramShare miniShare) {
            request.scene = SendMessageToWX.Req.WXSceneSession;
        }

    }


}
