/*
 * Shows one tips-style chat message as centred, coloured text and attaches the click behaviour
 * that matches its tips type. bindMessage reads the TipsData from a ChatMessage and may replace
 * its title. It then builds a coloured string with ParseIOSEmoji, adds a clickable span for type
 * 16, and chooses a click listener by type. The listeners call the private handlers, which open
 * pages in BrowserUI, send friend, invite or room requests, or show a dialog. The bound message is
 * kept in a field because some handlers read it when the click happens, after bindMessage has
 * returned.
 */
package message.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.cpp.request.FriendRequest;
import api.cpp.request.MessageApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.cache.VersionManager;
import common.stat.StatManager;
import common.ui.BaseActivity;
import common.ui.BrowserUI;

import chatroom.core.manager.RoomEntry;

import friend.util.FriendManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import message.chat.MessageManager;
import message.content.ChatMessage;
import message.content.TipsData;

public class MessageTipsView extends LinearLayout {

    /**
     * Inflated text view that receives every tip string and click listener; initView sets it once.
     */
    private TextView textView;
    /**
     * Last message passed to bindMessage; onAddFriendClick and onNameClick read its user id from
     * here, so it must be set before those listeners fire.
     */
    private ChatMessage message;

    public MessageTipsView(Context context) {
        super(context);
        initView();
    }

