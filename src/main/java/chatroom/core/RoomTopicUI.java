/*
 * Lets the user pick a room topic tag from three exclusive grids (general, official and custom)
 * and type topic text, then returns the choice to the caller through setResult. Each grid's click
 * handler clears the other two adapters' selections before selecting its own, so at most one grid
 * holds a selection. onInitData sends a query; the list in the 40120294 reply fills the official
 * grid, after which restoreSelection loads the room's current label and topic into the form.
 * updateConfirmState decides whether the header's finish button is enabled, and pressing it packs
 * topic, tag name, tag type and colour into the result Intent. start launches the screen for a
 * result with request code 38644.
 */
package chatroom.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import api.cpp.request.ChatRoomApi;

import chatroom.core.adapter.TopicLabelAdapter;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.TopicTags;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomTopicLabel;

import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;

import com.torvedor.music.R;

import common.config.model.TopicLabel;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.List;

public class RoomTopicUI extends BaseActivity implements AdapterView.OnItemClickListener {

    private ScrollView rootScrollView;
    private EditText topicEditText;
    private TextView charCountView;
    private GridView topicGrid;
    private TopicLabelAdapter generalAdapter;
    private List<TopicLabel> generalTopics;
    private List<TopicLabel> officialTopics;
    private TopicLabelAdapter officialAdapter;
    private TextView officialTopicLabel;
    private GridView officialTopicGrid;

    private LinearLayout customTopicView;
    private GridView customTopicGrid;
    private TopicLabelAdapter customAdapter;
    private List<TopicLabel> customTopics;
    /**
     * Snapshot taken in onInitView. It can be null, so restoreSelection and updateConfirmState
     * check it before use.
     */
    private RoomInfo currentRoom;

