/*
 * Lists users as cells of avatar and name with a check box, and tracks which user ids are
 * selected. Every id starts selected whenever the list is set. A tap on a row flips that id,
 * redraws, and then tells the selection listener the row position and the new state.
 */
package task.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;
import common.ui.BaseListAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The users of the limited-time task, each with a check mark; all start selected and a tap
 * toggles one. The selection listener hears of every change.
 */
public class LimitTaskAdapter extends BaseListAdapter<Integer> implements AdapterView.OnItemClickListener {

    /**
     * LinkedHashSet iterates ids in the order they were added, and an id that appears twice in the
     * list shares one selection state.
     */
    private final Set<Integer> selectedIds = new LinkedHashSet<>();
    private Callback<Boolean> selectionListener;

    public LimitTaskAdapter(Context context, List<Integer> userIds) {
        // A null list becomes an empty one, and a non-null list is copied before it reaches the
        // base adapter.
        super(context, userIds == null ? new ArrayList<Integer>() : new ArrayList<>(userIds));
        selectedIds.addAll(getItems());
    }

    /**
     * Replaces the items in place and reselects every id, so earlier unticks are lost. A null list
     * empties both the items and the selection.
     */
    public void setTasks(List<Integer> userIds) {
        getItems().clear();
        selectedIds.clear();
        if (userIds != null) {
            getItems().addAll(userIds);
            selectedIds.addAll(userIds);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live set, not a copy, so changes made by the caller show as check marks on the
     * next redraw.
     */
    public Set<Integer> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectionListener(Callback<Boolean> listener) {
        selectionListener = listener;
    }

    @Override
    public View getView(Integer userId, int position, View convertView, ViewGroup parent) {
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            int size = ViewHelper.dp2px(getContext(), 56);
            cell.addView(new RecyclingImageView(getContext()), new LinearLayout.LayoutParams(size, size));
            CheckBox check = new CheckBox(getContext());
            // The box is neither clickable nor focusable, so a tap goes to the list's onItemClick.
            // Otherwise the box would toggle itself and drift away from selectedIds, and a
            // focusable child would block the row's click.
            check.setClickable(false);
            check.setFocusable(false);
            cell.addView(check);
        }
        // Child 0 is the avatar and child 1 is the check box, in the order they were added when
        // the cell was created.
        OrnamentAvatarLoader.loadAvatar(userId, (RecyclingImageView) cell.getChildAt(0));
        CheckBox check = (CheckBox) cell.getChildAt(1);
        check.setText(UserCardLoader.getUserName(userId));
        check.setChecked(selectedIds.contains(userId));
        return cell;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Integer userId = getItem(position);
        // remove returns true when the id was selected, so the new state is its negation. For
        // example, a selected 7 is removed and selected becomes false; an unselected 7 gives false
        // from remove, so selected is true and 7 is added back.
        boolean selected = !selectedIds.remove(userId);
        if (selected) {
            selectedIds.add(userId);
        }
        notifyDataSetChanged();
        if (selectionListener != null) {
            // The listener gets the row position, 0 and the new state, after the redraw has been
            // requested.
            selectionListener.onCallback(position, 0, selected);
        }
    }
}
