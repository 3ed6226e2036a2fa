/*
 * Base for one share target. share() runs a fixed sequence: attach on first use, swap in the
 * callback if one is given, build the content, then dispatch. buildContent passes the fields of a
 * MiniProgramShare to the subclass's buildShareText and hands null on, so subclasses keep what
 * they build in their own fields for doShare to use. dispatch lets an optional ShareFilter veto
 * the share before doShare runs. SystemShareAction opens the platform chooser with a plain-text
 * SEND intent.
 */
package share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torvedor.music.R;

import share.model.MiniProgramShare;

public abstract class ShareAction {
    protected Activity activity;
    /**
     * Optional; when set, its accept result decides whether doShare runs.
     */
    private ShareFilter interceptor;
    protected ShareCallback shareTarget;
    /**
     * -1 until setShareTypeId is called.
     */
    private int shareTypeId;
    private static String defaultTextA = "";
    private static String defaultTextB = "";
    /**
     * Set by onAttached, which share calls while this is still false.
     */
    protected boolean attached;

    public ShareAction() {
        this.attached = false;
        this.shareTypeId = -1;
    }

    public ShareAction(Activity activity) {
        this.attached = false;
        this.shareTypeId = -1;
        this.activity = activity;
    }

    public ShareAction(Activity activity, ShareCallback callback) {
        this(activity);
        this.shareTarget = callback;
    }

    public void share(MiniProgramShare content, ShareCallback callback) {
        if (!this.attached) {
            // Passes the stored activity as the context.
            this.onAttached(this.activity);
        }

        // A null callback keeps the current target, which is how shareText reuses it.
        if (callback != null) {
            this.shareTarget = callback;
        }

        // The base buildContent returns null, so dispatch receives whatever a subclass override
        // returns, or null.
        Object transContent = this.buildContent(content);
        this.dispatch(transContent);
    }

    public void setShareTarget(ShareCallback callback) {
        this.shareTarget = callback;
    }

    public ShareCallback getShareTarget() {
        return this.shareTarget;
    }

    public void shareText(String topic, String text, String imgUrl, String url) {
        MiniProgramShare content = new MiniProgramShare();
        content.setText(text);
        content.setUrl(url);
        content.setImageUrl(imgUrl);
        content.setTopic(topic);
        // Wraps the four strings in a MiniProgramShare and shares it with the current target.
        this.share(content, this.shareTarget);
    }

    public Activity getActivity() {
        return this.activity;
    }

    public void setShareTypeId(int id) {
        this.shareTypeId = id;
    }

    public int getShareTypeId() {
        return this.shareTypeId;
    }

    /** The channel code of this target, its share type id. */
    public int getKey() {
        return this.shareTypeId;
    }

    public Object buildContent(MiniProgramShare content) {
        this.buildShareText(content.getTopic(), content.getText(), content.getImageUrl(), content.getUrl());
        return null;
    }

    // Shares directly unless a filter is set, in which case the filter decides.
    protected void dispatch(Object content) {
        if (this.interceptor != null) {
            if (this.interceptor.accept(this)) {
                this.doShare(content);
            }
        } else {
            this.doShare(content);
        }

    }

    public void onAttached(Context context) {
        this.attached = true;
    }

    abstract protected void doShare(Object data);

    abstract public void buildShareText(String topic, String text, String imgUrl, String url);

    public static class SystemShareAction extends ShareAction {
        private Intent shareIntent;

        public SystemShareAction(Activity activity) {
            super(activity);
        }

        @Override
        public void doShare(Object data) {
            // Relies on buildShareText having set shareIntent earlier in share; data is not used.
            this.activity.startActivity(Intent.createChooser(this.shareIntent, this.activity.getString(R.string.share_selector)));
        }

        @Override
        public void buildShareText(String topic, String text, String imgUrl, String url) {
            // ACTION_SEND with text/plain, so the chooser lists apps that accept plain text.
            this.shareIntent = new Intent("android.intent.action.SEND");
            this.shareIntent.setType("text/plain");
            StringBuilder textBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(topic)) {
                // The topic is wrapped in # marks, then text and url are appended with no
                // separator: topic "Jazz", text "Hi " and url "/x" give "#Jazz#Hi /x".
                textBuilder.append("#").append(topic).append("#");
            }

            textBuilder.append(text).append(url);
            this.shareIntent.putExtra("android.intent.extra.TEXT", textBuilder.toString());
        }
    }
}
