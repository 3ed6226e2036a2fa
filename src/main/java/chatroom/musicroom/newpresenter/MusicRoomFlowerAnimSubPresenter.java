/*
 * Plays music-room gift animations from the RoomUiManager queue, and also pet, gift-rain,
 * spread-gift and all-room receive effects driven by bound messages. playNextGift peeks at the
 * head message and starts nothing while playing is true. Each finish path (the SVGA callbacks and
 * onResult) hides the layer and polls the head only if it is still the same object. It then stores
 * that message's seat status, refreshes the seats held by MusicRoomSeatSubPresenter and calls
 * playNextGift again. Animation layers come from view stubs inflated on first use; an attempt
 * before inflation inflates the stub and re-sends the message that leads back to the same play
 * method.
 */
package chatroom.musicroom.newpresenter;

import android.graphics.Point;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.GiftSvgaPlayer;
import chatroom.core.manager.RoomMessageQueue;
import chatroom.core.manager.RoomUiManager;
import chatroom.core.widget.AllRoomReceiveGiftView;
import chatroom.core.widget.RoomGiftAnimLayer;
import chatroom.daodao.manager.DaodaoManager;
import chatroom.musicroom.MusicRoomNewFrameworkUI;
import chatroom.musicroom.MusicRoomNewUI;
import chatroom.seatview.widget.MusicRoomSeatView;

import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.torvedor.music.R;

import common.svga.SvgaAnimManager;
import common.svga.SvgaCallback;
import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.SubPresenter;

import gift.manager.GiftCache;
import gift.model.GiftInfo;
import gift.spreadgift.SpreadGiftResultUI;
import gift.spreadgift.model.SpreadGiftInfo;
import gift.spreadgift.widget.ReadyGrabFlowerDialog;
import gift.widget.GiftRainAnimator;

import java.util.List;

import message.content.GiftMessage2;
import message.content.GiftMessage3;

import pet.util.PetInfoCache;

public class MusicRoomFlowerAnimSubPresenter extends SubPresenter<MusicRoomNewUI> implements RoomGiftAnimLayer.GiftAnimListener {

    private RoomGiftAnimLayer giftAnimLayer;
    private RecyclingImageView giftImageView;

    /**
     * Set true when a gift animation starts, and cleared by hideGiftAnim or by a stub-inflation
     * retry. While it is true playNextGift returns at once, so only one queued gift animates at a
     * time.
     */
    private boolean playing;
    private AllRoomReceiveGiftView receiveGiftView;
    /**
     * Drives the gift-rain effect over the container's root view for onGiftFlyMessage.
     */
    private GiftRainAnimator giftFlyHelper = new GiftRainAnimator();
    private SVGAImageView beckonPetView;

    public MusicRoomFlowerAnimSubPresenter(MusicRoomNewUI ui) {
        super(ui);
        beckonPetView = findView(R.id.chat_room_play_beckon_pet_svga);
    }

    @Override
    public List<Pair<Integer, MessageListener>> getBindings(MessageRegistryBuilder builder) {
        return builder.add(40120077,
                message -> onNextGiftMessage(message)).add(40320019, message -> onPetAnimMessage(message)).add(40120203,
                message -> onGiftFlyMessage(message)).add(40150011,
                message -> onSpreadGiftMessage(message)).add(40120312,
                message -> onReceiveGiftMessage(message)).add(40120238,
                message -> onSeatMessage(message)).getPairs();
    }

    private void onNextGiftMessage(Message message) {
        playNextGift();
    }

    private void onPetAnimMessage(Message message) {
        // A null obj passes through the cast; playPetSvga returns for it.
        playPetSvga((GiftMessage2) message.obj);
    }

    private void onGiftFlyMessage(Message message) {
        // Gift rain runs only while the container is visible to the user and the message carries a
        // GiftMessage3; otherwise the message is dropped. The cast requires the container's root
        // view to be a RelativeLayout.
        if (getContainer().getUserVisibleHint()) {
            GiftMessage3 giftMessage3 = (GiftMessage3) message.obj;
            if (giftMessage3 != null) {
                giftFlyHelper.startRain(giftMessage3, (RelativeLayout) getContainer().getView());
            }
        }
    }

