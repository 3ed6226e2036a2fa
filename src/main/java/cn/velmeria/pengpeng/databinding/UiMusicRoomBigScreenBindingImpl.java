/*
 * Concrete binding for the big screen music room layout. It locates every view in one pass over
 * the inflated tree, wires up the included header and the two view stubs, and keeps a dirty bit
 * mask that drives rebinding. The static tables sIncludes and sViewsWithIds tell mapBindings where
 * each view lands in a 35-slot array, and the private constructor hands those slots to the base
 * class in field order. invalidateAll and the onChange handlers set bits in mDirtyFlags under a
 * lock, and executeBindings takes and clears them, then runs the header's bindings and those of
 * any inflated stub.
 */
package cn.velmeria.pengpeng.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.arch.lifecycle.LifecycleOwner;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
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
public class UiMusicRoomBigScreenBindingImpl extends UiMusicRoomBigScreenBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // 35 is the size of the binding array: slot 0 is the root, slot 1 the header binding, and
        // slots 2 to 34 the views with ids.
        sIncludes = new ViewDataBinding.IncludedLayouts(35);
        // Slot 0, the root, contains an include of view_music_header, and that include's binding
        // is placed in slot 1.
        sIncludes.setIncludes(0, 
            new String[] {"view_music_header"},
            new int[] {1},
            new int[] {R.layout.view_music_header});
        // Maps view ids to binding array slots, and mapBindings stores each id's view at that
        // index. For example, R.id.chat_room_add_music_view goes to slot 21 and is read back as
        // bindings[21] for chatRoomAddMusicView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.music_room_audience_view, 2);
        sViewsWithIds.put(R.id.music_room_content_layout, 3);
        sViewsWithIds.put(R.id.music_room_share_layout, 4);
        sViewsWithIds.put(R.id.music_room_share_avatar, 5);
        sViewsWithIds.put(R.id.music_room_share_avatar_cover, 6);
        sViewsWithIds.put(R.id.music_room_note_music, 7);
        sViewsWithIds.put(R.id.music_room_music_name, 8);
        sViewsWithIds.put(R.id.music_room_share_user_name_layout, 9);
        sViewsWithIds.put(R.id.music_room_share_user_name_tip, 10);
        sViewsWithIds.put(R.id.music_room_share_user_name, 11);
        sViewsWithIds.put(R.id.danmaku_view_root, 12);
        sViewsWithIds.put(R.id.danmaku_view, 13);
        sViewsWithIds.put(R.id.music_room_seat_layout, 14);
        sViewsWithIds.put(R.id.chat_room_dynamic_msg, 15);
        sViewsWithIds.put(R.id.music_room_layout_topic, 16);
        sViewsWithIds.put(R.id.music_room_topic_label, 17);
        sViewsWithIds.put(R.id.music_room_topic, 18);
        sViewsWithIds.put(R.id.msg_recycler_view, 19);
        sViewsWithIds.put(R.id.new_msg_remind, 20);
        sViewsWithIds.put(R.id.chat_room_add_music_view, 21);
        sViewsWithIds.put(R.id.chat_room_like_view, 22);
        sViewsWithIds.put(R.id.danmaku_input_box, 23);
        sViewsWithIds.put(R.id.chat_room_red_packet, 24);
        sViewsWithIds.put(R.id.my_bulletin, 25);
        sViewsWithIds.put(R.id.public_bulletin, 26);
        sViewsWithIds.put(R.id.periscope_layout, 27);
        sViewsWithIds.put(R.id.stub_chat_room_gift_anim_layer, 28);
        sViewsWithIds.put(R.id.stub_all_room_receive_gift_anim, 29);
        sViewsWithIds.put(R.id.chat_room_play_beckon_pet_svga, 30);
        sViewsWithIds.put(R.id.daodao_spread_command_tips_layout, 31);
        sViewsWithIds.put(R.id.daodao_spread_command_tips_a, 32);
        sViewsWithIds.put(R.id.daodao_spread_command_tips_div, 33);
        sViewsWithIds.put(R.id.daodao_spread_command_tips, 34);
    }

    public UiMusicRoomBigScreenBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Finds all views in one pass. The count 35 must cover the highest slot used, 34, plus
        // one, or a lookup would fall outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 35, sIncludes, sViewsWithIds));
    }
    private UiMusicRoomBigScreenBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observed local fields, matching onFieldChange: 0 is the header
        // binding and 1 the room title. The arguments follow the base constructor's parameter
        // order rather than slot order, which is why the stub at slot 29 comes before the one at
        // slot 28.
        super(bindingComponent, root, 2
            , (AddMusicView) bindings[21]
            , (DynamicMessageView) bindings[15]
            , (DaodaoLikeView) bindings[22]
            , (SVGAImageView) bindings[30]
            , (RedPacketView) bindings[24]
            , (MusicRoomInputBox) bindings[23]
            , (DanmakuView) bindings[13]
            , (LinearLayout) bindings[12]
            , (TextView) bindings[34]
            , (TextView) bindings[32]
            , (View) bindings[33]
            , (RelativeLayout) bindings[31]
            , (YWInterceptRecyclerView) bindings[19]
            , (RelativeInputSmoothSwitchRoot) bindings[0]
            , (RelativeLayout) bindings[2]
            , (LinearLayout) bindings[3]
            , (ViewMusicHeaderBinding) bindings[1]
            , (LinearLayout) bindings[16]
            , (TextView) bindings[8]
            , (NoteMusicView) bindings[7]
            , (SeatViewLinearLayout) bindings[14]
            , (RecyclingImageView) bindings[5]
            , (TextView) bindings[6]
            , (RelativeLayout) bindings[4]
            , (TextView) bindings[11]
            , (LinearLayout) bindings[9]
            , (TextView) bindings[10]
            , (TextView) bindings[18]
            , (TextView) bindings[17]
            , (GiftMessageBulletinAnimGroupLayout) bindings[25]
            , (TextView) bindings[20]
            , (PeriscopeLayout) bindings[27]
            , (GiftMessageBulletinAnimGroupLayout) bindings[26]
            , new ViewStubProxy((ViewStub) bindings[29])
            , new ViewStubProxy((ViewStub) bindings[28])
            );
        // Clears the tag the layout gave the root so that setRootTag below can store this binding
        // there for later lookup.
        this.msuicRoomRootLayout.setTag(null);
        // When a stub is inflated, its content binding, if any, uses this binding's component and
        // routes its rebind requests here.
        this.stubAllRoomReceiveGiftAnim.setContainingBinding(this);
        this.stubChatRoomGiftAnimLayer.setContainingBinding(this);
        setRootTag(root);
        // Sets the invalidate-all bit and schedules the first bind, and it runs last so that every
        // field is already assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags rather than ORing into them, because bit 2 (0x4) alone marks
                // every value as stale, which makes bits 0 and 1 redundant.
                mDirtyFlags = 0x4L;
        }
        // The header keeps its own flags, so it has to be invalidated separately.
        musicRoomHeader.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads the flags under the same lock that writers use, then asks the header, whose
            // pending work is tracked apart from these flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (musicRoomHeader.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // 2 is the id of the roomTitle variable
        if (2 == variableId) {
            // The cast throws ClassCastException for a value with id 2 that is not a presenter,
            // while null is accepted.
            setRoomTitle((RoomTitleSubPresenter) variable);
        }
        else {
            // Returning false tells the caller this binding has no variable with that id.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRoomTitle(RoomTitleSubPresenter RoomTitle) {
        // Only stores the presenter, without setting any bit in mDirtyFlags or requesting a
        // rebind.
        this.mRoomTitle = RoomTitle;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner on so the included header observes with the same lifecycle as this
        // binding.
        musicRoomHeader.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is a slot from the constructor's count, where 0 is the header and 1 the
        // room title. Any other id returns false and causes no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeMusicRoomHeader((ViewMusicHeaderBinding) object, fieldId);
            case 1 :
                return onChangeRoomTitle((RoomTitleSubPresenter) object, fieldId);
        }
        return false;
    }
    // field id 0 means that all properties changed
    private boolean onChangeMusicRoomHeader(ViewMusicHeaderBinding MusicRoomHeader, int fieldId) {
        // Only a whole-object change (fieldId 0) sets bit 0, while a change to a single property
        // returns false and leaves the flags unchanged.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeRoomTitle(RoomTitleSubPresenter RoomTitle, int fieldId) {
        // Follows the same rule as the header, setting bit 1 only for fieldId 0.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so changes that arrive while bindings run
        // set fresh bits and are not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs the header's pending bindings on every pass, whatever the flags hold.
        executeBindingsOn(musicRoomHeader);
        // getBinding stays null until the stub is inflated, and afterwards holds a value only if
        // the stub's layout has a binding.
        if (stubAllRoomReceiveGiftAnim.getBinding() != null) {
            executeBindingsOn(stubAllRoomReceiveGiftAnim.getBinding());
        }
        if (stubChatRoomGiftAnimLayer.getBinding() != null) {
            executeBindingsOn(stubChatRoomGiftAnimLayer.getBinding());
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): musicRoomHeader
        flag 1 (0x2L): roomTitle
        flag 2 (0x4L): invalidate all
    flag mapping end*/
}
