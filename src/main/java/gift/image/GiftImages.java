/*
 * Loads gift and product icons into RecyclingImageView instances by turning a gift id into a
 * signed URI and passing it, with display options, to FrescoHelper, which builds the controller
 * set on the view. Two option sets are built on first use and then reused from static fields. The
 * short overloads pick one of these sets and delegate to the three-argument versions. buildIconUri
 * is also called by GiftCache to evict cached bitmaps, so the URI built for an id and type must
 * match the one used for display.
 */
package gift.image;

import android.graphics.Bitmap;
import android.net.Uri;

import api.net.GiftApi;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.utils.ImageUtil;

import com.torvedor.music.R;

/**
 * 礼物图片显示封装
 */
public class GiftImages {

    private static ImageOptions defaultGiftOptions;
    private static ImageOptions sendAnimOptions;

    /**
     * @return 礼物消息默认显示选项
     */
    public static ImageOptions getDefaultGiftOptions() {
        // Built once on the first call and cached. Loading and failure both show the same default
        // gift drawable, with a fade duration of 75.
        if (defaultGiftOptions == null) {
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.isRounded(false);
            builder.showImageOnLoading(R.drawable.profile_default_gift_icon);
            builder.showImageOnFail(R.drawable.profile_default_gift_icon);
            builder.fadeDuration(75);
            defaultGiftOptions = builder.build();
        }
        return defaultGiftOptions;
    }

    /**
     * @return 聊天发送礼物动画gift默认显示选项
     */
    public static ImageOptions getSendAnimOptions() {
        // Same construction as the default options but with the send-animation drawable as the
        // loading and failure image.
        if (sendAnimOptions == null) {
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.isRounded(false);
            builder.showImageOnLoading(R.drawable.gift_send_anim_default_icon);
            builder.showImageOnFail(R.drawable.gift_send_anim_default_icon);
            builder.fadeDuration(75);
            sendAnimOptions = builder.build();
        }
        return sendAnimOptions;
    }

    /**
     * 加载礼物图标
     */
    public static void showGiftIcon(int giftId, RecyclingImageView recyclingImageView) {
        showGiftIcon(giftId, recyclingImageView, getDefaultGiftOptions());
    }

    /**
     * 加载礼物图标
     */
    public static void showGiftIcon(int giftId, RecyclingImageView recyclingImageView, ImageOptions options) {
        // A null view makes the call a no-op.
        if (recyclingImageView == null) {
            return;
        }
        // Requests the icon with type "gift" and webp off; convertOption returns a builder whose
        // build() yields the controller for this view.
        recyclingImageView.setController(FrescoHelper.convertOption(recyclingImageView,
                buildIconUri(giftId, "gift", false), options)
                .build());
    }

    /**
     * 加载礼物图标
     */
    public static void showProductIcon(int giftId, RecyclingImageView recyclingImageView) {
        showProductIcon(giftId, recyclingImageView, getDefaultGiftOptions());
    }

    /**
     * 加载礼物图标
     */
    public static void showProductIcon(int giftId, RecyclingImageView recyclingImageView, ImageOptions options) {
        if (recyclingImageView == null) {
            return;
        }
        // Same path as showGiftIcon, but the URI is signed with type "product".
        recyclingImageView.setController(FrescoHelper.convertOption(recyclingImageView,
                buildIconUri(giftId, "product", false), options)
                .build());
    }

    /**
     * 加载聊天发送礼物的礼物图标
     */
    public static void showSendAnimIcon(int giftId, RecyclingImageView recyclingImageView) {
        showSendAnimIcon(giftId, recyclingImageView, getSendAnimOptions());
    }

    /**
     * 加载聊天发送礼物的礼物图标
     */
    public static void showSendAnimIcon(int giftId, RecyclingImageView recyclingImageView, ImageOptions options) {
        if (recyclingImageView == null) {
            return;
        }
        // Uses the same "product" URI as showProductIcon; only the default options differ.
        recyclingImageView.setController(FrescoHelper.convertOption(recyclingImageView,
                buildIconUri(giftId, "product", false), options).build());
    }

    /**
     * 加载圆形bitmap
     */
    public static Bitmap loadRoundedBitmap(int res) {
        // Decodes the drawable resource through the application context's resources, then passes
        // the bitmap to getRoundedBitmap with 0.0F and 0 as its extra arguments.
        return ImageUtil.getRoundedBitmap(BitmapGenerator.decodeResource(AppUtils.getContext().getResources(), res), 0.0F, 0);
    }

    /**
     * @return 礼物图标资源uri
     */
    public static Uri buildIconUri(int giftId, String type, boolean supportWebp) {
        // The id is turned into a decimal string and signed with the type. For example, giftId 12
        // with type "product" calls signUrl("product", "12", false), and the returned string is
        // parsed into a Uri.
        return Uri.parse(GiftApi.signUrl(type, String.valueOf(giftId), supportWebp));
    }

}
