/*
 * Renders the rows of an official-account chat list inside a list view, choosing one of eight row
 * layouts per message and binding it through a holder kept in each row's tag. getItemViewType
 * classifies a message from its message type, content type and direction; createItemView inflates
 * or reuses a row of that type; bindMessage adds the time header and then routes to the tips,
 * incoming-content or own-message binders. Clicks on article, picture-text and action bubbles all
 * end in handleLinkClick, which switches on the action type to open a profile, a browser page, the
 * medal screen, the main framework screen or a voice room. Long presses open a dialog whose
 * Delete, Copy and Resend entries are handled here and whose other entries go back to the bubble.
 */
package message.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import booter.Router;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;
import common.cache.VersionManager;
import common.ui.BaseActivity;
import common.ui.BaseListAdapter;
import common.ui.BrowserUI;

import chatroom.core.manager.RoomEntry;
import chatroom.core.model.RoomEnterRequest;

import friend.FriendHomeUI;

import group.image.MessageImageLoader;

import home.FrameworkUI;

import java.util.ArrayList;
import java.util.List;

import message.chat.MessageManager;
import message.chat.MessageUtils;
import message.content.ActionData;
import message.content.ArticleContent;
import message.content.ChatMessage;
import message.content.ImageContent;
import message.content.LinkData;
import message.content.PictureAttachmentData;
import message.content.TextData;
import message.widget.MessageBubbleLayout;
import message.widget.MessageShareLinkView;
import message.widget.MessageTipsView;

import share.ShareHelper;

import task.MedalUI;

/**
 * Holders are chosen by view type, so getItemViewType, getViewTypeCount and the switch in
 * createItemView have to stay in step whenever a row kind is added.
 */
public class OfficialChatAdapter extends BaseListAdapter<ChatMessage> {

    /**
     * Shared by the own-message avatar and the match-game user avatar: fully rounded, with the
     * same failure drawable shown while loading and on failure.
     */
    private ImageOptions avatarOptions;
    /**
     * Half the intrinsic height of the left bubble drawable minus 2dp in pixels; for example a
     * 60px drawable at density 3 gives 30 - 6 = 24.
     */
    private int bubbleInset;
    /**
     * Read from a dimension resource, so it is already converted to pixels for the current
     * density.
     */
    private float maxTextWidth;

    public OfficialChatAdapter(Context context, List items) {
        super(context, items);
        bubbleInset = context.getResources().getDrawable(R.drawable.message_normal_bubble_left_normal)
                .getIntrinsicHeight() / 2 - ViewHelper.dp2px(getContext(), 2);
        maxTextWidth = context.getResources().getDimension(R.dimen.text_message_item_max_width);

        // Built once per adapter so every avatar bind reuses the same options object.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
    }

    @Override
    public View getView(ChatMessage item, int position, View convertView, ViewGroup parent) {
        return createItemView(item, position, convertView, parent);
    }

    /**
     * Mapping: message type -1 or 8 gives 3 (tips); 11 gives 6 when the message has an
     * ArticleContent and 5 otherwise; 15 gives 7; any other incoming message (direction 1) gives 4
     * when its content type is 10001 and 0 otherwise; everything else gives 1. For example an
     * incoming message of type 11 with no ArticleContent gets 5.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMessage msg = getItem(position);

        int contentType = msg.getMessageType();

        // Checked before direction, so tips rows use the tips layout whichever side they came
        // from.
        if (contentType == -1 || contentType == 8) {
            return 3;
        }

        if (contentType == 11) {
            if (msg.getFirstContent(ArticleContent.class) != null) {
                return 6;
            }
            return 5;
        }

        if (contentType == 15) {
            return 7;
        }

        // Only reached for message types other than -1, 8, 11 and 15, so a type 11 or 15 message
        // gets its article or match layout even when its direction is not 1.
        if (msg.getDirection() == 1) {
            int type = msg.getContentType();
            if (type == 10001) {
                return 4;
            }
            return 0;
        }

        return 1;
    }

    /**
     * Must exceed the largest value getItemViewType returns (7), or the list view could hand back
     * a recycled row of the wrong kind and the holder cast in createItemView would fail.
     */
    @Override
    public int getViewTypeCount() {
        return 8;
    }

