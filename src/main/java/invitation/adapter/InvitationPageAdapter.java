/*
 * Binds a list of invitation codes into RecyclerView pages, each showing a QR code, the code text
 * and the item's head image. onBindViewHolder goes through showItem to fillHolder. fillHolder
 * either draws a QR code from the content it is given or starts generateQrCode, and then loads the
 * head image with Glide. Slow work such as URL shortening and blurring runs through Dispatcher on
 * a common thread and comes back to the UI thread. There, tokens set as view tags at bind time let
 * a result apply only if the view has not been rebound since.
 */
package invitation.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.torvedor.music.R;

import api.net.CommonWebApi;
import common.qrcode.ObjectCallback;
import common.qrcode.QrCodeUtils;
import invitation.model.InvitationCode;
import invitation.share.BitmapBlurHelper;
import invitation.share.InvitationShareUtil;

import java.util.ArrayList;
import java.util.List;

public class InvitationPageAdapter extends RecyclerView.Adapter<InvitationPageHolder> {

    /**
     * The constructor replaces this with the caller's list when that list is non-null, so the
     * adapter and the caller hold the same list, which getItems also returns.
     */
    List<InvitationCode> items = new ArrayList<>();

    int masterId;

    int regionId;

    /**
     * Height of the blurred image view, shared by all items; while it is 0 each blur result reads
     * it again from the view.
     */
    int itemHeight = 0;

    public InvitationPageAdapter(List<InvitationCode> list) {
        super();
        if (list != null) {
            items = list;
        }
    }

    public void setMasterId(int masterId) {
        this.masterId = masterId;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public List<InvitationCode> getItems() {
        return items;
    }

    @Override
    public InvitationPageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invitation_page_item, parent, false);
        return new InvitationPageHolder(view, parent.getContext());
    }

    @Override
    public void onBindViewHolder(InvitationPageHolder holder, int position) {
        showItem(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * With an empty code string and null QR content, fillHolder generates the QR code itself, and
     * no screenshot callback is used.
     */
    public void showItem(InvitationPageHolder holder, InvitationCode item) {
        fillHolder(holder, item, "", null, false, null);
    }

    /**
     * An empty qrContent makes generateQrCode build and shorten a share URL that includes codeStr;
     * otherwise qrContent is encoded directly. screenShot selects the unblurred, screen-sized
     * load, which is the only path that calls finishCallback. holder.context must be an Activity
     * because of the cast used to read the display size.
     */
    public void fillHolder(InvitationPageHolder holder, final InvitationCode item, String codeStr, String qrContent,
                           boolean screenShot, final ObjectCallback finishCallback) {
        final RecyclingImageView qrView = holder.qrView;
        TextView codeView = holder.codeView;
        final ImageView blurView = holder.imageView;
        final Context context = holder.context;
        if (TextUtils.isEmpty(qrContent)) {
            generateQrCode(context, qrView, item, codeStr);
        } else {
            // Clearing the tag makes any generateQrCode result still pending for this view fail
            // its token check, so it cannot overwrite the QR drawn here.
            qrView.setTag(null);
            Bitmap bitmap = QrCodeUtils.generate(qrContent, ViewHelper.dp2px(context, 34.0F), 0);
            qrView.setImageBitmap(bitmap);
        }
        codeView.setText(context.getString(R.string.invitation_page_code_tip) + item.code);
        //屏幕适配 计算响应长宽
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int mWidth = dm.widthPixels;
        // Usable height is the screen height less 58dp; e.g. a 1920-pixel screen at density 3
        // gives 1920 - 174 = 1746 pixels for the screenshot load.
        final int mHeight = dm.heightPixels - ViewHelper.dp2px(context, 58.0F);
        final RelativeLayout bottomView = holder.bottomView;
        // A new token for each bind; the blur result checks it, so a bitmap that finishes after
        // the holder was rebound is dropped.
        final Object bindToken = new Object();
        bottomView.setTag(bindToken);
        if (screenShot) {
            Glide.with(context).load(Uri.parse(item.headImage)).override(mWidth, mHeight)
                    .listener(new RequestListener<Uri, GlideDrawable>() {
                @Override
                public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target,
                                               boolean isFromMemoryCache, boolean isFirstResource) {
                    // The drawable is set and then the holder is passed to finishCallback;
                    // returning false lets Glide go on with its normal handling of the target.
                    blurView.setImageDrawable(resource.getCurrent());
                    if (finishCallback != null) {
                        finishCallback.call(holder);
                    }
                    return false;
                }

                @Override
                public boolean onException(Exception e, Uri model, Target<GlideDrawable> target,
                                           boolean isFirstResource) {
                    return false;
                }
            }).into(blurView);
        } else {
            Glide.with(context).load(Uri.parse(item.headImage)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap headBitmap, GlideAnimation<? super Bitmap> animation) {
                    Dispatcher.runOnCommonThread(()->{
                        //bitmap_blur为模糊化以后的bitmap
                        Bitmap bitmap_blur = BitmapBlurHelper.blur(headBitmap, ViewHelper.dp2px(context, 5.0F), 3);
                        Dispatcher.runOnUiThread(()->{
                            if (bottomView.getTag() != bindToken) {
                                return;
                            }

                            float w = headBitmap.getWidth();
                            float h = headBitmap.getHeight();
                            if (itemHeight == 0) {
                                itemHeight = blurView.getHeight();
                            }
                            // The width keeps the image's aspect ratio at the shared height; e.g.
                            // itemHeight 600 with an 800x400 head image gives 600 * 2 = 1200
                            // pixels, which the bottom bar copies.
                            float wR = itemHeight * (w / h);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) blurView.getLayoutParams();
                            layoutParams.width = ((int) wR);
                            blurView.setLayoutParams(layoutParams);
                            blurView.setImageBitmap(bitmap_blur);

                            LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) bottomView.getLayoutParams();
                            bottomParams.width = layoutParams.width;
                            bottomView.setLayoutParams(bottomParams);
                        });

                    });

                }
            });
        }
    }

    /**
     * Marks qrView with a new token and builds the long share URL on a common thread. It shortens
     * the URL through CommonWebApi, then on the UI thread draws a 44dp QR code only if the view
     * still carries that token.
     */
    private void generateQrCode(Context context, final RecyclingImageView qrView, final InvitationCode item,
                                final String text) {
        final Object token = new Object();
        qrView.setTag(token);
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                // One-based position of the item, passed into the URL; an item that is not in the
                // list gives indexOf -1, so 0.
                int index = items.indexOf(item) + 1;
                String qrLongStr = InvitationShareUtil.buildShareUrl(masterId, regionId, item.code,
                        item.subtitle, text, String.valueOf(index));
                Log.i(getClass().getSimpleName(), "initItemViewWithQR: qrLongStr=>" + qrLongStr);
                String qrStr = CommonWebApi.shortenUrl(qrLongStr);
                Log.i(getClass().getSimpleName(), "initItemViewWithQR: qrStr=>" + qrStr);
                Dispatcher.runOnUiThread(() -> {
                    if (qrView.getTag() == token) {
                        setQrBitmap(qrView, qrStr, context);
                    }
                });
            }

            private void setQrBitmap(RecyclingImageView view, String qrStr, Context context) {
                Bitmap bitmap = QrCodeUtils.generate(qrStr, ViewHelper.dp2px(context, 44.0F), 0);
                view.setImageBitmap(bitmap);
            }
        });
    }
}
