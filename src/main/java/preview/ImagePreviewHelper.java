package preview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import com.torvedor.music.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Actions on a previewed image: the menu that offers to save it, saving into the album, and the
 * size an image is shown at in a chat bubble.
 */
public class ImagePreviewHelper {
    /** Preview type of animated (GIF) images; others are still images. */
    private static final int PREVIEW_TYPE_GIF = 8;

    /**
     * Offers to save the image at path; previewType 8 saves it as a GIF.
     */
    public static void openPreview(String path, Context context, int previewType) {
        showSaveMenu(path, context, previewType == PREVIEW_TYPE_GIF ? "gif" : "jpg");
    }

    /**
     * Offers to save the image at path; the file name's extension tells whether it is a GIF.
     */
    public static void showImageMenu(String path, Context context, String fileName) {
        boolean gif = fileName != null && fileName.toLowerCase().endsWith(".gif");
        showSaveMenu(path, context, gif ? "gif" : "jpg");
    }

    private static void showSaveMenu(final String path, final Context context, final String extension) {
        new AlertDialog.Builder(context)
                .setItems(new CharSequence[]{context.getString(R.string.common_save)}, (dialog, which) -> {
                    boolean saved = saveToAlbum(context, path, extension);
                    Toast.makeText(context, saved ? R.string.common_save_success : R.string.save_error,
                            Toast.LENGTH_SHORT).show();
                })
                .show();
    }

    /**
     * Copies the image into the public pictures folder (as a new file with the given extension)
     * and has the media scanner add it to the album. False when it could not be copied.
     */
    public static boolean saveToAlbum(Context context, String path, String extension) {
        File source = path == null ? null : new File(path);
        if (source == null || !source.isFile()) {
            return false;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File target = new File(dir, "IMG_" + System.currentTimeMillis() + "." + extension);
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, null, null);
        return true;
    }

    /**
     * The largest size within maxWidth x maxHeight with the given height-to-width ratio; a
     * ratio that is not positive gives the full box.
     */
    public static void computeSize(float heightToWidth, int maxWidth, int maxHeight, Point out) {
        if (!(heightToWidth > 0) || Float.isInfinite(heightToWidth)) {
            out.set(maxWidth, maxHeight);
        } else if (heightToWidth * maxWidth > maxHeight) {
            out.set(Math.round(maxHeight / heightToWidth), maxHeight);
        } else {
            out.set(maxWidth, Math.round(maxWidth * heightToWidth));
        }
    }
}