    /**
     * The list view passes a non-null convertView only from a row of the same view type, which is
     * why the tag can be cast straight back to the matching holder subclass.
     */
    public View createItemView(ChatMessage msg, int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        BaseHolder holder = null;

        if (convertView == null) {
            switch (type) {
                case 0:
                    // The two text layouts are inflated against the parent so their root layout
                    // parameters are honoured; the other layouts are inflated with no root.
                    convertView = getLayoutInflater().inflate(R.layout.item_official_chat_message_left, parent, false);
                    holder = new LeftTextHolder(convertView);
                    break;
                case 1:
                    convertView = getLayoutInflater().inflate(R.layout.item_official_chat_message_right, parent, false);
                    holder = new RightTextHolder(convertView);
                    break;
                case 2:
                    convertView = getLayoutInflater().inflate(R.layout.view_message_left_pic_text, null);
                    holder = new PicTextHolder(convertView);
                    break;
                case 3:
                    convertView = getLayoutInflater().inflate(R.layout.item_message_tips, null);
                    holder = new TipsHolder(convertView);
                    break;
                case 4:
                    convertView = getLayoutInflater().inflate(R.layout.view_message_action_msg, null);
                    holder = new ActionMsgHolder(convertView);
                    break;
                case 5:
                    convertView = getLayoutInflater().inflate(R.layout.view_official_single_pic_text_msg, null);
                    holder = new SinglePicTextHolder(convertView);
                    break;
                case 6:
                    convertView = getLayoutInflater().inflate(R.layout.view_official_multi_pic_text_msg, null);
                    holder = new MultiPicTextHolder(convertView);
                    break;
                case 7:
                    convertView = getLayoutInflater().inflate(R.layout.view_message_match_game_msg, null);
                    holder = new MatchGameHolder(convertView);
                    break;
                default:
                    break;
            }
            // The holder is stored on the row so later reuse skips inflation and the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (BaseHolder) convertView.getTag();
        }

        // Runs for both fresh and recycled rows, so each binder has to reset every view it may
        // have changed for an earlier message.
        bindMessage(msg, holder, position);
        return convertView;
    }

    private void bindMessage(final ChatMessage msg, BaseHolder holder, int position) {
        // The time header is bound first because it applies to every row kind, tips included.
        bindTimeHeader(holder, msg, position);

        // Types -1 and 8 always map to view type 3, so this holder is a TipsHolder. Its bubbleView
        // is the tips view, and clearing the listener stops a recycled row from keeping an old
        // context menu.
        if (msg.getMessageType() == -1 || msg.getMessageType() == 8) {
            bindTipsMessage(msg, (TipsHolder) holder);
            holder.bubbleView.setOnLongClickListener(null);
            return;
        }

        // Incoming messages may use any of the rich layouts; all others go to the own-message
        // path.
        if (msg.getDirection() == 1) {
            bindContentMessage(msg, holder, position);
        } else {
            bindSelfMessage(msg, holder, position);
        }
    }

    /**
     * Only the right-hand text row is bound here; any other holder that reaches this method, such
     * as an article row for a message whose direction is not 1, is left as it was.
     */
    private void bindSelfMessage(final ChatMessage msg, BaseHolder holder, int position) {
        if (holder instanceof RightTextHolder) {
            bindAvatar(msg, holder);
            bindLongPressMenu(msg, holder);
            bindSendFailure(msg, (RightTextHolder) holder);
        }
    }

    /**
     * Subclasses have to be tested before their parents: PicTextHolder and SinglePicTextHolder
     * both extend ActionMsgHolder, so moving the ActionMsgHolder check higher would send them to
     * bindActionMessage and skip their image handling.
     */
    private void bindContentMessage(ChatMessage msg, BaseHolder holder, int position) {
        if (holder instanceof MultiPicTextHolder) {
            bindMultiArticle(msg, (MultiPicTextHolder) holder, position);
        } else if (holder instanceof SinglePicTextHolder) {
            bindSingleArticle(msg, (SinglePicTextHolder) holder, position);
        } else if (holder instanceof PicTextHolder) {
            bindPicText(msg, (PicTextHolder) holder);
        } else if (holder instanceof ActionMsgHolder) {
            bindActionMessage(msg, (ActionMsgHolder) holder);
        } else if (holder instanceof MatchGameHolder) {
            bindMatchGame(msg, (MatchGameHolder) holder);
        } else {
            // With tips rows handled earlier, the remaining incoming holder is the LeftTextHolder
            // of view type 0, whose bubbleContent is set, so the long-press menu can use it.
            bindLongPressMenu(msg, holder);
        }

        // Bound after the content for every incoming kind; bindAvatar returns early on layouts
        // that have no avatar view.
        bindAvatar(msg, holder);
    }

