/*
 * Lists GiftSendTarget entries in a RecyclerView as avatar tiles with a seat label, and tracks
 * which targets will receive a gift. Each target carries its own selected flag, and a SparseArray
 * keyed by user id mirrors the selected ones. Binding, taps and setSelectAll keep the flags and
 * the array in step, and getSelectedItems reads the array. setSelectAll(true) selects everyone
 * except the current user, and setSelectAll(false) leaves only the room owner selected. While
 * select-all is on, or when there is a single target, taps change nothing and only show a tip
 * toast.
 */
package gift.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomHelper;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;

import gift.model.GiftSendTarget;

import java.util.ArrayList;
import java.util.List;

public class SendAllUserAdapter extends RecyclerView.Adapter<SendAllUserAdapter.SendAllUserHolder> {
    private Context context;
    private List<GiftSendTarget> items;
    /**
     * Keyed by member user id, so a user appears at most once, and SparseArray keeps its keys
     * sorted, so getSelectedItems returns targets in ascending id order.
     */
    private SparseArray<GiftSendTarget> selectedItems;
    /**
     * While true, taps on single tiles are refused with a toast.
     */
    private boolean selectAll;

    public SendAllUserAdapter(Context context, List<GiftSendTarget> items) {
        this.context = context;
        this.items = items;
        selectedItems = new SparseArray<>();
    }

    @Override
    public gift.adapter.SendAllUserAdapter.SendAllUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_send_all_user_gift, parent, false);
        return new SendAllUserHolder(view);
    }

    @Override
    public void onBindViewHolder(gift.adapter.SendAllUserAdapter.SendAllUserHolder holder, int position) {
        final GiftSendTarget item = items.get(position);
        OrnamentAvatarLoader.loadAvatarWithOptions(item.getMember().getUserId(),holder.avatarImage, RoomHelper.getAvatarOptions());
        updateItemView(item, holder);
        // A tap toggles one target only when select-all is off and there is more than one target.
        // Deselecting the only selected target is also refused with the toast, so taps never leave
        // the selection empty. For example, with two targets and one selected, tapping the
        // selected one shows the toast and tapping the other selects both.
        holder.itemView.setOnClickListener(view -> {
            if (!selectAll && items.size() > 1){
                if (item.isSelected() && selectedItems.size() ==1){
                    AppUtils.showToast(R.string.chat_room_gift_send_all_user_tips_a);
                }else{
                    item.setSelected(!item.isSelected());
                    if (item.isSelected()) {
                        selectedItems.put(item.getMember().getUserId(), item);
                    } else {
                        selectedItems.remove(item.getMember().getUserId());
                    }
                    // Rebinding every tile runs updateItemView for each one, which redraws the
                    // tiles and re-syncs the array from the flags.
                    notifyDataSetChanged();
                }
            }else{
                AppUtils.showToast(R.string.chat_room_gift_send_all_user_tips_a);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Besides drawing the tile, this writes the item's flag into selectedItems, so the array is
     * corrected whenever a tile is bound.
     */
    private void updateItemView(GiftSendTarget item, SendAllUserHolder holder){
        if (item.isSelected()){
            selectedItems.put(item.getMember().getUserId(),item);
            holder.seatNumText.setBackgroundResource(R.drawable.bg_send_all_user_gift_selected);
            holder.seatNumText.setTextColor(Color.parseColor("#FFFFFF"));
            holder.avatarLayout.setBackgroundResource(R.drawable.bg_send_all_user_gift_selected);
            holder.selectedImage.setVisibility(View.VISIBLE);
        }else{
            selectedItems.remove(item.getMember().getUserId());
            holder.seatNumText.setBackgroundResource(R.drawable.bg_send_all_user_gift_txt_unselected);
            holder.seatNumText.setTextColor(Color.parseColor("#323232"));
            holder.avatarLayout.setBackgroundResource(R.drawable.bg_send_all_user_gift_unselected);
            holder.selectedImage.setVisibility(View.GONE);
        }

        // Seat 1 shows the character 主 instead of a number, and every other seat shows one less
        // than its number; for example, seat 3 shows "2".
        if (item.getSeatNum() == 1){
            holder.seatNumText.setText("主");
        }else{
            holder.seatNumText.setText(String.valueOf(item.getSeatNum()-1));
        }
    }


    /**
     * Builds a new list from the array on each call, so changing the returned list does not change
     * the selection.
     */
    public List<GiftSendTarget> getSelectedItems() {
        List<GiftSendTarget> list = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); ++i)
            list.add(selectedItems.valueAt(i));
        return list;
    }

    /**
     * Returns the backing list itself; changes to it affect what the adapter shows.
     */
    public List<GiftSendTarget> getItems() {
        return items;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;

        // Both branches set the flags on a copy of the list, then clear and refill items with the
        // same entries in the same order, and finally redraw every tile.
        if (this.selectAll){
            List<GiftSendTarget> currentList = new ArrayList<>();
            currentList.addAll(items);
            for (GiftSendTarget item:currentList) {
                // The current user is never selected by select-all and is removed from the array.
                if (item.getMember().getUserId() == MasterManager.getMasterId()) {  //不选自己
                    item.setSelected(false);
                    selectedItems.remove(item.getMember().getUserId());
                }else{
                    item.setSelected(true);
                    selectedItems.put(item.getMember().getUserId(), item);
                }
            }
            items.clear();
            items.addAll(currentList);
            notifyDataSetChanged();
        }else{
            List<GiftSendTarget> currentList = new ArrayList<>();
            currentList.addAll(items);
            for (GiftSendTarget item:currentList) {
                // Turning select-all off resets to a single choice, in which only the room owner
                // stays selected.
                if (ChatRoomManager.isRoomOwner(item.getMember().getUserId())) {  //选房主
                    item.setSelected(true);
                    selectedItems.put(item.getMember().getUserId(), item);
                }else{
                    item.setSelected(false);
                    selectedItems.remove(item.getMember().getUserId());
                }
            }
            items.clear();
            items.addAll(currentList);
            notifyDataSetChanged();
        }

    }


    static  class SendAllUserHolder extends RecyclerView.ViewHolder{
        RelativeLayout avatarLayout;
        RecyclingImageView avatarImage;
        TextView seatNumText;
        ImageView selectedImage;

        public SendAllUserHolder(View itemView) {
            super(itemView);
            avatarLayout = (RelativeLayout) itemView.findViewById(R.id.avatar_layout);
            avatarImage = (RecyclingImageView) itemView.findViewById(R.id.item_avatar);
            seatNumText = (TextView) itemView.findViewById(R.id.item_seat_num);
            selectedImage = (ImageView) itemView.findViewById(R.id.item_selected_img);
        }
    }
}
