/*
 * Shows the room topic and its label, and lets only the room owner open RoomTopicUI by tapping the
 * topic area. Views are looked up once in the constructor. The bound topic message calls
 * refreshTopic unless the container's stashMessage takes it. refreshTopic rebuilds the text,
 * drawables and label style from the room data's topic label.
 */
package chatroom.musicroom.newpresenter;

import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import chatroom.core.RoomTopicUI;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomHelper;
import chatroom.core.model.RoomTopicLabel;
import chatroom.musicroom.MusicRoomNewUI;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.SubPresenter;

import java.util.List;

public class MusicRoomBaseMsgPresenter extends SubPresenter<MusicRoomNewUI> {

    private TextView topicView;
    private TextView topicLabel;
    private LinearLayout topicLayout;

    public MusicRoomBaseMsgPresenter(MusicRoomNewUI ui) {
        super(ui);

        topicView = findView(R.id.music_room_topic);
        topicLabel = findView(R.id.music_room_topic_label);
        topicLayout = findView(R.id.music_room_layout_topic);

        topicLayout.setOnClickListener(v -> dispatchClick(v));

    }

    private void dispatchClick(View v) {
        // Taps from anyone who is not the room owner do nothing.
        if (ChatRoomManager.isRoomOwner(MasterManager.getMasterId())) {
            RoomTopicUI.start(getContainer().getActivity());
        }
    }

    @Override
    public List<Pair<Integer, MessageListener>> getBindings(MessageRegistryBuilder builder) {
        return builder.add(40120019,
                message -> onTopicMessage(message)).getPairs();
    }

    private void onTopicMessage(Message message) {
        // stashMessage is called with true, and the topic refreshes here only when it returns
        // false; a stashed message changes nothing on screen at this point.
        if (!getContainer().stashMessage(message, true)) {
            refreshTopic();
        }
    }

    public void refreshTopic() {
        RoomTopicLabel topicLabelData = ChatRoomManager.getRoomData().getTopicLabel();
        // With no topic label in the room data, the views keep whatever they showed before.
        if (topicLabelData != null) {
            String topic = topicLabelData.getContent();
            String topicLabels = topicLabelData.getLabelText();
            // An empty topic shows the owner a hint with an icon, and shows everyone else blank
            // text with no icon; the label is hidden in both cases.
            if (TextUtils.isEmpty(topic)) {
                if (ChatRoomManager.isRoomOwner(MasterManager.getMasterId())) {
                    topicView.setText(R.string.chat_room_topic_empty_hint);
                    topicView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_music_room_topic, 0);
                } else {
                    topicView.setText("");
                    topicView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                topicLabel.setVisibility(View.GONE);
            } else {
                topicView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // The topic is trimmed, and small emoji are parsed into spans before display.
                SpannableStringBuilder spannableString = ParseIOSEmoji.getContainFaceString(
                        getContainer().getActivity(),
                        topic.trim(), ParseIOSEmoji.EmojiType.SMALL);
                topicView.setText(spannableString);
                // Type 1 is styled only when its label text has non-blank content, yet the label
                // is still shown below with that text. Each styled type uses 6dp horizontal and
                // 2dp vertical padding.
                if (topicLabelData.getLabelType() == 1) {
                    if (null != topicLabelData.getLabelText() && topicLabelData.getLabelText().trim().length() > 0) {
                        topicLabel.setPadding(ViewHelper.dp2px(getContainer().getContext(), 6), ViewHelper.dp2px(getContainer().getContext(), 2), ViewHelper.dp2px(getContainer().getContext(), 6), ViewHelper.dp2px(getContainer().getContext(), 2));
                        topicLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_room_list_official_label, 0, 0, 0);
                        topicLabel.setBackgroundResource(R.drawable.room_topic_edit_official_label_bg_selected);
                    }
                } else if (topicLabelData.getLabelType() == 2) {
                    topicLabel.setPadding(ViewHelper.dp2px(getContainer().getContext(), 6), ViewHelper.dp2px(getContainer().getContext(), 2), ViewHelper.dp2px(getContainer().getContext(), 6), ViewHelper.dp2px(getContainer().getContext(), 2));
                    topicLabel.setCompoundDrawables(null, null, null, null);
                    topicLabel.setBackgroundResource(R.drawable.room_topic_edit_custom_label_bg_selected);
                } else if (topicLabelData.getLabelType() == 0) {
                    topicLabel.setPadding(ViewHelper.dp2px(getContainer().getContext(), 6), ViewHelper.dp2px(getContainer().getContext(), 2), ViewHelper.dp2px(getContainer().getContext(), 6), ViewHelper.dp2px(getContainer().getContext(), 2));
                    topicLabel.setCompoundDrawables(null, null, null, null);
                    topicLabel.setBackgroundResource(R.drawable.room_topic_lable_bg);
                    // The cast relies on room_topic_lable_bg resolving to a GradientDrawable. Its
                    // fill is then set from the label's colour string through
                    // RoomHelper.parseColor.
                    GradientDrawable gd = (GradientDrawable) topicLabel.getBackground();
                    gd.setColor(RoomHelper.parseColor(topicLabelData.getLabelColor()));
                }
                // A label type other than 0, 1 or 2 is still shown with its text, but keeps the
                // padding, drawables and background left by any earlier refresh.
                topicLabel.setVisibility(View.VISIBLE);
                topicLabel.setText(topicLabels);
            }
        }
    }
}
