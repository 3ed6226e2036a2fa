/*
 * Shows a picture from a file Uri, decoded to fit the screen, and returns a result to the caller
 * that started it with request code 32667. In traceless mode a duration label, 20 by default, can
 * be changed through a picker; otherwise the label and its tip are hidden. OK returns the duration
 * in the result intent, and cancel returns RESULT_CANCELED.
 */
package message;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.lmkit.device.ScreenHelper;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.ui.BaseActivity;

import java.io.File;

public class PictureSelectorUI extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_URI = "extra_uri";
    private static final String EXTRA_TRACELESS = "extra_traceless";
    private static final String EXTRA_DURATION = "extra_duration";

    /**
     * Started for a result with request code 32667; on OK the caller receives the duration under
     * EXTRA_DURATION.
     */
    public static void launch(Activity activity, Uri uri, boolean traceless) {
        Intent intent = new Intent(activity, PictureSelectorUI.class);
        intent.putExtra(EXTRA_URI, uri);
        intent.putExtra(EXTRA_TRACELESS, traceless);
        activity.startActivityForResult(intent, 32667);
    }

    private ImageView imageView;
    private TextView durationText;

    private boolean traceless;
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_traceless_picture);
        initViews();
        loadPicture();
    }

    private void initViews() {
        imageView = (ImageView) findViewById(R.id.img_picture);
        durationText = (TextView) findViewById(R.id.text_duration);
        durationText.setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        findViewById(R.id.button_ok).setOnClickListener(this);
    }

    /**
     * A missing Uri or file returns early, so the image stays empty, traceless stays false and
     * duration stays 0, the value confirm would then return. Otherwise the bitmap is decoded and
     * sampled to the screen's width and height.
     */
    private void loadPicture() {
        Uri data = getIntent().getParcelableExtra(EXTRA_URI);
        if (data == null) {
            return;
        }
        File file = new File(data.getPath());
        if (!file.exists()) {
            return;
        }
        traceless = getIntent().getBooleanExtra(EXTRA_TRACELESS, false);
        int screenWidth = ScreenHelper.getWidth(this);
        int screenHeight = ScreenHelper.getHeight(this);
        Bitmap bitmap = ImageUtil.decodeSampledFile(data.getPath(), screenWidth, screenHeight, false);
        imageView.setImageBitmap(bitmap);
        duration = 20;
        if (traceless) {
            // The duration is shown followed by a double-quote mark, for example 20".
            durationText.setText(duration + "\"");
        } else {
            durationText.setVisibility(View.GONE);
            findViewById(R.id.tip_set_duration).setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                cancel();
                break;
            case R.id.button_ok:
                confirm();
                break;
            case R.id.text_duration:
                showDurationPicker();
                break;
        }
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void confirm() {
        Intent intent = new Intent();
        // The duration goes back even when traceless is false, where it is always the default 20.
        intent.putExtra(EXTRA_DURATION, duration);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showDurationPicker() {
        String[] durations = getResources().getStringArray(R.array.traceless_duration);
        new AlertDialogEx.Builder(this)
                .setTitle(R.string.common_please_select)
                .setItems(durations, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picked index becomes (which + 1) * 2, so index 0 gives 2 and index 5
                        // gives 12. Index 6 is overridden to 20, and any later index keeps the
                        // formula, e.g. 7 gives 16.
                        duration = (which + 1) * 2;
                        if (which == 6)
                            duration = 20;
                        durationText.setText(duration + "\"");
                    }
                }).create().show();
    }
}
