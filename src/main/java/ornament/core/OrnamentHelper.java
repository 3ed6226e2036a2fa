/*
 * Static helpers for showing ornaments: avatar preview images, a four-part fly animation, an SVGA
 * entrance animation and the user card. Fly playback goes from showFly to downloadFlyParts on a
 * common thread, then loadFlyPart for each part. loadFlyPart reads the PNG from the fly cache
 * directory or downloads it first, and loadCachedPart decodes it into the callback that adds it to
 * the view. flyManager is told when an ornament is registered and when each part finishes, is
 * cached or is released. A transaction per part lets repeat requests skip a second download.
 * cachedBitmap holds the avatar of the current SVGA animation.
 */
package ornament.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import api.net.ApiResult;
import api.net.OrnamentApi;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.graphics.imagefile.ImageFileManager;

import com.opensource.svgaplayer.SVGADynamicEntity;
import com.torvedor.music.R;

import chatroom.core.manager.RoomHelper;
import common.avatar.OrnamentAvatarLoader;
import common.cache.PathUtil;
import common.cache.UserHonorCache;
import common.config.WealthLevelTable;
import common.svga.SvgaCallback;
import common.svga.YWSVGAView;
import common.ui.UserCardFragment;

import ornament.model.fly.ShopOrnament;
import ornament.widget.OrnamentFlyView;

public class OrnamentHelper {


    /**
     * Logs at error level under the tag "display_fly".
     */
    public static void logFly(String content) {
        AppLogger.e("display_fly", content);
    }

    // 显示头像装扮
    public static void displayImage(int ornamentId, RecyclingImageView riv) {
        if (riv == null) {
            return;
        }
        // One ImageOptions, built on first use, is shared by all preview images.
        if (imageOptions == null) {
            imageOptions = new ImageOptions.Builder().build();
        }
        riv.setController(
                FrescoHelper.convertOption(riv, buildUri(ornamentId), imageOptions).build()
        );
    }

    private static Uri buildUri(int ornamentId) {
        return Uri.parse(OrnamentApi.buildOrnamentPreviewUrl(ornamentId));
    }

    //--------------------------------------------------------显示座驾------------------------------------------------------------------------------//

    private static FlyPartManager flyManager = new FlyPartManager();

    /**
     * The view's stopAll runs on the UI thread first, and an ornamentId of 0 stops there with
     * nothing loaded; otherwise the ornament is registered for FLY_PART_COUNT parts and the parts
     * load off the UI thread.
     */
    public static void showFly(final int ornamentId, final OrnamentFlyView view) {
        logFly("dispalyFlyDrawable 1");
        if (view == null) {
            return;
        }

        if (Dispatcher.isOnUiThread()) {
            playFly(view);
        } else {
            Dispatcher.runOnUiThread(() -> playFly(view));
        }
        if (ornamentId == 0) {
            return;
        }
        if (flyManager == null) {
            flyManager = new FlyPartManager();
        }
        flyManager.registerFly(OrnamentHelper.FLY_PART_COUNT, ornamentId, view);
        Dispatcher.runOnCommonThread(() -> downloadFlyParts(ornamentId, view));
    }

    private static void playFly(OrnamentFlyView view) {
        view.stopAll();
    }

    /**
     * Requests parts 1 to FLY_PART_COUNT in order; each part that decodes is added to the view as
     * it arrives and released in flyManager, while timeouts and null drawables add nothing.
     */
    private static void downloadFlyParts(final int ornamentId, final OrnamentFlyView view) {

        //添加部件
        for (int i = 1; i <= OrnamentHelper.FLY_PART_COUNT; i++) {
            // Copied into a final local so each callback keeps its own part number.
            final int partIndex = i;
            loadFlyPart(
                    ornamentId, partIndex,
                    new Callback<Drawable>() {
                        @Override
                        public void onCallback(int timeout, int lastValue, Drawable data) {
                            onPartLoaded(timeout, lastValue, data);
                        }

                        @Override
                        public void onTimeout(int timeout) {
                        }

                        public void onPartLoaded(int timeout, int lastValue, Drawable data) {
                            if (data != null) {
                                logFly(" view.add(data);");
                                view.addDrawable(data);
                                flyManager.releaseFly(ornamentId);
                            }
                        }
                    });
        }
    }

