/*
 * Binds the music room header layout. A static table maps eleven view ids to slots 1 to 11 of a
 * twelve-slot bindings array, and the private constructor casts each slot to its view type for the
 * superclass. Slot 0, which is not in the table, is passed as a RelativeLayout. Only one variable,
 * the room title presenter, is accepted, and only a whole-object change to it marks a dirty bit.
 * The dirty bits live in mDirtyFlags and are read and written only while synchronized on this;
 * executeBindings clears them without writing anything to the views.
 */
package cn.velmeria.pengpeng.databinding;

import android.view.View;

import chatroom.core.presenters.RoomTitleSubPresenter;

import cn.velmeria.pengpeng.R;

public class ViewMusicHeaderBindingImpl extends ViewMusicHeaderBinding  {

    /**
     * Stays null because the layout has no included sub-layouts to map.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps a view id to its slot in the bindings array, so each number here must match the index
     * cast in the private constructor.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.music_chat_room_head_layout, 1);
        sViewsWithIds.put(R.id.music_chat_room_head, 2);
        sViewsWithIds.put(R.id.music_chat_room_info_layout, 3);
        sViewsWithIds.put(R.id.music_room_room_name, 4);
        sViewsWithIds.put(R.id.chat_room_pcs_alive_dots, 5);
        sViewsWithIds.put(R.id.chat_room_tools_limit_join, 6);
        sViewsWithIds.put(R.id.music_room_message, 7);
        sViewsWithIds.put(R.id.chat_room_invite_btn_root, 8);
        sViewsWithIds.put(R.id.chat_room_invite_btn, 9);
        sViewsWithIds.put(R.id.chat_room_minimize, 10);
        sViewsWithIds.put(R.id.chat_room_exit_btn, 11);
    }

    public ViewMusicHeaderBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The array size of 12 covers slot 0 plus the eleven slots numbered in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ViewMusicHeaderBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 matches the single observed field, which onFieldChange handles as local id 0.
        super(bindingComponent, root, 1
            , (android.widget.ImageButton) bindings[11]
            , (android.widget.TextView) bindings[9]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.ImageButton) bindings[10]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (cn.velmeria.lmkit.graphics.RecyclingImageView) bindings[2]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[4]
            );
        // Clears the header's tag before setRootTag attaches this binding to the root view.
        this.musicRoomHeader.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests a rebind, so a first bind pass is scheduled as soon
        // as the object is built.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any bits set earlier, including the all-ones start
                // value, are replaced by flag 1 alone.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending work while any bit is set, for example 0x2 right after construction.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only variable id 2 is handled; any other id returns false so the caller knows it was not
        // consumed.
        if (2 == variableId) {
            setRoomTitle((RoomTitleSubPresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRoomTitle(RoomTitleSubPresenter RoomTitle) {
        // Stores the presenter without setting a dirty bit or requesting a rebind, so this call
        // alone schedules no bind pass.
        this.mRoomTitle = RoomTitle;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeRoomTitle((RoomTitleSubPresenter) object, fieldId);
        }
        return false;
    }
    private boolean onChangeRoomTitle(RoomTitleSubPresenter RoomTitle, int fieldId) {
        // Only a whole-object change (BR._all) sets flag 0x1 and returns true; changes to single
        // fields return false.
        if (fieldId == cn.velmeria.pengpeng.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes a snapshot of the flags and resets them under the lock, so flags set meanwhile are
        // not lost; the snapshot is not read afterwards.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): roomTitle
        flag 1 (0x2L): null
    flag mapping end*/
}