    private void onSpreadGiftMessage(Message message) {
        SpreadGiftInfo spreadGiftInfo = (SpreadGiftInfo) message.obj;
        // A screen opens only when arg1 is 0, the status is 1, DaodaoManager.addFavorite returns
        // true and the current activity is a MusicRoomNewFrameworkUI. If there are grabbers,
        // SpreadGiftResultUI opens; if there are none, ReadyGrabFlowerDialog is shown.
        if (message.arg1 == 0) {
            if (spreadGiftInfo.getStatus() == 1) {
                if (DaodaoManager.addFavorite(spreadGiftInfo.getSenderId())) {
                    if (AppUtils.getCurrentActivity() instanceof MusicRoomNewFrameworkUI) {
                        if (!spreadGiftInfo.getGrabResult().getGrabbers().isEmpty()) {//弹出领取结果界面
                            SpreadGiftResultUI.start(getContainer().getActivity(), spreadGiftInfo.getSenderId(), spreadGiftInfo.getSpreadId(), spreadGiftInfo.getTitle());
                        } else {
                            ReadyGrabFlowerDialog.show(getContainer().getActivity(), spreadGiftInfo.getSenderId(), spreadGiftInfo.getSpreadId(), spreadGiftInfo.getTitle());
                        }
                    }
                }
            }
        }
    }

    private void onReceiveGiftMessage(Message message) {
        playReceiveGiftAnim();
    }

    private void onSeatMessage(Message message) {
        // arg1 values 0 and 2 only refresh the seat layout; 1 and any other value try to play the
        // next gift.
        switch (message.arg1) {
            case 0:
                MusicRoomSeatSubPresenter presenter = (MusicRoomSeatSubPresenter) getContainer().getPresenter(MusicRoomSeatSubPresenter.class);
                presenter.getSeatLayout().refreshSeats();
                break;
            case 1:
                playNextGift();
                break;
            case 2:
                MusicRoomSeatSubPresenter musicRoomSeatSubPresenter = (MusicRoomSeatSubPresenter) getContainer().getPresenter(MusicRoomSeatSubPresenter.class);
                musicRoomSeatSubPresenter.getSeatLayout().refreshSeats();
                break;
            default:
                playNextGift();
                break;
        }
    }

    @Override
    protected void onViewStubInflated(ViewStub viewStub, View view) {
        switch (viewStub.getId()) {
            case R.id.stub_chat_room_gift_anim_layer:
                ChatRoomManager.logMessage("加载Stub:送礼物动画层");
                // giftImageView and the listener are assigned only here, so findSeatPoint,
                // toViewPoint and onResult depend on this stub having been inflated.
                giftAnimLayer = (RoomGiftAnimLayer) view.findViewById(R.id.chat_room_gift_anim_layer);
                giftImageView = giftAnimLayer.getGiftImageView();
                giftAnimLayer.setOnRoomGiftAnimationListener(this);
                break;
            case R.id.stub_all_room_receive_gift_anim:
                receiveGiftView = findView(R.id.all_room_receive_gift_anim_layer);
                break;
        }
    }

    private void playNextGift() {
        if (playing) {
            return;
        }
        GiftMessage2 giftMessage = RoomUiManager.peekMessage();
        if (giftMessage == null) {
            return;
        }
        // Pet gifts return here and stay at the head of the queue.
        if (PetInfoCache.isPetId(giftMessage.getSenderId()) || PetInfoCache.isPetId(giftMessage.getReceiverId())) {
            return;
        }
        MusicRoomNewFrameworkUI activity = (MusicRoomNewFrameworkUI) getContainer().getActivity();
        if (activity == null) {
            return;
        }
        // While the room view is not visible or not user-visible, queued gifts are consumed
        // without animation. Each call polls the head, applies its seat status if it is the
        // message just peeked, refreshes the seats and recurses. This continues until the queue is
        // empty or a pet gift reaches the head.
        if (getContainer().getView().getVisibility() != View.VISIBLE || !getContainer().getUserVisibleHint()) {
            GiftMessage2 temp = RoomUiManager.pollMessage();
            if (temp != null) {
                if (temp == giftMessage) {
                    if (temp.getSeatStatus() > 0) {
                        ChatRoomManager.putSeatStatus(temp.getReceiverId(), temp.getSeatStatus());
                    }
                }
            }
            MusicRoomSeatSubPresenter seatSubPresenter = (MusicRoomSeatSubPresenter) getContainer().getPresenter(MusicRoomSeatSubPresenter.class);
            seatSubPresenter.getSeatLayout().refreshSeats();
            playNextGift();
            return;
        }
        // Type 1 uses SVGA only when the gift is in GiftCache, is marked as SVGA, and the server
        // setting ROOM_IS_USE_SVGA_ANIM (default 1) equals 1; otherwise it uses the fly animation.
        // Types 2 and 3 always use playSvgaAnimation. Any other type leaves playing false and the
        // message at the head.
        if (giftMessage.getAnimType() == 1) {
            playing = true;
            GiftInfo giftInfo = GiftCache.getGift(giftMessage.getGiftId());
            boolean useSvga = ServerConfig.getInteger(ServerConfig.ROOM_IS_USE_SVGA_ANIM, 1) == 1;
            if (giftInfo == null || !giftInfo.isSvga() || !useSvga) {
                playGiftFly(giftMessage);
            } else {
                playGiftSvga(giftMessage);
            }
        } else if (giftMessage.getAnimType() == 2 || giftMessage.getAnimType() == 3) {
            playing = true;
            playGiftSvgaAlt(giftMessage);
        }
    }

