/*
 * Shows banner ads as pages of a ViewPager that can loop. setBanners stores the list with the last
 * item copied to the front and the first item copied to the back, and clears the cached view
 * holders. instantiateItem then either inflates a page for a position or reuses the holder cached
 * for it, and binds the image and click handler through bindBanner. Because getItemPosition
 * returns POSITION_NONE, each data change rebuilds every page instead of keeping the old ones.
 */
package chatroom.roomlist.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.cache.AnalyticsManager;
import common.cache.UserCardLoader;
import common.cache.VersionManager;
import common.model.BannerAd;
import common.ui.BrowserUI;

import home.adpic.AdPicLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerAdAdapter extends PagerAdapter {

    private Context context;
    private final LayoutInflater inflater;
    /**
     * Built once in the constructor: corners are rounded by 4dp, and the same failure drawable
     * shows both while loading and on failure.
     */
    private final ImageOptions imageOptions;
    private List<BannerAd> banners;
    /**
     * Page views keyed by adapter position, so a page the pager destroys and later recreates keeps
     * its inflated view. setBanners empties it because the same positions then hold different ads.
     */
    private Map<Integer, BannerViewHolder> holders;

    public BannerAdAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.banners = new ArrayList<>();
        this.holders = new HashMap<>();
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(AppUtils.getContext(), 4f));
        builder.showImageOnLoading(R.drawable.banner_ad_failed);
        builder.showImageOnFail(R.drawable.banner_ad_failed);
        imageOptions = builder.build();
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view.equals(o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With no banners there is no page to build, so no view is added to the container.
        if (null != banners && banners.size() == 0) {
            return null;
        }
        final BannerAd banner = banners.get(position);
        final BannerViewHolder holder = holders.get(position);
        if (null != holder) {
            bindBanner(banner, holder);
            container.addView(holder.itemView);
            return holder.itemView;
        }

        View v = inflater.inflate(R.layout.item_banner_ad, container, false);
        BannerViewHolder hol = new BannerViewHolder(v);
        holders.put(position, hol);
        bindBanner(banner, hol);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    private void bindBanner(final BannerAd banner, BannerViewHolder holder) {
        AdPicLoader.display(banner, holder.bannerImage, imageOptions);
        holder.bannerImage.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Taps on a banner whose URL is null or empty do nothing. Otherwise the analytics
                // event is recorded before the URL opens.
                if (banner.getUrl() != null && !banner.getUrl().equals("")) {
                    AnalyticsManager.addAnalyticsEvent(213);
                    openUrl(banner.getUrl());
                }

            }
        });
    }

    private void openUrl(String url) {
        // Opens the URL through BrowserUI, passing the installed app version, the current user's
        // id and that user's name from the user card cache.
        BrowserUI.startBrowser(context, url, false, true, VersionManager.getInstalledVersion(), MasterManager.getMasterId(), UserCardLoader.getUserName(MasterManager.getMasterId()));
    }

    public void setBanners(List<BannerAd> list) {
        // An empty list returns early and leaves the current banners in place. Example: [A, B, C]
        // becomes [C, A, B, C, A], so getCount is 5 and the real ads sit at positions 1 to 3.
        // Nothing here notifies the pager, so callers must do that after this call.
        if (list.size() == 0) {
            return;
        }
        // Pad both ends with the opposite item so the pager can loop around.
        banners.clear();
        banners.add(list.get(list.size() - 1));
        banners.addAll(list);
        banners.add(list.get(0));
        holders.clear();
    }

    private static class BannerViewHolder {

        View itemView;
        RecyclingImageView bannerImage;

        BannerViewHolder(View view) {
            itemView = view;

            bannerImage = view.findViewById(R.id.banner_image);
        }
    }
}
