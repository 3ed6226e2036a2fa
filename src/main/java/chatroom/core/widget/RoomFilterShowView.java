/*
 * Bar showing the room topic filter in effect: a filter button, a clear button and one coloured
 * tag per saved topic. refreshTopics rebuilds the tags from the ids stored in ChatRoomSettings.
 * The clear button saves an empty list there, and the filter button opens RoomFilterUI.
 */
package chatroom.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.net.ChatRoomWebApi;
import chatroom.core.RoomFilterUI;
import chatroom.core.manager.ChatRoomSettings;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ShapeDrawableUtils;

import com.torvedor.music.R;

import common.config.model.TopicLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 房间筛选显示View
 */
public class RoomFilterShowView extends LinearLayout {

    private int textColor = Color.WHITE;
    private View filterButton;
    private ImageView clearButton;
    private LinearLayout topicContainer;
    /**
     * Working copy of the saved topic ids, reloaded in full by each refreshTopics.
     */
    private List<Integer> selectedIds = new ArrayList<>();

    private int cornerRadius;
    private LayoutParams topicParams;

    public RoomFilterShowView(Context context) {
        super(context);
        initViews(context);
    }

    public RoomFilterShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RoomFilterShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_room_filter_show, this);
        filterButton = findViewById(R.id.room_filter_btn);
        clearButton = (ImageView) findViewById(R.id.room_filter_clear);
        topicContainer = (LinearLayout) findViewById(R.id.filter_topic_container);
        filterButton.setOnClickListener(this::onFilterClick);
        clearButton.setOnClickListener(this::onClearClick);

        // Setting a click listener makes the root clickable, so taps on empty parts of the bar are
        // consumed and only logged.
        findViewById(R.id.room_filter_root).setOnClickListener(RoomFilterShowView::onRootClick);

        cornerRadius = ViewHelper.dp2px(AppUtils.getContext(), 11);

        // One LayoutParams object is shared by every tag: 62×22 dp with a 10 dp start margin.
        // Changing it affects all tags.
        topicParams = new LayoutParams(ViewHelper.dp2px(AppUtils.getContext(), 62), ViewHelper.dp2px(AppUtils
                .getContext(), 22));
        topicParams.setMarginStart(ViewHelper.dp2px(AppUtils.getContext(), 10));
    }

    private void onFilterClick(View v) {
        // Logs the action with fixed arguments before opening the filter screen.
        ChatRoomWebApi.insertRoomActionLog(0, 0, 0, 4);
        RoomFilterUI.launch(getContext());
    }

    /**
     * Does not rebuild the tags itself; they change only when refreshTopics runs again.
     */
    private void onClearClick(View v) {
        selectedIds.clear();
        ChatRoomSettings.saveRoomIdsAndRefresh(selectedIds);
    }

    private static void onRootClick(View v) {
        AppLogger.i("room_filter_root click");
    }

    public void refreshTopics() {
        selectedIds.clear();
        selectedIds.addAll(ChatRoomSettings.getSavedRoomIds());
        // A saved list of exactly [0] means no filter. remove(0) is the index overload here, which
        // removes that single entry.
        if (selectedIds.size() == 1 && selectedIds.get(0) == 0) {
            selectedIds.remove(0);
        }

        topicContainer.removeAllViews();

        // The labels returned here decide both the tags and the button state below.
        List<TopicLabel> topicLabels = ChatRoomSettings.filterRoomCategories(selectedIds);
        for (TopicLabel topicLabel : topicLabels) {
            TextView tv = new TextView(AppUtils.getContext());
            tv.setText(topicLabel.getName());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            tv.setTextColor(textColor);
            tv.setGravity(Gravity.CENTER);
            // 官方认证标签
            if (topicLabel.getId() == 10000) {
                tv.setBackground(AppUtils.getContext().getResources().getDrawable(R.drawable
                        .bg_room_filter_official_certification_topic_label));
            } else {
                // Labels other than 10000 get a rounded shape in their own colour with the 11 dp
                // radius set in initViews.
                tv.setBackground(ShapeDrawableUtils.getRoundCornerDrawable(topicLabel.getColor(),
                        cornerRadius));
            }

            topicContainer.addView(tv, topicParams);
        }

        // With tags shown, the clear button appears and the filter button is marked selected. With
        // no tags, the clear button keeps its space but is hidden.
        if (topicLabels.size() > 0) {
            clearButton.setVisibility(VISIBLE);
            filterButton.setSelected(true);
        } else {
            clearButton.setVisibility(INVISIBLE);
            filterButton.setSelected(false);
        }
    }
}
