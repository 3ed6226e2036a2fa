/*
 * Turns a list of ChatMessage objects into chat rows, choosing one of ten row layouts for each
 * message and filling it through a matching holder and bind method. getItemViewType maps the
 * message type, display type and direction to a view type number. buildView then either inflates
 * the layout and stores a new holder as the view's tag, or reuses the tag of a recycled row, and
 * calls the bind method for that type. Every bind method resets its holder first, and most then
 * share bindTime for the date header and bindAvatar for the sender picture and honor icon. Long
 * presses, resend and recall prompts, reports and invite answers are all started from the bound
 * rows, through dialogs built on the adapter's context.
 */
package message.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import api.cpp.request.MessageApi;
import api.cpp.request.PetApi;
import api.net.CommonWebApi;
import api.net.ReportApi;

import call.core.CallManager;
import call.core.CallPermissionHelper;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.OperationGuard;
import common.cache.UserHonorCache;
import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.BaseListAdapter;
import common.widget.inputbox.ChatInputBox;

import friend.FriendHomeUI;
import friend.util.FriendManager;

import gift.manager.GiftCache;
import gift.image.GiftImages;

import group.image.MessageImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import message.chat.MessageUtils;
import message.chat.MessageManager;
import message.chat.ProximityPlayer;
import message.content.ImageContent;
import message.content.FocusInfo;
import message.content.ChatMessage;
import message.content.GiftMessage;
import message.content.GiftGrabData;
import message.content.OrnamentData;
import message.content.PetAdoptionData;
import message.content.PictureAttachmentData;
import message.content.TextData;
import message.content.TipsData;
import message.widget.MessageBubbleLayout;
import message.widget.MessageLeftInviteView;
import message.widget.MessageShareLinkView;
import message.widget.MessageTipsView;

import ornament.core.OrnamentHelper;

import pet.util.PetResManager;

import privilege.data.image.PrivilegeImageLoader;

/**
 * Rows are read from the BaseListAdapter item list, which starts empty here. getItem(position) is
 * consulted in three places: view typing, the time header's look at the previous item, and the row
 * binding itself.
 */
public class BaseMessageItem extends BaseListAdapter<ChatMessage> {

    /**
     * Fully rounded avatar options, with the default avatar drawable shown both while loading and
     * on failure. Built once and reused by every bindAvatar call.
     */
    private ImageOptions roundedOptions;
    /**
     * Square options with all four corner radii at zero. They are used only when an ornament's
     * type is 10000 and its image goes through PrivilegeImageLoader.
     */
    private ImageOptions squareOptions;

    /**
     * Set only when the constructor receives a FragmentActivity. showRecallDialog needs it to ask
     * for the record permission and skips that request while it is null.
     */
    private FragmentActivity activity;
    /**
     * Optional receiver for the forward menu item. The menu handler reads this field at click
     * time, not when the menu is built, so a listener set later still takes effect.
     */
    private ForwardListener forwardListener;

    /**
     * Read by the gift row's rebate click handler, which does nothing while this is null.
     */
    private ChatInputBox inputBox;

    /**
     * Both option sets are built once here, so binding a row never allocates image options.
     */
    public BaseMessageItem(Context context) {
        super(context, new ArrayList<>());
        // Other context types leave activity null, which only affects the call path in
        // showRecallDialog.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        roundedOptions = builder.build();

        // Same loading and failure drawables as the avatar options, but with rounding off and zero
        // radii for the square ornament images.
        ImageOptions.Builder squareBuilder = new ImageOptions.Builder();
        squareBuilder.isRounded(false);
        squareBuilder.setRoundedRadius(0.0f, 0.0f, 0.0f, 0.0f);
        squareBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        squareBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        squareOptions = squareBuilder.build();
    }

    /**
     * May be set or replaced at any time; a forward choice uses whichever listener is set at that
     * moment.
     */
    public void setForwardListener(ForwardListener forwardListener) {
        this.forwardListener = forwardListener;
    }

    /**
     * Views shared by all row layouts. A field stays null when its layout lacks that view: tips
     * and gift rows fill only date, and picture rows fill only date and an image. That is why
     * reset null-checks each field.
     */
    private static class BaseHolder {
        TextView date;
        RecyclingImageView avatar;
        ImageView superAccountIcon;
        MessageBubbleLayout messageLayout;
        MessageShareLinkView shareLayout;

        /**
         * Clears what the previously bound message left on a recycled row. It hides the optional
         * parts and drops their long-click listeners, so an old closure cannot open a menu for the
         * wrong message.
         */
        public void reset() {
            if (superAccountIcon != null) {
                superAccountIcon.setVisibility(View.GONE);
            }
            if (messageLayout != null) {
                messageLayout.resetViews();
                messageLayout.setVisibility(View.GONE);
                messageLayout.setOnLongClickListener(null);
            }
            if (shareLayout != null) {
                shareLayout.setVisibility(View.GONE);
                shareLayout.setOnLongClickListener(null);
            }
        }
    }

    /**
     * Left-side row for incoming chat messages. It adds the new-message marker, whose visibility
     * updateNewIcon decides.
     */
    private static class RecvMessageHolder extends BaseHolder {
        ImageView newIcon;

