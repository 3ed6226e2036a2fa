/*
 * Base class for one chat room seat view. The constructor asks the subclass to inflate its layout.
 * Subclasses then fill that layout in bindData, using the helpers here for vote counts, magic
 * animations and gift icons; each helper reads a shared cache or manager and hides its view when
 * there is nothing to show. The remaining lifecycle hooks are empty defaults that a seat container
 * can call and subclasses may override.
 */
package chatroom.seatview.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.cache.SeatInfoCache;
import chatroom.cache.UserCardCache;
import chatroom.cache.model.SeatInfo;
import chatroom.core.MemberGiftAnimationUI;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomListManager;
import chatroom.core.model.GiftImageRequest;
import chatroom.core.model.GiftRecord;
import chatroom.core.model.RoomMember;
import chatroom.core.model.SeatData;
import chatroom.magic.loader.MagicImageLoader;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.widget.OrnamentAvatarView;

import gift.image.GiftImages;

public abstract class SeatViewBaseItem extends RelativeLayout implements ViewStub.OnInflateListener {

    private LayoutInflater inflater;

    /**
     * inflateLayout runs inside this constructor, before any subclass field initializers, so an
     * override must not rely on subclass fields.
     */
    public SeatViewBaseItem(Context context) {
        super(context);
        initInflater();
    }

    public abstract void inflateLayout(LayoutInflater inflater);

    private void initInflater() {
        inflater = LayoutInflater.from(getContext());
        inflateLayout(inflater);
    }

    public LayoutInflater getLayoutInflater() {
        return inflater;
    }

    /**
     * The id must name a ViewStub in the inflated layout. This view becomes the stub's inflate
     * listener, so onInflate hears when the stub is inflated.
     */
    protected void initStub(int viewStubId) {
        ViewStub manageStub = (ViewStub) findViewById(viewStubId);
        manageStub.setOnInflateListener(this);
    }

    protected void inflateStub(int viewStubId) {
        ViewStub manageStub = (ViewStub) findViewById(viewStubId);
        ViewHelper.inflateViewStubIfNeed(manageStub);
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {

    }

    public abstract void bindData(SeatData data, ImageOptions imageOptions);

    /**
     * 绑定投票人数
     */
    protected void bindVoteNumber(RoomMember member, TextView voterNumberText) {

        // A missing member hides the count; voterNumberText must not be null on this path.
        if(member == null) {
            voterNumberText.setVisibility(INVISIBLE);
            return;
        }

        SeatInfo seat = SeatInfoCache.getSeat(member.getUserId());

        // A state of 0 means no votes. Any other value is shown as the count, with its own
        // background for a selected seat, and tapping it shows a toast with the same count.
        if(seat != null && seat.getState() != 0) {
            voterNumberText.setVisibility(View.VISIBLE);
            voterNumberText.setBackgroundResource(seat.isSelected() ? R.drawable.chat_room_vote_bg_self : R.drawable.chat_room_vote_bg);
            voterNumberText.setText(String.format(getResources().getString(R.string.chat_room_vote_number_text), seat.getState()));
            voterNumberText.setOnClickListener(seat.getState() != 0 ? v -> onVoteClick(seat, v) : null);
        }
        else if(voterNumberText != null) {
            voterNumberText.setVisibility(View.INVISIBLE);
        }
    }

    private void onVoteClick(SeatInfo seatInfo, View v) {
        // The seat id is compared with MasterManager's master id to choose between the own-votes
        // message and the other-member message.
        if(seatInfo.getSeatId() == MasterManager.getMasterId()) {
            AppUtils.showToast(String.format(getResources().getString(R.string.chat_room_vote_number_self), seatInfo.getState()));
        }
        else
            AppUtils.showToast(String.format(getResources().getString(R.string.chat_room_vote_number_other), seatInfo.getState()));
    }

    /**
     * 绑定魔法
     */
    protected void bindMagicAnimation(int seatId, ImageView imageView) {

        // The seat status doubles as the magic id: -1 hides the image, 0 leaves the view as it is,
        // and any other value is loaded as an animation.
        int magicId =  ChatRoomManager.getSeatStatus(seatId);

        switch (magicId) {
            case -1:
                if(imageView != null)
                    imageView.setVisibility(View.INVISIBLE);
                return;
            case 0:
                return;
            default:
                imageView.setVisibility(View.VISIBLE);
                GiftImageRequest request = new GiftImageRequest();
                request.setId(magicId);
                MagicImageLoader.loadAnimation(request, new RoomListManager.AnimationCallback() {
                    @Override
                    public void onComplete(final AnimationDrawable drawable) {
                        // Setting and starting the drawable is posted to the UI thread.
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageDrawable(drawable);
                                drawable.start();
                            }
                        });
                    }
                });
                break;
        }
    }

    /**
     * 绑定礼物显示
     */
    public void bindGift(RoomMember member, RecyclingImageView giftView) {
        if(member == null) {
            if(null != giftView)
                giftView.setVisibility(View.INVISIBLE);
            return;
        }

        // The gift comes from the card cache, keyed by user id. With no entry, the icon is hidden
        // and its drawable cleared, so no earlier icon remains.
        final GiftRecord giftRecord = UserCardCache.getCard(member.getUserId());
        if (giftRecord != null && giftView != null) {
            giftView.setVisibility(View.VISIBLE);
            GiftImages.showProductIcon(giftRecord.getProductId(), giftView);
            giftView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // The context is cast to Activity, so this view must be created with an
                    // Activity context.
                    MemberGiftAnimationUI.launch((Activity) SeatViewBaseItem.this.getContext(), giftRecord);
                }
            });
        } else if (giftView != null) {
            giftView.setVisibility(View.INVISIBLE);
            giftView.setImageDrawable(null);
        }
    }


    /**
     * Image views also lose their picture; INVISIBLE keeps the view's space in the layout.
     */
    protected void hideView(View view) {
        if (view != null) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
            }
            view.setVisibility(INVISIBLE);
        }
    }

    protected void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    abstract public OrnamentAvatarView getAvatar();

    // 以下为子类可选实现的回调
    public void onBind(){
    }

    public void onShow(){
    }

    public void onHide() {
    }

    public void onRefresh(){
    }

    public void onClear(){
    }

    public void onPause(){
    }

    public void onResume(){
    }

    public void onAnimationStart(){
    }

    public void onAnimationEnd(){
    }

    public void onDetach() {
    }
}
