/*
 * Saves the image behind a WebView hit result to the app's image directory. saveImage checks that
 * the hit result carries a URL, then runs the download on a new thread. The file is named by the
 * current time in milliseconds plus a suffix taken from the URL. On success a media-scan broadcast
 * is sent, and a toast reports the outcome either way.
 */
package home.misc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.network.http.Http;

import com.torvedor.music.R;

import common.cache.PathUtil;

public class ImageSaver {

	public static void saveImage(final WebView.HitTestResult result) {
		// The hit result's extra holds the image URL, so an empty one cannot be downloaded.
		if (result == null || TextUtils.isEmpty(result.getExtra())) {
			AppUtils.showToast(R.string.save_error);
			return;
		}
		Dispatcher.runOnNewThread(new Runnable() {
			@Override
			public void run() {
				downloadImage(result);
			}
		});
	}

	private static void downloadImage(final WebView.HitTestResult result) {
		String imageUrl = result.getExtra();
		// The download start time becomes the file name, so the name does not depend on the URL.
		long timeMillis = System.currentTimeMillis();
		saveToFile(AppUtils.getContext(), imageUrl, timeMillis);
	}

	private static void saveToFile(Context context, String imageUrl, long timeMillis) {
		// The last piece after splitting on the browser_split resource is taken as the file name.
		String[] strings = imageUrl.split(context.getString(R.string.browser_split));
		String name = strings[strings.length - 1];
		// The suffix is the text after the last dot, e.g. "pic.png" gives "png".
		String[] suffixes = name.split("\\.");

		String suffix = suffixes[suffixes.length - 1];
		// The check is case-sensitive, so "PNG", or a name with no dot such as "pic", falls back
		// to "jpg".
		if (!suffix.equals("png") && !suffix.equals("jpg") && !suffix.equals("gif")) {
			suffix = "jpg";
		}

		String fileFullPath = String.format(context.getString(R.string.browser_path_file),
				PathUtil.getImageDir(), String.valueOf(timeMillis), suffix);
		if (Http.getFile(imageUrl, fileFullPath)) {
			// A media-scan broadcast for the new file; the path gets the browser_path_header
			// resource as a prefix.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
					.parse(context.getString(R.string.browser_path_header) + fileFullPath)));
			AppUtils.showToast(R.string.common_save_success);
		} else {
			AppUtils.showToast(R.string.save_error);
		}
	}
}
