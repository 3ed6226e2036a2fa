// Stand-in for the maker's utility kit (cn.velmeria.lmkit): applies an ImageOptions' shaping to a bitmap: grey
// scale, blur, and rounding (a circle or rounded corners) with its border.
package cn.velmeria.lmkit.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

public final class ImageHelper {
    private ImageHelper() {
    }

    /** The bitmap shaped as the options ask; the same bitmap when they ask for nothing. */
    public static Bitmap roundedIfNeeded(Resources resources, Bitmap bitmap, ImageOptions options) {
        if (bitmap == null || options == null) {
            return bitmap;
        }
        Bitmap result = bitmap;
        if (options.isGrayscale()) {
            result = grayscale(result);
        }
        if (options.isBlur()) {
            result = blur(result, options.getBlurRadius());
        }
        if (options.isRounded()) {
            result = round(result, options);
        }
        return result;
    }

    private static Bitmap grayscale(Bitmap source) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        return out;
    }

    /** A blur by scaling down by the radius and back up with filtering. */
    private static Bitmap blur(Bitmap source, int radius) {
        int factor = Math.max(2, radius);
        int w = Math.max(1, source.getWidth() / factor);
        int h = Math.max(1, source.getHeight() / factor);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }

    private static Bitmap round(Bitmap source, ImageOptions options) {
        boolean full = options.getRoundedType() == ImageOptions.RoundedType.Full;
        int width = full ? Math.min(source.getWidth(), source.getHeight()) : source.getWidth();
        int height = full ? width : source.getHeight();
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix shift = new android.graphics.Matrix();
        shift.setTranslate(-(source.getWidth() - width) / 2f, -(source.getHeight() - height) / 2f);
        shader.setLocalMatrix(shift);
        paint.setShader(shader);
        float border = options.getBorderWidth();
        RectF bounds = new RectF(border / 2f, border / 2f, width - border / 2f, height - border / 2f);
        Path path = new Path();
        if (full) {
            path.addOval(bounds, Path.Direction.CW);
        } else {
            float[] r = options.getCornerRadii();
            path.addRoundRect(bounds, new float[]{r[0], r[0], r[1], r[1], r[2], r[2], r[3], r[3]}, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
        if (border > 0) {
            Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(border);
            stroke.setColor(options.getBorderColor());
            canvas.drawPath(path, stroke);
        }
        return out;
    }
}