    public MessageTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MessageTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * All three constructors run this, so the layout must contain message_tips_text for textView
     * to be usable afterwards.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_item_tips, this);
        setGravity(Gravity.CENTER);
        textView = findViewById(R.id.message_tips_text);
    }

    /**
     * Blanks the text and drops the click listener so a reused view shows nothing clickable;
     * bindMessage uses it when a message has no TipsData.
     */
    public void clearTips() {
        textView.setText("");
        textView.setOnClickListener(null);
    }

    /**
     * Order matters here: the title is settled first because the coloured string and the type-16
     * span offsets are both computed from it, and the text is set before the switch because cases
     * 11 and 13 overwrite it.
     */
    public void bindMessage(ChatMessage message) {
        this.message = message;
        TipsData tipsData = message.getMessageContent(TipsData.class);
        if (tipsData == null) {
            clearTips();
            return;
        }

        // Types 7 and 10 ignore any title that came with the tip and write a local string into the
        // TipsData itself; for type 10, direction 0 selects the self wording and any other
        // direction selects the wording that carries the sender's name.
        if (tipsData.getTipsType() == 7) {
            tipsData.setTitle(getContext().getString( R.string.group_chat_client_version_lower));
        } else if (tipsData.getTipsType() == 10) {
            if (message.getDirection() == 0) {
                tipsData.setTitle(getContext().getString(R.string.message_self_revoke_tips));
            } else {
                tipsData.setTitle(getContext().getString(R.string.message_friend_revoke_tips, message.getUserName()));
            }
        }

        // Colours the content part within the title according to the tip's level.
        SpannableStringBuilder spannableStringBuilder = ParseIOSEmoji.getColorString(tipsData.getTitle(), tipsData.getContent(), tipsData.getLevel());

        // For type 16 the content substring of the title becomes a link without underline that
        // calls giveUpRookieAsync for the sender; LinkMovementMethod is what lets a ClickableSpan
        // inside a TextView receive taps.
        if (tipsData.getTipsType() == 16) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    MessageApi.giveUpRookieAsync(message.getUserId());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };

            // The span covers the first occurrence of the content inside the title: a title "Tap
            // here now" with content "here" gives start 4 and end 8.
            int startSpan = tipsData.getTitle().indexOf(tipsData.getContent());
            spannableStringBuilder.setSpan(span, startSpan, startSpan + tipsData.getContent().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableStringBuilder);

        // Picks the whole-view click action by tip type; every case other than 9 sets or clears
        // the listener, so nothing from an earlier binding survives.
        switch (tipsData.getTipsType()) {
            case 9:
                // keeps the current click listener
                break;
            case 3:
                textView.setOnClickListener(v -> onPolicyClick(v));
                break;
            case 19:
                // The remark doubles as the link target; with no remark the text stays
                // unclickable.
                if (!TextUtils.isEmpty(tipsData.getRemark())) {
                    textView.setOnClickListener(v -> onLinkClick(tipsData, v));
                } else {
                    textView.setOnClickListener(null);
                }
                break;
            case 17:
                textView.setOnClickListener(v -> onNameClick(message, v));
                break;
            case 4:
                textView.setOnClickListener(v -> onAddFriendClick(v));
                break;
            case 11:
                // Replaces the coloured text set above with the plain title, keeping only the
                // keyword highlights.
                textView.setText(highlightKeywords(new SpannableStringBuilder(tipsData.getTitle())));
                textView.setOnClickListener(null);
                break;
            case 12:
                textView.setOnClickListener(v -> onCallClick(message, v));
                break;
            case 13:
                // Builds a fresh coloured string rather than reusing the one already shown, then
                // layers the keyword highlights on it.
                SpannableStringBuilder stringBuilder = ParseIOSEmoji.getColorString(tipsData.getTitle(), tipsData.getContent(), tipsData.getLevel());
                textView.setText(highlightKeywords(stringBuilder));
                textView.setOnClickListener(v -> onGroupClick(message, v));
                break;
            default:
                textView.setOnClickListener(null);
                break;
        }
    }

    /**
     * Takes the id from the bound message field, not from the clicked view, and logs the stats
     * event whether or not a request is actually sent.
     */
    private void onAddFriendClick(View v) {
        addFriend(message.getUserId());
        StatManager.onEvent(getContext(), "profile_click_add_friend", "点击资料中添加好友按钮");
    }

    /**
     * Sends a private tip addressed to the bound message's user id, carrying the user name of the
     * message the listener captured.
     */
    private void onNameClick(ChatMessage message, View v) {
        MessageManager.sendPrivateTip(this.message.getUserId(), message.getUserName());
    }

    /**
     * Opens the user-protocol URL from resources with the same version, id and token arguments
     * used for other links, but with the second flag false instead of true.
     */
    private void onPolicyClick(View v) {
        BrowserUI.open(
                getContext(),
                getContext().getString(R.string.setting_user_protocol_url),
                false,
                false,
                VersionManager.getInstalledVersion(),
                MasterManager.getMasterId(),
                UserCardLoader.getUserToken(MasterManager.getMasterId())
        );
    }

    /**
     * A true result from the network check ends the click before the accompany invite is sent for
     * the message's sender.
     */
    private void onCallClick(ChatMessage message, View v) {
        if (NetworkHelper.showNetworkUnavailableIfNeed(getContext())) {
            return;
        }

        MessageApi.addAccompanyInvite(message.getUserId());
    }

    /**
     * After the network check, creates and joins a room with the sender's id only when this view's
     * context is a BaseActivity; any other context does nothing.
     */
    private void onGroupClick(ChatMessage message, View v) {
        if (NetworkHelper.showNetworkUnavailableIfNeed(getContext())) {
            return;
        }

        BaseActivity activity = null;
        if (getContext() instanceof BaseActivity) {
            activity = (BaseActivity) getContext();
        }

        if (activity != null) {
            RoomEntry.createAndJoinRoom(activity, 31, 0, message.getUserId());
        }
    }

    /**
     * Uses the remark, not the title or content, as the URL; case 19 wires this up only when the
     * remark is non-empty.
     */
    private void onLinkClick(TipsData tips, View v) {
        BrowserUI.open(
                getContext(),
                tips.getRemark(),
                false,
                true,
                VersionManager.getInstalledVersion(),
                MasterManager.getMasterId(),
                UserCardLoader.getUserToken(MasterManager.getMasterId())
        );

    }

    /**
     * When getXingFriend has no entry for uid, a friend request goes out if the network is
     * available, and a toast is shown otherwise. When it has one, a confirmation dialog is shown
     * and only its positive button calls removeBlackList.
     */
    private void addFriend(int uid) {
        if (FriendManager.getXingFriend(uid) == null) {
            if (NetworkHelper.isAvailable(getContext())) {
                FriendManager.addFriend(getContext(), uid, 4, false);
            } else {
                AppUtils.showToast(R.string.common_network_unavailable);
            }
        } else {
            new AlertDialogEx.Builder(getContext())
                    .setTitle(R.string.common_prompt)
                    .setMessage(R.string.friends_tip_add_friend_and_del_blacklist)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 从黑名单中删除
                            FriendRequest.removeBlackList(uid);
                        }
                    })
                    .setNegativeButton(R.string.common_cancel, null)
                    .create()
                    .show();
        }

    }

    /**
     * Colours the first match of two patterns in turn: a fixed prefix followed by optional digits
     * and a full-width colon, and optional digits before a fixed suffix. Because the digit runs
     * use *, the suffix alone also matches. The second matcher runs on the builder returned by the
     * first call, so both highlights end up on one string.
     */
    private SpannableStringBuilder highlightKeywords(SpannableStringBuilder builder) {
        try {
            Pattern taskPattern = Pattern.compile("任务[0-9]*：");
            Pattern coinPattern = Pattern.compile("[0-9]*金币");
            Matcher taskMatcher = taskPattern.matcher(builder);
            if (taskMatcher.find()) {
                builder = ParseIOSEmoji.getColorStringEx(
                        builder,
                        taskMatcher.group(),
                        0xFFF23A4B);
            }

            Matcher coinMatcher = coinPattern.matcher(builder);
            if (coinMatcher.find()) {
                builder = ParseIOSEmoji.getColorStringEx(
                        builder,
                        coinMatcher.group(),
                        0xFFF2854C);
            }
        } catch (Exception e) {
            // Any failure is printed, and the builder is returned with whatever highlighting was
            // applied before it.
            e.printStackTrace();
        }
        return builder;
    }

}
