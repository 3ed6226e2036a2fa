/*
 * Binds topic labels into rows showing the name, a highlighted background for the selected label
 * and a delete icon for custom labels. labelType picks the icon, the background and the type
 * stored on the result: 1 and 2 are handled, and any other value counts as 0. Selection is kept by
 * name in selectedLabel. selectLabel toggles it and rebuilds currentLabel, which getCurrentLabel
 * returns. Picking the add-custom entry instead opens a dialog gated by a queue entry level. That
 * dialog sends the input through a sensitive-word transaction and, on acceptance, stores the tag
 * and broadcasts 40120325, the same message deleteLabel sends.
 */
package chatroom.core.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.UserSettingRequest;

import chatroom.common.util.RoomHelpLauncher;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.TopicTags;
import chatroom.core.model.QueueEntry;
import chatroom.core.model.RoomTopicLabel;
import chatroom.core.widget.CustomLabelDialog;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.config.model.TopicLabel;
import common.ui.BaseListAdapter;

import java.util.List;

public class TopicLabelAdapter extends BaseListAdapter {

    /**
     * An empty string means no selection. Matching is by name, so rows with equal names all render
     * as selected.
     */
    private String selectedLabel = "";
    private RoomTopicLabel currentLabel;
    private int labelType = 0;
    /**
     * Starting at construction time means showAddLabelDialog is ignored for the first two seconds
     * after the adapter is created.
     */
    private long lastClickTime = System.currentTimeMillis();

    /**
     * selectedLabel must be non-null, because selectLabel calls equals on it.
     */
    public TopicLabelAdapter(Context context, List<TopicLabel> items, String selectedLabel, int type) {
        super(context, items);
        this.selectedLabel = selectedLabel;
        this.labelType = type;
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return bindView((TopicLabel) item, position, convertView, parent);
    }

