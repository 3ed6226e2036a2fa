/*
 * Loads local image files into a RecyclingImageView through Fresco. The path is turned into a file
 * URI, and FrescoHelper builds the controller from the given options; both load methods do exactly
 * this.
 */
package common.gallery_new.album;

import android.net.Uri;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;

public class ImageLoader {
    public static void loadFile(String path,RecyclingImageView imageView, ImageOptions options) {
        // A null view returns without building anything.
        if (imageView == null){
            return;
        }
        Uri uri = toFileUri(path);
        imageView.setController(FrescoHelper.convertOption(imageView, uri, options).build());
    }


    public static void loadFileWithOptions(String path, RecyclingImageView imageView, ImageOptions options) {
        if (imageView == null){
            return;
        }
        Uri uri = toFileUri(path);
        imageView.setController(FrescoHelper.convertOption(imageView, uri, options).build());
    }

    /**
     * @param filepath 文件地址
     */
    public static Uri toFileUri(String filepath) {
        filepath = "file://" + filepath;
        return Uri.parse(filepath);

    }
}
