/*
 * Loads user avatars into Fresco-backed image views and lays an ornament frame over them, either a
 * still image or an SVGA animation. Avatar URLs are built from the user id. The ornament is taken
 * from OrnamentManager's cached state or requested, and views waiting on a request sit in
 * pendingCallbacks by user id until deliverOrnamentResult hands the reply to them. Ornament
 * details missing locally are fetched with OrnamentApi and applied on the UI thread, and the
 * special flag picks the SVGA path over the still image. After each ornament load a zero-duration
 * animator sets the ornament's scale.
 */
package common.avatar;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.SparseArray;

import api.net.ApiResult;
import api.net.AvatarApi;
import api.net.OrnamentApi;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.CacheStat;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.torvedor.music.R;
import com.transitionseverywhere.a.a_2;

import common.widget.OrnamentAvatarView;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

import ornament.core.OrnamentManager;
import ornament.model.Ornament;
import ornament.model.OrnamentCallback;
import ornament.model.OrnamentFlag;

public class OrnamentAvatarLoader {

    /**
     * Created on the first SVGA load and reused for every later one.
     */
    private static SVGAParser svgaParser;

    /**
     * Keyed by user id, with at most one callback per user. loadOrnament chains that callback when
     * several views wait on the same user, and it removes itself once a result arrives.
     */
    private static SparseArray<OrnamentCallback> pendingCallbacks = new SparseArray<>();

    /**
     * Redraws one waiting view when a queried ornament arrives. The view is held weakly, so a
     * waiting request does not keep a discarded view alive.
     */
    private static class PendingOrnamentLoader implements OrnamentCallback {

        /**
         * Despite its name, loadOrnament passes the user id here, and it is the key removed from
         * pendingCallbacks.
         */
        private int ornamentId;
        private WeakReference<OrnamentAvatarView> viewRef;

        public PendingOrnamentLoader(int ornamentId, OrnamentAvatarView view) {
            this.ornamentId = ornamentId;
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onResult(int newOrnamentId) {
            OrnamentAvatarView view = viewRef.get();
            // A result equal to the id the view already shows is skipped. loadOrnament sets the id
            // to 0 before waiting, so a reply of 0 draws nothing and the ornament stays cleared.
            if (view != null && newOrnamentId != view.getOrnamentId()) {
                OrnamentAvatarLoader.showOrnamentOnUi(newOrnamentId, view, defaultOptions, DEFAULT_SCALE_X, DEFAULT_SCALE_Y);
            }
            // The key is removed even when the view was collected, so a later loadOrnament for the
            // same user sends a fresh query.
            pendingCallbacks.remove(ornamentId);
        }
    }

    /**
     * Scales used when a pending result is drawn, as opposed to the scales callers pass to
     * loadOrnament.
     */
    private static final float DEFAULT_SCALE_X = 1.15f;
    private static final float DEFAULT_SCALE_Y = 1.27f;

    public static ImageOptions defaultOptions = new ImageOptions.Builder()
            .build();

    public static ImageOptions roundedOptions;

    public static void loadAvatar(int userId, RecyclingImageView imageView) {
        if (imageView == null) {
            return;
        }
        // Built lazily on first use, then shared by every later call; the same drawable shows
        // while loading and on failure.
        if (roundedOptions == null) {
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.isRounded(true);
            builder.RoundedBorderWidth(2f);
            builder.RoundedBorderColor(Color.WHITE);
            builder.showImageOnLoading(R.drawable.default_avatar_failed);
            builder.showImageOnFail(R.drawable.default_avatar_failed);
            roundedOptions = builder.build();
        }
        imageView.setController(FrescoHelper.convertOption(imageView, avatarUri(userId), roundedOptions).build());
    }

    public static void loadAvatarWithOptions(int userId, RecyclingImageView imageView, ImageOptions options) {
        if (imageView == null) {
            return;
        }
        imageView.setController(FrescoHelper.convertOption(imageView, avatarUri(userId), options).build());
    }

    public static ImageOptions emptyOptions = null;

