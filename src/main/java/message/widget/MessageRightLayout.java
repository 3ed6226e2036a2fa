/*
 * Bubble for outgoing messages. It inflates the right layout, applies dark grey text and icon
 * colours, and adds an upload progress bar for pictures. When an image message is bound with
 * direction 0 and a picture attachment, and an upload task exists for its sequence id, the bar is
 * shown and registered as that task's progress listener. In every other case the bar is hidden.
 */
package message.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.torvedor.music.R;

import message.voice.upload.FileUploadTask;
import message.voice.upload.UploadManager;
import message.content.PictureAttachmentData;

public class MessageRightLayout extends MessageBubbleLayout {

    private UploadPicProgressBar uploadProgressBar;

    public MessageRightLayout(Context context) {
        super(context);
    }

    public MessageRightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageRightLayout(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);
    }

    @Override
    public void resetViews() {
        super.resetViews();
        // Hidden on reset so a reused bubble does not show an earlier upload's progress.
        uploadProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_layout_right, this);
        uploadProgressBar = (UploadPicProgressBar) findViewById(R.id.message_layout_image_upload_progress);
    }

    @Override
    protected void setupViews() {
        setBackgroundResource(R.drawable.message_normal_bubble_right_selector);
        setAltColor(Color.parseColor("#4d4d4d"));
        text.setTextColor(0xff4d4d4d);
        voiceDuration.setTextColor(0xff4d4d4d);
        for (Drawable drawable : voiceDuration.getCompoundDrawables()) {
            if (drawable != null) {
                // Same tint technique as the left bubble: multiply by 0 and add the colour, so the
                // icons become flat 0xff4d4d4d.
                drawable.setColorFilter(new LightingColorFilter(0, 0xff4d4d4d));
            }
        }
    }

    @Override
    protected boolean bindImageMessage() {
        boolean bound = super.bindImageMessage();
        PictureAttachmentData attachment = message.getData(PictureAttachmentData.class);
        // Only a direction-0 message with a picture attachment looks for an upload task.
        if (attachment != null && message.getDirection() == 0) {
            // 存在上传任务时显示上传进度
            FileUploadTask task = UploadManager.getTask(message.getSeqId());
            if (task != null) {
                uploadProgressBar.setVisibility(View.VISIBLE);
                task.setProgressListener(uploadProgressBar);
                return bound;
            }
        }
        uploadProgressBar.setVisibility(View.GONE);
        return bound;
    }
}
