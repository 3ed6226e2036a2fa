/*
 * Blurs a bitmap by reading all its pixels into an int array, running a horizontal box blur and
 * then a vertical one for each pass, and writing the result into a new ARGB_8888 bitmap. The
 * source bitmap is not changed. blur owns both arrays and swaps their roles within a pass, so each
 * pass ends with the blurred pixels back in the first array.
 */
package invitation.share;

import android.graphics.Bitmap;

/** Blurs a picture with a box blur of the given radius, repeated the given number of times. */
public class BitmapBlurHelper {

    public static Bitmap blur(Bitmap source, int radius, int passes) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // At least one pass runs even when passes is 0 or negative, but a radius of 0 or less runs
        // none and returns an unblurred copy.
        for (int i = 0; i < Math.max(1, passes) && radius > 0; i++) {
            // The horizontal step writes into buffer and the vertical step writes back into
            // pixels, so after the loop pixels holds the result.
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** Averages each pixel with its neighbours along one direction. */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int pos = 0; pos < length; pos++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clamped at the edges, so edge pixels average fewer neighbours; for
                // example, radius 2 at position 0 averages positions 0 to 2, giving a count of 3.
                for (int k = Math.max(0, pos - radius); k <= Math.min(length - 1, pos + radius); k++) {
                    int c = horizontal ? in[line * width + k] : in[k * width + line];
                    // The unsigned shift takes the alpha byte without sign extension.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    count++;
                }
                int index = horizontal ? line * width + pos : pos * width + line;
                // Integer division truncates each channel's average before the channels are packed
                // back together.
                out[index] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }
}
