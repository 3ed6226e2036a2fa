package common.gallery_new.adapter;

import android.content.Context;
import android.view.View;

import common.gallery_new.model.ImageItem;

import java.util.List;

/**
 * The pictures of the picker's preview, one page each; a tap on a page shows or hides the
 * controls.
 */
public class NewPhotoPictureAdapter extends PhotoPictureAdapter {

    /** Told that a page was tapped. */
    public interface PhotoPickListener {
        void toggleControls();
    }

    private PhotoPickListener photoPickListener;

    public NewPhotoPictureAdapter(Context context, List<ImageItem> photos) {
        super(context, photos);
    }

    public void setPhotoPickListener(PhotoPickListener listener) {
        this.photoPickListener = listener;
    }

    @Override
    protected void onPageCreated(View page, int position) {
        page.setOnClickListener(v -> {
            if (photoPickListener != null)
                photoPickListener.toggleControls();
        });
    }
}
