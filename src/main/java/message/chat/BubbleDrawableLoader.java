/*
 * Builds chat-bubble drawables for a privilege id and returns each one paired with its
 * PrivilegeItem. Each public loader chains two ASActions in an asSeq sequence. The first resolves
 * the PrivilegeItem from PrivilegeStore, or on a miss fetches it from BubbleVisitorApi and caches
 * it. The second turns the item into a Drawable: either a nine-patch image darkened when pressed,
 * or a stock left or right bubble tinted with a color read from the item's description.
 * toSeqCallback passes the sequence's result to the caller's Callback through deliverBubble.
 */
package message.chat;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import api.net.ApiResult;
import api.net.BubbleVisitorApi;
import api.net.CompletionListener;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.function.actionseq.ASAction;
import cn.velmeria.lmkit.function.actionseq.ASActionUtils;
import cn.velmeria.lmkit.function.actionseq.ASCallback;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.utils.NinePatchChunk;

import com.tencent.bugly.crashreport.CrashReport;
import com.torvedor.music.R;

import common.widget.StateTintDrawable;
import privilege.data.image.PrivilegeImageLoader;
import privilege.data.item.PrivilegeItem;
import privilege.data.store.PrivilegeStore;

/**
 * 聊天气泡加载工具类，通过asSeq链式加载气泡的PrivilegeItem和Drawable资源
 */

public class BubbleDrawableLoader {
    /**
     * Image-based bubble. imageType goes unchanged to PrivilegeImageLoader, and a result arrives
     * only if the loaded bitmap carries a valid nine-patch chunk.
     */
    public static void loadNinePatchBubble(final int privilegeId, final int imageType,
            Callback<Combo2<PrivilegeItem, Drawable>> callback) {
        ASActionUtils.asSeq(fetchPrivilegeAction(privilegeId))
                .then(ninePatchBubbleAction(imageType))
                .start(toSeqCallback(callback));
    }

    /**
     * Color-based bubble. side 0 selects the right-hand bubble shape and any other value the
     * left-hand one; the color comes from the item's description text.
     */
    public static void loadColorBubble(final int privilegeId, final int side,
            Callback<Combo2<PrivilegeItem, Drawable>> callback) {
        ASActionUtils.asSeq(fetchPrivilegeAction(privilegeId))
                .then(colorBubbleAction(side))
                .start(toSeqCallback(callback));
    }

    /**
     * First step of both sequences; its input param is ignored. A cached PrivilegeItem completes
     * synchronously on the calling thread, while a miss completes later from the API listener.
     */
    private static ASAction<Object, PrivilegeItem> fetchPrivilegeAction(final int privilegeId) {
        return new ASAction<Object, PrivilegeItem>() {
            @Override
            public void run(final ASCallback<PrivilegeItem> callback, Object param) {
                PrivilegeItem item = PrivilegeStore.get(privilegeId);
                if (item == null) {
                    BubbleVisitorApi.getBubbleDetail(privilegeId, new CompletionListener<PrivilegeItem>() {
                        @Override
                        public void onCompleted(ApiResult<PrivilegeItem> result) {
                            if (result.isSuccess()) {
                                // Saving before completing lets the next load of the same id find
                                // the item in PrivilegeStore and skip the request.
                                PrivilegeStore.save(result.getData());
                                callback.onComplete(result.getData());
                            } else {
                                // A failed request ends the sequence through onError with no
                                // reason object.
                                callback.onError(null);
                            }
                        }
                    });
                } else {
                    callback.onComplete(item);
                }
            }
        };
    }