    private void bindTipsMessage(ChatMessage msg, TipsHolder holder) {
        holder.tipsView.bindMessage(msg);
    }

    /**
     * Title and body come from the TextData contents at indexes 1 and 2, and each is hidden when
     * missing so a recycled row does not keep the previous message's text.
     */
    private void bindSingleArticle(final ChatMessage msg, SinglePicTextHolder holder, int position) {
        TextData title = msg.getContent(TextData.class, 1);
        if (title != null) {
            holder.titleView.setText(title.getText());
            holder.titleView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }

        TextData content = msg.getContent(TextData.class, 2);
        if (content != null) {
            holder.contentView.setText(content.getText());
            holder.contentView.setVisibility(View.VISIBLE);
        } else {
            holder.contentView.setVisibility(View.GONE);
        }

        // The message is stored as the image's tag, so the loaded picture can be tied to the
        // message this row currently shows.
        PictureAttachmentData attachment = msg.getFirstContent(PictureAttachmentData.class);
        if (attachment != null) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setTag(msg);
            ImageOptions.Builder builder = createBannerOptions();
            MessageImageLoader.showCachedOrRemote(attachment, holder.imageView, builder.build());
        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        // The divider and detail link show only for action types 1 or 4 with non-empty data; for
        // example type 4 with empty data hides both, and so does any other type.
        final ActionData actionData = msg.getFirstContent(ActionData.class);
        if (actionData != null && (actionData.getActionType() == 1 || actionData.getActionType() == 4)) {
            if (!TextUtils.isEmpty(actionData.getData())) {
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.detailView.setVisibility(View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.GONE);
                holder.detailView.setVisibility(View.GONE);
            }
        } else {
            holder.dividerView.setVisibility(View.GONE);
            holder.detailView.setVisibility(View.GONE);
        }

        // The bubble listener reads the action from the view tag at click time, so it always acts
        // on whatever this row last bound, and a null action makes handleLinkClick return without
        // doing anything.
        holder.detailView.setTag(msg);
        holder.bubbleView.setTag(actionData);
        holder.bubbleView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ActionData action = (ActionData) v.getTag();
                handleLinkClick(action);
            }
        });
    }

    /**
     * One banner image, an optional title, and one clickable row for each ArticleContent; each row
     * title opens its own action, while the rest of the bubble opens the message's first
     * ActionData.
     */
    private void bindMultiArticle(final ChatMessage msg, MultiPicTextHolder holder, int position) {
        PictureAttachmentData attachment = msg.getFirstContent(PictureAttachmentData.class);
        if (attachment != null) {
            ImageOptions.Builder builder = createBannerOptions();
            MessageImageLoader.showCachedOrRemote(attachment, holder.imageView, builder.build());
        }

        TextData title = msg.getContent(TextData.class, 1);
        if (title != null) {
            holder.titleView.setText(title.getText());
            holder.titleView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }

        // The padding around the picture block is doubled at top and bottom when article rows
        // follow it.
        List<ArticleContent> articles = msg.getContents(ArticleContent.class);

        int padding = ViewHelper.dp2px(getContext(), 5.33f);
        if (articles.isEmpty()) {
            holder.picContainer.setPadding(padding, padding, padding, padding);
        } else {
            holder.picContainer.setPadding(padding, padding * 2, padding, padding * 2);
        }

        // Recycled rows keep the article views of their last message, so they are removed before
        // the new list is added; without this the rows would build up on each scroll.
        holder.itemsContainer.removeAllViews();
        for (int i = 0; i < articles.size(); i++) {
            ArticleContent article = articles.get(i);
            View itemView = View.inflate(getContext(), R.layout.item_official_msg_article, null);
            TextView titleView = (TextView) itemView.findViewById(R.id.article_title);
            titleView.setText(article.getTitle());
            titleView.setTag(article.getAction());
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionData action = (ActionData) v.getTag();
                    handleLinkClick(action);
                }
            });

            // Article titles do not take long presses.
            titleView.setLongClickable(false);

            // Only the last article row gets the bottom background; with three articles only index
            // 2 matches, because 2 + 1 == 3.
            if (i + 1 == articles.size()) {
                titleView.setBackgroundResource(R.drawable.bg_official_pic_text_msg_item_bottom);
            }
            holder.itemsContainer.addView(itemView);
        }

        holder.bubbleView.setTag(msg.getFirstContent(ActionData.class));
        holder.bubbleView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ActionData action = (ActionData) v.getTag();
                handleLinkClick(action);
            }
        });
    }

    /**
     * Like bindSingleArticle, but the body shrinks from 14 to 13 when a title is present, and the
     * image also opens the action on click.
     */
    private void bindPicText(final ChatMessage msg, PicTextHolder holder) {
        TextData title = msg.getContent(TextData.class, 1);
        if (title != null) {
            holder.titleView.setText(title.getText());
            holder.titleView.setVisibility(View.VISIBLE);
            holder.contentView.setTextSize(13);
        } else {
            holder.titleView.setVisibility(View.GONE);
            holder.contentView.setTextSize(14);
        }

        TextData content = msg.getContent(TextData.class, 2);
        if (content != null) {
            holder.contentView.setText(content.getText());
            holder.contentView.setVisibility(View.VISIBLE);
        } else {
            holder.contentView.setVisibility(View.GONE);
        }

        PictureAttachmentData attachment = msg.getFirstContent(PictureAttachmentData.class);
        if (attachment != null) {
            holder.imageView.setVisibility(View.VISIBLE);
            ImageOptions.Builder builder = createBannerOptions();
            MessageImageLoader.showCachedOrRemote(attachment, holder.imageView, builder.build());
        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        // The image click listener is attached only when the message has an ActionData.
        final ActionData action = msg.getFirstContent(ActionData.class);
        if (action != null) {
            if (action.getActionType() == 1 || action.getActionType() == 4) {
                if (!TextUtils.isEmpty(action.getData())) {
                    holder.dividerView.setVisibility(View.VISIBLE);
                    holder.detailView.setVisibility(View.VISIBLE);
                } else {
                    holder.dividerView.setVisibility(View.GONE);
                    holder.detailView.setVisibility(View.GONE);
                }
            }

            holder.imageView.setTag(action);
            holder.imageView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    ActionData action = (ActionData) v.getTag();
                    handleLinkClick(action);
                }
            });
        } else {
            holder.dividerView.setVisibility(View.GONE);
            holder.detailView.setVisibility(View.GONE);
        }

        // The detail view keeps the message while the bubble keeps the action, so each listener
        // reads the object it needs from its own view.
        holder.detailView.setTag(msg);
        holder.bubbleView.setTag(action);
        holder.bubbleView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ActionData action = (ActionData) v.getTag();
                handleLinkClick(action);
            }
        });
    }

    /**
     * Shows either the share link view or the message bubble, whichever accepts the message,
     * and opens the context menu on long press.
     */
    private void bindLongPressMenu(final ChatMessage msg, final BaseHolder holder) {
        // The share link view is tried first; it returns whether it can show the message, and only
        // when it declines is the plain bubble content tried.
        if (holder.shareView.bindMessage(msg)) {
            holder.bubbleContent.setVisibility(View.GONE);
            holder.shareView.setVisibility(View.VISIBLE);
            holder.shareView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showContextMenu(holder, msg);
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
        } else if (holder.bubbleContent.bindMessage(msg)) {
            holder.shareView.setVisibility(View.GONE);
            holder.bubbleContent.setVisibility(View.VISIBLE);
            holder.bubbleContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showContextMenu(holder, msg);
                    return false;
                }
            });
        }
    }

    /**
     * Send state 3 shows a tappable retry icon; the same state enables Resend in the context menu.
     */
    private void bindSendFailure(final ChatMessage msg, RightTextHolder holder) {
        if (msg.getSendState() == 3) {
            holder.stateView.setVisibility(View.VISIBLE);
            // The text is cleared because the icon comes only from the background drawable.
            holder.stateView.setText("");
            holder.stateView.setBackgroundResource(R.drawable.message_send_fail);
            holder.stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resendMessage(msg);
                }
            });
        } else {
            holder.stateView.setVisibility(View.GONE);
        }
    }

    /**
     * The header always shows on the first row; later rows compare their time with the row above,
     * so for example a gap of 301 shows it and a gap of exactly 300 hides it.
     */
    private void bindTimeHeader(BaseHolder holder, ChatMessage msg, int position) {
        if (position == 0) {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(MessageUtils.formatTime(getContext(), msg.getTime()));
        } else {
            ChatMessage previous = getItem(position - 1);
            // Only show the time when it is far enough from the previous message
            if (msg.getTime() - previous.getTime() > 300) {
                holder.dateView.setVisibility(View.VISIBLE);
                holder.dateView.setText(MessageUtils.formatTime(getContext(), msg.getTime()));
            } else {
                holder.dateView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * findViewById returns null when a layout has no avatar id, so holders built from such layouts
     * are skipped here.
     */
    private void bindAvatar(ChatMessage msg, BaseHolder holder) {
        if (holder.avatarView == null) {
            return;
        }

        if (msg.getDirection() == 1) {
            // Incoming avatars are fixed drawables chosen by peer id, and no click handler is
            // attached to them.
            if (msg.getPeerId() == 10004) {
                holder.avatarView.setImageResource(R.drawable.friend_customer_service_icon);
            } else {
                holder.avatarView.setImageResource(R.drawable.icon_message_sys_msg);
            }
        } else {
            // Own messages show the current user's avatar, and tapping it opens that user's home
            // page through openMasterHome.
            OrnamentAvatarLoader.loadAvatarWithOptions(MasterManager.getMasterId(), holder.avatarView, avatarOptions);
            holder.avatarView.setOnClickListener(view -> openMasterHome(view));
        }
    }

    private void openMasterHome(View view) {
        FriendHomeUI.start(getContext(), MasterManager.getMasterId(), 0, 2);
    }

    /**
     * The title comes from the action itself, not from a TextData, and the body uses the first
     * TextData; when it is missing the text is emptied but the view's visibility is left
     * unchanged.
     */
    private void bindActionMessage(final ChatMessage msg, ActionMsgHolder holder) {
        final ActionData action = msg.getFirstContent(ActionData.class);
        if (!TextUtils.isEmpty(action.getTitle())) {
            holder.titleView.setText(action.getTitle());
            holder.titleView.setVisibility(View.VISIBLE);
            holder.contentView.setTextSize(13);
        } else {
            holder.titleView.setVisibility(View.GONE);
            holder.contentView.setTextSize(14);
        }

        TextData content = msg.getFirstContent(TextData.class);
        if (content != null) {
            holder.contentView.setText(content.getText());
            holder.contentView.setVisibility(View.VISIBLE);
        } else {
            holder.contentView.setText("");
        }

        // Action rows never show the divider or detail link, whatever the action type.
        holder.dividerView.setVisibility(View.GONE);
        holder.detailView.setVisibility(View.GONE);

        holder.detailView.setTag(msg);
        holder.bubbleView.setTag(action);
        holder.bubbleView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ActionData action = (ActionData) v.getTag();
                handleLinkClick(action);
            }
        });
    }

    /**
     * The bracketed name keeps the view's default colour and only the appended resource string is
     * coloured white, because the span covers just that string.
     */
    private void showMatchGameTitle(TextView titleView, String userName) {
        titleView.setText("[" + userName + "]");
        SpannableString content = new SpannableString(getString(R.string.match_game_sys_msg));
        content.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.white)), 0,
                content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.append(content);
    }

    /**
     * Shows the linked user's name and avatar; tapping the bubble opens that user's home page, and
     * without a user id the click handler is removed.
     */
    private void bindMatchGame(final ChatMessage msg, final MatchGameHolder holder) {
        final LinkData linkData = msg.getFirstContent(LinkData.class);
        // The message in the title's tag lets the asynchronous name lookup below see whether this
        // row has since been rebound to another message.
        holder.titleView.setTag(msg);
        if (linkData != null) {
            String userName = UserCardLoader.getCachedUserName(linkData.getUserId());
            // When no name is cached, a user card is requested and the user id is shown as text in
            // the meantime; the callback then replaces it with the name.
            if (TextUtils.isEmpty(userName)) {
                UserCardLoader.requestUserCard(linkData.getUserId(), new Callback() {
                    @Override
                    public void onCallback(int reqId, int result, Object data) {
                        handleUserCard(reqId, result, (UserCard) data);
                    }

                    @Override
                    public void onTimeout(int reqId) {

                    }

                    public void handleUserCard(int reqId, int result, UserCard card) {
                        // The update is skipped if the result is -1, the card is null or the name
                        // is empty, so the numeric placeholder stays.
                        if (result != -1 && card != null && !TextUtils.isEmpty(card.getUserName()))
                            Dispatcher.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A recycled row may now show another message; comparing the
                                    // tag by identity stops a late reply from overwriting that
                                    // row's title.
                                    if (holder.titleView.getTag() != msg) {
                                        return;
                                    }
                                    showMatchGameTitle(holder.titleView, card.getUserName());
                                }
                            });
                    }
                });

                userName = String.valueOf(linkData.getUserId());
            }

            showMatchGameTitle(holder.titleView, userName);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setTextSize(13);
        } else {
            holder.titleView.setVisibility(View.GONE);
            holder.titleView.setTextSize(13);
        }

        // A user id of 0 counts as having no linked user, so the avatar is hidden and the bubble
        // click is removed.
        if (linkData != null && linkData.getUserId() != 0) {
            OrnamentAvatarLoader.loadAvatarWithOptions(linkData.getUserId(), holder.userAvatarView, avatarOptions);
            holder.userAvatarView.setVisibility(View.VISIBLE);
            holder.bubbleView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    FriendHomeUI.start(getContext(), linkData.getUserId(), 19, 2);
                }
            });
        } else {
            holder.userAvatarView.setVisibility(View.GONE);
            holder.bubbleView.setOnClickListener(null);
        }
    }

    /**
     * A null action, such as an empty bubble tag, does nothing, and unknown action types fall
     * through to the empty default.
     */
    private void handleLinkClick(ActionData action) {
        if (action == null) {
            return;
        }

        String target = action.getData();

        switch (action.getActionType()) {
            case -1:
                MedalUI.start(getContext(), MasterManager.getMasterId());
                break;
            case 4:
                openUrl(target);
                break;
            case 2:
                // The data is parsed with no guard here, while type 3 below catches a
                // NumberFormatException and does nothing else.
                int userId = Integer.parseInt(target);
                FriendHomeUI.start((Activity) getContext(), userId, 19, 2);
                break;
            case 3:
                try {
                    userId = Integer.parseInt(target);
                    callUser(userId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                // Type 1 data is turned into a share detail URL first; any exception from that
                // aborts the click, so no page opens.
                try {
                    target = ShareHelper.buildShareDetailUrl(target);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                openUrl(target);
                break;
            case 5:
                // Opens the main framework screen through an intent wrapped by Router.wrapIntent.
                getContext().startActivity(Router.wrapIntent(getContext(), new Intent(getContext(), FrameworkUI.class),true));

                break;
            case 8:
                // The default is empty, so when the config has no value this action does nothing.
                String url = ServerConfig.getString(ServerConfig.SERVER_UPDATE_GIFT_URL, "");
                if (!TextUtils.isEmpty(url)) {
                    // The current user id and the action data are added as query parameters: a
                    // configured value X becomes X?ywuserid=<master id>&pack_id=<data>.
                    url = String.format(url + "?ywuserid=%s&pack_id=%s", String.valueOf(MasterManager.getMasterId()), action.getData());
                    openUrl(url);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every browser page opened from this adapter gets the installed version, the current user id
     * and that user's info.
     */
    private void openUrl(String url) {
        BrowserUI.start(getContext(), url, false, true, VersionManager.getInstalledVersion(),
                MasterManager.getMasterId(), UserCardLoader.getUserInfo(MasterManager.getMasterId()));
    }

    /**
     * Stops at the first failing check, in order: no network, user not online, phone line busy;
     * only when all pass is a voice room entered for the target user.
     */
    private void callUser(int userId) {
        BaseActivity activity = (BaseActivity) getContext();
        // showNetworkUnavailableIfNeed returns true when the network is missing, and the call is
        // abandoned.
        if (activity.showNetworkUnavailableIfNeed()) {
            return;
        }

        if (!MasterManager.isUserOnline()) {
            activity.showToast(R.string.common_network_poor);
            return;
        }

        // The call state is checked only when the telephony service is available; a busy line
        // shows a toast instead of entering the room.
        TelephonyManager tManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (tManager != null && tManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            activity.showToast(R.string.message_sys_tel_be_used);
            return;
        }

        RoomEntry.enterRoom(activity, new RoomEnterRequest(userId, 5));
    }

    /**
     * Menu entries are matched back to actions by comparing labels, so a bubble item whose label
     * equals Delete, Copy or Resend would be handled by the built-in branch instead.
     */
    private void showContextMenu(BaseHolder holder, final ChatMessage msg) {
        List<String> items = new ArrayList<>();

        // Delete is always the first entry.
        items.add(getContext().getString(R.string.common_delete));

        // Copy is offered only when the message holds text or image content.
        if (msg.getFirstContent(TextData.class) != null || msg.getFirstContent(ImageContent.class) != null) {
            items.add(getContext().getString(R.string.common_copy));
        }

        // Resend needs an outgoing message (direction 0) in failed send state 3 that has no
        // pending message with the same sequence id.
        if (msg.getDirection() == 0 && msg.getSendState() == 3
                && !MessageManager.hasPendingMessage(msg.getSeqId())) {
            items.add(getContext().getString(R.string.common_resend));
        }

        // Items supplied by the bubble go last, and any click that matches none of the fixed
        // labels is passed back to handleMenuClick.
        items.addAll(holder.bubbleContent.getContextMenuItem());

        final String[] menuItems = new String[items.size()];
        items.toArray(menuItems);

        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
        builder.setTitle(R.string.common_please_select);
        builder.setItems(menuItems, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (menuItems[which].equals(getContext().getString(R.string.common_delete))) {
                    MessageManager.replaceLocalMessage(msg);
                } else if (menuItems[which].equals(getContext().getString(R.string.common_copy))) {
                    MessageUtils.copyMessage(getContext(), msg);
                } else if (menuItems[which].equals(getContext().getString(R.string.common_resend))) {
                    resendMessage(msg);
                } else {
                    holder.bubbleContent.handleMenuClick(menuItems[which]);
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    /**
     * Shares the connectivity and online checks with callUser, but uses plain toasts and different
     * message strings.
     */
    private void resendMessage(ChatMessage msg) {
        if (!NetworkHelper.isConnected(getContext())) {
            ((BaseActivity) getContext()).showToast(R.string.common_network_unavailable);
            return;
        }

        if (!MasterManager.isUserOnline()) {
            ((BaseActivity) getContext()).showToast(R.string.common_network_error);
            return;
        }

        // Reached only when the device is connected and the user is online.
        MessageManager.recallMessage(msg);
    }

    /**
     * Returns the builder rather than built options so each caller calls build itself; the same
     * default banner drawable covers loading and failure.
     */
    private static ImageOptions.Builder createBannerOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isProcessAsync(true);
        builder.isResetView(true);
        builder.showImageOnFail(R.drawable.ic_official_banner_default);
        builder.showImageOnLoading(R.drawable.ic_official_banner_default);
        return builder;
    }

    /**
     * Fields common to every row; bubbleContent is left null here and set only by the text
     * holders, whose bubble view is itself a MessageBubbleLayout.
     */
    private static class BaseHolder {
        TextView dateView;
        View bubbleView;
        RecyclingImageView avatarView;
        MessageShareLinkView shareView;
        MessageBubbleLayout bubbleContent;

        public BaseHolder(View view) {
            dateView = (TextView) view.findViewById(R.id.text_date);
            bubbleView = view.findViewById(R.id.layout_bubble);
            avatarView = (RecyclingImageView) view.findViewById(R.id.avatar);
            shareView = (MessageShareLinkView) view.findViewById(R.id.layout_share);
        }
    }

    private static class LeftTextHolder extends BaseHolder {

        public LeftTextHolder(View view) {
            super(view);
            // The left text bubble is cast to MessageBubbleLayout so bindLongPressMenu and
            // showContextMenu can call its bind and menu methods.
            bubbleContent = (MessageBubbleLayout) bubbleView;
        }
    }

    private static class RightTextHolder extends BaseHolder {
        TextView stateView;

        public RightTextHolder(View view) {
            super(view);
            bubbleContent = (MessageBubbleLayout) bubbleView;
            stateView = (TextView) view.findViewById(R.id.text_state);
        }
    }

    /**
     * Reuses ActionMsgHolder's fields but points them at the picture-text layout ids, so super
     * must run first and the lookups below then overwrite its results.
     */
    private static class PicTextHolder extends ActionMsgHolder {
        RecyclingImageView imageView;

        public PicTextHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.message_pic_text_title);
            contentView = (TextView) view.findViewById(R.id.message_pic_text_content);
            detailView = (TextView) view.findViewById(R.id.message_pic_text_detail);
            imageView = (RecyclingImageView) view.findViewById(R.id.message_pic_text_image);
            dividerView = view.findViewById(R.id.divider_line);
        }
    }

    /**
     * Same field layout as PicTextHolder; it is kept as its own class so bindContentMessage can
     * choose bindSingleArticle for it by type.
     */
    private static class SinglePicTextHolder extends ActionMsgHolder {
        RecyclingImageView imageView;

        public SinglePicTextHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.message_pic_text_title);
            contentView = (TextView) view.findViewById(R.id.message_pic_text_content);
            detailView = (TextView) view.findViewById(R.id.message_pic_text_detail);
            imageView = (RecyclingImageView) view.findViewById(R.id.message_pic_text_image);
            dividerView = view.findViewById(R.id.divider_line);
        }
    }

    /**
     * Extends BaseHolder directly, so it has no content, detail or divider fields.
     */
    private static class MultiPicTextHolder extends BaseHolder {
        TextView titleView;
        ViewGroup picContainer;
        RecyclingImageView imageView;
        LinearLayout itemsContainer;

        public MultiPicTextHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.message_pic_text_title);
            imageView = (RecyclingImageView) view.findViewById(R.id.message_pic_text_image);
            itemsContainer = (LinearLayout) view.findViewById(R.id.item_layout);
            picContainer = (ViewGroup) view.findViewById(R.id.pic_layout);
        }
    }

    /**
     * On the action layout every lookup succeeds; subclasses built from other layouts replace the
     * results.
     */
    private static class ActionMsgHolder extends BaseHolder {
        TextView titleView;
        TextView contentView;
        TextView detailView;
        View dividerView;

        public ActionMsgHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.message_action_title);
            contentView = (TextView) view.findViewById(R.id.message_action_content);
            detailView = (TextView) view.findViewById(R.id.message_action_detail);
            dividerView = view.findViewById(R.id.divider_line);
        }
    }

    private static class TipsHolder extends BaseHolder {
        MessageTipsView tipsView;

        public TipsHolder(View view) {
            super(view);
            tipsView = (MessageTipsView) view.findViewById(R.id.item_tips_view);
            // The tips view replaces the bubble view, so bindMessage clears the long-press
            // listener on the tips view itself.
            bubbleView = tipsView;
        }
    }

    /**
     * The row's bubble click handler is set or removed in bindMatchGame, depending on whether a
     * user id is present.
     */
    private static class MatchGameHolder extends BaseHolder {

        TextView titleView;
        RecyclingImageView userAvatarView;

        public MatchGameHolder(View view) {
            super(view);
            userAvatarView = (RecyclingImageView) view.findViewById(R.id.userAvatar);
            titleView = (TextView) view.findViewById(R.id.message_match_game_call_title);
        }
    }
}
