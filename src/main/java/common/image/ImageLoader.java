package common.image;

import android.net.Uri;

import api.net.EmojiWebApi;

import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.widget.emoji.type.EmojiPackage;

import message.content.ImageRequest;

/**
 * Shows a server image named by a request (its kind and id) in an image view. The kind "logo" is
 * the cover of the emoji package with that id; other kinds show nothing.
 */
public class ImageLoader {

    public static void displayImage(ImageRequest request, RecyclingImageView imageView, ImageOptions options) {
        if (!"logo".equals(request.getKind()))
            return;
        Uri uri = Uri.parse(EmojiWebApi.getLogoUri(new EmojiPackage(request.getId(), ""), 0));
        imageView.setController(FrescoHelper.convertOption(imageView, uri, options).i());
    }
}
