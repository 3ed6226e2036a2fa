/*
 * Feeds a ViewPager with one full-size image view per picture, built on demand and removed when
 * the pager drops it. Subclasses hook in through onPageCreated before the page is attached.
 */
package common.gallery_new.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.gallery_new.album.ImageLoader;
import common.gallery_new.model.ImageItem;

import java.util.List;

/**
 * The pictures of the viewer, one full page each.
 */
public class PhotoPictureAdapter extends PagerAdapter {
    protected final Context context;
    protected final List<ImageItem> photos;
    private final ImageOptions options = new ImageOptions.Builder().build();

    public PhotoPictureAdapter(Context context, List<ImageItem> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are their own keys, since instantiateItem returns the view it adds.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclingImageView image = new RecyclingImageView(context);
        ImageLoader.loadFile(photos.get(position).getPath(), image, options);
        // Runs before addView, so the hook sees a page that is not yet in the container.
        onPageCreated(image, position);
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    /** A hook for subclasses, called for each new page. */
    protected void onPageCreated(View page, int position) {
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged rebuild all pages, so a changed
        // list never shows through old views.
        return POSITION_NONE;
    }
}
