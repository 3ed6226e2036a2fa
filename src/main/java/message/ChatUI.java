/*
 * Runs a one-to-one chat screen with the user whose id arrives in the "userId" extra.
 * onPreInitView reads the extras, onInitView wires the header, the pull-to-refresh message list
 * and the input box, and onInitData registers the message codes, creates the session cache, loads
 * the partner's card and schedules any pending text or image. Incoming framework messages arrive
 * in handleMessage, which mostly reloads the list from SessionMessagesCache or updates hints,
 * voice mode, group and ornament state. Every outgoing text, emoji, image, voice clip, card or
 * forward goes to MessageManager and is followed by a posted list reload. Image preview goes
 * through a PreviewProvider that maps message ids, written as decimal strings, back to adapter
 * rows and database records.
 */
package message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.ChatRoomApi;
import api.cpp.request.MsgBubbleApi;
import api.cpp.request.OrnamentApi;
import api.cpp.request.UserApi;
import api.net.AttachmentApi;

import app.database.FunctionDatabase;
import app.db.tables.MessageTable;

import call.core.CallPermissionHelper;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.photodraweeview.PhotoDraweeView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.ObservableListView;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;
import cn.velmeria.lmkit.widget.ultraptr.header.PtrSimpleProgressHeader;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.torvedor.music.R;

import common.cache.MinimizeEntryHelper;
import common.cache.OperationGuard;
import common.cache.PathUtil;
import common.cache.UserCardLoader;
import common.settings.UserSettings;
import common.ui.ProfileUiHelper;
import common.widget.MinimizeEntryView;
import common.widget.emoji.type.EmojiItem;
import common.widget.inputbox.ChatInputBox;
import common.widget.inputbox.ChatInputNewBox;
import common.widget.inputbox.InputSmoothSwitchRoot;
import common.widget.inputbox.TextRange;

import friend.AccuseUI;
import friend.FriendSelectorUI;
import friend.util.FriendManager;

import group.GroupChatUI;
import group.image.MessageImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import message.adapter.BaseMessageItem;
import message.chat.MessageManager;
import message.chat.MessageStore;
import message.chat.MessageUtils;
import message.chat.ProximityPlayer;
import message.chat.SessionMessagesCache;
import message.chat.StringIntCallback;
import message.chat.StringIntIntCallback;
import message.content.ActMessage;
import message.content.AtMessage;
import message.content.BackgroundItem;
import message.content.ChatMessage;
import message.content.EmojiMessage;
import message.content.FocusInfo;
import message.content.GiftMessage;
import message.content.GiftMessage4;
import message.content.ImageContent;
import message.content.PictureAttachmentData;
import message.content.TextData;
import message.image.ChatImageManager;
import message.widget.VoiceTipsBar;

import ornament.MyOrnamentUI;

import preview.ImagePreviewHelper;
import preview.PreviewCallbacks;
import preview.PreviewProvider;
import preview.PreviewerActivity;
import preview.ViewRectHelper;

public class ChatUI extends PreviewerActivity implements View.OnClickListener, ChatInputBox.ChatInputListener, BaseMessageItem.ForwardListener, StringIntIntCallback {
    /**
     * Chat partner id and the key for SessionMessagesCache, MessageManager and the path helpers; a
     * value of 0 makes onPreInitView finish the activity.
     */
    private int userId;
    /**
     * Taken from "extra_is_calling"; when true, onInitData hides the right header icon and skips
     * the chat-setting query, and handleMessage returns early on code 40060003.
     */
    private boolean isCalling;
    /**
     * Read only in case 40120003: a type of 44 with a positive pendingId sends a room invite to
     * that id, and a successful result resets both fields to 0.
     */
    private int pendingType;
    private int pendingId;
    /**
     * Set by chooseForwardTarget before the friend selector opens and read by forwardMessageTo
     * when request 111 returns, so it must survive the trip to the selector.
     */
    private ChatMessage forwardMessage;
    private PtrWithListView pullRefreshList;
    private ObservableListView messageListView;
    private BaseMessageItem messageAdapter;
    private TextView titleView;
    private ImageView rightIcon;
    private TextView userIdView;
    private RecyclingImageView backgroundImage;
    private VoiceTipsBar voiceTipsBar;
    private ChatInputNewBox inputBox;
    private RelativeLayout strangerLayout;

    private View chatContainer;
    private MinimizeEntryView minimizeEntryView;
    /**
     * Last observed height of the chat container; 0 until the first layout pass, which
     * onChatLayoutChanged uses to skip diffing on that pass.
     */
    private int chatContainerHeight;

    private InputSmoothSwitchRoot inputSwitchRoot;

    /**
     * Static and replaced on every onPreInitView, so it always targets the latest userId; it holds
     * the activity only through a WeakReference.
     */
    private static StringIntCallback imageSendListener;

    /**
     * Ornament request state: 1 is set by code 40300014 and 2 by 40300013, and 40300012 reads it
     * to pick what to do on success, then resets it to 0.
     */
    private int ornamentMode = 0;

    /**
     * Shared by preview, prefetch and image loading; loadImageView replaces its onLoadEnd listener
     * each time, so every later build() carries the most recent listener.
     */
    final ImageOptions.Builder imageOptionsBuilder = new ImageOptions.Builder();

    /**
     * Codes handed to registerMessages in onInitData; each case in handleMessage matches one of
     * these values.
     */
    private int[] messageIds;

    public ChatUI() {
        imageOptionsBuilder.isRounded(false);
        imageOptionsBuilder.isResetView(false);
        imageOptionsBuilder.setAutoPlayAnimations(true);
        imageOptionsBuilder.showImageOnLoading(R.drawable.moment_default_pic);
        messageIds = new int[]{40070001, 40070021, 40070011, 40070012, 40060003, 40060004, 40130053, 40070015, 40070022,
                40070023, 40070024, 40150014, 40300012, 40300013, 40300014, 40300005, 40070016, 40070025, 40070026,
                40060010, 40120003, 40120058};
    }