    public static void loadOrnamentAvatar(int userId, final int ornamentId, final OrnamentAvatarView view, ImageOptions options) {
        if (view == null) {
            return;
        }
        // The avatar is set first and any old ornament cleared, so an ornament id of 0 leaves a
        // plain avatar.
        view.getAvatarView().setController(FrescoHelper.convertOption(view.getAvatarView(), avatarUri(userId), options).build());
        view.clearOrnament();
        if (ornamentId != 0) {
            // Local ornament data decides between still image and SVGA. When it is missing, the
            // info is fetched and then applied on the UI thread through dispatchOrnamentLoad.
            Ornament ornament = OrnamentManager.getOrnamentById(1, ornamentId);
            if (ornament == null) {
                // 重新获取信息
                OrnamentApi.getOrnamentInfo(ornamentId, result -> dispatchOrnamentLoad(view, ornamentId, result));
            } else {
                if (!ornament.isSpecial()) {
                    view.getOrnamentView().setController(FrescoHelper.convertOption(view.getOrnamentView(), ornamentImageUri(ornamentId), defaultOptions, true).build());
                    animateOrnamentScale(view, 1.26f, 1.26f);
                } else {
                    // Passing 0, 0 makes playSvgaOrnament use its default 1 to 1.17 scale, and the
                    // next line then starts a 1.26 scale on the SVGA view.
                    playSvgaOrnament(view, ornamentSvgaUri(ornamentId).toString(), 0, 0);
                    animateSvgaScale(view, 1.26f, 1.26f);
                }
            }
        }
    }

