/*
 * Builds QR code bitmaps with ZXing and colours each module into a pixel array. It can tint dark
 * modules from a background image and overlay a centred logo. Null is returned for empty content,
 * a non-positive size or an encoding failure.
 */
package common.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeUtils {

    /**
     * Defaults to UTF-8, error-correction level "H", black on white, and no background or logo.
     */
    public static Bitmap generate(String content, int size, int margin) {
        return generateWithOptions(content, size, "UTF-8", "H", String.valueOf(margin), Color.BLACK, Color.WHITE, null, null, 0);
    }

    public static Bitmap generateWithOptions(String content, int size, String charset, String errorCorrection, String margin, int codeColor, int codeBgColor, Bitmap backgroundImg, Bitmap centerLogo, float logoScale) {
        if (TextUtils.isEmpty(content))
            return null;

        if (size <= 0)
            return null;

        try {
            // Only non-empty options become hints, so an empty string leaves ZXing's own default
            // in place.
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            if (!TextUtils.isEmpty(charset))
                hints.put(EncodeHintType.CHARACTER_SET, charset);

            if (!TextUtils.isEmpty(errorCorrection))
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);

            if (!TextUtils.isEmpty(margin))
                hints.put(EncodeHintType.MARGIN, margin);

            BitMatrix bitMatrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, size, size, hints);

            // Scales the background to exactly size by size, so getPixel(x, y) stays in bounds.
            // Dark modules take that pixel's colour, and light modules use codeBgColor.
            backgroundImg = backgroundImg == null ? null : Bitmap.createScaledBitmap(backgroundImg, size, size, false);

            // Row-major layout: for size 200, pixel (3, 2) lands at 2 * 200 + 3 = 403.
            int[] pixels = new int[size * size];

            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * size + x] = backgroundImg == null ? codeColor : backgroundImg.getPixel(x, y);
                    } else {
                        pixels[y * size + x] = codeBgColor;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size,
                    Bitmap.Config.ARGB_8888);

            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);

            if (centerLogo != null)
                return addCenterLogo(bitmap, centerLogo, logoScale);

            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap addCenterLogo(Bitmap bitmap, Bitmap centerLogo, float logoScale) {
        if (bitmap == null)
            return null;

        if (centerLogo == null)
            return bitmap;

        // A scale outside 0 to 1 falls back to 0.2.
        if (logoScale < .0f || logoScale > 1.0f)
            logoScale = .2f;

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int logoWidth = centerLogo.getWidth();
        int logoHeight = centerLogo.getHeight();

        Bitmap result = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        //drawBitmap方法本身是根据左上角来确定bitmap的位置，所以需要把绘制的位置挪到一半的位置
        canvas.drawBitmap(bitmap, 0, 0, null);

        //此处指生成图片的百分比
        canvas.scale((bitmapWidth * logoScale) / logoWidth, (bitmapHeight * logoScale) / logoHeight, bitmapWidth / 2, bitmapHeight / 2);

        // The logo is drawn centred at its own size, but inside the scale about the centre. A
        // 400px code, scale 0.2 and a 100px logo give a factor of 0.8, so the logo appears 80px
        // wide.
        canvas.drawBitmap(centerLogo, bitmapWidth / 2 - logoWidth / 2, bitmapHeight / 2 - logoHeight / 2, null);
        return result;
    }
}
