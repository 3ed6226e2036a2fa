/*
 * Shows one bitmap in matrix scale mode and fits it to a screen-sized area, with zoom and pan
 * carried by a display matrix. When an image is set, its size is taken from the bitmap unless it
 * was set before, a fit ratio is computed, and zoomTo rescales about the centre of that area. Each
 * zoom ends in alignImage, which clamps or centres the image and calls translateBy. translateBy
 * composes supportMatrix with displayMatrix and pushes the result through setImageMatrix. A back
 * press while zoomed in zooms back to 1 instead of passing the key on.
 */
package common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.view.KeyEvent;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.velmeria.lmkit.debug.AppLogger;

/**
 * Gallery进化版图片显示控件
 * 关闭自动布局
 *
 */
public class GalleryImageView extends AppCompatImageView{
    /**
     * Fit ratio, the smaller of the width and height ratios, recomputed each time an image is set.
     */
    private float  scaleRate;	// 当前缩放比例
    /**
     * Zero means unknown; the image setters fill these from the bitmap only while either is zero,
     * so sizes set through the setters first take precedence over the bitmap's own.
     */
    private int imageWidth;		// 图片的宽和高
    private int imageHeight;
    /**
     * In this class supportMatrix is only read, as the base that displayMatrix is applied after;
     * every zoom and pan change goes into displayMatrix.
     */
    protected Matrix supportMatrix = new Matrix();
    protected Matrix displayMatrix = new Matrix();
    /**
     * Reused by getImageViewMatrix, so each call overwrites the matrix returned by the previous
     * one.
     */
    private final Matrix tempMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    protected Bitmap bitmap = null;
    private int pendingWidth = -1;
    private int pendingHeight = -1;
    /**
     * maxScale caps zoomTo; minScale starts at 0 but is reset in getMatrixValue, so it takes
     * effect from the first zoom on.
     */
    private float maxScale =5.0f;
    private float minScale =0.0f;

    /**
     * Taken from the display metrics rather than the measured view, so fitting and alignment
     * assume a full-screen area.
     */
    private int viewWidth = this.getResources().getDisplayMetrics().widthPixels;
    private int viewHeight = this.getResources().getDisplayMetrics().heightPixels;

    /**
     * Created on the constructing thread; animateZoom steps run on it.
     */
    protected Handler handler = new Handler();

    public GalleryImageView(Context context) {
        super(context);
        initView();
    }

    /**
     * 缩放比例
     */
    private void updateScaleRate(){
        // A 1080x1920 area and a 2160x1080 image give 0.5 and about 1.78, so scaleRate is 0.5 and
        // the image fills the width.
        float scaleRateW = (float)viewWidth/imageWidth;
        float scaleRateH = (float)viewHeight/imageHeight;
        scaleRate = Math.min(scaleRateW, scaleRateH);
    }

