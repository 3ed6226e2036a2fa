/*
 * Activity for picking at most three room topics to filter room lists. The grid is filled from
 * ChatRoomSettings.buildRoomFilterItems and the selection starts from the saved ids. Each tap
 * toggles a topic, then refreshSelection reapplies the checked state and button visibility. The
 * selection is saved, sorted, on done, on reset, and whenever a toggle leaves it empty; a click on
 * root_view finishes without saving.
 */
package chatroom.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import chatroom.core.adapter.FilterRoomAdapter;
import chatroom.core.manager.ChatRoomSettings;

import cn.velmeria.lmkit.debug.AppLogger;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.widget.WrapHeightGridView;

import home.radar.RadarUserItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoomFilterUI extends BaseActivity implements View.OnClickListener {

    private WrapHeightGridView topicGrid;
    private TextView resetButton;
    private TextView doneButton;

    // 主题列表
    private FilterRoomAdapter topicAdapter;
    // 已选主题列表
    private List<Integer> selectedTopics;

    public static void launch(Context activity) {
        activity.startActivity(new Intent(activity, RoomFilterUI.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_room_filter);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onInitView() {
        topicGrid = (WrapHeightGridView) findViewById(R.id.room_topic_list_view);
        resetButton = (TextView) findViewById(R.id.reset);
        doneButton = (TextView) findViewById(R.id.done);

        topicGrid.setOnItemClickListener((parent, view, position, id) -> toggleTopic(position));

        resetButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        findViewById(R.id.root_view).setOnClickListener(v -> finish());
        findViewById(R.id.room_topic_root).setOnClickListener(v -> AppLogger.i("click listener"));
    }

    @Override
    protected void onInitData() {
        topicAdapter = new FilterRoomAdapter(getContext());
        topicGrid.setAdapter(topicAdapter);

        topicAdapter.getItems().clear();
        topicAdapter.getItems().addAll(ChatRoomSettings.buildRoomFilterItems());
        topicAdapter.notifyDataSetChanged();

        selectedTopics = new ArrayList<>();
        selectedTopics.addAll(ChatRoomSettings.getSavedRoomIds());

        // A saved list of exactly [0] is loaded as an empty selection, so the screen opens with
        // the buttons hidden.
        if (selectedTopics.size() == 1 && selectedTopics.get(0).intValue() == 0) {
            selectedTopics.remove(0);
        }

        refreshSelection();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.reset) { // 重置
            selectedTopics.clear();

            refreshSelection();
            saveSelectedTopics();
        } else if (id == R.id.done) { // 完成
            saveSelectedTopics();
            finish();
        }
    }

    private void saveSelectedTopics() {
        // Sorting stores the same set in the same order every time; for example, [7, 2] is saved
        // as [2, 7].
        Collections.sort(selectedTopics);
        ChatRoomSettings.saveRoomIdsAndRefresh(selectedTopics);
    }

    // 刷新列表的选中项
    private void refreshSelection() {
        // Each item is cast to RadarUserItem and marked selected when its topic id is in
        // selectedTopics.
        for (Object entry : topicAdapter.getItems()) {
            RadarUserItem item = (RadarUserItem) entry;
            item.setSelected(selectedTopics.contains(item.getUser().getTopicId()));
        }
        topicAdapter.notifyDataSetChanged();
        updateButtonVisibility();
    }


    private void updateButtonVisibility() {
        // Reset and done are shown only while at least one topic is selected.
        if (selectedTopics.size() > 0) {
            doneButton.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.VISIBLE);
        } else {
            doneButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.GONE);
        }
    }

    private void toggleTopic(int position) {
        RadarUserItem item = (RadarUserItem) topicAdapter.getItem(position);
        if (item != null) {
            Integer topicId = item.getUser().getTopicId();
            if (selectedTopics.contains(topicId)) {
                // topicId is an Integer, so this calls remove(Object) and removes the value, not
                // the element at that index.
                selectedTopics.remove(topicId);
            } else if (selectedTopics.size() >= 3) {
                showToast(R.string.chat_room_filter_max_select_tips);
            } else {
                selectedTopics.add(topicId);
            }

            refreshSelection();
            // Deselecting the last topic saves the empty list at once, because the done button is
            // hidden from then on.
            if (selectedTopics != null && selectedTopics.size() <= 0){
                saveSelectedTopics();
            }
        }
    }

}