    /**
     * Parts are numbered 1 to 4, so ornament 12 uses 12_1.png through 12_4.png.
     */
    private static final int FLY_PART_COUNT = 4;
    private static ImageOptions imageOptions;
    /**
     * Only one avatar bitmap is held at a time; it belongs to the SVGA animation that is playing.
     */
    private static Bitmap cachedBitmap;

    public static void loadFlyPart(final int ornamentId, final int partIndex, final Callback<Drawable> loadedCallback) {
        logFly("dispalyFlyDrawable 2");
        // A part already on disk counts as finished and cached at once and is decoded without a
        // download.
        if (isPartCached(ornamentId, partIndex)) {
            logFly("finishPart in flyExist remain: " + flyManager.getRemaining());
            flyManager.finishPart(ornamentId);
            flyManager.markCached(ornamentId);
            loadCachedPart(ornamentId, partIndex, loadedCallback);
        } else {
            // One transaction per part, for example "downloadOrnamentFly:12_3" for part 3 of
            // ornament 12, with a 3000 ms timeout.
            final String transactionId = "downloadOrnamentFly:" + ornamentId + "_" + partIndex;
            logFly(transactionId);
            boolean isRepeat = TransactionManager.newTransaction(
                    transactionId, null, 3 * 1000,
                    new ClientTransaction.TransactionListener() {
                        @Override
                        public void onTransactionCreated(Object key, boolean isTimedTransaction) {
                        }

                        @Override
                        public void onTransactionCompleted(Object key, Object result) {
                            // Part bookkeeping runs under the flyManager lock, so callbacks for
                            // several parts update it one at a time.
                            synchronized (flyManager) {
                                flyManager.finishPart(ornamentId);
                                logFly("finishPart in onTransactionCompleted remain: " + flyManager.getRemaining());
                                // The result is the Boolean from endDownload: true means the
                                // download succeeded, so the file is decoded; false only counts
                                // the part as finished.
                                if ((Boolean) result) {
                                    flyManager.markCached(ornamentId);
                                    loadCachedPart(ornamentId, partIndex, loadedCallback);
                                }
                            }
                        }

                        @Override
                        public void onTransactionTimeout(Object key) {
                            // A timed-out part is counted as finished but never drawn.
                            synchronized (flyManager) {
                                flyManager.finishPart(ornamentId);
                            }
                        }
                    }).isRepeated();

            // The download starts only when newTransaction does not report the id as repeated, so
            // a second request for a part already in flight starts no download.
            if (!isRepeat) {
                logFly("real download: " + transactionId);
                OrnamentApi.downloadOrnamentFly(ornamentId, partIndex, PathUtil.getOrnamentFlyDir(), (result) -> {
                    endDownload(result);
                });
            }

        }
    }

    /**
     * The result's data is used as the transaction key, so it must equal the id built in
     * loadFlyPart for that part's listener to run.
     */
    private static void endDownload(ApiResult result) {
        if (result.isSuccess()) {
            TransactionManager.endTransaction(result.getData(), true);
        } else {
            TransactionManager.endTransaction(result.getData(), false);
        }
    }

    /**
     * Decodes the part from disk and sets the target density to the bitmap's own, so the drawable
     * is not rescaled; a null bitmap or a timeout never reaches loadedCallback.
     */
    private static void loadCachedPart(final int ornamentId, final int partIndex, final Callback<Drawable> loadedCallback) {

        ImageFileManager.getImageBitmap(
                partPath(ornamentId, partIndex),
                new Callback<Bitmap>() {
                    @Override
                    public void onCallback(int timeout, int bytes, Bitmap data) {
                        onBitmapLoaded(timeout, bytes, data);
                    }

                    @Override
                    public void onTimeout(int timeout) {
                    }

                    public void onBitmapLoaded(int timeout, int bytes, Bitmap data) {
                        if (data != null) {
                            BitmapDrawable drawable = new BitmapDrawable(data);
                            drawable.setTargetDensity(data.getDensity());
                            loadedCallback.onCallback(timeout, bytes, drawable);
                        }
                    }
                });
    }

