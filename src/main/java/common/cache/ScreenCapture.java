/*
 * Holds one process-wide screen capture that mirrors the screen into an ImageReader through a
 * MediaProjection virtual display. startCapture must run first. captureBitmap then turns the
 * latest frame into a cropped bitmap and stops the capture once a frame is read, so each capture
 * needs a new start.
 */
package common.cache;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

import java.nio.ByteBuffer;

public class ScreenCapture {
    private ScreenCapture() {
    }

    /**
     * The holder class is initialized on the first getInstance call, which the JVM does lazily and
     * only once.
     */
    private static class InstanceHolder {
        private static ScreenCapture instance = new ScreenCapture();
    }

    public static ScreenCapture getInstance() {
        return InstanceHolder.instance;
    }

    private boolean running = false;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private ImageReader imageReader;
    private VirtualDisplay virtualDisplay;
    private int screenWidth;
    private int screenHeight;
    private int screenDpi;
    private int cropTop;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startCapture(int resultCode, Intent data) {
        // Without a projection manager this does nothing. Otherwise any running capture is stopped
        // first, so only one projection and one display exist at a time.
        if (projectionManager != null) {
            stopCapture();
            mediaProjection = projectionManager.getMediaProjection(resultCode, data);
            virtualDisplay = mediaProjection.createVirtualDisplay("capture_screen", screenWidth, screenHeight,
                    screenDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    imageReader.getSurface(), null, null);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Bitmap captureBitmap() {
        Bitmap bitmap = null;
        try {
            if (imageReader != null) {
                Image image = imageReader.acquireLatestImage();
                // With no frame ready yet, null is returned and the capture keeps running for a
                // later try.
                if (image != null) {
                    try {
                        int width = image.getWidth();
                        int height = image.getHeight();
                        Image.Plane[] planes = image.getPlanes();
                        ByteBuffer buffer = planes[0].getBuffer();
                        int pixelStride = planes[0].getPixelStride();
                        int rowStride = planes[0].getRowStride();
                        // Rows can be wider than the image. For example, with width 1080, pixel
                        // stride 4 and row stride 4352, the padding is 32 bytes. The bitmap is
                        // made 1088 pixels wide for the copy, then cut back to 1080 with cropTop
                        // rows dropped at the top.
                        int rowPadding = rowStride - pixelStride * width;

                        bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                        bitmap.copyPixelsFromBuffer(buffer);
                        bitmap = Bitmap.createBitmap(bitmap, 0, cropTop, width, height - cropTop);
                    } finally {
                        // Closing in finally returns the image to the reader even if the
                        // conversion throws.
                        image.close();
                    }

                    stopCapture();
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void stopCapture() {
        // Both fields are set to null, so repeated calls do nothing more.
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
    }
}