    private void playGiftSvga(GiftMessage2 giftMessage) {
        // Inflating the stub here only prepares the layer. playing is cleared and the message
        // bound to onNextGiftMessage is sent, so playNextGift retries with the same head message
        // once the layer exists.
        if (!getContainer().isViewStubInflated(R.id.stub_chat_room_gift_anim_layer)) {
            getContainer().inflateViewStub(R.id.stub_chat_room_gift_anim_layer);
            playing = false;
            MessageProxy.sendEmptyMessage(40120077);
            return;
        }
        giftAnimLayer.playSvgaGift(giftMessage, new SvgaCallback() {

            @Override
            public void onFinished() {
                super.onFinished();
                hideGiftAnim();
                // The head is polled only if it is still this message, so a finish for a message
                // already removed cannot drop a different queued gift.
                GiftMessage2 temp = RoomUiManager.peekMessage();
                if (temp != null) {
                    if (temp == giftMessage) {
                        RoomUiManager.pollMessage();
                        if (temp.getSeatStatus() > 0) {
                            ChatRoomManager.putSeatStatus(temp.getReceiverId(), temp.getSeatStatus());
                        }
                    }
                }
                MusicRoomSeatSubPresenter seatSubPresenter = (MusicRoomSeatSubPresenter) getContainer().getPresenter(MusicRoomSeatSubPresenter.class);
                seatSubPresenter.getSeatLayout().refreshSeats();
                playNextGift();
            }

            @Override
            public void onLoadFailed() {
                // A load failure is treated as a finished animation, so the queue keeps moving.
                onFinished();
            }
        });
    }

    private void playPetSvga(GiftMessage2 giftMessage) {
        if (giftMessage == null) {
            return;
        }

        // Plays once. Pet messages are not taken from RoomUiManager's queue in this method.
        beckonPetView.setLoops(1);
        GiftSvgaPlayer.playPetSvga(giftMessage, new SvgaAnimManager.AnimCallback() {
            @Override
            public void onLoaded(SVGADrawable videoItem) {
                // View changes are posted through getHandler so they run on that handler's
                // thread.
                getHandler().post(() -> showSvga(videoItem));
            }

            private void showSvga(SVGADrawable videoItem) {
                beckonPetView.setVisibility(View.VISIBLE);
                beckonPetView.setImageDrawable(videoItem);
                beckonPetView.b();
            }

            // A failure leaves beckonPetView unchanged.
            @Override
            public void onFailed() {

            }
        });
    }

    private void playGiftSvgaAlt(GiftMessage2 giftMessage) {
        if (!getContainer().isViewStubInflated(R.id.stub_chat_room_gift_anim_layer)) {
            getContainer().inflateViewStub(R.id.stub_chat_room_gift_anim_layer);
            playing = false;
            MessageProxy.sendEmptyMessage(40120077);
            return;
        }
        giftAnimLayer.playSvgaAnimation(giftMessage, new SvgaCallback() {

            @Override
            public void onFinished() {
                super.onFinished();
                hideGiftAnim();
                GiftMessage2 temp = RoomUiManager.peekMessage();
                if (temp != null) {
                    if (temp == giftMessage) {
                        RoomUiManager.pollMessage();
                        if (temp.getSeatStatus() > 0) {
                            ChatRoomManager.putSeatStatus(temp.getReceiverId(), temp.getSeatStatus());
                        }
                    }
                }
                MusicRoomSeatSubPresenter seatSubPresenter = (MusicRoomSeatSubPresenter) getContainer().getPresenter(MusicRoomSeatSubPresenter.class);
                seatSubPresenter.getSeatLayout().refreshSeats();
                playNextGift();
            }

            @Override
            public void onLoadFailed() {
                onFinished();
            }
        });
    }

