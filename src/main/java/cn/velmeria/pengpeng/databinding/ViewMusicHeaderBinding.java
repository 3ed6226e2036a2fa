/*
 * Typed holder for the views of the view_music_header layout, used on its own and also as the
 * included header of the big screen room binding. The concrete subclass, built through
 * DataBindingUtil, passes the located views to the protected constructor, which stores each one
 * once in a final field. It keeps one variable, the room title presenter, behind getRoomTitle and
 * the abstract setRoomTitle. It offers the same inflate and bind factories as the big screen
 * binding, keyed to R.layout.view_music_header.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.core.presenters.RoomTitleSubPresenter;

import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.pengpeng.R;

@SuppressWarnings("unchecked")
public abstract class ViewMusicHeaderBinding extends ViewDataBinding {
    public final ImageButton chatRoomExitBtn;
    public final TextView chatRoomInviteBtn;
    public final RelativeLayout chatRoomInviteBtnRoot;
    public final ImageButton chatRoomMinimize;
    public final ImageView chatRoomPcsAliveDots;
    public final ImageView chatRoomToolsLimitJoin;
    public final RecyclingImageView musicChatRoomHead;
    public final RelativeLayout musicChatRoomHeadLayout;
    public final LinearLayout musicChatRoomInfoLayout;
    /**
     * A RelativeLayout inside the header layout, distinct from the outer binding's field of the
     * same name, which holds this whole binding.
     */
    public final RelativeLayout musicRoomHeader;
    public final TextView musicRoomMessage;
    public final TextView musicRoomRoomName;
    /**
     * Set only through the subclass's setRoomTitle, and null until then.
     */
    protected RoomTitleSubPresenter mRoomTitle;

    protected ViewMusicHeaderBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
                                     ImageButton chatRoomExitBtn, TextView chatRoomInviteBtn, RelativeLayout chatRoomInviteBtnRoot, ImageButton chatRoomMinimize, ImageView chatRoomPcsAliveDots, ImageView chatRoomToolsLimitJoin, RecyclingImageView musicChatRoomHead, RelativeLayout musicChatRoomHeadLayout, LinearLayout musicChatRoomInfoLayout, RelativeLayout musicRoomHeader, TextView musicRoomMessage, TextView musicRoomRoomName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.chatRoomExitBtn = chatRoomExitBtn;
        this.chatRoomInviteBtn = chatRoomInviteBtn;
        this.chatRoomInviteBtnRoot = chatRoomInviteBtnRoot;
        this.chatRoomMinimize = chatRoomMinimize;
        this.chatRoomPcsAliveDots = chatRoomPcsAliveDots;
        this.chatRoomToolsLimitJoin = chatRoomToolsLimitJoin;
        this.musicChatRoomHead = musicChatRoomHead;
        this.musicChatRoomHeadLayout = musicChatRoomHeadLayout;
        this.musicChatRoomInfoLayout = musicChatRoomInfoLayout;
        this.musicRoomHeader = musicRoomHeader;
        this.musicRoomMessage = musicRoomMessage;
        this.musicRoomRoomName = musicRoomRoomName;
    }

    /**
     * The concrete subclass decides whether a new presenter schedules a rebind.
     */
    public abstract void setRoomTitle(RoomTitleSubPresenter roomTitle);

    public RoomTitleSubPresenter getRoomTitle() {
        return mRoomTitle;
    }

    /**
     * Inflates under root with the default component, and when attachToRoot is false the parent
     * only supplies layout params.
     */
    public static ViewMusicHeaderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Builds the concrete header binding through DataBindingUtil, and the component supplies any
     * custom binding adapters.
     */
    public static ViewMusicHeaderBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ViewMusicHeaderBinding>inflate(inflater, R.layout.view_music_header, root, attachToRoot, bindingComponent);
    }

    public static ViewMusicHeaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates without a parent, so the root is unattached and gets no layout params from a
     * container.
     */
    public static ViewMusicHeaderBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ViewMusicHeaderBinding>inflate(inflater, R.layout.view_music_header, null, false, bindingComponent);
    }

    public static ViewMusicHeaderBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The cast is valid only if view is the root of view_music_header. If the view already has a
     * binding, that binding is returned instead of a new one.
     */
    public static ViewMusicHeaderBinding bind(View view, DataBindingComponent bindingComponent) {
        return (ViewMusicHeaderBinding)bind(bindingComponent, view, R.layout.view_music_header);
    }
}
