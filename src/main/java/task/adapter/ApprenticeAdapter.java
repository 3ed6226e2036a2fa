/*
 * Binds a list of TaskPopInfo entries to RecyclerView rows of invitable users, each with a name, a
 * secondary text line, an emoji-aware description, an avatar, a gender and age label and an invite
 * button. The button takes its inactive look and ignores clicks when TaskListManager reports the
 * id's task as enabled or the entry is marked visible; otherwise a click passes the entry's id to
 * the registered OnInviteClickListener. The item list is held by reference, so its current size
 * drives getItemCount.
 */
package task.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.ui.ProfileUiHelper;

import task.manager.TaskListManager;
import task.pop.TaskPopInfo;

import java.util.List;

public class ApprenticeAdapter extends RecyclerView.Adapter<ApprenticeAdapter.ApprenticeHolder> {

    /**
     * Stored as passed in, not copied; changes the caller makes show up after the next notify
     * call.
     */
    private List<TaskPopInfo> items;
    private ImageOptions options;
    private ImageOptions bigOptions;
    private Context context;
    /**
     * May be null; clicks are then ignored.
     */
    private OnInviteClickListener listener;

    public void setListener(OnInviteClickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds two rounded avatar option sets with the same placeholder for loading and failure;
     * bindItem picks one by item type.
     */
    public ApprenticeAdapter(Context context, List<TaskPopInfo> items) {
        this.context = context;
        this.items = items;

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        options = builder.build();

        ImageOptions.Builder bigBuilder = new ImageOptions.Builder();
        bigBuilder.isRounded(true);
        bigBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        bigBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        bigOptions = bigBuilder.build();
    }

    @Override
    public ApprenticeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent,viewType);
    }

    public ApprenticeHolder inflateItem(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        return new ApprenticeHolder(LayoutInflater.from(context).inflate(R.layout.item_apprentice_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(ApprenticeHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }

    /**
     * Out-of-range positions and null entries return early, so a recycled holder keeps the content
     * it showed before.
     */
    public void bindItem(ApprenticeHolder viewHolder, int position) {
        if (position >= items.size()) {
            return;
        }
        TaskPopInfo info = items.get(position);
        if (info == null) {
            return;
        }

        viewHolder.nickname.setText(!TextUtils.isEmpty(info.getName()) ? info.getName() : "");
        // INVISIBLE rather than GONE keeps the line's space in the layout when the text is empty.
        if (TextUtils.isEmpty(info.getIconUrl())) {
            viewHolder.location.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.location.setVisibility(View.VISIBLE);
            viewHolder.location.setText(info.getIconUrl());
        }
        setFaceText(viewHolder.signature,info);
        // Type 1 loads the avatar with options, any other type with bigOptions.
        if (info.getType() == 1) {
            OrnamentAvatarLoader.loadAvatarWithOptions(info.getId(), viewHolder.avatar, options);
        } else {
            OrnamentAvatarLoader.loadAvatarWithOptions(info.getId(), viewHolder.avatar, bigOptions);
        }
        // getButtonText must hold a decimal integer string; otherwise Integer.valueOf throws
        // NumberFormatException and binding stops.
        ProfileUiHelper.applyFriendGenderAge(viewHolder.sexAge, info.getType(), Integer.valueOf(info.getButtonText()));

        if (TaskListManager.isTaskEnabled(info.getId()) || info.isVisible()) {
            // A listener left from an earlier binding of this recycled holder stays attached, so
            // clickability is switched off explicitly to block it.
            viewHolder.inviteButton.setClickable(false);
            setButtonState(viewHolder.inviteButton,true);
        } else {
            setButtonState(viewHolder.inviteButton,false);
            viewHolder.inviteButton.setClickable(true);
            // Capturing info binds the click to this row's entry even when the holder is later
            // reused.
            viewHolder.inviteButton.setOnClickListener(view -> onInviteClick(info,view));
        }

    }

    private void onInviteClick(TaskPopInfo info, View view) {
        if (listener != null) {
            listener.onInvite(info.getId());
        }
    }

    private void setFaceText(TextView textView, TaskPopInfo info) {
        // Visibility depends on the parsed text, while the length check below uses the raw
        // description: under 20 characters it is set whole, otherwise it is ellipsized to 226.7.
        SpannableStringBuilder charContent = ParseIOSEmoji.getContainFaceString(context, info.getDescription(), ParseIOSEmoji.EmojiType.SMALL);
        if (TextUtils.isEmpty(charContent)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            if (info.getDescription().length() < 20) {
                textView.setText(charContent);
            } else {
                ViewHelper.setEllipsize(textView, charContent, 226.7f);
            }
        }
    }

    /**
     * Despite its name the parameter is the invite button; active selects the complete-default
     * background and text color, inactive the complete selector with white text.
     */
    private void setButtonState(Button viewHolder, boolean active) {
        if (active) {
            viewHolder.setBackground(ContextCompat.getDrawable(context,R.drawable.btn_full_in_complete_default_selector));
            viewHolder.setTextColor(ContextCompat.getColor(context,R.color.fill_in_default_text));
        } else {
            viewHolder.setBackground(ContextCompat.getDrawable(context,R.drawable.btn_full_in_complete_selector));
            viewHolder.setTextColor(ContextCompat.getColor(context,R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ApprenticeHolder extends RecyclerView.ViewHolder {
        private RecyclingImageView avatar;
        private TextView nickname;
        private TextView sexAge;
        private TextView location;
        private TextView signature;
        private Button inviteButton;
        private View divider;

        public ApprenticeHolder(View itemView) {
            super(itemView);

            avatar = (RecyclingImageView) itemView.findViewById(R.id.item_apprentice_avatar);
            nickname = (TextView) itemView.findViewById(R.id.item_apprentice_nickname);
            sexAge = (TextView) itemView.findViewById(R.id.item_apprentice_sex_age);
            location = (TextView) itemView.findViewById(R.id.item_apprentice_location);
            signature = (TextView) itemView.findViewById(R.id.item_apprentice_signature);
            inviteButton = (Button) itemView.findViewById(R.id.item_apprentice_btn);
            divider = itemView.findViewById(R.id.item_apprentice_line);
        }
    }

    public interface OnInviteClickListener {
        void onInvite(int id);
    }
}
