// Stand-in for the maker's utility kit (cn.velmeria.lmkit): decodes image files on a background thread.
package cn.velmeria.lmkit.graphics.imagefile;

import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.lmkit.graphics.BitmapGenerator;

public final class ImageFileManager {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private ImageFileManager() {
    }

    /** Decodes the file and tells the callback (on the decoding thread): result 0 with the bitmap, or -1 with null. */
    public static void getImageBitmap(final String path, final Callback<Bitmap> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapGenerator.decodeFile(path);
                if (callback != null) {
                    callback.onCallback(0, bitmap != null ? 0 : -1, bitmap);
                }
            }
        });
    }
}