    private void playGiftFly(GiftMessage2 giftMessage) {
        if (!getContainer().isViewStubInflated(R.id.stub_chat_room_gift_anim_layer)) {
            getContainer().inflateViewStub(R.id.stub_chat_room_gift_anim_layer);
            playing = false;
            MessageProxy.sendEmptyMessage(40120077);
            return;
        }
        giftAnimLayer.setVisibility(View.VISIBLE);
        // Either point is null when that user has no seat view; the layer is given the nulls as
        // they are.
        Point from = findSeatPoint(giftMessage.getSenderId());
        Point to = findSeatPoint(giftMessage.getReceiverId());
        from = toViewPoint(from);
        to = toViewPoint(to);


        // The icon variant is used only when sender and receiver are both on a seat and the gift
        // id is neither -199 nor -200; every other case uses playGift.
        if (ChatRoomManagers.getMusicManager().isOnSeat(giftMessage.getSenderId()) && ChatRoomManagers.getMusicManager().isOnSeat(giftMessage.getReceiverId())) {
            if (giftMessage.getGiftId() != -199 && giftMessage.getGiftId() != -200) {
                giftAnimLayer.playGiftWithIcon(giftMessage, from, to);
            } else {
                giftAnimLayer.playGift(giftMessage, from, to);
            }
        } else {
            giftAnimLayer.playGift(giftMessage, from, to);
        }
    }

    private void hideGiftAnim() {
        // INVISIBLE keeps the layer in layout, so giftImageView keeps a measured screen position
        // for toViewPoint.
        giftAnimLayer.setVisibility(View.INVISIBLE);
        playing = false;
    }

    private Point findSeatPoint(int seatId) {
        // A missing seat, or a position that is null or below 1, yields null. Example: a seat view
        // at screen (100, 200) sized 60x80 with a 40x40 gift image gives (110, 220), which centres
        // the image on the seat.
        if (ChatRoomManager.hasSeat(seatId)) {
            Integer pos = ChatRoomManagers.getMusicManager().getSeatPosition(seatId);
            if (pos != null && pos >= 1) {
                MusicRoomSeatSubPresenter seatSubPresenter = getPresenter(MusicRoomSeatSubPresenter.class);
                MusicRoomSeatView seatView = (MusicRoomSeatView) seatSubPresenter.getSeatLayout().getSeatView(pos);
                if (seatView != null) {
                    Point point = ViewHelper.getLocationOnScreen(seatView);
                    int x = point.x + (seatView.getWidth() - giftImageView.getWidth()) / 2;
                    int y = point.y + (seatView.getHeight() - giftImageView.getHeight()) / 2;
                    return new Point(x, y);
                }
            }
        }
        return null;
    }

    private Point toViewPoint(Point point) {
        if (point == null) {
            return null;
        }
        // Turns a screen point into an offset from giftImageView's own screen position. With the
        // image at (30, 50), the point (110, 220) becomes (80, 170). Null input stays null.
        Point viewPos = ViewHelper.getLocationOnScreen(giftImageView);
        return new Point(point.x - viewPos.x, point.y - viewPos.y);
    }

    /**
     * Runs as the listener registered on giftAnimLayer. success is not read, and both outcomes
     * advance the queue the same way as the SVGA finish callbacks.
     */
    @Override
    public void onResult(boolean success, GiftMessage2 giftMessage) {
        hideGiftAnim();
        GiftMessage2 temp = RoomUiManager.peekMessage();
        if (temp != null) {
            if (temp == giftMessage) {
                RoomUiManager.pollMessage();
                if (temp.getSeatStatus() > 0) {
                    ChatRoomManager.putSeatStatus(temp.getReceiverId(), temp.getSeatStatus());
                }
            }
        }
        MusicRoomSeatSubPresenter seatSubPresenter = (MusicRoomSeatSubPresenter) getContainer().getPresenter(MusicRoomSeatSubPresenter.class);
        seatSubPresenter.getSeatLayout().refreshSeats();
        playNextGift();
    }

    private void playReceiveGiftAnim() {
        MusicRoomNewFrameworkUI activity = (MusicRoomNewFrameworkUI) getContainer().getActivity();
        if (activity == null) {
            return;
        }
        // When the room is not user-visible, one entry is removed from RoomMessageQueue without
        // being played.
        if (!getContainer().getUserVisibleHint()) {
            RoomMessageQueue.dequeue();
            return;
        }
        // On first use the stub is inflated and the message bound to this method is re-sent, so
        // the animation is attempted again.
        if (!getContainer().isViewStubInflated(R.id.stub_all_room_receive_gift_anim)) {
            getContainer().inflateViewStub(R.id.stub_all_room_receive_gift_anim);
            receiveGiftView.setPlayingAnim(false);
            MessageProxy.sendEmptyMessage(40120312);
            return;
        }
        receiveGiftView.showNextGift();
    }
}
