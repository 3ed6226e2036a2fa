/*
 * Exposes the views of the ui_music_room_big_screen layout as typed final fields, and offers
 * static factories that either inflate that layout or attach to a view already inflated from it.
 * Both kinds of factory go through DataBindingUtil, which builds the concrete subclass. That
 * subclass finds each view and passes it into the protected constructor, which stores each one
 * once. The header section is held as its own nested ViewMusicHeaderBinding and registered as
 * contained, and two ViewStubProxy fields stand for areas whose content exists only after
 * inflation. One layout variable, the room title presenter, is read through getRoomTitle and
 * written through the abstract setRoomTitle.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.common.widget.RedPacketView;
import chatroom.core.presenters.RoomTitleSubPresenter;
import chatroom.core.widget.DynamicMessageView;
import chatroom.core.widget.GiftMessageBulletinAnimGroupLayout;
import chatroom.core.widget.PeriscopeLayout;
import chatroom.daodao.widget.DaodaoLikeView;
import chatroom.musicroom.widget.AddMusicView;
import chatroom.musicroom.widget.MusicRoomInputBox;
import chatroom.musicroom.widget.NoteMusicView;
import chatroom.seatview.widget.SeatViewLinearLayout;

import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.pengpeng.R;

import com.opensource.svgaplayer.SVGAImageView;

import common.widget.YWInterceptRecyclerView;
import common.widget.danmaku.DanmakuView;
import common.widget.inputbox.RelativeInputSmoothSwitchRoot;

@SuppressWarnings("unchecked")
public abstract class UiMusicRoomBigScreenBinding extends ViewDataBinding {
    public final AddMusicView chatRoomAddMusicView;
    public final DynamicMessageView chatRoomDynamicMsg;
    public final DaodaoLikeView chatRoomLikeView;
    public final SVGAImageView chatRoomPlayBeckonPetSvga;
    public final RedPacketView chatRoomRedPacket;
    public final MusicRoomInputBox danmakuInputBox;
    public final DanmakuView danmakuView;
    public final LinearLayout danmakuViewRoot;
    public final TextView daodaoSpreadCommandTips;
    public final TextView daodaoSpreadCommandTipsA;
    public final View daodaoSpreadCommandTipsDiv;
    public final RelativeLayout daodaoSpreadCommandTipsLayout;
    public final YWInterceptRecyclerView msgRecyclerView;
    public final RelativeInputSmoothSwitchRoot msuicRoomRootLayout;
    public final RelativeLayout musicRoomAudienceView;
    public final LinearLayout musicRoomContentLayout;
    /**
     * Holds a whole binding of the included header layout rather than a plain view, so header
     * views are reached through it, for example musicRoomHeader.musicRoomRoomName.
     */
    public final ViewMusicHeaderBinding musicRoomHeader;
    public final LinearLayout musicRoomLayoutTopic;
    public final TextView musicRoomMusicName;
    public final NoteMusicView musicRoomNoteMusic;
    public final SeatViewLinearLayout musicRoomSeatLayout;
    public final RecyclingImageView musicRoomShareAvatar;
    public final TextView musicRoomShareAvatarCover;
    public final RelativeLayout musicRoomShareLayout;
    public final TextView musicRoomShareUserName;
    public final LinearLayout musicRoomShareUserNameLayout;
    public final TextView musicRoomShareUserNameTip;
    public final TextView musicRoomTopic;
    public final TextView musicRoomTopicLabel;
    public final GiftMessageBulletinAnimGroupLayout myBulletin;
    public final TextView newMsgRemind;
    public final PeriscopeLayout periscopeLayout;
    public final GiftMessageBulletinAnimGroupLayout publicBulletin;
    /**
     * Wraps a ViewStub, and the stub's target layout is not in the view tree until inflated
     * through this proxy, so its inflated view and binding are absent before that.
     */
    public final ViewStubProxy stubAllRoomReceiveGiftAnim;
    public final ViewStubProxy stubChatRoomGiftAnimLayer;
    /**
     * Holds the last value given to setRoomTitle and is null until a subclass stores one.
     */
    protected RoomTitleSubPresenter mRoomTitle;

    /**
     * _localFieldCount tells the base class how many observable slots the subclass watches. The
     * remaining parameters are views the caller has already located, and each is stored as given,
     * with no null check.
     */
    protected UiMusicRoomBigScreenBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                                          AddMusicView chatRoomAddMusicView, DynamicMessageView chatRoomDynamicMsg, DaodaoLikeView chatRoomLikeView, SVGAImageView chatRoomPlayBeckonPetSvga, RedPacketView chatRoomRedPacket, MusicRoomInputBox danmakuInputBox, DanmakuView danmakuView, LinearLayout danmakuViewRoot, TextView daodaoSpreadCommandTips, TextView daodaoSpreadCommandTipsA, View daodaoSpreadCommandTipsDiv, RelativeLayout daodaoSpreadCommandTipsLayout, YWInterceptRecyclerView msgRecyclerView, RelativeInputSmoothSwitchRoot msuicRoomRootLayout, RelativeLayout musicRoomAudienceView, LinearLayout musicRoomContentLayout, ViewMusicHeaderBinding musicRoomHeader, LinearLayout musicRoomLayoutTopic, TextView musicRoomMusicName, NoteMusicView musicRoomNoteMusic, SeatViewLinearLayout musicRoomSeatLayout, RecyclingImageView musicRoomShareAvatar, TextView musicRoomShareAvatarCover, RelativeLayout musicRoomShareLayout, TextView musicRoomShareUserName, LinearLayout musicRoomShareUserNameLayout, TextView musicRoomShareUserNameTip, TextView musicRoomTopic, TextView musicRoomTopicLabel, GiftMessageBulletinAnimGroupLayout myBulletin, TextView newMsgRemind, PeriscopeLayout periscopeLayout, GiftMessageBulletinAnimGroupLayout publicBulletin, ViewStubProxy stubAllRoomReceiveGiftAnim, ViewStubProxy stubChatRoomGiftAnimLayer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.chatRoomAddMusicView = chatRoomAddMusicView;
        this.chatRoomDynamicMsg = chatRoomDynamicMsg;
        this.chatRoomLikeView = chatRoomLikeView;
        this.chatRoomPlayBeckonPetSvga = chatRoomPlayBeckonPetSvga;
        this.chatRoomRedPacket = chatRoomRedPacket;
        this.danmakuInputBox = danmakuInputBox;
        this.danmakuView = danmakuView;
        this.danmakuViewRoot = danmakuViewRoot;
        this.daodaoSpreadCommandTips = daodaoSpreadCommandTips;
        this.daodaoSpreadCommandTipsA = daodaoSpreadCommandTipsA;
        this.daodaoSpreadCommandTipsDiv = daodaoSpreadCommandTipsDiv;
        this.daodaoSpreadCommandTipsLayout = daodaoSpreadCommandTipsLayout;
        this.msgRecyclerView = msgRecyclerView;
        this.msuicRoomRootLayout = msuicRoomRootLayout;
        this.musicRoomAudienceView = musicRoomAudienceView;
        this.musicRoomContentLayout = musicRoomContentLayout;
        this.musicRoomHeader = musicRoomHeader;
        // Marks the header binding as contained in this one so that rebind requests raised by the
        // header are routed through this binding. It must follow the assignment above because it
        // reads the field.
        setContainedBinding(this.musicRoomHeader);
        this.musicRoomLayoutTopic = musicRoomLayoutTopic;
        this.musicRoomMusicName = musicRoomMusicName;
        this.musicRoomNoteMusic = musicRoomNoteMusic;
        this.musicRoomSeatLayout = musicRoomSeatLayout;
        this.musicRoomShareAvatar = musicRoomShareAvatar;
        this.musicRoomShareAvatarCover = musicRoomShareAvatarCover;
        this.musicRoomShareLayout = musicRoomShareLayout;
        this.musicRoomShareUserName = musicRoomShareUserName;
        this.musicRoomShareUserNameLayout = musicRoomShareUserNameLayout;
        this.musicRoomShareUserNameTip = musicRoomShareUserNameTip;
        this.musicRoomTopic = musicRoomTopic;
        this.musicRoomTopicLabel = musicRoomTopicLabel;
        this.myBulletin = myBulletin;
        this.newMsgRemind = newMsgRemind;
        this.periscopeLayout = periscopeLayout;
        this.publicBulletin = publicBulletin;
        this.stubAllRoomReceiveGiftAnim = stubAllRoomReceiveGiftAnim;
        this.stubChatRoomGiftAnimLayer = stubChatRoomGiftAnimLayer;
    }

    /**
     * Stores the room title presenter, with the body supplied by the concrete subclass.
     */
    public abstract void setRoomTitle(RoomTitleSubPresenter roomTitle);

    public RoomTitleSubPresenter getRoomTitle() {
        return mRoomTitle;
    }

    /**
     * Inflates under root with the default binding component. As with LayoutInflater, when
     * attachToRoot is false the parent only supplies layout params and the root is not added to
     * it.
     */
    public static UiMusicRoomBigScreenBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * DataBindingUtil inflates R.layout.ui_music_room_big_screen and builds the matching concrete
     * binding. The explicit component lets callers supply custom binding adapters.
     */
    public static UiMusicRoomBigScreenBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<UiMusicRoomBigScreenBinding>inflate(inflater, R.layout.ui_music_room_big_screen, root, attachToRoot, bindingComponent);
    }

    /**
     * No parent is given, so the root gets no layout params from a container and is left
     * unattached until the caller adds it.
     */
    public static UiMusicRoomBigScreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Works the same as the four-argument form called with root null and attachToRoot false.
     */
    public static UiMusicRoomBigScreenBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<UiMusicRoomBigScreenBinding>inflate(inflater, R.layout.ui_music_room_big_screen, null, false, bindingComponent);
    }

    /**
     * Meant for a view already inflated from this layout, and uses the default component.
     */
    public static UiMusicRoomBigScreenBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The base bind returns the existing binding for the view or creates one. The cast holds only
     * when view is the root of ui_music_room_big_screen.
     */
    public static UiMusicRoomBigScreenBinding bind(View view, DataBindingComponent bindingComponent) {
        return (UiMusicRoomBigScreenBinding)bind(bindingComponent, view, R.layout.ui_music_room_big_screen);
    }
}
