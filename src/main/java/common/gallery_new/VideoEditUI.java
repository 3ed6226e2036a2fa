/*
 * Shows a video confirmation screen for the path and duration passed in the launching intent;
 * cancel closes the screen and confirm shows a waiting dialog with a loading message.
 */
package common.gallery_new;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torvedor.music.R;

import common.ui.BaseActivity;

public class VideoEditUI extends BaseActivity implements View.OnClickListener {

    private Button cancelButton;
    private TextView durationText;
    private Button okButton;
    private String srcPath;
    private long duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_edit_layout);

    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        srcPath = getIntent().getStringExtra("srcPath");
        // A missing extra yields a duration of 0.
        duration = getIntent().getLongExtra("duration", 0);
        if (TextUtils.isEmpty(srcPath)) {
            return;
        }
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        initViews();
    }

    @Override
    protected void onInitData() {
        super.onInitData();

    }

    private void initViews() {
        // These lookups need the layout set in onCreate; with a different layout they return null,
        // and the setOnClickListener calls below would throw.
        cancelButton = findViewById(R.id.video_edit_cancel);
        durationText = findViewById(R.id.video_edit_duration);
        okButton = findViewById(R.id.video_edit_ok);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the view id decides the action.
        switch (v.getId()) {
            case R.id.video_edit_cancel:
                finish();
                break;
            case R.id.video_edit_ok:

                showWaitingDialog(getString(R.string.moment_edit_video_isloading), 0);
                break;
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
