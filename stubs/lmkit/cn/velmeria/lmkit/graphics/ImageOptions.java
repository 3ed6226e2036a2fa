// Stand-in for the maker's utility kit (cn.velmeria.lmkit): how an image is shown in a RecyclingImageView (images
// while loading and on failure, rounding, blur, grey scale, fading), built by a Builder.
package cn.velmeria.lmkit.graphics;

import android.widget.ImageView;

public class ImageOptions {
    public enum RoundedType {
        /** A circle. */
        Full,
        /** Rounded corners. */
        Corner
    }

    /** Told when a load ends: status 1 when the image was shown, -1 when it failed, and the image's size. */
    public interface OnLoadEnd {
        void onLoadEnd(int status, int width, int height);
    }

    private final int loadingRes;
    private final int failRes;
    private final ImageView.ScaleType loadingScaleType;
    private final ImageView.ScaleType failScaleType;
    private final boolean rounded;
    private final RoundedType roundedType;
    private final float[] cornerRadii;
    private final float borderWidth;
    private final int borderColor;
    private final boolean blur;
    private final int blurRadius;
    private final boolean grayscale;
    private final int fadeDuration;
    private final boolean resetView;
    private final boolean processAsync;
    private boolean autoPlayAnimations;
    private final OnLoadEnd onLoadEnd;

    private ImageOptions(Builder b) {
        loadingRes = b.loadingRes;
        failRes = b.failRes;
        loadingScaleType = b.loadingScaleType;
        failScaleType = b.failScaleType;
        rounded = b.rounded;
        roundedType = b.roundedType;
        cornerRadii = b.cornerRadii.clone();
        borderWidth = b.borderWidth;
        borderColor = b.borderColor;
        blur = b.blur;
        blurRadius = b.blurRadius;
        grayscale = b.grayscale;
        fadeDuration = b.fadeDuration;
        resetView = b.resetView;
        processAsync = b.processAsync;
        autoPlayAnimations = b.autoPlayAnimations;
        onLoadEnd = b.onLoadEnd;
    }

    public int getLoadingRes() {
        return loadingRes;
    }

    public int getFailRes() {
        return failRes;
    }

    public ImageView.ScaleType getLoadingScaleType() {
        return loadingScaleType;
    }

    public ImageView.ScaleType getFailScaleType() {
        return failScaleType;
    }

    public boolean isRounded() {
        return rounded;
    }

    public RoundedType getRoundedType() {
        return roundedType;
    }

    /** Corner radii in px: top left, top right, bottom right, bottom left. */
    public float[] getCornerRadii() {
        return cornerRadii.clone();
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public boolean isBlur() {
        return blur;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public boolean isGrayscale() {
        return grayscale;
    }

    public int getFadeDuration() {
        return fadeDuration;
    }

    public boolean isResetView() {
        return resetView;
    }

    public boolean isProcessAsync() {
        return processAsync;
    }

    public boolean isAutoPlayAnimations() {
        return autoPlayAnimations;
    }

    public void setAutoPlayAnimations(boolean autoPlay) {
        autoPlayAnimations = autoPlay;
    }

    public OnLoadEnd getOnLoadEnd() {
        return onLoadEnd;
    }

    public static class Builder {
        private int loadingRes;
        private int failRes;
        private ImageView.ScaleType loadingScaleType;
        private ImageView.ScaleType failScaleType;
        private boolean rounded;
        private RoundedType roundedType = RoundedType.Full;
        private float[] cornerRadii = new float[4];
        private float borderWidth;
        private int borderColor;
        private boolean blur;
        private int blurRadius = 10;
        private boolean grayscale;
        private int fadeDuration = 300;
        private boolean resetView = true;
        private boolean processAsync;
        private boolean autoPlayAnimations;
        private OnLoadEnd onLoadEnd;

        public Builder showImageOnLoading(int resId) {
            loadingRes = resId;
            return this;
        }

        public Builder showImageOnFail(int resId) {
            failRes = resId;
            return this;
        }

        public Builder loadingImageScaleType(ImageView.ScaleType scaleType) {
            loadingScaleType = scaleType;
            return this;
        }

        public Builder failImageScaleType(ImageView.ScaleType scaleType) {
            failScaleType = scaleType;
            return this;
        }

        public Builder isRounded(boolean rounded) {
            this.rounded = rounded;
            return this;
        }

        public Builder RoundedType(RoundedType type) {
            roundedType = type;
            return this;
        }

        /** The same radius, in px, at each corner. */
        public Builder RoundedRadius(float radius) {
            cornerRadii = new float[]{radius, radius, radius, radius};
            return this;
        }

        /** Radii in px: top left, top right, bottom right, bottom left. */
        public Builder setRoundedRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
            cornerRadii = new float[]{topLeft, topRight, bottomRight, bottomLeft};
            return this;
        }

        public Builder RoundedBorderWidth(float width) {
            borderWidth = width;
            return this;
        }

        public Builder RoundedBorderColor(int color) {
            borderColor = color;
            return this;
        }

        public Builder isBlur(boolean blur) {
            this.blur = blur;
            return this;
        }

        public Builder blurRadius(int radius) {
            blurRadius = radius;
            return this;
        }

        public Builder isGrayscale(boolean grayscale) {
            this.grayscale = grayscale;
            return this;
        }

        public Builder fadeDuration(int durationMs) {
            fadeDuration = durationMs;
            return this;
        }

        /** Whether the view drops its old image (showing the loading image) when a new load starts. */
        public Builder isResetView(boolean reset) {
            resetView = reset;
            return this;
        }

        /** Whether rounding, blur and grey scale are done off the main thread. */
        public Builder isProcessAsync(boolean async) {
            processAsync = async;
            return this;
        }

        public Builder setAutoPlayAnimations(boolean autoPlay) {
            autoPlayAnimations = autoPlay;
            return this;
        }

        public Builder onLoadEnd(OnLoadEnd listener) {
            onLoadEnd = listener;
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }
}