    /**
     * Gives the input box every message first, then switches on msg.what; every path returns
     * false.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        // The input box sees each message even when a case below returns early.
        if (inputBox != null) {
            inputBox.onReceiveMessage(msg);
        }
        switch (msg.what) {
            case 40060003: {
                // During a call this code changes nothing here.
                if (isCalling) {
                    return false;
                }
                updateInputHint();
            }
            break;
            case 40060004: {
                // The hint is refreshed only when arg1 is 0.
                if (msg.arg1 == 0) {
                    updateInputHint();
                }
            }
            break;
            case 40060010: {
                if (msg.arg1 == 1040001) {
                    AppUtils.showToast(R.string.friend_apply_your_are_friend);
                }
            }
            break;
            case 40070001: {
                // arg1 names the session; updates for other users are ignored, and
                // reloadMessages(false) keeps the scroll position unless the list is already near
                // the bottom.
                if (msg.arg1 == userId) {
                    reloadMessages(false);
                }
            }
            break;
            case 40070016: {
                // obj must be the tapped RecyclingImageView whose tag is its ChatMessage; the
                // message scan runs on the single worker thread and showImagePreview then hops
                // back to the UI thread.
                if (msg.obj == null) {
                    return false;
                }
                final RecyclingImageView imageView = (RecyclingImageView) msg.obj;
                final ChatMessage chatMessage = (ChatMessage) imageView.getTag();
                Dispatcher.runOnSingleThread(() -> showImagePreview(chatMessage, imageView));
            }
            break;
            case 40070021: {
                if (msg.obj == null) {
                    return false;
                }
                // obj is a Boolean that both forces scrolling to the bottom and marks read; arg1
                // is the session user and arg2 a row count.
                boolean markRead = (boolean) msg.obj;
                if (msg.arg1 == userId) {
                    reloadMessages(markRead);
                    if (!markRead && msg.arg2 > 0) {
                        // Selects row arg2 - 1 shifted by the header views; for example arg2 = 5
                        // with one header selects position 5.
                        messageListView.setSelection(msg.arg2 - 1 + messageListView.getHeaderViewsCount());
                    }
                    // Pull-to-refresh is switched on or off from
                    // SessionMessagesCache.isFinished(userId) after each such update.
                    pullRefreshList.setPullToRefreshEnabled(SessionMessagesCache.isFinished(userId));
                }
            }
            break;
            case 40070022: {
                AppLogger.i("MessageManager", "刷新Adapter");
                reloadMessages(true);
            }
            break;
            case 40070023: {
                showWaitingDialogWithoutTimeout(R.string.message_self_revoking);
            }
            break;
            case 40070024: {
                dismissWaitingDialog();
                if (msg.arg1 != 0) {
                    showToast(msg.arg1);
                }
            }
            break;
            case 40070026: {
                // arg2 is the session id and zero is skipped; arg1 and the int in obj are passed
                // to updateMediaState, and getOrCreate builds the cache if that session has none.
                if (msg.arg2 != 0) {
                    SessionMessagesCache.getOrCreate(msg.arg2).updateMediaState(msg.arg1, (int) msg.obj);
                }
            }
            break;
            case 40070011: {
                // No break here, so after marking the played voice item read the code falls into
                // 40070012 and the adapter redraws as well.
                MessageManager.markMessageRead(((ProximityPlayer.PlayItem) msg.obj).getId());
            }
            case 40070012: {
                messageAdapter.notifyDataSetChanged();
            }
            break;
            case 40070015: {
                // arg1 is the play mode; 0 shows the speaker-mode tip and any other value the
                // handset-mode tip, after the title icon is updated.
                updateVoiceModeIcon(msg.arg1);
                voiceTipsBar.show(R.drawable.message_voice_view_left_3, msg.arg1 == 0 ? R.string.message_change_to_speaker_mode_tips : R.string.message_change_to_handset_mode_tips);
                voiceTipsBar.setVisibility(View.VISIBLE);
            }
            break;
            case 40070025: {
                // arg1 of 1 shows the handset tip and switches to handset playback; any other
                // value shows the speaker tip and switches to speaker playback.
                if (msg.arg1 == 1) {
                    voiceTipsBar.show(R.drawable.message_voice_view_left_3, R.string.message_change_to_handset_mode_tips);
                    voiceTipsBar.setVisibility(View.VISIBLE);
                    switchToHandsetMode();
                } else {
                    voiceTipsBar.show(R.drawable.message_voice_view_left_3, R.string.message_change_to_speaker_mode_tips);
                    voiceTipsBar.setVisibility(View.VISIBLE);
                    switchToSpeakerMode();
                }
            }
            break;
            case 40120003: {
                int result = msg.arg1;
                int masterId = msg.arg2;
                // Acts only on a zero result for the current master id; on any other result the
                // pending fields keep their values.
                if (result == 0 && masterId == MasterManager.getMasterId()) {
                    if (pendingType == 44 && pendingId > 0) {
                        ChatRoomApi.inviteFriendJoinRoom(masterId, "", 0L, 0, new int[]{pendingId});
                    }
                    pendingType = 0;
                    pendingId = 0;
                }
            }
            break;
            case 40120058: {
                MinimizeEntryHelper.refreshEntry(minimizeEntryView);
            }
            break;
            case 40130053: {
                int result = msg.arg1;
                int groupId = msg.arg2;
                // Result 0 opens the group chat; 1051001 and 1051002 map to the two limit toasts
                // and anything else to a generic failure, and every branch then marks the invite
                // messages.
                if (result == 0) {
                    GroupChatUI.start(this, groupId);
                    showToast(R.string.group_invite_message_deal_success);
                } else if (result == 1051001) {
                    showToast(R.string.group_member_count_limit);
                } else if (result == 1051002) {
                    showToast(R.string.group_join_count_limit);
                } else {
                    showToast(R.string.group_invite_message_deal_failed);
                }
                markMessageStatus(groupId);
            }
            break;
            case 40150014: {
                if (msg.arg1 == 0) {
                    // On success obj is a Combo2 whose first value is read as an int and passed on
                    // as the card's gift count, with arg2 as the receiver.
                    int seq = (int) ((Combo2) msg.obj).getV1();
                    sendUserCard(msg.arg2, seq);
                }
            }
            break;
            case 40300005: {
                showToast(R.string.bubble_use_success);
            }
            break;
            case 40300013: {
                int targetId = msg.arg1;
                int ornamentId = msg.arg2;
                // Mode 2 is recorded before the info request so that the later 40300012 result
                // applies the item; an ornament id of 10000 routes to the bubble API, any other id
                // to the ornament API.
                ornamentMode = 2;
                if (ornamentId == 10000) {
                    MsgBubbleApi.getMsgBubbleInfo(targetId);
                } else {
                    OrnamentApi.getOrnamentInfo(targetId);
                }
            }
            break;
            case 40300012: {
                int result = msg.arg1;
                int targetId = msg.arg2;
                if (result == 0) {
                    // The outcome depends on which request set ornamentMode: 1 opens MyOrnamentUI,
                    // 2 re-queries the current ornament and applies the id in obj, and 0 does
                    // nothing on success.
                    if (ornamentMode == 1) {
                        MyOrnamentUI.start(getContext());
                    } else if (ornamentMode == 2) {
                        OrnamentApi.queryCurOrnament(MasterManager.getMasterId());
                        // obj carries the ornament id; 10000 again selects the bubble setter,
                        // otherwise setOrnament gets both ids.
                        int ornamentId = (int) msg.obj;
                        if (ornamentId == 10000) {
                            MsgBubbleApi.setMsgBubble(targetId);
                        } else {
                            OrnamentApi.setOrnament(targetId, ornamentId);
                        }
                    }
                } else {
                    showToast("好可惜,装扮已经过期了...");
                }
                // Reset after every result so a later unrelated result does not reuse the old
                // mode.
                ornamentMode = 0;
            }
            break;
            case 40300014: {
                int targetId = msg.arg1;
                int ornamentId = msg.arg2;
                // Mode 1 makes a successful 40300012 open the ornament screen instead of applying
                // the item.
                ornamentMode = 1;
                if (ornamentId == 10000) {
                    MsgBubbleApi.getMsgBubbleInfo(targetId);
                } else {
                    OrnamentApi.getOrnamentInfo(targetId);
                }
            }
            break;
            default:
                break;
        }
        return false;
    }

    /**
     * Runs on the Dispatcher single thread. It collects every message id of this chat as a string
     * and finds the tapped one; for ids 11, 12, 13 with 13 tapped, list is ["11","12","13"] and
     * selected is 2. If no id matches, selected stays 0.
     */
    private void showImagePreview(final ChatMessage chatMessage, final RecyclingImageView imageView) {
        List<ChatMessage> messages = MessageManager.loadMessages(userId);
        ArrayList<String> list = new ArrayList<>();
        int selected = 0;
        final int size = messages.size();
        for (int i = 0; i < size; i++) {
            ChatMessage message = messages.get(i);
            list.add(String.valueOf(message.getMsgId()));
            if (message.getMsgId() == chatMessage.getMsgId()) {
                selected = i;
            }
        }
        // No messages means no preview at all.
        if (list.size() == 0) {
            return;
        }
        int finalSelected = selected;
        // The previewer touches views, so the display step is posted to the UI thread with the
        // captured index.
        Dispatcher.runOnUiThread(() -> displayPreviewImage(chatMessage, imageView, finalSelected, list));
    }