    /**
     * Loads the privilege image by the item's id; the item from the previous step is kept so the
     * result can pair it with the drawable.
     */
    private static ASAction<PrivilegeItem, Combo2<PrivilegeItem, Drawable>> ninePatchBubbleAction(final int imageType) {
        return new ASAction<PrivilegeItem, Combo2<PrivilegeItem, Drawable>>() {
            @Override
            public void run(final ASCallback<Combo2<PrivilegeItem, Drawable>> callback, final PrivilegeItem item) {
                PrivilegeImageLoader.load(item.getId(), imageType, new Callback() {
                    @Override
                    public void onCallback(int privilegeId, int dataId, Object data) {
                        // The loader's data is cast to Bitmap, so any other data type makes this
                        // cast throw.
                        onBitmap(privilegeId, dataId, (Bitmap) data);
                    }

                    @Override
                    public void onTimeout(int privilegeId) {
                        callback.onError(null);
                    }

                    void onBitmap(int privilegeId, int type, Bitmap bitmap) {
                        if (bitmap != null) {
                            // getNinePatchChunk returns the chunk compiled into a nine-patch image
                            // and null for an ordinary one, which isNinePatchChunk rejects, so a
                            // plain image ends in onError rather than a stretched drawable.
                            byte[] chunk = bitmap.getNinePatchChunk();
                            if (NinePatch.isNinePatchChunk(chunk)) {
                                // Padding comes from the parsed chunk, so bubble content is inset
                                // by the nine-patch's own padding area.
                                NinePatchDrawable drawable = new NinePatchDrawable(AppUtils.getContext().getResources(),
                                        bitmap, chunk, NinePatchChunk.deserialize(chunk).mPadding, null);
                                StateTintDrawable stateTintDrawable = new StateTintDrawable(drawable);
                                // Only the pressed state is tinted: #4C000000 is black with alpha
                                // 0x4C (76 of 255, about 30 percent), which darkens the bubble
                                // while it is touched.
                                stateTintDrawable.setStateTint(new int[]{android.R.attr.state_pressed},
                                        Color.parseColor("#4C000000"));
                                callback.onComplete(new Combo2<PrivilegeItem, Drawable>(item, stateTintDrawable));
                            } else {
                                callback.onError(null);
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Builds a tinted stock bubble; the item from the previous step passes straight to colorize.
     */
    private static ASAction<PrivilegeItem, Combo2<PrivilegeItem, Drawable>> colorBubbleAction(final int side) {
        return new ASAction<PrivilegeItem, Combo2<PrivilegeItem, Drawable>>() {
            @Override
            public void run(ASCallback<Combo2<PrivilegeItem, Drawable>> callback, PrivilegeItem param) {
                colorize(callback, param);
            }

            void colorize(ASCallback<Combo2<PrivilegeItem, Drawable>> callback, final PrivilegeItem item) {
                int srcColor;
                try {
                    // The description is read as a hex color without its leading #, so "FF8040"
                    // becomes #FF8040; parseColor accepts 6 or 8 hex digits. A malformed value
                    // throws IllegalArgumentException and a null description throws on trim; both
                    // are reported through CrashReport and end the sequence with onError(e).
                    srcColor = Color.parseColor("#" + item.getDesc().trim());
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                    callback.onError(e);
                    return;
                }

                double dRed = Color.red(srcColor);
                double dBlue = Color.blue(srcColor);
                double dGreen = Color.green(srcColor);
                // The pressed color scales each channel to 70 percent with truncation: #FF8040
                // (255,128,64) gives (178,89,44). Color.rgb makes the result fully opaque, so any
                // alpha in the source color is not carried into the pressed state.
                int darkColor = Color.rgb((int) (dRed * 0.7), (int) (dGreen * 0.7), (int) (dBlue * 0.7));

                if (side == 0) {
                    // mutate() gives this drawable its own state, so tinting it does not change
                    // other drawables loaded from the same resource.
                    Drawable bubbleRight = AppUtils.getContext().getResources().getDrawable(
                            R.drawable.message_normal_image_bubble_right_normal).mutate();
                    StateTintDrawable stateTintDrawable = new StateTintDrawable(bubbleRight);
                    // The negated attribute matches every state that lacks pressed, so srcColor is
                    // the normal tint and darkColor the pressed tint.
                    stateTintDrawable.setStateTint(new int[]{-android.R.attr.state_pressed}, srcColor);
                    stateTintDrawable.setStateTint(new int[]{android.R.attr.state_pressed}, darkColor);
                    callback.onComplete(new Combo2<PrivilegeItem, Drawable>(item, stateTintDrawable));
                } else {
                    Drawable bubbleLeft = AppUtils.getContext().getResources().getDrawable(
                            R.drawable.message_normal_image_bubble_left_normal).mutate();
                    StateTintDrawable stateTintDrawable = new StateTintDrawable(bubbleLeft);
                    stateTintDrawable.setStateTint(new int[]{-android.R.attr.state_pressed}, srcColor);
                    stateTintDrawable.setStateTint(new int[]{android.R.attr.state_pressed}, darkColor);
                    callback.onComplete(new Combo2<PrivilegeItem, Drawable>(item, stateTintDrawable));
                }
            }
        };
    }

    /**
     * Turns the sequence's ASCallback into the caller's Callback; a completed pair is unpacked and
     * rebuilt by deliverBubble.
     */
    private static ASCallback<Combo2<PrivilegeItem, Drawable>> toSeqCallback(
            final Callback<Combo2<PrivilegeItem, Drawable>> callback) {
        return new ASCallback<Combo2<PrivilegeItem, Drawable>>() {
            @Override
            public void onComplete(Combo2<PrivilegeItem, Drawable> result) {
                deliver(result);
            }

            @Override
            public void onError(Object reason) {
            }

            void deliver(Combo2<PrivilegeItem, Drawable> result) {
                deliverBubble(result.getV1(), result.getV2(), callback);
            }
        };
    }

    private static void deliverBubble(PrivilegeItem item, Drawable drawable,
            Callback<Combo2<PrivilegeItem, Drawable>> callback) {
        // Both int arguments are always 0; the payload is a new pair holding the same item and
        // drawable.
        callback.onCallback(0, 0, new Combo2<PrivilegeItem, Drawable>(item, drawable));
    }
}
