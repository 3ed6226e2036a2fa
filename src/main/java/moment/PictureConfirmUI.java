/*
 * Previews the picture file whose path arrives as an intent extra, then reports the user's choice
 * to the caller through the activity result. launch sets both the extra and the request code, and
 * onInitView reads the extra back and wires the two buttons.
 */
package moment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;

import com.torvedor.music.R;

import common.ui.BaseActivity;

/**
 * Shows a picture just taken: "use" returns RESULT_OK, "retake" returns 126 so that the camera
 * stays open for another shot. Started for request 126.
 */
public class PictureConfirmUI extends BaseActivity {

    private static final String EXTRA_PATH = "extra_picture_path";

    public static void launch(Activity activity, String path) {
        Intent intent = new Intent(activity, PictureConfirmUI.class);
        intent.putExtra(EXTRA_PATH, path);
        // The caller's onActivityResult sees request code 126, with result code RESULT_OK for use
        // or 126 for retake.
        activity.startActivityForResult(intent, 126);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_picture_confirm);
    }

    @Override
    protected void onInitView() {
        ImageView image = (ImageView) findViewById(R.id.picture_confirm_image);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        // With no path the image stays blank, but both buttons still work.
        if (path != null) {
            // decodeFile returns null for a file it cannot decode, which clears the image view.
            image.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        findViewById(R.id.picture_confirm_retake).setOnClickListener(v -> {
            setResult(126);
            finish();
        });
        findViewById(R.id.picture_confirm_use).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    @Override
    protected boolean handleMessage(Message message) {
        // Returning false leaves every message unhandled here.
        return false;
    }
}