    public float getScaleRate(){
        return scaleRate;
    }
    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first down press is tracked and consumed so that onKeyUp sees isTracking; repeated
        // presses go to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            // Only the zoomed-in state intercepts back; at scale 1 or below the key goes to the
            // default handling.
            if (getScale() > 1.0f) {
                // If the user has zoomed in, zoom back out
                zoomToCenter(1.0f);
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * 解析获取到的图片的实际大小
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // The drawable must be a BitmapDrawable or null; any other type fails the cast.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        if(bitmapDrawable != null && bitmapDrawable.getBitmap() != null) {
            bitmap = bitmapDrawable.getBitmap();
            if (imageWidth == 0 || imageHeight == 0) {
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                initView();
            }

            AppLogger.d("dly", "w:" + imageWidth + " h:" + imageHeight, false);
            // 适配实际大小
            updateScaleRate();
            // The zoom is applied before super.setImageDrawable, about the centre of the
            // screen-sized area.
            zoomTo(scaleRate,viewWidth/2.0f,viewHeight/2.0f);
        }
        // Runs for a null drawable too, clearing the view while the bitmap field keeps its
        // previous value.
        super.setImageDrawable(drawable);
    }

    /**
     * 解析获取到的图片的实际大小
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            this.bitmap = bitmap;
            if (imageWidth == 0 || imageHeight == 0) {
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                initView();
            }

            // 适配实际大小
            updateScaleRate();
            zoomTo(scaleRate, viewWidth / 2.0f, viewHeight / 2.0f);
        }
        super.setImageBitmap(bitmap);
    }

    /* 禁止ImageView进入自动布局 */
    @Override
    public void requestLayout() {
    }

    float extraOffset = 0;
    /**
     * 对齐图片
     * 调整相关位置使图片显示完整
     * @param horizontal 水平上是否对齐
     * @param vertical  垂直上是否对齐
     */
    protected void alignImage(boolean horizontal, boolean vertical) {
        // Nothing can be aligned before an image is set.
        if (bitmap == null) {
            return;
        }

        Matrix m = getImageViewMatrix();// 获取展示矩阵
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());// 初始化实例
        // Mapping the bitmap bounds through the combined matrix gives the image's on-screen
        // rectangle.
        m.mapRect(rect);// 映射图片
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0, deltaY = 0;

        // 垂直上是否对齐
        if(vertical){
            int screenHeight = viewHeight;// 控件可用高度
            if (height < screenHeight) {// 图片高度小于可用高度时居中
                // An image shorter than the area is centred: with height 1080 in 1920 and top 0,
                // deltaY is 420.
                deltaY = (screenHeight - height) / 2 - rect.top;

            } else if (rect.top > 0) {
                // A taller image is never left with a gap: a gap above pulls the top to 0,
                // otherwise a gap below pushes the bottom to the edge.
                deltaY = -rect.top;

            } else if (rect.bottom < screenHeight) {
                deltaY = screenHeight - rect.bottom;

            }
        }

        //水平上是否对齐
        if(horizontal){
            int screenWidth = viewWidth;// 控件可用宽度
            if (width < screenWidth) {
                deltaX = (screenWidth - width) / 2 - rect.left;

            } else if (rect.left > 0) {
                deltaX = -rect.left;

            } else if (rect.right < screenWidth) {
                deltaX = screenWidth - rect.right;

            }
        }
        // translateBy also applies the matrix, so this call is how every zoomTo reaches the
        // screen.
        translateBy(deltaX, deltaY);
    }

    /**
     * 设置图片的展示效果
     */
    private void initView(){
        setScaleType(ImageView.ScaleType.MATRIX);
        setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
    }

    /**
     * 获取展示矩阵值
     */
    protected float getMatrixValue(Matrix matrix, int whichValue) {
        matrix.getValues(matrixValues);
        // As a side effect, every matrix read resets minScale to half the area width over the
        // image width.
        minScale = viewWidth / 2.0f / imageWidth;
        return matrixValues[whichValue];
    }

    /**
     * 获取缩放比例值
     */
    protected float getMatrixScale(Matrix matrix) {
        return getMatrixValue(matrix, Matrix.MSCALE_X);
    }

    /**
     * 获取当前缩放值
     */
    protected float getScale() {
        return getMatrixScale(displayMatrix);
    }

    /**
     * 获取图像显示对象的展示矩阵
     */
    protected Matrix getImageViewMatrix() {
        tempMatrix.set(supportMatrix);
        // The order matters: postConcat applies displayMatrix after supportMatrix.
        tempMatrix.postConcat(displayMatrix);
        return tempMatrix;
    }

    /**
     * 重新调整当前比例
     * @param scale 新的比例
     */
    protected void zoomTo(float scale, float focalX, float focalY) {
        // The current scale is MSCALE_X of displayMatrix alone, not of the combined matrix.
        float currentScale = getScale();
        if (scale > maxScale) {
            scale = maxScale;

        } else if (scale < minScale) {
            scale = minScale;
        }

        //非法数值
        if (Float.isNaN(scale) || Float.isInfinite(scale)){
            // NaN fails both clamp comparisons, so it reaches this check; returning leaves the
            // matrix unchanged.
            return;
        }

        // postScale multiplies the existing scale, so the ratio is needed: moving from 2 to 1
        // posts 0.5.
        float deltaScale = scale / currentScale;
        displayMatrix.postScale(deltaScale, deltaScale, focalX, focalY);
        alignImage(true, true);
    }

    /**
     * 匀速放大更新
     */
    protected void animateZoom(final float scale, final float focalX, final float focalY,
                                final float durationMs) {
        // Linear interpolation: going from 1 to 3 over 300 ms is 2/300 per ms, so the target at
        // 150 ms is 2.
        final float incrementPerMs = (scale - getScale()) / durationMs;
        final float oldScale = getScale();
        final long startTime = System.currentTimeMillis();

        handler.post(new Runnable() {
            public void run() {
                long now = System.currentTimeMillis();
                // Elapsed time is capped at the duration so the last step lands exactly on the
                // requested scale.
                float currentMs = Math.min(durationMs, now - startTime);
                float target = oldScale + (incrementPerMs * currentMs);
                zoomTo(target, focalX, focalY);

                if (currentMs < durationMs) {
                    // Reposts without delay, stepping once per pass of the handler's queue until
                    // the duration has passed.
                    handler.post(this);
                }
            }
        });
    }

    /**
     * 图像居中放大展示
     */
    protected void zoomToCenter(float scale) {
        // Uses the view's laid-out size, whereas the image setters centre on the screen metrics.
        zoomTo(scale, getWidth()/2.0f, getHeight()/2.0f);
    }


    /**
     * 位移更新展示矩阵
     */
    public void translateBy(float dX, float dY) {
        displayMatrix.postTranslate(dX, dY);
        // displayMatrix is changed in place, then the combined matrix is pushed to the view.
        setImageMatrix(getImageViewMatrix());
    }
}
