// Stand-in for the maker's utility kit (cn.velmeria.lmkit): the app's image view, a drawee view of the fresco
// stand-in. FrescoHelper.convertOption hands it the ImageOptions of a load: it shows their loading and failure
// images, shapes each bitmap that it is given as they ask, fades the image in and tells their OnLoadEnd.
package cn.velmeria.lmkit.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class RecyclingImageView extends SimpleDraweeView {
    private ImageOptions imageOptions;
    private Uri loadingUri;
    private ScaleType imageScaleType;

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** A load of the uri starts with these options (called by FrescoHelper). */
    public void onLoadStart(ImageOptions options, Uri uri) {
        imageOptions = options;
        loadingUri = uri;
        if (imageScaleType == null) {
            imageScaleType = getScaleType();
        }
        if (options == null || options.isResetView()) {
            int loading = options == null ? 0 : options.getLoadingRes();
            if (loading != 0) {
                showPlaceholder(loading, options.getLoadingScaleType());
            } else {
                setImageDrawable(null);
            }
        }
    }

    /** The options of the view's current load, or null. */
    public ImageOptions getImageOptions() {
        return imageOptions;
    }

    /** The uri that the view loads now. */
    public Uri getLoadingUri() {
        return loadingUri;
    }

    /** The load's image is shown (called by FrescoHelper). */
    public void onLoadShown(int width, int height) {
        ImageOptions options = imageOptions;
        if (options != null && options.getFadeDuration() > 0) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(options.getFadeDuration()).start();
        }
        if (options != null && options.getOnLoadEnd() != null) {
            options.getOnLoadEnd().onLoadEnd(1, width, height);
        }
    }

    /** The load failed (called by FrescoHelper): the failure image is shown. */
    public void onLoadFailed() {
        ImageOptions options = imageOptions;
        int fail = options == null ? 0 : options.getFailRes();
        if (fail != 0) {
            showPlaceholder(fail, options.getFailScaleType());
        }
        if (options != null && options.getOnLoadEnd() != null) {
            options.getOnLoadEnd().onLoadEnd(-1, 0, 0);
        }
    }

    private void showPlaceholder(int resId, ScaleType scaleType) {
        setScaleType(scaleType != null ? scaleType : imageScaleType);
        setImageResource(resId);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (imageScaleType != null) {
            setScaleType(imageScaleType);
        }
        super.setImageBitmap(ImageHelper.roundedIfNeeded(getResources(), bitmap, imageOptions));
    }
}
