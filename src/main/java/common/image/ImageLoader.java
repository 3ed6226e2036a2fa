package common.image;

import android.net.Uri;
import android.widget.ImageView;

import api.net.EmojiWebApi;

import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.widget.emoji.type.EmojiPackage;

import message.content.ImageRequest;

/**
 * Shows a server image named by a request (its kind and id) in an image view that loads images
 * (RecyclingImageView). The kind "logo" is the cover of the emoji package with that id; other kinds
 * show nothing.
 */
public class ImageLoader {

    public static void displayImage(ImageRequest request, ImageView view, ImageOptions options) {
        if (!"logo".equals(request.getKind()) || !(view instanceof RecyclingImageView))
            return;
        RecyclingImageView imageView = (RecyclingImageView) view;
        Uri uri = Uri.parse(EmojiWebApi.getLogoUri(new EmojiPackage(request.getId(), ""), 0));
        imageView.setController(FrescoHelper.convertOption(imageView, uri, options).build());
    }
}
