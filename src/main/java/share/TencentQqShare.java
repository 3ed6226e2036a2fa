/*
 * Shares to QQ through the Tencent SDK. The abstract base turns share content into a parameter
 * Bundle kept in the params field. Its two nested actions, QzoneShare and QqFriendShare, create
 * the SDK instance in onAttached, send the stored bundle in doShare and pass activity results to
 * the SDK through handleActivityResult. QqShareListener receives the SDK callbacks and turns them
 * into ShareCallback calls tagged with the action's shareType. The calls must come in order:
 * onAttached, then buildContent or buildShareText, then doShare, because doShare reads the tencent
 * and params fields rather than its argument.
 */
package share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.torvedor.music.R;

import share.model.MiniProgramShare;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TencentQqShare extends ShareAction {

    /**
     * Null until a subclass's onAttached creates it; doShare dereferences it.
     */
    protected Tencent tencent;
    /**
     * Filled by buildContent or buildShareText and read by doShare; each of those calls replaces
     * the previous bundle.
     */
    protected Bundle params;
    protected IUiListener uiListener;
    /**
     * Set in onAttached, 8 for Qzone and 5 for QQ friend, and passed as the id of
     * ShareCallback.onResult; these are the same codes PushShare maps to addQzone and addQqFriend.
     */
    protected int shareType;
    protected static String TAG = "TencentQQShare";

    /**
     * Sends plain text through an ACTION_SEND intent aimed at QQ's JumpActivity and wrapped in a
     * chooser; if starting the chooser throws, the targeted intent itself is started instead.
     */
    public void shareByIntent(Context mContext, String content) {
        Intent it = new Intent();
        it.setAction(Intent.ACTION_SEND);
        it.putExtra(Intent.EXTRA_TEXT, content);
        it.setType("text/plain");
        try {
            it.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            Intent itent = Intent.createChooser(it, "选择分享途径");
            if (itent == null)
                return;
            mContext.startActivity(itent);
        } catch (Exception e) {
            mContext.startActivity(it);
        }
    }

    /**
     * Passes the result to the SDK together with uiListener, so a finished QQ screen ends up in
     * QqShareListener; the boolean is the SDK's own answer.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.printCallStatck("devtag");
        return Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
    }

    public TencentQqShare(Activity activity) {
        super(activity);
        // Each action gets its own listener, which holds the action only through a weak reference.
        uiListener = new QqShareListener(this);
    }

    public TencentQqShare(Activity activity, ShareCallback shareTarget) {
        super(activity, shareTarget);
        uiListener = new QqShareListener(this);
    }

    public static class QqShareListener implements IUiListener {

        /**
         * Weak so that a pending SDK callback does not keep the share action alive; once the
         * action is collected, results and cancels reach no callback.
         */
        private WeakReference<TencentQqShare> owner;

        public QqShareListener(TencentQqShare baseShare) {
            this.owner = new WeakReference<>(baseShare);
        }

        @Override
        public void onComplete(Object response) {
            AppLogger.d(" QQ Share  onComplete " + response.toString());
            TencentQqShare baseShare = owner.get();
            if (baseShare != null) {
                JSONObject jsonObject;
                try {
                    // The response text is parsed as JSON. A ret of 0 reports resultCode 0 and any
                    // other ret reports -3, both with the raw response. A missing ret or
                    // unparsable text throws JSONException, which is only printed, so no callback
                    // fires.
                    jsonObject = new JSONObject(response.toString());
                    if (baseShare.shareTarget != null) {
                        if (jsonObject.getInt("ret") == 0) {
                            baseShare.shareTarget.onResult(baseShare.shareType, 0, response);
                        } else {
                            baseShare.shareTarget.onResult(baseShare.shareType, -3, response);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
            AppLogger.d(" QQ Share  onComplete " + uiError.errorMessage);
            TencentQqShare baseShare = owner.get();
            // Error code -6 only shows the SDK's message as a toast and reaches no ShareCallback
            // method.
            if (uiError.errorCode == -6) {
                AppUtils.showToast(uiError.errorMessage);
            } else {
                if (baseShare != null && baseShare.shareTarget != null) {
                    baseShare.shareTarget.onCancel();
                }
            }
        }

        @Override
        public void onCancel() {
            AppLogger.d(" QQ Share  onCancel ");
            TencentQqShare baseShare = owner.get();
            if (baseShare != null && baseShare.shareTarget != null) {
                baseShare.shareTarget.onError();
            }
        }
    }

    /**
     * Called at the end of buildContent, after the common keys and the share-type branch, so any
     * key it puts overrides what was set before.
     */
    abstract void fillParams(Bundle params, MiniProgramShare miniProgramShare);
    @Override
    public void buildShareText(String title, String content, String imageUrl, String url) {
    }

    /**
     * Always returns null; the result lives in this.params. req_type starts at 1 and the share
     * type can change it: type 1 adds imageUrl, type 4 switches to 2 with audio_url, type 2
     * switches to 5 with the image path, and any other type adds imageUrl only when it is
     * non-empty.
     */
    @Override
    public Object buildContent(MiniProgramShare miniProgramShare) {
        Bundle params = new Bundle();

        params.putInt("req_type", 1);
        params.putString("title", miniProgramShare.getTitle());
        params.putString("summary", miniProgramShare.getSummary());
        params.putString("targetUrl", miniProgramShare.getTargetUrl());
        switch (miniProgramShare.getShareType()) {
            case 1:
                params.putInt("req_type", 1);//分享类型
                params.putString("imageUrl", miniProgramShare.getImageUrl());
                break;
            case 4:
                params.putInt("req_type", 2);//分享类型，这里是音频
                params.putString("audio_url", miniProgramShare.getAudioUrl());

                break;
            case 2:
                // Example: a path beginning with http is sent as imageUrl, while a file path such
                // as /sdcard/a.jpg goes under imageLocalUrl; a null path adds neither key.
                if (miniProgramShare.getImagePath() != null) {
                    if (miniProgramShare.getImagePath().startsWith("http")) {
                        params.putString("imageUrl", miniProgramShare.getImagePath());
                    } else {
                        params.putString("imageLocalUrl", miniProgramShare.getImagePath());
                    }
                }

                params.putInt("req_type", 5);//分享类型
                break;
            default:
                if (!TextUtils.isEmpty(miniProgramShare.getImageUrl())) {
                    params.putString("imageUrl", miniProgramShare.getImageUrl());
                }
                break;
        }
        params.putString("appName", "样例应用");//应用名称

        params.putInt("cflag", 2);
        fillParams(params, miniProgramShare);
        // Stored for doShare, which reads this field instead of the returned value.
        this.params = params;

        return null;
    }

    public static class QzoneShare extends TencentQqShare implements ActivityResultListener {

        public QzoneShare(Activity activity) {
            super(activity);
        }

        public QzoneShare(Activity activity, ShareCallback shareTarget) {
            super(activity, shareTarget);
        }

        @Override
        public void onAttached(Context context) {
            // Created only on the first attach, from the application context; later attaches reuse
            // the same instance, and shareType is set before the base onAttached runs.
            if (tencent == null)
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
            shareType = 8;
            super.onAttached(context);
        }

        @Override
        void fillParams(Bundle params, MiniProgramShare miniProgramShare) {
            // The list holds the image URL only when it is non-empty, so it can be empty. pi stays
            // null only when getPackageInfo throws NameNotFoundException, which decides the key
            // used below.
            ArrayList<String> imageUrlArrayList = new ArrayList<String>(0);
            if (!TextUtils.isEmpty(miniProgramShare.getImageUrl())) {
                imageUrlArrayList.add(miniProgramShare.getImageUrl());
            }
            PackageInfo pi = null;
            try {
                pi = activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // 未安装QQ时使用本地图片参数
            if (pi == null) {
                params.putStringArrayList("imageLocalUrl", imageUrlArrayList);
            } else {
                params.putStringArrayList("imageUrl", imageUrlArrayList);
            }
            // This runs after the base switch, so Qzone shares built through the base buildContent
            // end with req_type 1, including the audio branch's 2.
            params.putInt("req_type", 1);
        }

        @Override
        public Object buildContent(MiniProgramShare miniProgramShare) {
            Bundle params = new Bundle();

            // Type 2 builds its own bundle with req_type 3, which doShare turns into
            // publishToQzone; every other type goes through the base method and fillParams.
            switch (miniProgramShare.getShareType()) {
                case 2:
                    params.putInt("req_type", 3);
                    //目标页面链接插入url中
                    params.putString("targetUrl", "http://www.share.example");
                    params.putString("summary", "样例应用心情");
                    ArrayList<String> imageUrlArrayList = new ArrayList<String>();
                    // With a null image path the bundle gets no imageUrl key at all.
                    if (miniProgramShare.getImagePath() != null) {
                        imageUrlArrayList.add(miniProgramShare.getImagePath());
                        params.putStringArrayList("imageUrl", imageUrlArrayList);
                    }
                    this.params = params;
                    return null;
                default:
                    break;
            }
            return super.buildContent(miniProgramShare);
        }

        @Override
        public void buildShareText(String title, String content, String imageUrl, String url) {
            // Replaces params completely, without using buildContent; whichever of the two runs
            // last decides what doShare sends.
            params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);
            // Null or empty content falls back to the app name string resource.
            if (TextUtils.isEmpty(content))
                content = getActivity().getString(R.string.app_name);
            params.putString("summary", content);
            // targetUrl is left out for an empty URL, and a null imageUrl leaves an empty image
            // list.
            if (!TextUtils.isEmpty(url)) {
                params.putString("targetUrl", url);
            }
            ArrayList<String> imageUrlArrayList = new ArrayList<String>(0);
            if (imageUrl != null) {
                imageUrlArrayList.add(imageUrl);
            }
            PackageInfo pi = null;
            try {
                pi = activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // 未安装QQ时使用本地图片参数
            if (pi == null) {
                params.putStringArrayList("imageLocalUrl", imageUrlArrayList);
            } else {
                params.putStringArrayList("imageUrl", imageUrlArrayList);
            }

            params.putString("appName", "样例应用");
        }

        @Override
        public void doShare(Object params) {
            AppLogger.printCallStatck("devtag");
            // Branches on the stored bundle: req_type 3, which only the type 2 branch of
            // buildContent sets, publishes, and anything else shares. This runs on the calling
            // thread, unlike QqFriendShare.
            if (this.params.getInt("req_type") == 3) {
                tencent.publishToQzone(activity, this.params, uiListener);
            } else {
                tencent.shareToQzone(activity, this.params, uiListener);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            handleActivityResult(requestCode, resultCode, data);
        }
    }

    public static class QqFriendShare extends TencentQqShare implements ActivityResultListener {

        public QqFriendShare(Activity activity) {
            super(activity);
        }

        public QqFriendShare(Activity activity, ShareCallback shareTarget) {
            super(activity, shareTarget);
        }

        @Override
        public void onAttached(Context context) {
            if (tencent == null)
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
            shareType = 5;
            super.onAttached(context);
        }

        @Override
        void fillParams(Bundle params, MiniProgramShare miniProgramShare) {
        }

        @Override
        public void doShare(Object params) {
            AppLogger.printCallStatck("devtag");
            // Posts the call to the UI thread, so params and tencent are read when the posted task
            // runs, not at this call.
            Dispatcher.runOnUiThread(this::shareToQq);
        }


        /**
         * QQ好友分享，在主线程中调用
         */
        private void shareToQq() {
            tencent.shareToQQ(activity, params, uiListener);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results go to the SDK and from there to this action's QqShareListener.
            handleActivityResult(requestCode, resultCode, data);
        }
    }
}