    /**
     * Full path of a part, for example "<fly dir>/12_3.png"; isPartCached checks the same name
     * through partFileName.
     */
    private static String partPath(int ornamentId, int partIndex) {
        return PathUtil.getOrnamentFlyDir() + '/' + ornamentId + "_" + partIndex + ".png";
    }


    private static boolean isPartCached(int ornamentId, int partIndex) {
        return PathUtil.isFlyFileExist(partFileName(ornamentId, partIndex));
    }


    public static String partFileName(int ornamentId, int partIndex) {
        return ornamentId + "_" + partIndex + ".png";
    }

    //-------------------------座驾最终END-------------------------//

    public static void showSvga(YWSVGAView svgaView, Activity activity, int ornamentId, int type) {
        // The previous animation's avatar is recycled before buildSvgaItem loads a new one into
        // the same field.
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        svgaView.stopAnimation();
        svgaView.setVisibility(View.VISIBLE);
        // Played from the ornament's SVGA URI with a local cache path; finishing hides the view
        // while stopping leaves it visible, and both recycle the avatar.
        svgaView.playSvga(
                OrnamentAvatarLoader.ornamentSvgaUri(ornamentId).toString(),
                PathUtil.getOrnamentSvgaPath(ornamentId),
                buildSvgaItem(activity, ornamentId, type),
                new SvgaCallback() {
                    @Override
                    public void onFinished() {
                        svgaView.setVisibility(View.GONE);
                        if (cachedBitmap != null) {
                            cachedBitmap.recycle();
                            cachedBitmap = null;
                        }
                    }

                    @Override
                    public void onStopped() {
                        super.onStopped();
                        if (cachedBitmap != null) {
                            cachedBitmap.recycle();
                            cachedBitmap = null;
                        }
                    }
                }
        );
    }

    private static SVGADynamicEntity buildSvgaItem(Activity activity, int ornamentId, int ornamentType) {
        final SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();

        // A missing ornament gives an empty name in the text; an entry that is not a ShopOrnament
        // fails the cast.
        ShopOrnament ornament = (ShopOrnament) OrnamentManager.getOrnamentById(ornamentType, ornamentId);
        String ornamentName = ornament == null ? "" : ornament.getDescription();

        //财富头衔+截取后的用户名
        WealthLevelTable table = ConfigTableManager.getConfigTable(WealthLevelTable.class);
        UserHonor userHonor = UserHonorCache.getHonor(MasterManager.getMasterId());
        // The wealth title and a space are prefixed only above level 0, followed by the user name
        // shortened by RoomHelper.truncate with 3.
        String title = table.findLevel(userHonor.getWealth()).getLevel() > 0 ? table.getChineseTitle(userHonor.getWealth()) + " " : "";
        String name = title + RoomHelper.truncate(MasterManager.getMasterName(), 3);

        String content = activity.getString(R.string.chat_room_mounts_custom_tips, name, ornamentName);
        cachedBitmap = FrescoHelper.getBitmapFormDiskCache(OrnamentAvatarLoader.avatarUri(MasterManager.getMasterId()));

        //为动画设置内容和字体
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        // The highlight spans name.length() characters from the start, so it matches the name only
        // where the resource text begins with it.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ffe325")), 0, name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        // 22 is in pixels, since TextPaint sizes are not scaled by density.
        textPaint.setTextSize(22);
        StaticLayout layout = new StaticLayout(ssb, 0, ssb.length(), textPaint, 0, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        dynamicEntity.setDynamicText(layout, "img_joinRoomTextKey");

        // The avatar image key is filled only when a rounded bitmap is returned from the
        // disk-cache copy.
        cachedBitmap = FrescoHelper.getRoundedCornerBitmap(cachedBitmap);
        if (cachedBitmap != null) {
            dynamicEntity.setDynamicImage(cachedBitmap, "img_joinRoomHasMountsAvatarKey");
        }

        return dynamicEntity;
    }


    //----------------座驾头像END---------------//

    public static void showUserCard(FragmentActivity activity, int resId) {
        // Adds the current user's card fragment into the container resId; commitAllowingStateLoss
        // lets the commit go through after the activity has saved its state, at the cost that the
        // add may be lost on restore.
        UserCardFragment fragment = UserCardFragment.newInstance(MasterManager.getMasterId(), 0, 7);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(resId,fragment).commitAllowingStateLoss();
    }

}