    /**
     * The result is applied through the UI thread, so view updates run there whatever thread
     * delivers the API reply.
     */
    private static void dispatchOrnamentLoad(final OrnamentAvatarView view, final int ornamentId, final ApiResult result) {
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyOrnamentInfo(result, view, ornamentId);
            }
        });
    }

    private static void applyOrnamentInfo(ApiResult result, OrnamentAvatarView view, int ornamentId) {
        // A missing flag object falls back to the still image, the same as a false flag; only a
        // true flag plays SVGA.
        OrnamentFlag data = (OrnamentFlag) result.getData();
        if (data != null) {
            if (!data.getFlag()) {
                view.getOrnamentView().setController(FrescoHelper.convertOption(view.getOrnamentView(), ornamentImageUri(ornamentId), defaultOptions, true).build());
                animateOrnamentScale(view, 1.26f, 1.26f);
            } else {
                playSvgaOrnament(view, ornamentSvgaUri(ornamentId).toString(), 0, 0);
                animateSvgaScale(view, 1.26f, 1.26f);
            }
        } else {
            view.getOrnamentView().setController(FrescoHelper.convertOption(view.getOrnamentView(), ornamentImageUri(ornamentId), defaultOptions, true).build());
            animateOrnamentScale(view, 1.26f, 1.26f);
        }
    }

    public static void loadOrnament(int userId, OrnamentAvatarView view, ImageOptions options,
                                    float scaleX, float scaleY) {
        if (view == null) {
            return;
        }
        loadAvatarWithOptions(userId, view.getAvatarView(), options);

        // -1 means no known state for this user and triggers a query. Any other value, including
        // 0, is treated as the ornament id to show.
        int ornamentId = OrnamentManager.getRequestState(userId);
        if (ornamentId != -1) {
            showOrnamentOnUi(ornamentId, view, defaultOptions, scaleX, scaleY);
        } else {
            // Clearing and zeroing the id before waiting lets the pending callback tell whether a
            // later result differs from what is shown.
            view.clearOrnament();
            view.setOrnamentId(0);
            // A query for this user is already pending, so no new query is sent. The ornament is
            // drawn into this view as well as the views registered by earlier calls.
            OrnamentCallback pending = pendingCallbacks.get(userId);
            if (pending != null) {
                PendingOrnamentLoader added = new PendingOrnamentLoader(userId, view);
                // Example: two views waiting on user 7 give a chain in which the first loader and
                // then the second redraws. Each removes key 7, which is harmless.
                pendingCallbacks.put(userId, id -> { pending.onResult(id); added.onResult(id); });
                return;
            }
            // The callback is registered before the query is sent, so deliverOrnamentResult finds
            // it when the reply comes.
            PendingOrnamentLoader loader = new PendingOrnamentLoader(userId, view);
            pendingCallbacks.put(userId, loader);
            api.cpp.request.OrnamentApi.queryCurOrnament(userId);
        }
    }

    private static void showOrnamentOnUi(final int ornamentId, final OrnamentAvatarView view,
                                         final ImageOptions options, final float scaleX, final float scaleY) {
        if (view == null) {
            return;
        }
        // The id is stored at once on the caller's thread while drawing is posted to the UI
        // thread, so a pending result compared against it already sees the new id.
        view.setOrnamentId(ornamentId);
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renderOrnament(view, ornamentId, options, scaleX, scaleY);
            }
        });
    }

    private static void renderOrnament(OrnamentAvatarView view, int ornamentId, ImageOptions options,
                                       float scaleX, float scaleY) {
        // Runs on the UI thread; a zero id leaves the ornament cleared.
        view.clearOrnament();
        if (ornamentId != 0) {
            Ornament ornament = OrnamentManager.getOrnamentById(1, ornamentId);
            if (null == ornament) {
                // 重新获取信息
                OrnamentApi.getOrnamentInfo(ornamentId, result -> Dispatcher.runOnUiThread(() -> {
                    OrnamentFlag data = (OrnamentFlag) result.getData();
                    // As in applyOrnamentInfo, only a present, true flag plays SVGA. Anything else
                    // loads the still image with the caller's scales.
                    if (data != null && data.getFlag()) {
                        playSvgaOrnament(view, ornamentSvgaUri(ornamentId).toString(), scaleX, scaleY);
                    } else {
                        loadOrnamentUri(view, ornamentImageUri(ornamentId), options, scaleX, scaleY);
                    }
                }));
                return;
            }
            if (!ornament.isSpecial()) {
                loadOrnamentUri(view, ornamentImageUri(ornamentId), options, scaleX, scaleY);
            } else {
                playSvgaOrnament(view, ornamentSvgaUri(ornamentId).toString(), scaleX, scaleY);
            }
        }
    }

    private static void playSvgaOrnament(final OrnamentAvatarView view, String uri, float scaleX, float scaleY) {
        // Built lazily with AppUtils' context and kept for all later parses.
        if (svgaParser == null) {
            svgaParser = new SVGAParser(AppUtils.getContext());
        }
        AppLogger.i("SVGA", "parser.parse begin: " + uri);

        // A malformed URL is only logged, and the scale below is still applied to the SVGA view.
        try {
            URL url = new URL(uri);
            svgaParser.a(url, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity entity) {
                    if (!view.getSVGAOrnamentView().a()) {
                        AppLogger.i("SVGA", "SVGAParser.ParseCompletion onComplete()");
                        SVGADrawable imageDrawable = new SVGADrawable(entity);
                        view.getSVGAOrnamentView().setImageDrawable(imageDrawable);
                        view.getSVGAOrnamentView().b();
                    }
                }

                @Override
                public void onError() {
                    AppLogger.i("SVGA", "SVGAParser.ParseCompletion onError()");
                }
            });
        } catch (MalformedURLException e) {
            AppLogger.i("SVGA", e.toString());
            e.printStackTrace();
        }
        // A zero in either scale selects the default 1 to 1.17 animation; otherwise the caller's
        // pair is used.
        if (scaleX == 0 || scaleY == 0) {
            animateSvgaDefault(view);
        } else {
            animateSvgaScale(view, scaleX, scaleY);
        }
    }

    public static void loadOrnamentUri(final OrnamentAvatarView view, Uri uri, ImageOptions options,
                                       float scaleX, float scaleY) {
        view.getOrnamentView().setController(FrescoHelper.convertOption(view.getOrnamentView(), uri, options, true).build());
        if (scaleX == 0 || scaleY == 0) {
            animateOrnamentDefault(view);
        } else {
            animateOrnamentScale(view, scaleX, scaleY);
        }
    }

    public static void loadAvatarWithPrefetch(int userId, RecyclingImageView imageView, final ImageOptions options) {
        if (imageView == null) {
            return;
        }
        // The large avatar is the main request and the normal-size avatar the low-res request, so
        // the smaller image can show first.
        PipelineDraweeControllerBuilder draweeControllerBuilder = FrescoHelper.convertOption(imageView, avatarLargeUri(userId), options);
        draweeControllerBuilder.setLowResImageRequest(com.facebook.imagepipeline.request.ImageRequest.fromUri(avatarUri(userId)));
        imageView.setController(draweeControllerBuilder.build());
    }

    /**
     * The animated value runs from scaleX to scaleY and the setter writes it to both axes. After
     * the zero-duration run the view ends at scaleY on both axes, so for 1.26f, 1.26f that is
     * 1.26.
     */
    private static void animateOrnamentScale(OrnamentAvatarView ornamentAvatarView, float scaleX, float scaleY) {
        ObjectAnimator scaleAnimation = ObjectAnimator.ofFloat(ornamentAvatarView.getOrnamentView(),
                new a_2<RecyclingImageView>() {
                    @Override
                    public void a(RecyclingImageView object, float value) {
                        object.setScaleX(value);
                        object.setScaleY(value);
                    }
                }, scaleX, scaleY);
        scaleAnimation.setDuration(0);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.start();
    }

    /**
     * Same zero-duration scaling with a fixed range; the ornament view ends at 1.17 on both axes.
     */
    private static void animateOrnamentDefault(OrnamentAvatarView ornamentAvatarView) {
        ObjectAnimator scaleAnimation = ObjectAnimator.ofFloat(ornamentAvatarView.getOrnamentView(),
                new a_2<RecyclingImageView>() {
                    @Override
                    public void a(RecyclingImageView object, float value) {
                        object.setScaleX(value);
                        object.setScaleY(value);
                    }
                }, 1f, 1.17f);
        scaleAnimation.setDuration(0);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.start();
    }

    public static CacheStat getCacheStat() {
        return null;
    }

    public static BitmapDrawable onResult(int masterId) {
        // Looks up the normal-size avatar only in Fresco's disk cache; null means it was not found
        // there.
        Bitmap bitmap = FrescoHelper.getBitmapFormDiskCache(avatarUri(masterId));
        if (bitmap != null) {
            return new BitmapDrawable(bitmap);
        }
        return null;
    }

    /**
     * Both sizes are evicted because this class loads either URL for the same user.
     */
    public static void evictAvatarCache(int userId) {
        Fresco.getImagePipeline().evictFromCache(avatarUri(userId));
        Fresco.getImagePipeline().evictFromCache(avatarLargeUri(userId));
    }

    /**
     * The boolean selects between this URL and the one from avatarLargeUri, and evictAvatarCache
     * must stay in step with both.
     */
    public static Uri avatarUri(int userId) {
        return Uri.parse(AvatarApi.buildRequestUrl(userId, 0, false));
    }

    private static Uri ornamentImageUri(int ornamentId) {
        return Uri.parse(OrnamentApi.buildOrnamentUrl(ornamentId));
    }

    private static Uri avatarLargeUri(int userId) {
        return Uri.parse(AvatarApi.buildRequestUrl(userId, 0, true));
    }

    /**
     * Same as animateOrnamentScale but on the SVGA view, which ends at scaleY on both axes.
     */
    private static void animateSvgaScale(OrnamentAvatarView ornamentAvatarView, float scaleX, float scaleY) {
        ObjectAnimator scaleAnimation = ObjectAnimator.ofFloat(ornamentAvatarView.getSVGAOrnamentView(),
                new a_2<SVGAImageView>() {
                    @Override
                    public void a(SVGAImageView object, float value) {
                        object.setScaleX(value);
                        object.setScaleY(value);
                    }
                }, scaleX, scaleY);
        scaleAnimation.setDuration(0);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.start();
    }

    private static void animateSvgaDefault(OrnamentAvatarView ornamentAvatarView) {
        ObjectAnimator scaleAnimation = ObjectAnimator.ofFloat(ornamentAvatarView.getSVGAOrnamentView(),
                new a_2<SVGAImageView>() {
                    @Override
                    public void a(SVGAImageView object, float value) {
                        object.setScaleX(value);
                        object.setScaleY(value);
                    }
                }, 1f, 1.17f);
        scaleAnimation.setDuration(0);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.start();
    }

    /**
     * 分发装扮查询结果
     */
    public static void deliverOrnamentResult(int userId, int giftId) {
        // giftId is handed to the waiting callback as the new ornament id. Without a waiting
        // callback the result is dropped.
        if (pendingCallbacks.get(userId) != null) {
            pendingCallbacks.get(userId).onResult(giftId);
        }
    }

    /**
     * Used for special ornaments, while ornamentImageUri serves the still image.
     */
    public static Uri ornamentSvgaUri(int ornamentId) {
        return Uri.parse(OrnamentApi.buildOrnamentAltUrl(ornamentId));
    }

}