    public View bindView(TopicLabel item, final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.custom_room_topic_label, null, false);
            holder = new ViewHolder();
            holder.labelText = (TextView) convertView.findViewById(R.id.room_topic_label);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.root_layout);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.labelText.setText(item.getName());

        // Binding the selected row also rebuilds currentLabel with the same name, remark and type
        // that selectLabel computes. Whichever runs last leaves an equal result.
        if (item.getName().equals(selectedLabel)) {
            currentLabel = new RoomTopicLabel();
            currentLabel.setName(item.getName());
            currentLabel.setRemark(item.getRemark() == null ? "" : item.getRemark());
            if (labelType == 1) {
                holder.deleteIcon.setVisibility(View.GONE);
                holder.labelText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_room_list_official_label, 0, 0, 0);
                holder.rootLayout.setBackgroundResource(R.drawable.room_topic_edit_official_label_bg_selected);
                currentLabel.setType(1);
            } else if (labelType == 2) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.labelText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.rootLayout.setBackgroundResource(R.drawable.room_topic_edit_custom_label_bg_selected);
                currentLabel.setType(2);
            } else {
                holder.labelText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.deleteIcon.setVisibility(View.GONE);
                TopicLabel selectedTopicLabel = TopicTags.findTopicById(item.getId());
                if (selectedTopicLabel != null) {
                    // The resource is set first so the background cast applies to its drawable.
                    // The cast requires that resource to inflate as a GradientDrawable before the
                    // topic's color is applied.
                    holder.rootLayout.setBackgroundResource(R.drawable.room_topic_lable_bg_custom);
                    GradientDrawable myGrad = (GradientDrawable) holder.rootLayout.getBackground();
                    myGrad.setColor(selectedTopicLabel.getColor());
                }
                currentLabel.setType(0);
            }
            holder.labelText.setTextColor(getContext().getResources().getColor(R.color.white));

        } else {
            // For type 2, every custom label except the add-custom entry gets a delete icon. The
            // add-custom entry falls to the last branch and hides it.
            if ((labelType == 2
                    && !item.getName().equals(getContext().getString(R.string.room_topic_add_custom_tag)))) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.labelText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (labelType == 1) {
                holder.labelText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_room_list_official_label, 0, 0, 0);
            } else {

                holder.deleteIcon.setVisibility(View.GONE);
                holder.labelText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            holder.rootLayout.setBackgroundResource(R.drawable.room_topic_edit_label_bg_normal);
            holder.labelText.setTextColor(getContext().getResources().getColor(R.color.room_topic_lable_text));
        }
        // The listener is rebound on each bind, so a recycled row deletes the item it currently
        // shows.
        holder.deleteIcon.setOnClickListener((View v) -> deleteLabel(item, v));
        return convertView;
    }

    /**
     * Removes the tag by name and broadcasts 40120325 without a payload. The adapter's own item
     * list is not changed here.
     */
    private static void deleteLabel(TopicLabel item, View v) {
        TopicTags.removeCustomTag(item.getName());
        MessageProxy.sendMessage(40120325);
    }

    /**
     * Example: with "A" selected, tapping "A" resets the selection to "", so currentLabel stays
     * null and getCurrentLabel returns an empty label. Tapping "B" then selects "B". Tapping the
     * add-custom entry opens the dialog and leaves the selection unchanged.
     */
    public void selectLabel(String label) {

        if (getContext().getString(R.string.room_topic_add_custom_tag).equals(label)) {
            showAddLabelDialog();
        } else {

            if (!selectedLabel.equals(label)) {
                selectedLabel = label;
            } else {
                selectedLabel = "";
            }
            // The label is also built here, so it is current before the selected row binds (a row
            // off screen or a grid not laid out yet).
            currentLabel = null;
            // If several items share the selected name, the last match wins.
            for (Object each : getItems()) {
                TopicLabel item = (TopicLabel) each;
                if (item.getName().equals(selectedLabel)) {
                    currentLabel = new RoomTopicLabel();
                    currentLabel.setName(item.getName());
                    currentLabel.setRemark(item.getRemark() == null ? "" : item.getRemark());
                    currentLabel.setType(labelType == 1 || labelType == 2 ? labelType : 0);
                }
            }

            this.notifyDataSetChanged();
        }
    }

    public void showAddLabelDialog() {
        long currentTime = System.currentTimeMillis();
        // Example: calls at times t and t+1500 ms open the dialog only once. The timestamp moves
        // only when a dialog is actually attempted.
        if (currentTime - lastClickTime < 2000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        QueueEntry entry = ChatRoomManager.findQueueEntry(2);
        // A missing queue entry 2 is treated like too low a level and shows the prompt.
        if (entry != null && entry.getCurrentLevel() >= entry.getRequiredLevel()) {
            final CustomLabelDialog dialog = new CustomLabelDialog(getContext());
            dialog.setTitle(R.string.profile_my_custom_label);
            dialog.setHintText(R.string.profile_label_four_word);
            dialog.setMaxLength(4);
            dialog.setLabelListener((final Dialog clickDialog, final EditText editText) -> {
                createCustomLabel(dialog, clickDialog, editText);
            });
            dialog.show();
        } else {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(R.string.profile_my_custom_label_no_power);
            builder.setPositiveButton(R.string.room_expression_power_more,
                    (DialogInterface.OnClickListener) (dialog, which) -> onPowerMoreClicked(dialog, which)
            );
            builder.setNegativeButton(R.string.common_close, null);
            builder.create().show();
        }
    }

    /**
     * Input is trimmed before the check. The request is sent only when the new transaction, keyed
     * by "CustomLabel_Check" and the input and given 5000 ms, does not report isRepeated.
     */
    private void createCustomLabel(final CustomLabelDialog dialog, final Dialog clickDialog, final EditText editText) {
        if (editText == null) {
            return;
        }
        String input = editText.getText().toString().trim();
        final String labelName = input;

        if (!TransactionManager.newTransaction("CustomLabel_Check", input, 5 * 1000, new ClientTransaction.SimpleTransactionListener() {
            @Override
            public void onTransactionCompleted(Object o, Object o1) {
                // Only result code 1020047 rejects the label with a toast. Any other code adds it.
                // The second argument is unboxed to int, so it must be a non-null Integer.
                if ((int) o1 != 1020047) {
                    TopicTags.addCustomTag(labelName);
                    // Dismissing the dialog touches views, so it is posted to the UI thread
                    // together with the broadcast carrying the new name.
                    Dispatcher.runOnUiThread(() -> dismissWithLabel(labelName, dialog));
                } else {
                    AppUtils.showToast(R.string.profile_my_custom_label_illegal);
                }
            }

            private void dismissWithLabel(String labelName, CustomLabelDialog dialog) {
                MessageProxy.sendMessage(40120325, labelName);
                dialog.dismiss();
            }
        }).isRepeated()) {
            UserSettingRequest.sendSensitiveWordCheck(3, input);
        }
    }

    private static void onPowerMoreClicked(DialogInterface dialog, int which) {
        RoomHelpLauncher.openRoomHelp();
    }

    public String getSelectedLabel() {
        return selectedLabel;
    }

    /**
     * Can return null when selectedLabel is set but not yet matched. An example is a selection
     * passed to the constructor before its row has bound and before selectLabel has run.
     */
    public RoomTopicLabel getCurrentLabel() {
        if ("".equals(selectedLabel)) {
            return new RoomTopicLabel();
        }
        return currentLabel;
    }

    public static class ViewHolder {
        public TextView labelText;
        private RelativeLayout rootLayout;
        private ImageView deleteIcon;

    }


}
