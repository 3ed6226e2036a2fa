/*
 * Holds the app-wide list of banner ads that are currently running. fetchBanners asks the server
 * at most once per ten minutes on the common thread. On success it keeps only ads whose time
 * window includes now, sorts them by sort order and posts a message. getBanners hands readers a
 * copy taken under the same lock.
 */
package home.misc;

import api.net.ApiResult;
import api.net.CommonWebApi;
import api.net.CompletionListener;

import common.model.BannerAd;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.utils.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class EventBannerManager {

	/**
	 * Once disable is called, nothing here sets it back to true, so later fetches are skipped.
	 */
	private static boolean enabled = true;

	private static final List<BannerAd> banners = new ArrayList<BannerAd>();

	/**
	 * Starts at 0, so the first call is not held back by the throttle.
	 */
	private static long lastRequestTime;

	public static void disable() {
		enabled = false;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static List<BannerAd> getBanners() {
		synchronized (banners) {
			// The copy is taken under the lock, so a reader never sees a list that is half
			// rebuilt.
			return new ArrayList<BannerAd>(banners);
		}
	}

	public static void fetchBanners() {
		if (!enabled) {
			return;
		}

		// 10 * 60 * 1000 = 600000 ms; a call five minutes after the last request returns at once.
		if (System.currentTimeMillis() - lastRequestTime < 10 * 60 * 1000) {
			return;
		}

		// Set before the request runs, so a failed request also blocks retries for the full ten
		// minutes.
		lastRequestTime = System.currentTimeMillis();

		Dispatcher.runOnCommonThread(new Runnable() {
			public void run() {
				CommonWebApi.fetchBannerAds(new CompletionListener<List<BannerAd>>() {
					@Override
					public void onCompleted(ApiResult<List<BannerAd>> result) {
						// On failure the previous banner list stays as it was.
						if (!result.isSuccess()) {
							return;
						}
						synchronized (banners) {
							banners.clear();
							for (BannerAd banner : result.getData()) {
								if (isActive(banner)) {
									banners.add(banner);
								}
							}

                            Collections.sort(banners, new Comparator<BannerAd>() {
                                @Override
                                public int compare(BannerAd bannerAd, BannerAd t1) {
                                    // Ascending order: an ad with sort order 2 comes before one
                                    // with 5.
                                    return bannerAd.getSortOrder() - t1.getSortOrder();
                                }
                            });

							// Sent only after the list is rebuilt and sorted, while the lock is
							// still held.
							MessageProxy.sendEmptyMessage(40000033);
						}
					}
				});
			}
		});
	}

	private static boolean isActive(BannerAd bannerAd) {
		return isStarted(bannerAd) && !isExpired(bannerAd);
	}

	private static boolean isExpired(BannerAd bannerAd) {
		Date endDate = DateUtil.parseDate(bannerAd.getEndTime(), "yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		long time = endDate.getTime() - date.getTime();
		// An end time exactly equal to now does not count as expired.
		return time < 0;
	}
	
	private static boolean isStarted(BannerAd bannerAd) {
        Date startDate = DateUtil.parseDate(bannerAd.getStartTime(), "yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		long time = date.getTime() - startDate.getTime();
		// Strictly after the start time; at the exact start moment the ad is not active yet.
		return time > 0;
    }
}