        @Override
        public void reset() {
            super.reset();
            // Not null-checked like the base fields, so any layout used with this holder must
            // contain left_new_icon.
            newIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Right-side row for the user's own messages. The status icon and progress bar show the failed
     * and pending states that updateSendStatus picks.
     */
    private static class SendMessageHolder extends BaseHolder {
        ImageView statusIcon;
        ProgressBar progressBar;

        @Override
        public void reset() {
            super.reset();
            // Not null-checked, so the send layout must provide both right_text_state and
            // right_text_progress.
            statusIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Invite rows hand all content drawing to MessageLeftInviteView.bindMessage.
     */
    private static class InviteHolder extends BaseHolder {

        MessageLeftInviteView inviteView;
    }

    /**
     * Tips rows hold only a date and a tips view, and bindTips never calls bindAvatar for them.
     */
    private static class TipsHolder extends BaseHolder {
        MessageTipsView tipsView;
    }

    /**
     * Gift rows show the sentence, icon and gift name. divider and rebateText are switched
     * together, depending on whether the current user gave or received.
     */
    private static class GiftHolder extends BaseHolder {
        RecyclingImageView giftIcon;
        TextView giftContent;
        TextView giftName;
        View divider;
        TextView rebateText;
    }

    /**
     * viewButton and useButton each post a MessageProxy message carrying the ornament id and type.
     */
    private static class OrnamentRecvHolder extends BaseHolder {
        RecyclingImageView ornamentImage;
        TextView viewButton;
        TextView useButton;
    }

    /**
     * Has the same status views as SendMessageHolder but does not extend it. Its inherited reset
     * therefore leaves statusIcon and progressBar for bindSendOrnament to set on every bind.
     */
    private static class OrnamentSendHolder extends BaseHolder {
        RecyclingImageView ornamentImage;
        ImageView statusIcon;
        ProgressBar progressBar;
    }

    /**
     * Picture-only row: a date and one image, with no avatar.
     */
    private static class ApprenticeOneHolder extends BaseHolder {
        RecyclingImageView itemImage;
    }

    /**
     * Shared by view types 8 and 9: one text line plus refuse and agree buttons. The agree button
     * and divider are hidden once a decision is shown.
     */
    private static class ApprenticeSixHolder extends BaseHolder {
        TextView messageText;
        TextView refuseButton;
        TextView agreeButton;
        View divider;
    }

    /**
     * BaseListAdapter passes in the item it already looked up; all the work happens in buildView.
     */
    @Override
    public View getView(ChatMessage obj, int position, View convertView, ViewGroup parent) {
        return buildView(obj, position, convertView, parent);
    }

    public View buildView(ChatMessage chatMessage, int position, View convertView, ViewGroup parent) {
        // Runs on every bind, whether first-time or recycled, before any view work.
        MessageManager.markReadStateAsync(chatMessage);

        View view = convertView;
        // ListView hands back as convertView only a row created with this same type. That
        // guarantee is what makes the holder casts in the recycled branch valid.
        int viewType = getItemViewType(position);
        // First use of a row: inflate the layout for the type, look up its views once into a new
        // holder, store the holder as the tag, then bind. The tag must be set before binding so
        // that later recycles find it.
        if (view == null) {
            switch (viewType) {
                case 0: // send message
                    view = getLayoutInflater().inflate(R.layout.item_chat_message_right, parent, false);
                    SendMessageHolder sendHolder = new SendMessageHolder();
                    sendHolder.date = view.findViewById(R.id.right_text_date);
                    sendHolder.avatar = view.findViewById(R.id.right_icon_avatar);
                    sendHolder.superAccountIcon = view.findViewById(R.id.right_icon_super_account);
                    sendHolder.statusIcon = view.findViewById(R.id.right_text_state);
                    sendHolder.progressBar = view.findViewById(R.id.right_text_progress);
                    sendHolder.messageLayout = view.findViewById(R.id.right_message_layout);
                    sendHolder.shareLayout = view.findViewById(R.id.right_message_share);
                    view.setTag(sendHolder);
                    bindSendMessage(chatMessage, position, sendHolder);
                    break;
                case 1:// recv message
                    view = getLayoutInflater().inflate(R.layout.item_chat_message_left, parent, false);
                    RecvMessageHolder recvHolder = new RecvMessageHolder();
                    recvHolder.date = view.findViewById(R.id.left_text_date);
                    recvHolder.avatar = view.findViewById(R.id.left_icon_avatar);
                    recvHolder.superAccountIcon = view.findViewById(R.id.left_layout_super_account_icon);
                    recvHolder.newIcon = view.findViewById(R.id.left_new_icon);
                    recvHolder.messageLayout = view.findViewById(R.id.left_message_layout);
                    recvHolder.shareLayout = view.findViewById(R.id.left_message_share);
                    view.setTag(recvHolder);
                    bindRecvMessage(chatMessage, position, recvHolder);
                    break;
                case 2: // system tips
                    view = getLayoutInflater().inflate(R.layout.item_message_tips, parent, false);
                    TipsHolder tipsHolder = new TipsHolder();
                    tipsHolder.date = view.findViewById(R.id.text_date);
                    tipsHolder.tipsView = view.findViewById(R.id.item_tips_view);
                    view.setTag(tipsHolder);
                    bindTips(chatMessage, position, tipsHolder);
                    break;
                case 3: // invite
                    view = getLayoutInflater().inflate(R.layout.item_message_invite_left, parent, false);
                    InviteHolder inviteHolder = new InviteHolder();
                    inviteHolder.date = view.findViewById(R.id.text_date);
                    inviteHolder.avatar = view.findViewById(R.id.left_icon_avatar);
                    inviteHolder.superAccountIcon = view.findViewById(R.id.left_layout_super_account_icon);
                    inviteHolder.inviteView = view.findViewById(R.id.item_invite_view);
                    view.setTag(inviteHolder);
                    bindInvite(chatMessage, position, inviteHolder);
                    break;
                case 4:// gift
                    view = getLayoutInflater().inflate(R.layout.item_chat_message_gift_v37, parent, false);
                    GiftHolder giftHolder = new GiftHolder();
                    giftHolder.date = view.findViewById(R.id.text_date);
                    giftHolder.giftContent = view.findViewById(R.id.gift_content);
                    giftHolder.giftIcon = view.findViewById(R.id.gift_icon);
                    giftHolder.giftName = view.findViewById(R.id.gift_name);
                    giftHolder.divider = view.findViewById(R.id.view_divider);
                    giftHolder.rebateText = view.findViewById(R.id.tv_gift_rebate);
                    view.setTag(giftHolder);
                    bindGift(chatMessage, position, giftHolder);
                    break;
                case 5:// receive ornament
                    view = getLayoutInflater().inflate(R.layout.item_chat_message_recv_ornament, parent, false);
                    OrnamentRecvHolder ornamentRecvHolder = new OrnamentRecvHolder();
                    ornamentRecvHolder.date = view.findViewById(R.id.left_text_date);
                    ornamentRecvHolder.avatar = view.findViewById(R.id.left_icon_avatar);
                    ornamentRecvHolder.superAccountIcon = view.findViewById(R.id.left_layout_super_account_icon);
                    ornamentRecvHolder.useButton = view.findViewById(R.id.tv_use);
                    ornamentRecvHolder.viewButton = view.findViewById(R.id.tv_view);
                    ornamentRecvHolder.ornamentImage = view.findViewById(R.id.iv_ornament);
                    view.setTag(ornamentRecvHolder);
                    bindRecvOrnament(chatMessage, position, ornamentRecvHolder);
                    break;
                case 6:// send ornament
                    view = getLayoutInflater().inflate(R.layout.item_chat_message_send_ornament, parent, false);
                    OrnamentSendHolder ornamentSendHolder = new OrnamentSendHolder();
                    ornamentSendHolder.date = view.findViewById(R.id.right_text_date);
                    ornamentSendHolder.avatar = view.findViewById(R.id.right_icon_avatar);
                    ornamentSendHolder.superAccountIcon = view.findViewById(R.id.right_icon_super_account);
                    ornamentSendHolder.ornamentImage = view.findViewById(R.id.iv_ornament);
                    ornamentSendHolder.statusIcon = view.findViewById(R.id.right_text_state);
                    ornamentSendHolder.progressBar = view.findViewById(R.id.right_text_progress);
                    view.setTag(ornamentSendHolder);
                    bindSendOrnament(chatMessage, position, ornamentSendHolder);
                    break;
                // Single-picture row; its holder gets no avatar or super-account icon, so
                // bindApprenticeOne calls only bindTime.
                case 7:
                    view = getLayoutInflater().inflate(R.layout.item_message_apprentice_setp_one, parent, false);
                    ApprenticeOneHolder apprenticeOneHolder = new ApprenticeOneHolder();
                    apprenticeOneHolder.itemImage = view.findViewById(R.id.item_apprentice_img);
                    apprenticeOneHolder.date = view.findViewById(R.id.item_text_date);
                    view.setTag(apprenticeOneHolder);
                    bindApprenticeOne(chatMessage, position, apprenticeOneHolder);
                    break;
                // Types 8 and 9 inflate the same layout into the same holder class. They differ
                // only in the bind method: TipsData with a flag for 8, PetAdoptionData with a rank
                // for 9.
                case 8:
                    view = getLayoutInflater().inflate(R.layout.item_message_apprentice_setp_six, parent, false);
                    ApprenticeSixHolder apprenticeSixHolder = new ApprenticeSixHolder();
                    apprenticeSixHolder.date = view.findViewById(R.id.left_text_date);
                    apprenticeSixHolder.messageText = view.findViewById(R.id.message_layout_text);
                    // The ids tv_view and tv_use serve here as the refuse and agree buttons. They
                    // are the same ids the incoming ornament row uses for its view and use
                    // buttons.
                    apprenticeSixHolder.refuseButton = view.findViewById(R.id.tv_view);
                    apprenticeSixHolder.agreeButton = view.findViewById(R.id.tv_use);
                    apprenticeSixHolder.divider = view.findViewById(R.id.view_line);
                    apprenticeSixHolder.avatar = view.findViewById(R.id.left_icon_avatar);
                    apprenticeSixHolder.superAccountIcon = view.findViewById(R.id.left_layout_super_account_icon);
                    view.setTag(apprenticeSixHolder);
                    bindApprenticeSix(chatMessage, position, apprenticeSixHolder);
                    break;
                case 9:
                    view = getLayoutInflater().inflate(R.layout.item_message_apprentice_setp_six, parent, false);
                    ApprenticeSixHolder petHolder = new ApprenticeSixHolder();
                    petHolder.date = view.findViewById(R.id.left_text_date);
                    petHolder.messageText = view.findViewById(R.id.message_layout_text);
                    petHolder.refuseButton = view.findViewById(R.id.tv_view);
                    petHolder.agreeButton = view.findViewById(R.id.tv_use);
                    petHolder.divider = view.findViewById(R.id.view_line);
                    petHolder.avatar = view.findViewById(R.id.left_icon_avatar);
                    petHolder.superAccountIcon = view.findViewById(R.id.left_layout_super_account_icon);
                    view.setTag(petHolder);
                    bindPetAdoption(chatMessage, position, petHolder);
                    break;
            }
        } else {
            // Recycled row: its tag is the holder created for this same view type, so it is cast
            // and rebound. Every path of getItemViewType returns a value from 0 to 9, so one case
            // always matches in both switches.
            switch (viewType) {
                case 0: // send message
                    bindSendMessage(chatMessage, position, (SendMessageHolder) convertView.getTag());
                    break;
                case 1:// recv message
                    bindRecvMessage(chatMessage, position, (RecvMessageHolder) convertView.getTag());
                    break;
                case 2: // system tips
                    bindTips(chatMessage, position, (TipsHolder) convertView.getTag());
                    break;
                case 3: // invite
                    bindInvite(chatMessage, position, (InviteHolder) convertView.getTag());
                    break;
                case 4:// gift
                    bindGift(chatMessage, position, (GiftHolder) convertView.getTag());
                    break;
                case 5://receive ornament
                    bindRecvOrnament(chatMessage, position, (OrnamentRecvHolder) convertView.getTag());
                    break;
                case 6://send ornament
                    bindSendOrnament(chatMessage, position, (OrnamentSendHolder) convertView.getTag());
                    break;
                case 7:
                    bindApprenticeOne(chatMessage, position, (ApprenticeOneHolder) convertView.getTag());
                    break;
                case 8:
                    bindApprenticeSix(chatMessage, position, (ApprenticeSixHolder) convertView.getTag());
                    break;
                case 9:
                    bindPetAdoption(chatMessage, position, (ApprenticeSixHolder) convertView.getTag());
                    break;
            }
        }
        return view;
    }

    /**
     * Must cover every value getItemViewType can return, 0 to 9. A smaller count would let the
     * list recycle rows across types, and the holder casts would then fail.
     */
    @Override
    public int getViewTypeCount() {
        return 10;
    }

    /**
     * Rules are tested in order and the first match wins. Example: a message with type 8 and
     * display type 7 returns 3 (invite), not 2 (tips), because the display type check comes first.
     */
    @Override
    public int getItemViewType(int position) {
        ChatMessage chatMessage = getItem(position);
        // A missing item is drawn as an incoming chat row.
        if (chatMessage == null) {
            return 1;
        }
        if (chatMessage.getDisplayType() == 9 || chatMessage.getDisplayType() == 7 || chatMessage.getMsgType() == 19 ||
                chatMessage.getMsgType() == 23 || chatMessage.getDisplayType() == 13) {
            return 3;
        } else if (chatMessage.getMsgType() == 8 || chatMessage.getMsgType() == 17) {
            return 2;
        } else if (chatMessage.getMsgType() == 18 || chatMessage.getMsgType() == 1005) {
            return 4;
        } else if (chatMessage.getMsgType() == 26) {
            if (chatMessage.getDirection() == 0) {
                return 6;
            } else if (chatMessage.getDirection() == 1) {
                return 5;
            }
        } else if (chatMessage.getMsgType() == 1002) {
            return 7;
        } else if (chatMessage.getMsgType() == 1003) {
            return 8;
        } else if (chatMessage.getMsgType() == 1004) {
            return 9;
        }
        // Plain chat row. Direction 0 is the current user's own message and uses the right layout
        // (bindAvatar treats it as sent by the master id); any other direction uses the left
        // layout.
        return getItem(position).getDirection() == 0 ? 0 : 1;
    }

    /**
     * Fills a left-side chat row. The share view is tried first, and the bubble only when the
     * share view returns false, so at most one of them is made visible; reset has already hidden
     * both.
     */
    private void bindRecvMessage(final ChatMessage chatMessage, int position, final RecvMessageHolder holder) {
        if (chatMessage == null) {
            return;
        }
        holder.reset();
        bindTime(holder, chatMessage, position);
        bindAvatar(holder, chatMessage);
        updateNewIcon(holder, chatMessage);

        // A true result makes the share view the row's content, and the bubble then stays hidden.
        if (holder.shareLayout.bindMessage(chatMessage)) {
            holder.shareLayout.setVisibility(View.VISIBLE);
            holder.shareLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showContextMenu(holder, chatMessage);
                    // Returns false, so the long click is reported as not consumed after the menu
                    // has been opened.
                    return false;
                }
            });
        } else if (holder.messageLayout.bindMessage(chatMessage)) {
            holder.messageLayout.setVisibility(View.VISIBLE);
            holder.messageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showContextMenu(holder, chatMessage);
                    return false;
                }
            });
        }
        // Type 24 rows also get a tap handler, an OnSingleClickListener built with 1000, which
        // opens the recall prompt for this message.
        if (chatMessage.getMsgType() == 24) {
            holder.messageLayout.setOnClickListener(new OnSingleClickListener(1000) {
                @Override
                public void onSingleClick(View v) {
                    showRecallDialog(chatMessage);
                }
            });
        }
    }

    /**
     * Same share-then-bubble choice as the incoming row, with updateSendStatus added for the
     * pending and failed indicators. Status is set after reset, because reset hides both
     * indicators.
     */
    private void bindSendMessage(final ChatMessage chatMessage, int position, final SendMessageHolder holder) {
        holder.reset();
        bindTime(holder, chatMessage, position);
        bindAvatar(holder, chatMessage);
        updateSendStatus(holder, chatMessage);

        if (holder.shareLayout.bindMessage(chatMessage)) {
            holder.shareLayout.setVisibility(View.VISIBLE);
            holder.shareLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showContextMenu(holder, chatMessage);
                    return false;
                }
            });
        } else if (holder.messageLayout.bindMessage(chatMessage)) {
            holder.messageLayout.setVisibility(View.VISIBLE);
            holder.messageLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showContextMenu(holder, chatMessage);
                    return false;
                }
            });
        }
        if (chatMessage.getMsgType() == 24) {
            holder.messageLayout.setOnClickListener(new OnSingleClickListener(1000) {
                @Override
                public void onSingleClick(View v) {
                    showRecallDialog(chatMessage);
                }
            });
        }
    }

    /**
     * Apart from the shared time header and avatar, the invite view draws the whole row.
     */
    private void bindInvite(final ChatMessage chatMessage, int position, final InviteHolder holder) {
        holder.reset();
        bindTime(holder, chatMessage, position);
        bindAvatar(holder, chatMessage);
        holder.inviteView.bindMessage(chatMessage);
    }

    /**
     * No avatar: tips rows get only the time header and the tips view's own content.
     */
    private void bindTips(final ChatMessage chatMessage, int position, final TipsHolder holder) {
        holder.reset();
        bindTime(holder, chatMessage, position);
        holder.tipsView.bindMessage(chatMessage);
    }

    /**
     * Builds the gift sentence from display names. By default both giver and receiver are named.
     * If the current user (MasterManager.getMasterId) is the giver, a giver text is used and the
     * rebate line is hidden; if the user is the receiver, a receiver text is used and the rebate
     * line is shown. Example: master id 100 and giver id 100 gives the giver text with the
     * receiver's name, and divider and rebate stay hidden.
     */
    private void bindGift(final ChatMessage chatMessage, int position, final GiftHolder holder) {
        holder.reset();
        bindTime(holder, chatMessage, position);
        if (chatMessage.getMsgType() == 18) {
            GiftMessage giftMessage = chatMessage.getContent(GiftMessage.class);
            if (giftMessage != null) {
                String giverName = FriendManager.getDisplayName(giftMessage.getGiverId());
                String receiverName = FriendManager.getDisplayName(giftMessage.getReceiverId());
                String content = String.format(getString(R.string.message_chat_gift_msg_v37), giverName, receiverName);
                if (giftMessage.getGiverId() == MasterManager.getMasterId()) {
                    // The second format argument is an empty string, so only the first placeholder
                    // gets a name.
                    content = String.format(getString(R.string.message_chat_gift_giver_tips_v37), receiverName, "");
                    holder.divider.setVisibility(View.GONE);
                    holder.rebateText.setVisibility(View.GONE);
                } else if (giftMessage.getReceiverId() == MasterManager.getMasterId()) {
                    content = String.format(getString(R.string.message_chat_gift_receiver_tips_v37), giverName, "");
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.rebateText.setVisibility(View.VISIBLE);
                }
                holder.giftContent.setText(content);
                // The name line formats the cached gift name for the gift id, and GiftImages shows
                // the icon for that same id.
                holder.giftName.setText(String.format(getString(R.string.message_chat_gift_name_v37), GiftCache.getGiftName(giftMessage.getGiftId())));
                GiftImages.showProductIcon(giftMessage.getGiftId(), holder.giftIcon);
            }
        } else if (chatMessage.getMsgType() == 1005) {
            GiftGrabData giftMessage = chatMessage.getContent(GiftGrabData.class);
            if (giftMessage != null) {
                String giverName = FriendManager.getDisplayName(giftMessage.getGrabType());
                String receiverName = FriendManager.getDisplayName(giftMessage.getCount());
                String content = String.format(getString(R.string.message_chat_gift_msg_v37), giverName, receiverName);
                if (giftMessage.getGrabType() == MasterManager.getMasterId()) {
                    content = String.format(getString(R.string.message_chat_gift_giver_tips_v37), receiverName, "");
                    holder.divider.setVisibility(View.GONE);
                    holder.rebateText.setVisibility(View.GONE);
                } else if (giftMessage.getCount() == MasterManager.getMasterId()) {
                    content = String.format(getString(R.string.message_chat_gift_receiver_tips_v37), giverName, "");
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.rebateText.setVisibility(View.VISIBLE);
                }
                holder.giftContent.setText(content);
                holder.giftName.setText(String.format(getString(R.string.message_chat_gift_name_v37), giftMessage.getTag()));
                PetResManager.bindPetImage(giftMessage.getProductId(), holder.giftIcon);
            }
        }
        // Set on every gift bind, whatever the message type; it acts only while inputBox is
        // non-null.
        holder.rebateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputBox != null) {
                    inputBox.sendGift();
                }
            }
        });
    }


    /**
     * Sent-ornament row, with the same three-state status logic as updateSendStatus but without
     * its type filter. Failed (status 3 and no pending copy) shows a tappable status icon; pending
     * shows the progress bar except for type 2; otherwise both are hidden.
     */
    private void bindSendOrnament(final ChatMessage chatMessage, int position, final OrnamentSendHolder holder) {
        holder.reset();
        bindTime(holder, chatMessage, position);
        bindAvatar(holder, chatMessage);

        // Status 3 alone is not enough: a message that is being resent sits in MessageManager's
        // pending set and counts as pending, not failed.
        if (chatMessage.getSendStatus() == 3
                && !MessageManager.hasPendingMessage(chatMessage.getSeqId())) {
            holder.progressBar.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.statusIcon.setOnClickListener(view -> onSendOrnamentClick(holder, chatMessage, view));
        } else if (MessageManager.hasPendingMessage(chatMessage.getSeqId())) {
            if (chatMessage.getMsgType() != 2) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }
            holder.statusIcon.setVisibility(View.GONE);
            holder.statusIcon.setOnClickListener(null);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.GONE);
        }

        // Ornament type 10000 loads through PrivilegeImageLoader with the square options; any
        // other type goes through OrnamentHelper.displayImage.
        OrnamentData ornamentData = chatMessage.getContent(OrnamentData.class);
        if (ornamentData != null) {
            if (ornamentData.ornamentType == 10000) {
                PrivilegeImageLoader.load(ornamentData.ornamentId, holder.ornamentImage, squareOptions);
            } else {
                OrnamentHelper.displayImage(ornamentData.ornamentId, holder.ornamentImage);
            }
        }
    }

    /**
     * Forwards the status icon tap to the resend prompt; the clicked view plays no part.
     */
    private void onSendOrnamentClick(OrnamentSendHolder holder, ChatMessage chatMessage, View view) {
        showResendDialog(holder, chatMessage);
    }

    /**
     * Incoming ornament row. Both button listeners capture this bind's ornamentData, so rebinding
     * a recycled row replaces them with the new message's id and type.
     */
    private void bindRecvOrnament(final ChatMessage chatMessage, int position, final OrnamentRecvHolder holder) {
        holder.reset();
        bindTime(holder, chatMessage, position);
        bindAvatar(holder, chatMessage);

        final OrnamentData ornamentData = chatMessage.getContent(OrnamentData.class);
        if (ornamentData != null) {
            if (ornamentData.ornamentType == 10000) {
                PrivilegeImageLoader.load(ornamentData.ornamentId, holder.ornamentImage, squareOptions);
            } else {
                OrnamentHelper.displayImage(ornamentData.ornamentId, holder.ornamentImage);
            }

            holder.viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons post through MessageProxy with the same two arguments and
                    // differ only in the message code: 40300014 for view and 40300013 for use.
                    MessageProxy.sendMessage(40300014, ornamentData.ornamentId, ornamentData.ornamentType);
                }
            });

            holder.useButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageProxy.sendMessage(40300013, ornamentData.ornamentId, ornamentData.ornamentType);
                }
            });
        }
    }

    /**
     * Loads the picture URL from the message's PictureAttachmentData into the row's image through
     * MessageImageLoader.
     */
    private void bindApprenticeOne(final ChatMessage chatMessage, int position, final ApprenticeOneHolder holder) {
        holder.reset();
        bindTime(holder, chatMessage, position);
        PictureAttachmentData attachmentData = chatMessage.getContent(PictureAttachmentData.class);
        MessageImageLoader.showFailurePlaceholder(attachmentData.getPictureUrl(), holder.itemImage);

    }

    /**
     * Flags 0 and 1 are final states: only the refuse button remains, as a grey, non-clickable
     * label reading refused or agreed. Flag 2 is pending: both buttons are live and the divider is
     * shown. Agree and refuse both call dealAccompanyInvite for the peer, with 1 to accept and 0
     * to refuse.
     */
    private void bindApprenticeSix(final ChatMessage chatMessage, int position, final ApprenticeSixHolder holder) {
        holder.reset();
        bindTime(holder, chatMessage, position);
        bindAvatar(holder, chatMessage);
        TipsData tipsData = chatMessage.getContent(TipsData.class);
        if (tipsData != null) {
            if (!TextUtils.isEmpty(tipsData.getTitle())) {
                holder.messageText.setText(tipsData.getTitle());
            }
            // setClickable(false) turns the leftover button into a plain status label; its text
            // colour changes to the level-2 font colour to match.
            if (tipsData.getFlag() == 0) {  // 被拒绝
                holder.agreeButton.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                holder.refuseButton.setText(getContext().getString(R.string.invitation_refused));
                holder.refuseButton.setClickable(false);
                holder.refuseButton.setTextColor(ContextCompat.getColor(getContext(), R.color.v5_font_level_2_color));
            } else if (tipsData.getFlag() == 1) {//已接受
                holder.agreeButton.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                holder.refuseButton.setText(getContext().getString(R.string.invitation_agreed));
                holder.refuseButton.setClickable(false);
                holder.refuseButton.setTextColor(ContextCompat.getColor(getContext(), R.color.v5_font_level_2_color));
            } else if (tipsData.getFlag() == 2) {//待接受
                holder.agreeButton.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
                holder.refuseButton.setText(getContext().getString(R.string.invitation_refuse));
                holder.agreeButton.setText(getContext().getString(R.string.invitation_agree));
                // The refuse text gets the normal text colour back, because a recycled row may
                // carry the grey colour from a final state.
                holder.refuseButton.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_color));
                holder.agreeButton.setClickable(true);
                holder.refuseButton.setClickable(true);
                holder.agreeButton.setOnClickListener(view -> acceptInvite(chatMessage, view));
                holder.refuseButton.setOnClickListener(view -> refuseInvite(chatMessage, view));
            }
        }

    }

    /**
     * Static because they need only the peer id from the message. acceptInvite sends 1 and
     * refuseInvite sends 0.
     */
    private static void acceptInvite(ChatMessage chatMessage, View view) {
        MessageApi.dealAccompanyInvite(chatMessage.getPeerId(), 1);
    }

    private static void refuseInvite(ChatMessage chatMessage, View view) {
        MessageApi.dealAccompanyInvite(chatMessage.getPeerId(), 0);
    }

    /**
     * Inserts the label into the pet_adoption_message template, then colours the label in place.
     * indexOf finds the first occurrence, so the colour lands on the first place the label text
     * appears. Example: a 5-character label found at index 12 gets the span over 12 to 17,
     * exclusive at both ends.
     */
    private void bindPetAdoption(final ChatMessage chatMessage, int position, final ApprenticeSixHolder holder) {
        holder.reset();
        bindTime(holder, chatMessage, position);
        bindAvatar(holder, chatMessage);
        PetAdoptionData petAdoptionData = chatMessage.getContent(PetAdoptionData.class);
        if (petAdoptionData != null) {
            // Colours and strings here come from AppUtils.getContext() rather than the adapter's
            // context, while the button strings below use getContext().
            int color = AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight);
            String message = AppUtils.getContext().getString(R.string.pet_adoption_message, petAdoptionData.getLabel());
            int startIndex = message.indexOf(petAdoptionData.getLabel());
            int endIndex = startIndex + petAdoptionData.getLabel().length();
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            spannableStringBuilder.append(message);
            spannableStringBuilder.setSpan(foregroundColorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.messageText.setText(spannableStringBuilder);
            // Rank 0 (refused) and rank 1 (agreed) are final. Ranks -1 and -2 both count as
            // pending and show live agree and refuse buttons.
            if (petAdoptionData.getRank() == 0) {  // 被拒绝
                holder.agreeButton.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                holder.refuseButton.setText(getContext().getString(R.string.invitation_refused));
                holder.refuseButton.setClickable(false);
                holder.refuseButton.setTextColor(ContextCompat.getColor(getContext(), R.color.v5_font_level_2_color));
            } else if (petAdoptionData.getRank() == 1) {//已接受
                holder.agreeButton.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                holder.refuseButton.setText(getContext().getString(R.string.invitation_agreed));
                holder.refuseButton.setClickable(false);
                holder.refuseButton.setTextColor(ContextCompat.getColor(getContext(), R.color.v5_font_level_2_color));
            } else if (petAdoptionData.getRank() == -1 || petAdoptionData.getRank() == -2) {//待接受
                holder.agreeButton.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
                holder.refuseButton.setText(getContext().getString(R.string.invitation_refuse));
                holder.agreeButton.setText(getContext().getString(R.string.invitation_agree));
                holder.refuseButton.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_color));
                holder.agreeButton.setClickable(true);
                holder.refuseButton.setClickable(true);

                // Each tap first sets the in-memory rank to -2, then calls dealPetAdoption with
                // the amount, the pid, and 1 for agree or 0 for refuse. Since -2 still falls in
                // the pending branch, a rebind before any other change still shows both buttons.
                holder.agreeButton.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        petAdoptionData.setRank(-2);
                        PetApi.dealPetAdoption(petAdoptionData.getAmount(), petAdoptionData.getPid(), 1);
                    }
                });
                holder.refuseButton.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        petAdoptionData.setRank(-2);
                        PetApi.dealPetAdoption(petAdoptionData.getAmount(), petAdoptionData.getPid(), 0);
                    }
                });
            }
        }
    }

    /**
     * Only message types 0, 1, 2, 3, 4, 27 and 29 show send state; for any other type both
     * indicators are hidden. Failed means status 3 with no pending copy: the status icon is shown
     * and a tap opens the resend prompt. Pending shows the progress bar, hides the icon and
     * removes its listener. Anything else hides both.
     */
    private void updateSendStatus(final SendMessageHolder holder, final ChatMessage chatMessage) {
        if (chatMessage.getMsgType() == 1
                || chatMessage.getMsgType() == 2
                || chatMessage.getMsgType() == 27
                || chatMessage.getMsgType() == 0
                || chatMessage.getMsgType() == 3
                || chatMessage.getMsgType() == 4
                || chatMessage.getMsgType() == 29) {
            if (chatMessage.getSendStatus() == 3
                    && !MessageManager.hasPendingMessage(chatMessage.getSeqId())) {
                holder.progressBar.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showResendDialog(holder, chatMessage);
                    }
                });
            } else if (MessageManager.hasPendingMessage(chatMessage.getSeqId())) {
                // For types 2 and 27 the pending state shows no indicator at all; the progress bar
                // stays hidden from reset.
                if (chatMessage.getMsgType() != 2
                        && chatMessage.getMsgType() != 27) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
                holder.statusIcon.setVisibility(View.GONE);
                holder.statusIcon.setOnClickListener(null);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.GONE);
            }
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.statusIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The marker shows only for type 1 messages whose send status is not 4. A null message, any
     * other type, or status 4 hides it. Example: type 1 with status 3 shows it; type 1 with status
     * 4 hides it.
     */
    private void updateNewIcon(RecvMessageHolder holder, final ChatMessage chatMessage) {
        if (chatMessage == null
                || chatMessage.getMsgType() != 1
                || chatMessage.getSendStatus() == 4) {
            holder.newIcon.setVisibility(View.GONE);
        } else {
            holder.newIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for confirmation. On OK it checks network connectivity first and login state second,
     * and shows a toast and stops if either fails. The toasts cast the context to BaseActivity, so
     * these branches need the adapter to be built with a BaseActivity.
     */
    private void showResendDialog(final BaseHolder holder, final ChatMessage chatMessage) {
        new AlertDialogEx.Builder(getContext())
                .setTitle(R.string.common_prompt)
                .setMessage(R.string.message_resend_sure)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!NetworkHelper.isConnected(getContext())) {
                            ((BaseActivity) getContext()).showToast(R.string.common_network_unavailable);
                        } else if (!MasterManager.isUserOnline()) {
                            ((BaseActivity) getContext()).showToast(R.string.common_network_error);
                        } else {
                            //resend
                            if (holder instanceof SendMessageHolder) {
                                // Status 1 and the pending entry are set before the send request
                                // goes out, so a rebind during sending shows the progress state
                                // instead of the failed icon.
                                chatMessage.setSendStatus(1);
                                MessageManager.addPendingMessage(chatMessage);
                                MessageProxy.sendMessage(40070001, chatMessage.getPeerId());
                            }
                            MessageManager.recallMessage(chatMessage);
                        }
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .create()
                .show();
    }

    /**
     * Decides whether the row shows a date header. Skipped for a null message.
     */
    private void bindTime(BaseHolder holder, ChatMessage chatMessage, int position) {
        if (chatMessage == null) {
            return;
        }
        if (position == 0) {
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(MessageUtils.formatTime(getContext(), chatMessage.getTime()));
        } else {
            ChatMessage prevMsg = getItem(position - 1);
            // The first row always shows the date. A later row shows it only when the previous
            // item is missing or the gap exceeds 5 * 60 = 300 in getTime units. Example: previous
            // 1000 and current 1300 hides it (equal, not greater); 1301 shows it.
            if (prevMsg == null || chatMessage.getTime() - prevMsg.getTime() > 5 * 60) {
                holder.date.setVisibility(View.VISIBLE);
                holder.date.setText(MessageUtils.formatTime(getContext(), chatMessage.getTime()));
            } else {
                holder.date.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Direction 0 means the current user sent the message, so the master id is used; any other
     * direction uses the peer id. The avatar always loads; the honor icon is settled at once from
     * a clean cache entry, or later through an async request when the entry is dirty.
     */
    private void bindAvatar(final BaseHolder holder, final ChatMessage chatMessage) {
        if (chatMessage == null) {
            return;
        }

        final int senderId = chatMessage.getDirection() == 0 ? MasterManager.getMasterId() : chatMessage.getPeerId();
        OrnamentAvatarLoader.loadAvatarWithOptions(senderId, holder.avatar, roundedOptions);

        UserHonor honor = UserHonorCache.getHonor(senderId);
        if (honor.isDirty()) {
            // The dirty branch leaves the icon as reset left it until HonorCallback runs.
            loadHonor(holder, senderId);
        } else {
            if (honor.getSuperAccount() != 0 && senderId == honor.getUserId()) {
                holder.superAccountIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.superAccountIcon.setVisibility(View.INVISIBLE);
            }
        }

        // The click listener is replaced on every bind, so it always opens FriendHomeUI for the
        // current row's sender, with arguments 0 and 11.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only peer avatars are logged: the sender id, the simple class name of the
                // context, and 1 if FriendManager knows the sender as a friend, else 0.
                if (chatMessage.getDirection() != 0) {
                    int friend = FriendManager.getFriend(senderId) == null ? 0 : 1;
                    CommonWebApi.logChatHeadClick(senderId, getContext().getClass().getSimpleName(), friend);
                }
                FriendHomeUI.start(getContext(), senderId, 0, 11);
            }
        });
    }

    /**
     * The sender id goes into the callback's position field. The last two arguments of
     * requestHonor are true and false.
     */
    private void loadHonor(BaseHolder holder, int senderId) {
        HonorCallback callback = new HonorCallback(holder, senderId);
        UserHonorCache.requestHonor(senderId, callback, true, false);
    }

    /**
     * Holds the holder through a WeakReference, so a pending honor request does not keep a
     * discarded row alive.
     */
    private static class HonorCallback implements Callback {
        private WeakReference<BaseHolder> holderRef;
        /**
         * Holds the sender id given at request time, not a list position; the UI update compares
         * it with the returned honor's user id.
         */
        private int position;

        @Override
        public void onCallback(int requestId, int status, Object obj) {
            onHonorLoaded(requestId, status, (UserHonor) obj);
        }

        public HonorCallback(BaseHolder holder, int position) {
            this.holderRef = new WeakReference<>(holder);
            this.position = position;
        }

        /**
         * Ignores a null result, then switches to the UI thread before touching any view. If the
         * holder has been collected in the meantime, nothing happens.
         */
        public void onHonorLoaded(int requestId, int status, final UserHonor honor) {
            if (honor == null) {
                return;
            }
            Dispatcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseHolder holder = holderRef.get();
                    if (holder == null) {
                        return;
                    }
                    if (position == honor.getUserId() && honor.getSuperAccount() != 0) {
                        holder.superAccountIcon.setVisibility(View.INVISIBLE);
                    } else {
                        holder.superAccountIcon.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        /**
         * Timeouts are ignored, so the icon keeps whatever visibility it had before.
         */
        @Override
        public void onTimeout(int requestId) {
        }
    }

    /**
     * Builds the labels in a fixed order, then on selection maps the chosen label back to an
     * action by comparing its text with the same string resources. Items added by the bubble
     * itself reach handleMenuClick only through the final else branch. An added item whose text
     * equals a built-in label would run the built-in action instead.
     */
    private void showContextMenu(final BaseHolder holder, final ChatMessage chatMessage) {
        final List<String> menuList = new ArrayList<>();
        if (chatMessage.hasContent(FocusInfo.class)) {
            // Messages with FocusInfo get a play-mode switch whose label names the other mode:
            // mode 0 offers in-call, any other mode offers normal.
            menuList.add(getContext().getString(UserSettings.getVoicePlayMode() == 0 ? R.string.message_voice_mode_in_call : R.string.message_voice_mode_normal));
        }
        // A failed own message (direction 0, status 3, not pending) offers copy for text or image
        // content, plus resend. Every other message offers copy unless it is type 29, and forward
        // unless it is type 1, 4 or 24.
        if (chatMessage.getDirection() == 0
                && chatMessage.getSendStatus() == 3
                && !MessageManager.hasPendingMessage(chatMessage.getSeqId())) {
            if (chatMessage.getContent(TextData.class) != null
                    || chatMessage.getContent(ImageContent.class) != null) {
                menuList.add(getContext().getString(R.string.common_copy));
            }
            menuList.add(getContext().getString(R.string.common_resend));
        } else {
            if ((chatMessage.getContent(TextData.class) != null
                    || chatMessage.getContent(ImageContent.class) != null) && chatMessage.getMsgType() != 29) {
                menuList.add(getContext().getString(R.string.common_copy));
            }
            if (chatMessage.getMsgType() != 4 && chatMessage.getMsgType() != 24 && chatMessage.getMsgType() != 1) {
                menuList.add(getContext().getString(R.string.common_forward));
            }
        }

        // Revoke is offered for own messages that have status 2 or are still pending, except type
        // 24.
        if (chatMessage.getDirection() == 0
                && (chatMessage.getSendStatus() == 2 || MessageManager.hasPendingMessage(chatMessage.getSeqId()))
                && chatMessage.getMsgType() != 24) {
            menuList.add(getContext().getString(R.string.common_revoke));
        }
        // Delete is always present. The bubble's own items follow, then report for incoming
        // messages other than type 24.
        menuList.add(getContext().getString(R.string.common_delete));
        menuList.addAll(holder.messageLayout.getContextMenuItem());

        if (chatMessage.getDirection() == 1
                && chatMessage.getMsgType() != 24) {
            menuList.add(getContext().getString(R.string.common_accuse));
        }

        // Copied into an array so the click handler can index it by the position it receives.
        final String labels[] = new String[menuList.size()];
        menuList.toArray(labels);

        AlertDialogEx.Builder dialogBuilder = new AlertDialogEx.Builder(getContext());
        dialogBuilder.setTitle(R.string.common_please_select);
        dialogBuilder.setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (labels[which].equals(BaseMessageItem.this.getContext().getString(R.string.common_delete))) {
                    MessageManager.replaceLocalMessage(chatMessage);
                } else if (labels[which].equals(BaseMessageItem.this.getContext().getString(R.string.common_copy))) {
                    MessageUtils.copyMessage(getContext(), chatMessage);
                } else if (labels[which].equals(BaseMessageItem.this.getContext().getString(R.string.common_resend))) {
                    showResendDialog(holder, chatMessage);
                } else if (labels[which].equals(BaseMessageItem.this.getContext().getString(R.string.common_forward))) {
                    if (forwardListener != null) {
                        forwardListener.onForward(labels[which], chatMessage);
                    }
                } else if (labels[which].equals(BaseMessageItem.this.getContext().getString(R.string.common_accuse))) {
                    reportMessage(chatMessage);
                } else if (labels[which].equals(BaseMessageItem.this.getContext().getString(R.string.message_voice_mode_in_call))) {
                    // In-call stores mode 2 and turns the speaker off; normal stores 0 and turns
                    // it on. Since 2 is not 0, the next menu offers normal.
                    UserSettings.setVoicePlayMode(2);
                    ProximityPlayer.getInstance().setSpeakerOn(false);
                } else if (labels[which].equals(BaseMessageItem.this.getContext().getString(R.string.message_voice_mode_normal))) {
                    UserSettings.setVoicePlayMode(0);
                    ProximityPlayer.getInstance().setSpeakerOn(true);
                } else if (labels[which].equals(BaseMessageItem.this.getContext().getString(R.string.common_revoke))) {
                    MessageManager.onMessageReceived(chatMessage);
                } else {
                    holder.messageLayout.handleMenuClick(labels[which]);
                }
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        // The menu can be dismissed with back or by touching outside it, without running any
        // action.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Opened by a tap on a type 24 row. On OK, an active call with this peer as callee has its
     * call screen restored. Otherwise, if OperationGuard reports not busy, a friend peer leads to
     * a record permission request with code 7; for a non-friend a toast is shown instead.
     */
    private void showRecallDialog(final ChatMessage chatMessage) {
        new AlertDialogEx.Builder(getContext())
                .setTitle(R.string.common_prompt)
                .setMessage(R.string.message_recall_sure)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (CallManager.isCallActive()
                                && CallManager.getInstance().getCalleeUid() == chatMessage.getPeerId()) {
                            CallManager.getInstance().restoreCallUi();
                        } else if (!OperationGuard.checkBusy()) {
                            if (FriendManager.isFriend(chatMessage.getPeerId())) {
                                // Without a FragmentActivity context the permission request is
                                // skipped and no message is shown.
                                if (activity != null) {
                                    CallPermissionHelper.requestRecordPermission(activity, chatMessage.getPeerId(), 7);
                                }
                            } else {
                                AppUtils.showToast(R.string.message_call_no_strangeness);
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .create()
                .show();
    }

    /**
     * Shows a waiting dialog with the submitting text and 15000. It then calls
     * ReportApi.reportMessage with the reason array {0} through Dispatcher.runOnHttpThread, and
     * the boolean result picks the success or failure toast. The context must be a BaseActivity.
     */
    private void reportMessage(final ChatMessage chatMessage) {
        final BaseActivity baseActivity = (BaseActivity) getContext();
        baseActivity.showWaitingDialog(R.string.common_submitting, 15000);
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                boolean result = ReportApi.reportMessage(chatMessage, new int[]{0});
                baseActivity.dismissWaitingDialog();
                if (!result) {
                    baseActivity.showToast(R.string.accuse_failed);
                } else {
                    baseActivity.showToast(R.string.accuse_success);
                }
            }
        });
    }

    /**
     * Implemented by the screen that sets it. It receives the chosen forward label and the
     * message.
     */
    public interface ForwardListener {
        void onForward(String item, ChatMessage chatMessage);
    }
}
