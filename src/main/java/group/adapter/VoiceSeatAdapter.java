/*
 * Supplies seat views for the group voice members. reload copies the members from
 * GroupVoiceManager and may add one empty seat. Each view bound in getView is remembered in
 * boundViews. This lets updateSelection change speaking state directly on those views without a
 * rebind.
 */
package group.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.graphics.ImageOptions;

import group.chat.GroupVoiceManager;
import group.model.GroupVoiceMember;
import group.model.VoiceMember;
import group.widget.VoiceSeatView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class VoiceSeatAdapter extends BaseAdapter {
    private ImageOptions imageOptions;

    private Context context;
    /**
     * Initial capacity 5 matches the seat limit used in setItems.
     */
    private List<VoiceMember> items;

    /**
     * Views bound at least once, kept without duplicates and never removed; updateSelection works
     * only on these.
     */
    private List<VoiceSeatView> boundViews;

    public VoiceSeatAdapter(Context context, ImageOptions imageOptions) {
        super();

        this.imageOptions = imageOptions;
        this.context = context;
        this.items = new ArrayList<>(5);
        this.boundViews = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Group members report their seat number as the id; the added empty seat reports 0.
        if (items.get(position) instanceof GroupVoiceMember) {
            return ((GroupVoiceMember) items.get(position)).getUserSeat();
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new VoiceSeatView(context);
        }

        // Binds only when this position is the next child the parent will add. Example: the parent
        // has 2 children, so getView(2) binds, while getView(0) returns the view unchanged.
        if (parent.getChildCount() == position) {
            VoiceSeatView view = (VoiceSeatView) convertView;
            view.bindSeat(items.get(position), position, imageOptions);
            if (!boundViews.contains(view)) {
                boundViews.add(view);
            }
        }

        return convertView;
    }

    public void reload() {
        // A null list leaves the current items and views as they are.
        List<GroupVoiceMember> list = GroupVoiceManager.getVoiceMembers();
        if (list != null) {
            setItems(list);
        }
    }

    private void setItems(List<GroupVoiceMember> list) {
        items.clear();
        items.addAll(list);
        // Example: 3 members and the current user is not one of them gives 4 items, the last an
        // empty seat. With 5 members, or with the user present, no seat is added.
        if (list.size() < 5 && !GroupVoiceManager.hasVoiceMember(MasterManager.getMasterId())){
            // 当前用户不在列表中时补一个空位
            items.add(new VoiceMember.VoiceMemberImpl());
        }

        notifyDataSetChanged();
    }

    /**
     * 按用户 ID 更新各座位的状态
     *
     * @param indexs 用户 ID 集合
     */
    public void updateSelection(Set<Integer> indexs) {
        // Empty seats are skipped; each other seat is marked speaking exactly when its member's
        // user id is in the set.
        for (VoiceSeatView v : boundViews) {
            if (!v.isEmptySeat()) {
                v.setSpeaking(indexs.contains(v.getMember().getUserId()));
            }
        }

    }

}