    /**
     * Prefetches the tapped image from the pipeline and passes its bitmap to showPreview as the
     * starting image; when no source or no result exists yet, showPreview gets null instead. The
     * bitmap reference is closed as soon as showPreview returns, and the data source is closed in
     * the outer finally on every path.
     */
    private void displayPreviewImage(ChatMessage chatMessage, RecyclingImageView imageView, int selected, ArrayList<String> list) {
        DataSource<CloseableReference<CloseableImage>> imagePipelineSource = null;
        try {
            imagePipelineSource = MessageImageLoader.prefetchImage(chatMessage, imageOptionsBuilder.build());
            if (imagePipelineSource != null) {
                CloseableReference<CloseableImage> result = imagePipelineSource.getResult();
                if (result != null) {
                    try {
                        Bitmap bitmap = ((CloseableBitmap) result.get()).getUnderlyingBitmap();
                        getPreviewer().showPreview(imageView, bitmap, selected, list);
                    } finally {
                        CloseableReference.closeSafely(result);
                    }
                } else {
                    getPreviewer().showPreview(imageView, null, selected, list);
                }
            } else {
                getPreviewer().showPreview(imageView, null, selected, list);
            }
        } finally {
            if (imagePipelineSource != null) {
                imagePipelineSource.close();
            }
        }
    }

    /**
     * Opens the chat; the "extra_is_calling" flag is read back into isCalling by onPreInitView.
     */
    public static void startWithCalling(Context ctx, int userId, boolean isCalling) {
        Intent intent = new Intent(ctx, ChatUI.class);
        intent.putExtra("userId", userId);
        intent.putExtra("extra_is_calling", isCalling);
        ctx.startActivity(intent);
    }

    /**
     * The "pengding_text" key must match the spelling read in handlePendingExtras.
     */
    public static void startWithPendingText(Context ctx, int userId, String content) {
        Intent i = new Intent(ctx, ChatUI.class);
        i.putExtra("userId", userId);
        i.putExtra("pengding_text", content);
        ctx.startActivity(i);
    }

    public static void startWithPendingImage(Context ctx, int userId, String path) {
        Intent i = new Intent(ctx, ChatUI.class);
        i.putExtra("userId", userId);
        // FLAG_ACTIVITY_NEW_TASK allows starting from a Context that is not an Activity; the
        // "pengding_image" key must match handlePendingExtras.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("pengding_image", path);
        ctx.startActivity(i);
    }

