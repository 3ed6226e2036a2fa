/*
 * Dialog that shows a user's name, an ID line, a type name and an avatar. It is built by its
 * Builder, and show skips a finishing Activity and swallows errors, the same way the invite dialog
 * does. create fills the layout from values given to setUser or setNameResource, setUserType and
 * setNetError, and hides any button that has no text. netError picks one of two modes. Without it,
 * a non-zero userId shows the avatar, the ID line and the type name. With it, the avatar is
 * hidden, the name is greyed, and userId is read as a string resource for the ID line.
 */
package common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.avatar.OrnamentAvatarLoader;

import com.torvedor.music.R;

/**
 * 受邀提示
 */
public class InvitedDialog extends BaseDialog {

    public InvitedDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        // Contexts that are not an Activity skip the finishing check. Any exception thrown while
        // showing is printed and not rethrown.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (activity.isFinishing()) {
                return;
            }
        }
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class Builder {
        private Context context;
        private String invitedUserName;
        private int userId;
        private int userType;
        private int displayId;
        private String userTypeName;
        private RecyclingImageView avatarView;
        private String positiveText, negativeText;
        private OnClickListener positiveListener, negativeListener;

        private ImageOptions avatarOptions;

        private View contentView;

        private boolean netError = false;

        /**
         * The avatar options are built once for each builder, and use the same rounded placeholder
         * while loading and on failure.
         */
        public Builder(Context context) {
            this.context = context;
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.isRounded(true);
            builder.showImageOnFail(R.drawable.default_avatar_failed);
            builder.showImageOnLoading(R.drawable.default_avatar_failed);
            avatarOptions = builder.build();
        }

        /**
         * Returns void, unlike the other setters, so it cannot be chained and has to be called as
         * a separate statement.
         */
        public void setNetError(boolean netError) {
            this.netError = netError;
        }

        public Builder setUser(String userName, int userId, int displayId, String userTypeName) {
            this.invitedUserName = userName;
            this.userId = userId;
            this.displayId = displayId;
            this.userTypeName = userTypeName;
            return this;
        }

        public Builder setUserType(int userType) {
            this.userType = userType;
            return this;
        }

        /**
         * Replaces only the name and userId and leaves displayId and userTypeName as they were.
         * This suits the netError mode, where userId is used as a string resource.
         */
        public Builder setNameResource(int resource, int userId) {
            this.invitedUserName = (String) context.getText(resource);
            this.userId = userId;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         final OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         final OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        public InvitedDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final InvitedDialog dialog = new InvitedDialog(context, R.style.DialogVideoChoose);

            View layout = inflater.inflate(R.layout.common_invited_dialog_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The avatar view is kept in a builder field, which create fills in each time it runs.
            avatarView = (RecyclingImageView) layout.findViewById(R.id.invite_avatar);
            // set the positive button
            if (positiveText != null) {
                ((TextView) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                // A button that has text but no listener stays visible, and tapping it does
                // nothing. Clicks never dismiss the dialog by themselves.
                if (positiveListener != null) {
                    ((TextView) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            // set the negative button
            if (negativeText != null) {
                ((TextView) layout.findViewById(R.id.negativeButton)).setText(negativeText);
                if (negativeListener != null) {
                    ((TextView) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            // set content
            if (invitedUserName != null) {
                ((TextView) layout.findViewById(R.id.invited_user_name)).setText(invitedUserName);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content))
                        .addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // 有网状态下加载头像
            if (!netError) {
                // When userId is 0, the avatar visibility, ID text and type text are left exactly
                // as the layout defines them.
                if (userId != 0) {
                    avatarView.setVisibility(View.VISIBLE);
                    // The display ID wins when it is non-zero. With userId 123 and displayId 0 the
                    // line reads "ID:123", and with displayId 456 it reads "ID:456".
                    if (displayId != 0) {
                        ((TextView) layout.findViewById(R.id.invited_id)).setText("ID:" + String.valueOf(displayId));
                    } else {
                        ((TextView) layout.findViewById(R.id.invited_id)).setText("ID:" + String.valueOf(userId));
                    }
                    ((TextView) layout.findViewById(R.id.invite_user_type_name)).setText(userTypeName);
                    // The avatar is looked up by userId, not by displayId.
                    OrnamentAvatarLoader.loadAvatarWithOptions(userId, avatarView, avatarOptions);
                }
            } else {
                avatarView.setVisibility(View.GONE);
                ((TextView) layout.findViewById(R.id.invited_user_name))
                        .setTextColor(context.getResources().getColor(R.color.invite_net_error_gray));
                // userId holds a string resource id here
                ((TextView) layout.findViewById(R.id.invited_id)).setText(context.getString(userId));
            }
            // Checked in both network modes. INVISIBLE hides the ID line but keeps its space in
            // the layout.
            if (userType == common.model.InviteTarget.TargetType.HIDE_ID) {
                layout.findViewById(R.id.invited_id).setVisibility(View.INVISIBLE);
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
