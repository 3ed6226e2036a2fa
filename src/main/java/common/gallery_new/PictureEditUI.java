/*
 * Wraps an image editing fragment in an activity. It takes a source path from the launching
 * intent, prepares a new JPEG destination under the picture directory, and returns that
 * destination path as its result once the editor saves. onPreInitView must fill editSources before
 * onInitData builds the fragment from them.
 */
package common.gallery_new;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.torvedor.imageeditelib.model.EditSource;
import com.torvedor.imageeditelib.core.callback.EditCallback;
import com.torvedor.imageeditelib.view.ImageEditFragment;
import com.torvedor.music.R;

import common.cache.PathUtil;
import common.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PictureEditUI extends BaseActivity {
    private List<EditSource> editSources = new ArrayList<>();
    private String srcPath;
    private String dstPath;
    private ImageEditFragment editFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_edit_layout);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        // Cleared first, so a repeated call still leaves exactly one source.
        editSources.clear();
        srcPath = getIntent().getStringExtra("srcPath");
        // The file is named by the current time in milliseconds, so each edit writes a new file
        // instead of overwriting an earlier one.
        dstPath = PathUtil.getPictureDir() + System.currentTimeMillis() + ".jpg";
        EditSource editSource=new EditSource(Uri.parse(srcPath),dstPath);
        editSources.add(editSource);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        editFragment=ImageEditFragment.newInstance(editSources,true);
        editFragment.setEditCallback(new EditCallback() {
            @Override
            public void onMessage(String message) {

            }

            @Override
            public void onSaveComplete(List<Bitmap> bitmaps) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://"+dstPath)));
                Intent intent=new Intent();
                // The caller reads the saved file's path from the result under the key "dstPath".
                intent.putExtra("dstPath",dstPath);
                showToast("");
                setResult(Activity.RESULT_OK,intent);
                finish();
            }

            @Override
            public void onBitmapsUpdated(List<Bitmap> bitmaps) {

            }

            @Override
            public void onCancel() {
                // Finishing without setResult returns RESULT_CANCELED to the caller.
                finish();
            }
        });
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.picture_edit_fragment, editFragment);
        // Because the transaction is on the back stack, pressing back first pops the fragment
        // rather than closing the activity.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