    @Override
    protected PreviewProvider createPreviewProvider() {
        // Connects the previewer to this chat: its string data ids are message ids, resolved
        // against the adapter's items or, for loading, against the message table.
        return new PreviewProvider(ChatUI.this) {
            // One Rect is reused, so every getViewRect call returns the same object, overwritten
            // by the next call.
            private Rect rect = new Rect();

            @Override
            public PreviewCallbacks.RectProvider getRectProvider() {
                return new PreviewCallbacks.RectProvider() {
                    @Override
                    public Rect getViewRect(String dataId) {
                        // Linear scan over the adapter items; the row is found with
                        // findViewWithTag(msg), so list rows must be tagged with their
                        // ChatMessage. Returns null when no item has that id.
                        List<ChatMessage> messageList = messageAdapter.getItems();
                        for (ChatMessage msg : messageList) {
                            if (String.valueOf(msg.getMsgId()).equals(dataId)) {
                                ViewRectHelper.getRectOnScreen(messageListView.findViewWithTag(msg), rect, null);
                                return rect;
                            }
                        }
                        return null;
                    }

                    @Override
                    public Rect getImageRect(String dataId) {
                        List<ChatMessage> messageList = messageAdapter.getItems();
                        for (ChatMessage msg : messageList) {
                            if (String.valueOf(msg.getMsgId()).equals(dataId)) {
                                // Returns a rect at the origin sized to the decoded bitmap, or
                                // null if the image is not yet available or the id is unknown. The
                                // nested finally closes the data source even if closing the result
                                // throws.
                                DataSource<CloseableReference<CloseableImage>> imagePipelineSource = MessageImageLoader.prefetchImage(msg, imageOptionsBuilder.build());
                                if (imagePipelineSource != null) {
                                    CloseableReference<CloseableImage> result = null;
                                    try {
                                        result = imagePipelineSource.getResult();
                                        if (result != null) {
                                            Bitmap bitmap = ((CloseableBitmap) result.get()).getUnderlyingBitmap();
                                            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                                        }
                                    } finally {
                                        try {
                                            if (result != null) {
                                                result.close();
                                            }
                                        } finally {
                                            imagePipelineSource.close();
                                        }
                                    }
                                }
                            }
                        }
                        return null;
                    }
                };
            }

            @Override
            public void loadImage(String dataId, View clickView, Runnable onImageUpdated) {
                // The id is parsed as a long sms id, so a non-numeric dataId throws
                // NumberFormatException; the lookup runs on the database thread.
                long smsId = Long.valueOf(dataId);
                Dispatcher.runOnDBSingleThread(() -> loadImageById(smsId, onImageUpdated, clickView));
            }

            private void loadImageById(long id, Runnable onImageUpdated, View clickView) {
                ChatMessage msg = DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).loadMessageBySmsId(id);
                // With no stored message the callback still runs, so the previewer is told the
                // load ended.
                if (msg == null) {
                    onImageUpdated.run();
                    return;
                }
                // View work is posted back to the UI thread after the database read.
                Dispatcher.runOnUiThread(() -> loadImageView(clickView, onImageUpdated, msg));
            }

            private void loadImageView(View view, Runnable onImageUpdated, ChatMessage msg) {
                // Installs the completion listener on the shared builder before building options.
                // Type 29 loads from the ActMessage URL, every other type from the picture
                // attachment's cache or remote source, so the view must be a RecyclingImageView
                // here and a PhotoDraweeView in onImageUpdated.
                imageOptionsBuilder.onLoadEnd((result, width, height) -> onImageUpdated(view, onImageUpdated, result, width, height));
                if (msg.getType() == 29) {
                    MessageImageLoader.showImageUrl(msg.getContent(ActMessage.class), (RecyclingImageView) view,
                            imageOptionsBuilder.build());
                } else {
                    MessageImageLoader.showCachedOrRemote(msg.getContent(PictureAttachmentData.class),
                            (RecyclingImageView) view, imageOptionsBuilder.build());
                }
            }

            private void onImageUpdated(View originalImageView,
                                        Runnable onImageUpdated,
                                        int result,
                                        int width,
                                        int height) {
                ((PhotoDraweeView) originalImageView).update(width, height);
                onImageUpdated.run();
            }

            @Override
            public PreviewCallbacks.ClickProvider getClickProvider() {
                return new PreviewCallbacks.ClickHandler() {
                    @Override
                    public boolean onImageClick(String dataId) {
                        List<ChatMessage> messageList = messageAdapter.getItems();
                        for (ChatMessage msg : messageList) {
                            if (String.valueOf(msg.getMsgId()).equals(dataId)) {
                                String keyOrPath;
                                int previewMode;
                                // Type 29 uses the ActMessage cache path with preview mode 8 when
                                // its mode is 1 and 2 otherwise; other types use the picture's
                                // local path and its own preview mode.
                                if (msg.getType() == 29) {
                                    ActMessage actMessage = msg.getContent(ActMessage.class);
                                    keyOrPath = MessageImageLoader.getCachePath(actMessage);
                                    previewMode = actMessage.getMode() == 1 ? 8 : 2;
                                } else {
                                    PictureAttachmentData pictureData = msg.getContent(PictureAttachmentData.class);
                                    keyOrPath = MessageImageLoader.getLocalPath(pictureData);
                                    previewMode = pictureData.getPreviewMode();
                                }
                                // An empty path leaves the click unhandled, and returning false
                                // lets the previewer apply its default handling.
                                if (!TextUtils.isEmpty(keyOrPath)) {
                                    ImagePreviewHelper.openPreview(keyOrPath, ChatUI.this.getContext(), previewMode);
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                };
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.ui_new_chat);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first collapses the input function panel, then closes an open preview, and only
        // then falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (inputBox != null && inputBox.hideFuncPanelIfShown()) {
                return true;
            }
            if (getPreviewer().onBackPressed()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is needed so that onPreInitView and handlePendingExtras read the new intent's
        // extras when the three init steps rerun on the reused activity.
        super.onNewIntent(intent);
        setIntent(intent);
        onPreInitView();
        onInitView();
        onInitData();
    }

    @Override
    protected void onPreInitView() {
        userId = getIntent().getIntExtra("userId", 0);
        isCalling = getIntent().getBooleanExtra("extra_is_calling", false);
        // A fresh listener is created with the current userId before initInputBox hands it to the
        // input box.
        imageSendListener = new ImageSendListener(this, userId);
        // A missing or zero userId finishes the activity.
        if (userId == 0) {
            finish();
        }
    }

    @Override
    protected void onInitView() {
        inputSwitchRoot = (InputSmoothSwitchRoot) findViewById(R.id.input_smooth_switch_root);
        inputSwitchRoot.setBackgroundColor(getResources().getColor(R.color.v5_ui_background_color));

        rightIcon = (ImageView) $(R.id.header_right_icon);
        titleView = (TextView) $(R.id.header_title);
        userIdView = (TextView) $(R.id.user_id_tv);

        minimizeEntryView = (MinimizeEntryView) findViewById(R.id.minimize_entry_view);
        MinimizeEntryHelper.bindEntryView(minimizeEntryView);

        chatContainer = $(R.id.chat_container);
        // Height changes of the chat container are forwarded to the minimize entry view through
        // onChatLayoutChanged.
        listenLayoutChanges(chatContainer, minimizeEntryView);


        findViewById(R.id.header_left_icon).setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        // Initial title icon comes from the stored voice play mode.
        updateVoiceModeIcon(UserSettings.getVoicePlayMode());
        pullRefreshList = (PtrWithListView) $(R.id.list_message);
        // Load-more is off; older history is requested only by pulling down, which calls
        // SessionMessagesCache.loadMore(userId).
        pullRefreshList.setLoadMoreEnabled(false);
        pullRefreshList.setEmptyViewEnabled(false);
        pullRefreshList.setLoadingViewEnabled(false);

        PtrSimpleProgressHeader progressHeader = new PtrSimpleProgressHeader(this);
        pullRefreshList.setPtrHeaderView(progressHeader);
        pullRefreshList.setPtrUIHandler(progressHeader);
        pullRefreshList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullToRefresh(PtrFrameLayout frame) {
                SessionMessagesCache.loadMore(userId);
            }

            @Override
            public void onLoadMore(LoadMoreDelegate delegate) {
            }
        });
        messageListView = pullRefreshList.getListView();
        messageAdapter = new BaseMessageItem(this);
        messageAdapter.setForwardListener(this);
        messageListView.setAdapter(messageAdapter);
        // A touch-down on the list outside the input box's visible rect lets the box collapse;
        // returning false keeps normal list scrolling.
        messageListView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Rect rect = new Rect();
                if (inputBox.getGlobalVisibleRect(rect) && !rect.contains((int) event.getX(), (int) event.getY())) {
                    inputBox.onTouchOutside();
                }
            }
            return false;
        });
        // When the list changes size and has rows, it jumps to the last row.
        messageListView.setOnSizeChangedListener((w, h, oldw, oldh) -> {
            if (!messageAdapter.isEmpty()) {
                messageListView.setSelection(messageAdapter.getCount() - 1);
            }
        });
        voiceTipsBar = (VoiceTipsBar) $(R.id.voice_tips_bar);
        backgroundImage = (RecyclingImageView) $(R.id.message_background);
        strangerLayout = (RelativeLayout) $(R.id.stranger_layout);
        $(R.id.profile_friend_menu_accuse).setOnClickListener(this);
        $(R.id.profile_add_friend_btn).setOnClickListener(this);
        initInputBox();
    }

    @Override
    protected void onInitData() {
        // Registers the handled codes, creates the session cache for this user and asks
        // MessageManager to clear this user's messages before the card and settings are requested.
        registerMessages(messageIds);
        SessionMessagesCache.create(userId);
        MessageManager.clearMessagesForUser(userId);
        UserCardLoader.loadCard(userId, new Callback() {
            @Override
            public void onCallback(int fromId, int toId, Object result) {
                UserCard userCard = (UserCard) result;
                // The card callback is handled on the UI thread because it updates the title view.
                runOnUiThread(() -> applyCard(userCard));
            }

            @Override
            public void onTimeout(int timeout) {

            }

            private void applyCard(UserCard userCard) {
                ProfileUiHelper.setDisplayName(ChatUI.this.titleView, ChatUI.this.userId, userCard, ChatUI.this.getContext());
            }
        });
        // During a call only the right icon is hidden; otherwise the chat setting is queried,
        // voice tips and the user id line are hidden and the input hint is updated.
        if (isCalling) {
            rightIcon.setVisibility(View.GONE);
        } else {
            UserApi.queryUserChatSetting(MasterManager.getMasterId(), userId);
            hideVoiceTips();
            userIdView.setVisibility(View.GONE);
            updateInputHint();
        }
        // Non-friends get the stranger bar and a stranger tip added to the session.
        if (FriendManager.isFriend(userId)) {
            strangerLayout.setVisibility(View.GONE);
        } else {
            strangerLayout.setVisibility(View.VISIBLE);
            MessageManager.addStrangerTip(userId);
        }
        // Pending text or image from the intent is handled 100 ms later on the activity handler.
        getHandler().postDelayed(this::runPendingExtras, 100L);
    }

    private void runPendingExtras() {
        handlePendingExtras();
    }

    private void listenLayoutChanges(View chatContainer_, MinimizeEntryView minimizeEntryView_) {
        chatContainer_.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
                -> onChatLayoutChanged(minimizeEntryView_, v, left, top, right, bottom,
                oldLeft, oldTop, oldRight, oldBottom));
    }

    private void onChatLayoutChanged(MinimizeEntryView minimizeEntryView_, View v, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // On the first pass chatContainerHeight is 0 and only gets recorded. Later, with the entry
        // view visible, growth calls addNum with the difference and shrinkage calls delNum with
        // the difference and new height; for example 800 to 600 calls delNum(200, 600). The height
        // is stored on every pass.
        int chatContainerHeight_ = v.getHeight();
        AppLogger.d("onLayoutChange getHeight:" + chatContainerHeight_ + ",mChatContainerHeight: " + chatContainerHeight);
        if (chatContainerHeight != 0) {
            if (minimizeEntryView_.getVisibility() == View.VISIBLE) {
                if (chatContainerHeight_ > chatContainerHeight) {
                    minimizeEntryView_.addNum(chatContainerHeight_ - chatContainerHeight);
                } else if (chatContainerHeight_ < chatContainerHeight) {
                    minimizeEntryView_.delNum(chatContainerHeight - chatContainerHeight_, chatContainerHeight_);
                }
            }
        }
        chatContainerHeight = v.getHeight();
    }

    /**
     * Picks the hint and stranger bar by friendship, then refreshes the session cache for this
     * user.
     */
    private void updateInputHint() {
        if (FriendManager.isFriend(userId)) {
            inputBox.getEditText().setHint(R.string.chat_input_content_hint);
            strangerLayout.setVisibility(View.GONE);
        } else {
            inputBox.getEditText().setHint(R.string.message_new_renlalia_greet);
            strangerLayout.setVisibility(View.VISIBLE);
        }
        SessionMessagesCache.refresh(userId);
    }

    private void updateVoiceModeIcon(int mode) {
        // The ear icon is shown only for mode 2 and a partner id other than 10000; every other
        // case clears the title drawables.
        if (mode == 2 && userId != 10000) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chat_tips_ear, 0);
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void hideVoiceTips() {
        voiceTipsBar.setVisibility(View.GONE);
    }

    /**
     * Type 1 treats path as a colour string and throws IllegalArgumentException if
     * Color.parseColor cannot read it; type 2 loads path as an image; type 3 tiles the drawable
     * resource named by path. Each branch clears the other drawable slot, an unknown resource name
     * clears both, and any other type leaves the background unchanged.
     */
    private void applyBackground(int background, String path) {
        if (background == 1) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor(path));//设置颜色
            drawable.setShape(GradientDrawable.RECTANGLE);//设置为矩形
            backgroundImage.setImageDrawable(drawable);
            backgroundImage.setBackgroundDrawable(null);
        } else if (background == 2) {
            ChatImageManager.loadImage(path, backgroundImage, null);
            backgroundImage.setBackgroundDrawable(null);
        } else if (background == 3) {
            int resId = ViewHelper.getDrawableIdWithName(getContext(), path);
            if (resId > 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), resId);
                BitmapDrawable bd = new BitmapDrawable(getContext().getResources(), bitmap);
                bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                backgroundImage.setBackgroundDrawable(bd);
                backgroundImage.setImageDrawable(null);
            } else {
                backgroundImage.setImageDrawable(null);
                backgroundImage.setBackgroundDrawable(null);
            }
        }
    }

    private void reloadMessages(boolean scrollToBottom) {
        // Computed before the items are replaced, using the old count: true when forced or when
        // the last visible row is within the last two, e.g. 20 rows with last visible 18 gives 18
        // > 17, true, while 17 gives false.
        boolean atBottom = scrollToBottom || messageListView.getLastVisiblePosition() > messageAdapter.getCount() - 3;
        messageAdapter.getItems().clear();
        // The adapter list is rebuilt from the session cache's snapshot, then the pull header is
        // closed with the empty flag.
        messageAdapter.getItems().addAll(SessionMessagesCache.getMessages(userId));
        messageAdapter.notifyDataSetChanged();
        pullRefreshList.onRefreshComplete(messageAdapter.isEmpty());
        if (atBottom) {
            messageListView.setSelection(messageAdapter.getCount() - 1);
        }
    }

    private void markMessageStatus(int toId) {
        // Iterates over a copy of the items; only GiftMessage4 content whose target id equals toId
        // gets status 1, and other messages, which give null, are skipped.
        for (ChatMessage chatMessage : new ArrayList<>(messageAdapter.getItems())) {
            GiftMessage4 message = chatMessage.getContent(GiftMessage4.class);
            if (message != null && message.getTargetId() == toId) {
                message.setStatus(1);
            }
        }
        messageAdapter.notifyDataSetChanged();
    }

    private void handlePendingExtras() {
        // The text is split on '#': field 1 is the user, and field 2 is cut at its first "http"
        // into content before and link from there. With fewer than three fields or no "http",
        // indexOf gives -1 and substring throws, so the catch sends the whole text as a plain
        // message.
        String text = getIntent().getStringExtra("pengding_text");
        if (!TextUtils.isEmpty(text)) {
            try {
                String user = text.split("#")[1];
                String filePath = text.split("#")[2];
                String content = filePath.substring(0, filePath.indexOf("http"));
                String link = filePath.substring(filePath.indexOf("http"));
                MessageManager.sendCardMessage(userId, user, content, link);
            } catch (Exception e) {
                onTextSend(text);
            }
        }

        String imagePath = getIntent().getStringExtra("pengding_image");
        if (!TextUtils.isEmpty(imagePath)) {
            // A pending image goes through the static listener with mode 0, the same path as
            // images picked from the input box.
            imageSendListener.onResult(imagePath, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_icon:
                onHeaderLeftButtonClick(v);
                break;
            case R.id.header_right_icon:
                onHeaderRightButtonClick(v);
                break;
            case R.id.header_right_text:
                // The call needs OperationGuard.checkBusy to return false, then requests the
                // record permission with code 7 if canChat allows it, otherwise shows a toast.
                if (!OperationGuard.checkBusy()) {
                    if (FriendManager.canChat(userId)) {
                        CallPermissionHelper.requestRecordPermission(this, userId, 7);
                    } else {
                        showToast(R.string.message_callta_toast);
                    }
                }
                break;
            case R.id.profile_add_friend_btn:
                ProfileUiHelper.requestAddFriend(this, userId);
                break;
            case R.id.profile_friend_menu_accuse:
                AccuseUI.start(this, userId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        ChatUserSettingUI.launch(this, userId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The per-user background wins; without one, the entry stored under -1000000 is used, and
        // with neither the background is left unchanged.
        BackgroundItem message = ChatImageManager.getMessage(userId);
        if (message == null) {
            message = ChatImageManager.getMessage(-1000000);
        }
        if (message != null) {
            applyBackground(message.getBgType(), message.getBgValue());
        }
        MinimizeEntryHelper.refreshEntry(minimizeEntryView);
        // The entry view is refreshed and set active each time the screen resumes.
        minimizeEntryView.setActive(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the session cache, the proximity player and the profile helper when the
        // activity is destroyed.
        SessionMessagesCache.release(userId, true);
        ProximityPlayer.getInstance().release();
        ProximityPlayer.getInstance().pause();
        ProfileUiHelper.release();
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the soft keyboard bound to the input field after finishing.
        if (inputBox != null) {
            ActivityHelper.hideSoftInput((Activity) getContext(), inputBox.getEditText());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The input box gets the first claim on results; when it handles one, the method returns
        // without calling super.
        if (inputBox != null && inputBox.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // Request 111 comes from chooseForwardTarget, which allows one selection, so only the
        // first returned id is used.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            int[] userIds = data.getIntArrayExtra("friend_selector_userid_list");
            if (userIds != null && userIds.length > 0) {
                forwardMessageTo(userIds[0]);
                return;
            }
        }

        // Request 32521 returns a BackgroundItem that is applied at once.
        if (requestCode == 32521 && resultCode == Activity.RESULT_OK) {
            BackgroundItem item = (BackgroundItem) data.getSerializableExtra("extra_background");
            applyBackground(item.getBgType(), item.getBgValue());
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 发送消息委托实现
     */
    @Override
    public void onTextSend(CharSequence msg) {
        // Whitespace-only input shows a toast and sends nothing. Long text is saved to a file
        // under a temp path named by the current millis and sent as type 3 with the three returned
        // paths; shorter text is sent trimmed as type 0.
        if (TextUtils.isEmpty(msg.toString().trim())) {
            showToast(R.string.message_toast_content_empty);
            return;
        }
        String stringMsg = msg.toString().trim();
        final ChatMessage message = new ChatMessage();
        if (MessageUtils.isLongText(stringMsg)) {
            MessageUtils.saveTextToFile(stringMsg, PathUtil.getTempImagePath(userId, String.valueOf(System.currentTimeMillis())), new MessageUtils.TextSaveCallback() {
                @Override
                public void onSaved(String thumbPath, String originPath, String downloadPath) {
                    message.setType(3);
                    ImageContent content = new ImageContent();
                    content.setOriginPath(downloadPath);
                    content.setThumbPath(thumbPath);
                    content.setLocalPath(originPath);
                    message.setContent(content);
                    sendChatMessage(message, true);
                }
            });
        } else {
            message.setType(0);
            message.setContent(new TextData(msg.toString().trim()));
            sendChatMessage(message, true);
        }
    }

    @Override
    public void onEmojiSend(EmojiItem item) {
        ChatMessage message = new ChatMessage();
        message.setType(4);
        EmojiMessage content = new EmojiMessage();
        content.setEmojiId(item.getId());
        content.setEmojiType(item.getType());
        message.setContent(content);
        sendChatMessage(message, true);
    }

    @Override
    public void onResult(String url, int width, int height) {
        ChatMessage message = new ChatMessage();
        message.setContent(new TextData(url));
        message.setType(29);
        message.setContent(new ActMessage(url, width, height));
        sendChatMessage(message, true);
    }

    /**
     * Builds a type 18 GiftMessage from the master as sender to targetId as receiver, with the
     * receiver's nickname from the card loader and giftId stored as the gift count.
     */
    private void sendUserCard(int targetId, int giftId) {
        ChatMessage message = new ChatMessage();
        message.setType(18);
        GiftMessage content = new GiftMessage();
        content.setReceiverId(targetId);
        content.setReceiverName(UserCardLoader.getNickname(targetId));
        content.setSenderId(MasterManager.getMasterId());
        content.setSenderName(MasterManager.getMasterName());
        content.setGiftCount(giftId);
        message.setContent(content);
        sendChatMessage(message, true);
    }

    /**
     * Weak reference lets compression or copying outlive the activity; when the activity is gone,
     * the message goes straight to MessageManager and any error toast is dropped.
     */
    static class ImageSendListener implements StringIntCallback {
        private WeakReference<ChatUI> chatRef;
        private int userId;

        public ImageSendListener(ChatUI chat, int userId) {
            chatRef = new WeakReference<>(chat);
            this.userId = userId;
        }

        @Override
        public void onResult(String path, final int mode) {
            // GIFs are copied uncompressed to an image path named by the current millis, which
            // doubles as the attachment URL, and sent as type 27; a failed copy shows the
            // decode-failed toast.
            if (ImageUtil.isGif(path)) {
                String gifUrl = String.valueOf(System.currentTimeMillis());
                String gifTempPath = PathUtil.getImagePath(userId, gifUrl);
                StorageUtil.copy(path, gifTempPath);
                if (StorageUtil.isExists(gifTempPath)) {
                    final ChatMessage message = new ChatMessage();
                    message.setType(27);
                    PictureAttachmentData content = new PictureAttachmentData(8);
                    content.setMode(MessageUtils.getImageScalePercent(gifTempPath));
                    content.setUrl(gifUrl);
                    content.setLocalPath(gifTempPath);
                    message.setContent(content);
                    // If the activity is already gone, the message is still sent through
                    // MessageManager, just without the reload.
                    if (chatRef.get() != null) {
                        chatRef.get().sendChatMessage(message, false);
                    } else {
                        MessageManager.sendMessageAsSelf(userId, message);
                    }
                } else {
                    if (chatRef.get() != null) {
                        chatRef.get().showToast(R.string.message_decode_failed);
                    }
                }
            } else {
                // Other images are compressed; the callback gets a file id and the compressed
                // file, and an empty path shows the decode-failed toast.
                MessageUtils.compressImageWithSizeSync(path, mode, new MessageUtils.ImageCompleteCallback() {
                    @Override
                    public void onCompleted(String fileId, String originPath) {
                        if (!TextUtils.isEmpty(originPath)) {
                            // The compressed file is moved to the download path by copy then
                            // delete, and originPath is reused for the image path where the
                            // thumbnail is written, so the message's local path points to the
                            // thumbnail.
                            String orgPath = PathUtil.getDownloadPath(userId, fileId);
                            StorageUtil.copy(originPath, orgPath);
                            StorageUtil.deleteFile(originPath);
                            originPath = PathUtil.getImagePath(userId, fileId);
                            // The ratio returned while saving the thumbnail becomes the attachment
                            // mode of the type 2 message.
                            int compressRatio = MessageUtils.saveThumbnail(orgPath, originPath);
                            final ChatMessage message = new ChatMessage();
                            message.setType(2);
                            PictureAttachmentData content = new PictureAttachmentData();
                            content.setMode(compressRatio);
                            content.setLocalPath(originPath);
                            content.setUrl(fileId);
                            message.setContent(content);
                            if (chatRef.get() != null) {
                                chatRef.get().sendChatMessage(message, false);
                            } else {
                                MessageManager.sendMessageAsSelf(userId, message);
                            }
                        } else {
                            if (chatRef.get() != null) {
                                chatRef.get().showToast(R.string.message_decode_failed);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Recorder callbacks for voice messages: a stopped recording is sent as type 1 with duration,
     * local path and URL, and a finished upload rewrites the message keyed by the audio path with
     * its URL.
     */
    static class RecordListener implements MessageStore {
        private WeakReference<ChatUI> chatRef;
        private int userId;

        public RecordListener(ChatUI chat, int userId) {
            chatRef = new WeakReference<>(chat);
            this.userId = userId;
        }

        @Override
        public void onRecordStopped(String path, String url, int duration) {
            final ChatMessage message = new ChatMessage();
            message.setType(1);
            FocusInfo content = new FocusInfo();
            content.setDuration(duration);
            content.setLocalPath(path);
            content.setUrl(url);
            message.setContent(content);
            if (chatRef.get() != null) {
                chatRef.get().sendChatMessage(message, true);
            } else {
                MessageManager.sendMessageAsSelf(userId, message);
            }
        }

        @Override
        public void onRecordFinished(String audioPath, String audioUrl) {
            AppLogger.d("dev", "chatUI onRecordUploadCompleted", false);
            MessageManager.updateMessageByKey(audioPath, audioUrl);
        }

        @Override
        public String getFilePath(String url) {
            // Local file path and upload URL are both derived from the helpers, not from chat
            // state.
            return PathUtil.getLocalFilePath(url);
        }

        @Override
        public String getUploadUrl(String path) {
            return AttachmentApi.buildUploadUrl(path);
        }
    }

    /**
     * scroll true clears the input and forces the list to the bottom; false reloads and keeps the
     * position unless the view is already near the end.
     */
    private void sendChatMessage(final ChatMessage chatMessage, boolean scroll) {
        MessageManager.sendMessageAsSelf(userId, chatMessage);
        // The reload, and for scrolling sends the input clear, are posted to the activity handler
        // instead of running inline, so a caller on a callback thread does not touch views directly.
        if (scroll) {
            getHandler().post(this::clearInputAndReload);
        } else {
            getHandler().post(() -> reloadMessages(false));
        }
    }

    private void clearInputAndReload() {
        if (inputBox != null) {
            inputBox.getEditText().setText("");
        }
        reloadMessages(true);
    }

    private void chooseForwardTarget(ChatMessage message) {
        // Kept in a field because the target arrives later in onActivityResult under request 111.
        forwardMessage = message;
        FriendSelectorUI.SelectorParams params = new FriendSelectorUI.SelectorParams();
        params.topTitle = getString(R.string.message_forward_title);
        params.buttonTitle = getString(R.string.common_ok);
        params.onlineOnly = false;
        // A single selection with an empty filter, offline friends included.
        params.count = 1;
        params.filterIds = new ArrayList<>();
        FriendSelectorUI.start(this, params, 111);
    }

    private void forwardMessageTo(int toUserId) {
        if (forwardMessage != null) {
            // The AtMessage part is removed from the stored message itself before copying, then
            // the copy is sent and the toast shown.
            forwardMessage.removeContent(AtMessage.class);
            ChatMessage copiedMessage = new ChatMessage(forwardMessage, false);
            MessageManager.sendMessageWithFlag(toUserId, copiedMessage);
            showToast(R.string.message_forwarded_toast);
        }
    }

    /**
     * 输入框初始化
     * 各种输入框的点击事件等
     */
    private void initInputBox() {
        // Sets up the input box with three function entries (ids 2, 1 and 4), this activity as
        // text, emoji and keyword-image listener, a new RecordListener and page type 1.
        inputBox = (ChatInputNewBox) $(R.id.chat_input_new_box);
        inputBox.setVisibility(View.VISIBLE);
        List<TextRange> funcList = new ArrayList<>();
        funcList.add(new TextRange(2, R.drawable.icon_input_func_pic, getResources().getString(R.string.chat_input_func_pic)));
        funcList.add(new TextRange(1, R.drawable.icon_input_func_call, getResources().getString(R.string.chat_input_func_call)));
        funcList.add(new TextRange(4, R.drawable.icon_input_func_gift, getResources().getString(R.string.chat_input_func_gift)));
        inputBox.setUserId(userId);
        inputBox.setFuncList(funcList);
        inputBox.setOnSendListener(this);
        inputBox.setRecorderListener(new RecordListener(this, userId));
        // Relies on onPreInitView having run first, since it creates the static listener used
        // here.
        inputBox.setOnSendImageListener(imageSendListener);
        inputBox.setOnKeywordsImageSendListener(this);
        inputBox.setPageType(1);
        inputSwitchRoot.setInputBox(inputBox);
        final View chatContainerView = $(R.id.chat_container);
        inputBox.setInputNewBoxListener(new ChatInputNewBox.InputNewBoxListener() {
            @Override
            public void onFuncPanelShown() {
                // When the panel opens, the container is pinned at its current pixel height with
                // zero weight; when it closes, height 0 and weight 1 let it fill the remaining
                // space again.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chatContainerView.getLayoutParams();
                layoutParams.height = chatContainerView.getHeight();
                layoutParams.weight = 0f;
                chatContainerView.setLayoutParams(layoutParams);
            }

            @Override
            public void onFuncPanelHidden() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chatContainerView.getLayoutParams();
                layoutParams.height = 0;
                layoutParams.weight = 1f;
                chatContainerView.setLayoutParams(layoutParams);
            }

            @Override
            public void onVoiceModeChanged(boolean isVoiceMode) {

            }
        });

        // Unlike the plain touch listener, this one consumes the touch-down when it lands outside
        // the input box and onTouchOutside reports it acted, so that tap does not reach the list
        // rows.
        messageListView.setOnInterceptTouchListener(event -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Rect rect = new Rect();
                if (inputBox != null && inputBox.getGlobalVisibleRect(rect)) {
                    if (!rect.contains((int) event.getX(), (int) event.getY())) {
                        if (inputBox.onTouchOutside()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        });
    }

    @Override
    public void onForward(String msgId, ChatMessage message) {
        chooseForwardTarget(message);
    }
}
