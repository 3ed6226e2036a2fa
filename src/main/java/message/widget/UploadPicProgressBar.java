/*
 * Upload overlay that darkens the unfinished part of a picture and shows a percent label. The
 * background is a rounded shape wrapped in a ClipDrawable. onProgress shrinks the visible share of
 * that shape as upload progress grows, and onError hides the whole view. Both callbacks post their
 * work to the view's message queue instead of touching views directly.
 */
package message.widget;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import message.voice.upload.UploadProgressCallback;

public class UploadPicProgressBar extends LinearLayout implements UploadProgressCallback {

    private ClipDrawable progressDrawable;
    private TextView progressText;

    public UploadPicProgressBar(Context context) {
        super(context);
        initView();
    }

    public UploadPicProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UploadPicProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_upload_pic_progress, this);
        progressText = (TextView) findViewById(R.id.upload_pic_text_view);
        // The 10 dp radius is repeated eight times because RoundRectShape takes an x and a y
        // radius for each of the four corners.
        int radius = ViewHelper.dp2px(getContext(), 10.0F);
        // 圆角矩阵
        ShapeDrawable drawable = new ShapeDrawable(
                new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null));
        drawable.getPaint().setColor(0x66000000);
        // 灰色的进度画布
        progressDrawable = new ClipDrawable(drawable, Gravity.TOP, ClipDrawable.VERTICAL);
        // Level 10000 is ClipDrawable's full size, so the overlay covers the whole view before any
        // progress arrives.
        progressDrawable.setLevel(10000);

        setBackground(progressDrawable);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void onProgress(final long progress, final long total) {
        // Without a handler, as when the view is not attached, the update is dropped.
        if (getHandler() == null) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Example: 30 of 120 bytes gives 25 percent and level (100 - 25) * 100 = 7500, so
                // three quarters of the overlay stays drawn.
                long percent = progress * 100 / total;
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(percent + "%");
                progressDrawable.setLevel((int) ((100 - percent) * 100));
            }
        });
    }

    @Override
    public void onError() {
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        });
    }
}
