package profile;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager that pages through album pictures in the photo viewers.
 */
public class AlbumPictureViewPager extends ViewPager {

    public AlbumPictureViewPager(Context context) {
        super(context);
    }

    public AlbumPictureViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
