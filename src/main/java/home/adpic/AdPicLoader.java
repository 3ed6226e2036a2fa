/*
 * Builds a resource URL from a banner ad's picture path and resource type, parses it into a URI,
 * and gives the view a Fresco controller built from that URI and the options.
 */
package home.adpic;

import android.net.Uri;

import api.net.CommonWebApi;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;

import common.model.BannerAd;

public class AdPicLoader {

	public static void display(BannerAd bannerAd, RecyclingImageView imageView, ImageOptions imageOptions) {
		// A null ad or null view returns without touching the view.
		if (bannerAd == null || imageView == null) {
			return;
		}
		Uri uri = buildUri(bannerAd);
		imageView.setController(FrescoHelper.convertOption(imageView, uri, imageOptions, true).build());
	}

	private static Uri buildUri(BannerAd bannerAd) {
		return Uri.parse(CommonWebApi.buildResourceUrl(bannerAd.getPicPath(), bannerAd.getResourceType()));
	}

}