    private int[] messageIds = {
            40120019,
            40120016,
            40120285,
            40120294,
            40120325
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40120016:
                finish();
                break;
            case 40120285:
                finish();
                break;
            case 40120294:
                // A null or empty list leaves the official grid and its label at their layout
                // visibility. restoreSelection runs in both cases, and it runs only after the
                // official items are in place, so an official label can be matched.
                List<TopicLabel> tmpTopicLabels = (List<TopicLabel>) msg.obj;
                if (tmpTopicLabels != null && tmpTopicLabels.size() > 0) {
                    officialTopics.clear();
                    officialTopics.addAll(tmpTopicLabels);
                    officialAdapter.notifyDataSetChanged();
                    officialTopicGrid.setVisibility(View.VISIBLE);
                    officialTopicLabel.setVisibility(View.VISIBLE);
                }
                restoreSelection();
                break;
            // The custom list is reloaded from TopicTags, not from msg.obj. msg.obj is a String
            // naming a tag: when it is non-null, the official selection is cleared and that custom
            // tag is selected. The general selection is cleared either way, and the scroll to the
            // bottom brings the custom grid into view.
            case 40120325:
                if (customTopics != null) {
                    customTopics = TopicTags.getCustomTags();
                    customAdapter.setItems(customTopics);
                    customAdapter.notifyDataSetChanged();
                    rootScrollView.fullScroll(View.FOCUS_DOWN);
                    String isAddSelf = (String) msg.obj;
                    if (generalAdapter != null && !generalAdapter.getSelectedLabel().equals("")) {
                        generalAdapter.selectLabel("");
                    }
                    if (isAddSelf != null) {
                        if (officialAdapter != null && !officialAdapter.getSelectedLabel().equals("")) {
                            officialAdapter.selectLabel("");
                        }
                        customAdapter.selectLabel(isAddSelf);
                    }
                    updateConfirmState();
                }
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_room_topic);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        // finish does not return from this method, so the setup below still runs for a missing or
        // inactive room; later code handles a null currentRoom.
        currentRoom = ChatRoomManager.getRoomData();
        if (currentRoom == null) {
            finish();
        } else if (!currentRoom.isActive()) {
            finish();
        }
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleText().setText("设置话题");
        getHeader().getRightButton().setText("完成");
        // Stays disabled until updateConfirmState runs from the watcher or a grid click.
        getHeader().getRightButton().setEnabled(false);
        charCountView = findViewById(R.id.room_topic_text_num);
        topicEditText = findViewById(R.id.room_topic_edit_text);
        topicGrid = findViewById(R.id.room_topic_grid_view);
        officialTopicLabel = findViewById(R.id.room_official_topid_label);
        officialTopicGrid = findViewById(R.id.room_official_topic_grid_view);
        rootScrollView = findViewById(R.id.scroll_root);
        topicEditText.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The colour switches at 15 characters: 14 uses the level-2 font colour and 15
                // uses the theme colour.
                int numOfChar = topicEditText.getText().length();
                charCountView.setText(numOfChar + "/20");
                if (numOfChar >= 15) {
                    charCountView.setTextColor(getResources().getColor(R.color.v5_theme_color));
                } else {
                    charCountView.setTextColor(getResources().getColor(R.color.v5_font_level_2_color));
                }
                updateConfirmState();
            }
        });
        generalTopics = TopicTags.getTopicTags();
        // The last argument matches the label types used in restoreSelection: 0 general, 1
        // official, 2 custom.
        generalAdapter = new TopicLabelAdapter(this, generalTopics, "", 0);
        topicGrid.setAdapter(generalAdapter);
        topicGrid.setOnItemClickListener(this);
        officialTopics = new ArrayList<>();
        officialAdapter = new TopicLabelAdapter(this, officialTopics, "", 1);
        officialTopicGrid.setAdapter(officialAdapter);
        officialTopicGrid.setOnItemClickListener(this::onOfficialTopicClick);
        customTopicView = findViewById(R.id.custom_topic_view);
        customTopicGrid = findViewById(R.id.room_custom_topic_grid_view);
        // The custom section starts hidden, and its grid uses three columns where the others use
        // their layout setting.
        customTopicView.setVisibility(View.GONE);
        customTopics = TopicTags.getCustomTags();
        customTopicGrid.setNumColumns(3);
        customAdapter = new TopicLabelAdapter(getContext(), customTopics, "", 2);
        customTopicGrid.setAdapter(customAdapter);
        customTopicGrid.setOnItemClickListener(this::onCustomTopicClick);
    }

    /**
     * Official grid click: clears the general and custom selections first, keeping the selection
     * exclusive.
     */
    private void onOfficialTopicClick(AdapterView<?> parent, View view, int position, long id) {
        if (generalAdapter != null && !generalAdapter.getSelectedLabel().equals("")) {
            generalAdapter.selectLabel("");
        }
        if (customAdapter != null && !customAdapter.getSelectedLabel().equals("")) {
            customAdapter.selectLabel("");
        }
        officialAdapter.selectLabel(officialTopics.get(position).getName());
        updateConfirmState();
    }

    /**
     * Custom grid click: clears the general and official selections before selecting the tapped
     * custom tag.
     */
    private void onCustomTopicClick(AdapterView<?> parent, View view, int position, long id) {
        if (generalAdapter != null && !generalAdapter.getSelectedLabel().equals("")) {
            generalAdapter.selectLabel("");
        }
        if (officialAdapter != null && !officialAdapter.getSelectedLabel().equals("")) {
            officialAdapter.selectLabel("");
        }
        customAdapter.selectLabel(customTopics.get(position).getName());
        updateConfirmState();
    }

    /**
     * On touch-down outside the focused EditText's visible bounds, the keyboard is hidden; the
     * event is still dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null && v instanceof EditText) {
                Rect outRect = new Rect();
                if (v.getGlobalVisibleRect(outRect) && !outRect.contains((int) ev.getX(), (int) ev.getY())) {
                    ActivityHelper.hideSoftInput(this);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onInitData() {
        // The reply (40120294) fills the official grid and triggers restoreSelection.
        ChatRoomApi.queryChatroomTagPower();
    }

    /**
     * The label type chooses which grid is preselected; any other type selects nothing but still
     * fills the topic text. setText fires the watcher, which calls updateConfirmState.
     */
    private void restoreSelection() {
        if (currentRoom == null) {
            return;
        }
        RoomTopicLabel topicLabel = currentRoom.getTopicLabel();
        if (topicLabel != null) {
            switch (topicLabel.getType()) {
                case 0:
                    generalAdapter.selectLabel(topicLabel.getName());
                    break;
                case 1:
                    officialAdapter.selectLabel(topicLabel.getName());
                    break;
                case 2:
                    customAdapter.selectLabel(topicLabel.getName());
                    break;
            }
            topicEditText.setText(topicLabel.getTopic());
            topicEditText.setSelection(topicEditText.length());
        }
    }

    /**
     * Traced through both branches: any non-empty trimmed topic enables the button. An empty topic
     * enables it only when the room already has a label, no grid holds a selection, and the
     * label's topic or name differs from the cleared form. With an existing label ("Music",
     * "hello") and an empty topic, no selection gives enabled, while "Music" selected gives
     * disabled.
     */
    private boolean updateConfirmState() {
        RoomTopicLabel topicLabel = currentRoom == null ? null : currentRoom.getTopicLabel();
        String newTopic = topicEditText.getText().toString().trim();
        String newTag = generalAdapter.getSelectedLabel();
        String officialTag = officialAdapter.getSelectedLabel();
        String customTag = "";
        if (customAdapter != null) {
            customTag = customAdapter.getSelectedLabel();
        }
        if (topicLabel != null && (!newTopic.equals(topicLabel.getTopic()) || !topicLabel.getName().equals(newTag)
                || !topicLabel.getName().equals(officialTag) || !topicLabel.getName().equals(customTag))
                && (!"".equals(newTopic) || "".equals(newTag) && "".equals(customTag) && "".equals(officialTag))) {
            getHeader().getRightButton().setEnabled(true);
            return true;
        }
        if (TextUtils.isEmpty(newTopic)) {
            getHeader().getRightButton().setEnabled(false);
            return false;
        }
        getHeader().getRightButton().setEnabled(true);
        return true;
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        // Falls through general, then official, then custom, and the first non-empty selection
        // wins. currentRoomTopicLabel follows the adapter consulted last: with only custom "X"
        // selected, both checks fall through and the label comes from customAdapter. With no
        // selection, tag_type is 0 and the colour is "". Only newlines are stripped from the
        // topic.
        RoomTopicLabel currentRoomTopicLabel = generalAdapter.getCurrentLabel();
        String newTopic = topicEditText.getText().toString().trim().replace("\n", "");
        String newTag = generalAdapter.getSelectedLabel();
        if (newTag.equals("")) {
            newTag = officialAdapter.getSelectedLabel();
            currentRoomTopicLabel = officialAdapter.getCurrentLabel();
        }
        if (newTag.equals("")) {
            newTag = customAdapter.getSelectedLabel();
            currentRoomTopicLabel = customAdapter.getCurrentLabel();
        }
        Intent intent = new Intent();
        intent.putExtra("topic", newTopic);
        intent.putExtra("tag_name", newTag);
        if ("".equals(newTag) || currentRoomTopicLabel == null) {
            intent.putExtra("tag_type", 0);
            intent.putExtra("tag_colour", "");
        } else {
            intent.putExtra("tag_type", currentRoomTopicLabel.getType());
            intent.putExtra("tag_colour", currentRoomTopicLabel.getColour());
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * General grid click: clears the official and custom selections before selecting the tapped
     * general tag.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (officialAdapter != null && !officialAdapter.getSelectedLabel().equals("")) {
            officialAdapter.selectLabel("");
        }
        if (customAdapter != null && !customAdapter.getSelectedLabel().equals("")) {
            customAdapter.selectLabel("");
        }
        generalAdapter.selectLabel(generalTopics.get(position).getName());
        updateConfirmState();
    }

    /**
     * Hiding the keyboard here covers every exit path, including the message-driven finishes in
     * handleMessage.
     */
    @Override
    public void finish() {
        ActivityHelper.hideSoftInput(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterMessages(40120019);
    }

    /**
     * Launching is skipped when the caller is not running. The result arrives in the caller's
     * onActivityResult with request code 38644 and the extras topic, tag_name, tag_type and
     * tag_colour.
     */
    public static void start(Activity activity) {
        if (!ActivityHelper.isActivityRunning(activity)) {
            return;
        }
        Intent intent = new Intent(activity, RoomTopicUI.class);
        activity.startActivityForResult(intent, 38644);
    }
}
