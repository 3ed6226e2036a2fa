/*
 * Shows one chat group's message list and input box, and turns user input into group messages.
 * Message ids listed in the constructor are registered with the host's message bus;
 * `onHandleMessage` reacts to each one, mostly by copying `GroupChatManager`'s in-memory list for
 * `mGroupId` into the adapter, scrolling, and updating the unread and pull-to-refresh state. Text,
 * emoji, image, voice and shared content are each built into a `GroupMessage` and passed through
 * the static `sendMessage`, which hands them to `GroupChatManager`. The static `sUIRef` lets
 * static senders and listeners fill in a missing group id from the most recently created fragment.
 * Arguments must be read in `onCreate` before `onCreateView` builds the adapter with `mGroupId`,
 * and `onDestroy` releases the group's in-memory data.
 */
package group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import app.database.FunctionDatabase;
import app.db.tables.GroupMessageTable;

import api.net.AttachmentApi;

import chatroom.core.manager.ReferTextHelper;
import chatroom.daodao.text.DaodaoTextSpan;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.photodraweeview.PhotoDraweeView;
import cn.velmeria.lmkit.text.LengthFilter;
import cn.velmeria.lmkit.ui.SimpleOnScrollListener;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;
import cn.velmeria.lmkit.widget.ultraptr.header.PtrSimpleProgressHeader;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.h.b_2;
import com.facebook.imagepipeline.image.CloseableImage;
import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.PathUtil;
import common.cache.UserCardLoader;
import common.widget.emoji.type.EmojiItem;
import common.widget.inputbox.view.KeywordsCache;

import gift.spreadgift.SpreadGiftResultUI;
import gift.spreadgift.SpreadGiftSetUI;
import gift.spreadgift.model.SpreadGiftInfo;
import gift.spreadgift.widget.ReadyGrabFlowerDialog;
import gift.widget.GiftRainAnimator;

import group.adapter.GroupMessageAdapter;
import group.chat.GroupChatManager;
import group.chat.GroupInfoManager;
import group.chat.GroupManager;
import group.chat.GroupVoiceManager;
import group.image.MessageImageLoader;
import group.model.GroupMemberInfo;
import group.widget.GroupInputBox;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import message.MessageForwardUI;
import message.chat.MessageStore;
import message.chat.MessageUtils;
import message.chat.ProximityPlayer;
import message.chat.StringIntCallback;
import message.chat.StringIntIntCallback;
import message.content.ActMessage;
import message.content.AtMessage;
import message.content.ChatMessage;
import message.content.EmojiMessage;
import message.content.FocusInfo;
import message.content.GiftMessage3;
import message.content.GroupMessage;
import message.content.ImageContent;
import message.content.PictureAttachmentData;
import message.content.ShareLinkData;
import message.content.TagData;
import message.content.TextData;
import message.widget.VoiceTipsBar;

import moment.mention.MentionSpan;
import moment.refer.ReferItem;

import preview.ImagePreviewHelper;
import preview.PreviewCallbacks;
import preview.PreviewProvider;
import preview.PreviewerFragment;
import preview.ViewRectHelper;

/**
 * Implements the listener interfaces of the input box, the adapter, the pull-to-refresh list and
 * the keyword-image picker, so each of these widgets calls back into this one fragment, which
 * holds the group id and mode they all need.
 */
public class GroupChatFragment extends PreviewerFragment implements View.OnClickListener, View.OnTouchListener,
        OnRefreshListener,
        GroupMessageAdapter.OnMentionListener,
        GroupMessageAdapter.OnAutoScrollListener, GroupInputBox.SendListener,
        GroupInputBox.PhoneCallListener, GroupInputBox.SpreadListener, StringIntIntCallback {

    /**
     * Equal to 110; `onActivityResultHandled` checks it only after the input box has declined the
     * result.
     */
    private static final int REQUEST_CODE_SHARE = 0x6E;

    /**
     * Set in `onCreate` to the newest fragment, so the last one created wins; `sendMessage` reads
     * it to give group id 0 messages a group, and being weak it does not keep a destroyed fragment
     * reachable.
     */
    private static WeakReference<GroupChatFragment> sUIRef;
    private Button mUnreadCountButton;
    private GroupInputBox mInputBox;
    private GroupMessageAdapter mAdapter;
    /**
     * Despite the name, holds the index just past the last visible row (first visible plus visible
     * count), written in `onScroll` and compared with adapter count minus 3 to tell whether the
     * user is near the bottom.
     */
    private int mFirstVisibleItem;
    private PtrWithListView mListView;

    /**
     * Read from the "group_mode" argument; every send path passes it to `sendMessage`, where mode
     * 1 adds `TagData(1)`.
     */
    private int mGroupMode;
    /**
     * Read from the "group_id" argument, defaulting to 0; most handler cases compare `msg.arg1`
     * against it so events for other groups are ignored.
     */
    private int mGroupId;
    /**
     * 上次发言时间
     */
    private long mLastSendTime;
    /**
     * Fully rounded avatar options built in `onCreate`, used only for the pinned message's sender
     * avatar in `addAlt`.
     */
    private ImageOptions mAvatarOptions;
    /**
     * Adapter count saved when the adapter pauses auto-scroll; `onAutoScrollChanged` compares it
     * with the count on resume.
     */
    private int mSavedItemCount;

    /**
     * 置顶消息条
     */
    private View mAltLayout;
    private RecyclingImageView mAltImageView;
    /**
     * Pinned message from the "alt_message" argument or from event 40130058; null means no pinned
     * bar, and `hideAltMessage` resets it to null.
     */
    private GroupMessage mAltMessage;
    /**
     * 听筒/扬声器模式提示条
     */
    private VoiceTipsBar mVoiceTipsBar;
    /**
     * Plays the gift rain over the list for event 40130056.
     */
    private GiftRainAnimator mMessageHelper = new GiftRainAnimator();
    /**
     * Inverse of the adapter's auto-scroll flag; while false, new messages for this group do not
     * pull the list to the bottom.
     */
    private boolean mAutoScrollEnabled = true;

    /**
     * Mention references kept in step with the input text by the watcher added in `setupInputBox`
     * and by event 40120342.
     */
    private List<ReferItem> mMentions = new ArrayList<>();

    /**
     * Shared builder for the image previewer's loads and size lookups; `loadImage` sets its
     * load-end callback again on every call before building options.
     */
    final ImageOptions.Builder mAvatarOptionsBuilder = new ImageOptions.Builder();

    /**
     * Ids registered in `setupListeners`; each is a case in `onHandleMessage`, and 40150011 is
     * also added and removed by the resume and pause paths.
     */
    private int[] mMsgTypes;

    /**
     * Configures the preview image builder as unrounded, auto-playing animations and showing a
     * placeholder while loading, then fills the list of bus ids this fragment listens to.
     */
    public GroupChatFragment() {
        mAvatarOptionsBuilder.isRounded(false);
        mAvatarOptionsBuilder.isResetView(false);
        mAvatarOptionsBuilder.setAutoPlayAnimations(true);
        mAvatarOptionsBuilder.showImageOnLoading(R.drawable.moment_default_pic);
        mMsgTypes = new int[]{40130030, 40130012, 40130021, 40130015, 40130016, 40130019, 40130017, 40130029, 40130028,
                40130056, 40150011, 40130058, 40130059, 40130038, 40130036, 40070011, 40070012, 40070016, 40070025,
                40130018, 40130062, 40130047, 40120342};
    }

    /**
     * Dispatches bus events by `msg.what`; every path returns false, and only the cases with an
     * `arg1` check are limited to this group.
     */
    @SuppressLint("NewApi")
    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40070011:
                // `msg.obj` is cast without a check, so this id must carry a
                // `ProximityPlayer.PlayItem`; after the status is marked, the list is redrawn by
                // the next case.
                GroupManager.markGroupStatus(mGroupId, ((ProximityPlayer.PlayItem) msg.obj).getId());
                // 继续执行下一分支，刷新列表
            case 40070012:
                mAdapter.notifyDataSetChanged();
                break;
            // `msg.obj` is the tapped image view, and its tag carries the `ChatMessage` to
            // preview.
            case 40070016:
                if (msg.obj == null) {
                    return false;
                }
                RecyclingImageView recyclingImageView = (RecyclingImageView) msg.obj;
                ChatMessage chatMessage = (ChatMessage) recyclingImageView.getTag();
                // Moved off the UI thread because `loadAvatar` reads all of the group's messages
                // from the database before it posts back.
                Dispatcher.runOnSingleThread(() -> {
                    loadAvatar(chatMessage, recyclingImageView);
                });
                break;
            case 40070025: // 听筒/扬声器模式切换
                // `arg1` of 1 selects handset mode and any other value selects speaker mode; in
                // both cases the tip bar is shown before the switch.
                if (msg.arg1 == 1) {
                    mVoiceTipsBar.show(R.drawable.message_voice_view_left_3,
                            R.string.message_change_to_handset_mode_tips);
                    switchToHandsetMode();
                } else {
                    mVoiceTipsBar.show(R.drawable.message_voice_view_left_3,
                            R.string.message_change_to_speaker_mode_tips);
                    switchToSpeakerMode();
                }
                break;
            case 40120342: // 插入@信息
                GroupMemberInfo memberInfo = (GroupMemberInfo) msg.obj;
                // A null member yields an empty id list for the refer helper, which inserts
                // references in black.
                List<Integer> userIds = new ArrayList<>();
                if (memberInfo != null) {
                    userIds.add(memberInfo.getUserId());
                }
                ReferTextHelper.addReferIfNotExistDefaultColor(mInputBox.getEditText(), mMentions, userIds, Color.BLACK);
                break;
            case 40130012:
                reloadItems();
                break;
            case 40130015:
                // Refresh result for this group: unread and pull state are always updated, but the
                // list is reloaded and repositioned only when `arg2` is 0, and `obj` must then be
                // an Integer; with `obj` 5 row 4 is placed 10 px from the top.
                if (msg.arg1 == mGroupId) {
                    updatePullToRefreshState();
                    updateUnreadCount();
                    if (msg.arg2 == 0) {
                        // 更新消息
                        reloadItems();
                        // 滚动列表
                        mListView.getListView().setSelectionFromTop(
                                (Integer) msg.obj - 1, 10);
                    }
                    mListView.onRefreshComplete(mAdapter.isEmpty());
                }
                break;
            case 40130016: // 下拉刷新消息
                // `arg2` carries the target position; for `arg2` 21 row 20 is placed 10 px from
                // the top after the reload and the header close.
                if (msg.arg1 == mGroupId) {
                    // 更新消息
                    reloadItems();
                    // 关闭刷新窗口
                    mListView.onRefreshComplete(mAdapter.isEmpty());
                    // 滚动列表
                    mListView.getListView().setSelectionFromTop(msg.arg2 - 1, 10);
                    updatePullToRefreshState();
                }
                break;
            case 40130017:
                if (msg.arg1 == mGroupId) {
                    GroupChatManager.resetGroupUnread(mGroupId);
                }
                break;
            case 40130018:
            case 40130047:
            case 40130062:
                // Muting applies when the group info is in excuse mode and the master id differs
                // from the group id; the same rule is used in `setupInputBox`.
                mInputBox.setExcuseMode(GroupInfoManager.getOrCreateGroupInfo(mGroupId).isExcuseMode() && MasterManager.getMasterId() != mGroupId
                        ? true : false);
                break;
            case 40130019:
                if (msg.arg1 == mGroupId) {
                    // 更新消息
                    reloadItems();
                    mListView.getListView().setSelection(mAdapter.getCount() - 1);
                    // 修改状态
                    updatePullToRefreshState();
                }
                break;
            case 40130021:
                if (msg.arg1 == mGroupId) {
                    // Jumps to the bottom only when auto-scroll is on and the user already sees
                    // one of the last two rows; with 20 rows and `mFirstVisibleItem` 19, 19 > 17
                    // passes. The scroll is posted, so it runs after `reloadItems` below has
                    // updated the adapter and reads the new count.
                    if (mAutoScrollEnabled && mFirstVisibleItem > mAdapter.getCount() - 3) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                mListView.getListView().setSelection(mAdapter.getCount() - 1);
                            }
                        });
                    }
                    // 更新消息
                    reloadItems();
                    // 修改状态
                    updatePullToRefreshState();
                }
                break;
            case 40130028:
                if (msg.arg1 == mGroupId) {
                    reloadItems();
                    updateUnreadCount();
                    // Posted so the smooth scroll to the first row starts after the reload has
                    // been applied to the list.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            mListView.getListView().smoothScrollToPosition(0);
                        }
                    });
                }
                break;
            case 40130029: // 刷新未读消息数
                if (msg.arg1 == mGroupId) {
                    updateUnreadCount();
                }
                break;
            case 40130030:
                // Full load for this group: reload, show the newest row, then decide from the
                // loaded count whether the pinned bar stays.
                if (msg.arg1 == mGroupId) {
                    reloadItems();
                    updatePullToRefreshState();
                    mListView.getListView().setSelection(mAdapter.getCount() - 1);
                    checkAltVisibility();
                }
                break;
            case 40130056:
                // Gift rain is skipped while the fragment is not visible, and a null gift is
                // ignored.
                if (msg.arg1 == mGroupId && isVisible()) {
                    GiftMessage3 gift = (GiftMessage3) msg.obj;
                    if (gift != null) {
                        mMessageHelper.startRain(gift, mListView);
                    }
                }
                break;
            case 40130058:
                // The `instanceof` test also rejects a null `obj`, so only a real `GroupMessage`
                // becomes the pinned message.
                if (msg.arg1 == mGroupId && msg.obj instanceof GroupMessage) {
                    mAltMessage = (GroupMessage) msg.obj;
                    addAlt(mAltMessage);
                }
                break;
            case 40130059:
                reloadItems();
                break;
            case 40150011:
                SpreadGiftInfo spreadGiftInfo = (SpreadGiftInfo) msg.obj;
                // `obj` is cast and read without a null check; only `arg1` 0, spread type 2 and
                // the current session pass. If anyone has already grabbed, the result screen opens
                // and `break` skips the dialog; otherwise the grab dialog is shown.
                if (msg.arg1 == 0 && spreadGiftInfo.getSpreadType() == 2 && GroupChatManager.isCurrentSession(spreadGiftInfo.getSessionId())) {
                    if (!spreadGiftInfo.getGrabResult().getGrabbers().isEmpty()) {
                        SpreadGiftResultUI.start(getActivity(), spreadGiftInfo.getSenderId(), spreadGiftInfo.getSpreadId(), spreadGiftInfo.getTitle());
                        break;
                    }
                    ReadyGrabFlowerDialog.show(getActivity(), spreadGiftInfo.getSenderId(), spreadGiftInfo.getSpreadId(),
                            spreadGiftInfo.getTitle());
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Builds the previewer's list of every database message id of the group, as strings, plus the
     * position of the tapped message; ids 7, 9 and 12 with 9 tapped give ["7","9","12"] and index
     * 1. If the id is not found the index stays 0, and an empty list opens nothing.
     */
    private void loadAvatar(ChatMessage chatMessage, RecyclingImageView imageView) {
        List<ChatMessage> groupMessages = GroupChatManager.loadGroupMessagesFromDb(mGroupId);
        ArrayList<String> avatarList = new ArrayList<>();
        int avatarIndex = 0;
        for (int i = 0, size = groupMessages.size(); i < size; i++) {
            ChatMessage message = groupMessages.get(i);
            avatarList.add(String.valueOf(message.getMessageId()));
            if (message.getMessageId() == chatMessage.getMessageId()) {
                avatarIndex = i;
            }
        }
        if (avatarList.size() == 0) {
            return;
        }
        // Copied into an effectively final local so the lambda can capture it.
        int finalAvatarIndex = avatarIndex;
        Dispatcher.runOnUiThread(() -> loadAvatarImage(chatMessage, imageView, finalAvatarIndex, avatarList));
    }

    /**
     * Asks `MessageImageLoader` for the image with the view's own options; `getResult` is null
     * while the fetch has no result yet, and then the preview opens without a bitmap. The inner
     * `finally` closes the image reference and the outer one closes the data source, so both are
     * released even if `showPreview` throws.
     */
    private void loadAvatarImage(ChatMessage chatMessage, RecyclingImageView imageView, int avatarIndex, ArrayList<String> avatarList) {
        DataSource<CloseableReference<CloseableImage>> dataSource = null;
        try {
            dataSource = MessageImageLoader.prefetchImage(chatMessage, imageView.getImageOptions());
            if (dataSource != null) {
                CloseableReference<CloseableImage> ref = dataSource.getResult();
                if (ref != null) {
                    try {
                        Bitmap bmp = ((b_2) ref.get()).getUnderlyingBitmap();
                        getPreviewer().showPreview(imageView, bmp, avatarIndex, avatarList);
                    } finally {
                        CloseableReference.closeSafely(ref);
                    }
                } else {
                    getPreviewer().showPreview(imageView, null, avatarIndex, avatarList);
                }
            } else {
                getPreviewer().showPreview(imageView, null, avatarIndex, avatarList);
            }
        } finally {
            if (dataSource != null) {
                dataSource.close();
            }
        }
    }

    /**
     * Opens without a pinned message and with zero unread.
     */
    public static GroupChatFragment newInstance(int groupId, int groupMode) {
        return newInstance(groupId, groupMode, null, 0);
    }

    /**
     * `onCreate` reads "group_id", "group_mode" and "alt_message"; `checkAltVisibility` reads
     * "unread_count".
     */
    public static GroupChatFragment newInstance(int groupId, int groupMode, GroupMessage altMessage, int unread) {
        GroupChatFragment fragment = new GroupChatFragment();
        Bundle args = new Bundle();
        args.putInt("group_id", groupId);
        args.putInt("group_mode", groupMode);
        args.putParcelable("alt_message", altMessage);
        args.putInt("unread_count", unread);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run before `onCreateView`, because the adapter and the initial message list are built
     * from `mGroupId` set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageOptions.Builder options = new ImageOptions.Builder();
        sUIRef = new WeakReference<>(this);
        options.isRounded(true);
        options.RoundedType(ImageOptions.RoundedType.Full);
        options.showImageOnLoading(R.drawable.default_avatar_failed);
        options.showImageOnFail(R.drawable.default_avatar_failed);
        mAvatarOptions = options.build();

        // Missing arguments give 0 for the id and mode and null for the pinned message.
        mGroupId = getArguments().getInt("group_id", 0);
        mGroupMode = getArguments().getInt("group_mode", 0);
        mAltMessage = (GroupMessage) getArguments().getParcelable("alt_message");
    }

    /**
     * The previewer refers to images by message id as a decimal string; each callback below finds
     * the matching adapter item by comparing that string.
     */
    @Override
    protected PreviewProvider createPreviewProvider() {
        return new PreviewProvider(getActivity()) {
            @Override
            public PreviewCallbacks.RectProvider getRectProvider() {
                return new PreviewCallbacks.RectProvider() {
                    @Override
                    public Rect getViewRect(String id) {
                        // Linear search through the adapter items; the row view is found by the
                        // tag equal to the message object, and null is returned when no item has
                        // the id.
                        for (ChatMessage chatMessage : mAdapter.getItems()) {
                            String cid = String.valueOf(chatMessage.getMessageId());
                            if (cid.equals(id)) {
                                View itemView = mListView.getListView().findViewWithTag(chatMessage);
                                Rect rect = new Rect();
                                ViewRectHelper.getRectOnScreen(itemView, rect, null);
                                return rect;
                            }
                        }
                        return null;
                    }

                    @Override
                    public Rect getImageRect(String id) {
                        // Returns a rect sized to the cached bitmap, so a 640 by 480 image gives
                        // (0, 0, 640, 480); if the fetch has no result yet, or the id is not
                        // found, null is returned. Both `finally` blocks run on the early return,
                        // so the reference and the data source are closed.
                        for (ChatMessage chatMessage : mAdapter.getItems()) {
                            String cid = String.valueOf(chatMessage.getMessageId());
                            if (cid.equals(id)) {
                                ImageOptions options = mAvatarOptionsBuilder.build();
                                DataSource<CloseableReference<CloseableImage>> dataSource = MessageImageLoader.prefetchImage(chatMessage, options);
                                try {
                                    if (dataSource != null) {
                                        CloseableReference<CloseableImage> ref = dataSource.getResult();
                                        try {
                                            if (ref != null) {
                                                Bitmap bmp = ((b_2) ref.get()).getUnderlyingBitmap();
                                                return new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
                                            }
                                        } finally {
                                            if (ref != null) {
                                                ref.close();
                                            }
                                        }
                                    }
                                } finally {
                                    if (dataSource != null) {
                                        dataSource.close();
                                    }
                                }
                            }
                        }

                        return null;
                    }
                };
            }

            @Override
            public void loadImage(final String id, final View container, final Runnable completed) {
                // `Long.valueOf` throws `NumberFormatException` for an id that is not numeric.
                final long MessageId = Long.valueOf(id);
                Dispatcher.runOnDBSingleThread(new Runnable() {
                    @Override
                    public void run() {
                        final ChatMessage chatMessage = DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).getMediaMessage(MessageId, mGroupId);
                        // No media message in the database still completes the load, just without
                        // an image.
                        if (chatMessage == null) {
                            completed.run();
                            return;
                        }

                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Set on the builder before `build()` is called below, so the
                                // container is resized to the loaded size before `completed` runs;
                                // the container must be both a `PhotoDraweeView` and a
                                // `RecyclingImageView`.
                                mAvatarOptionsBuilder.onLoadEnd((status, width, height) -> {
                                    PhotoDraweeView view = (PhotoDraweeView) container;
                                    view.update(width, height);
                                    completed.run();
                                });

                                // Type 29 messages carry an `ActMessage` image; every other type
                                // is read as a picture attachment.
                                if (chatMessage.getMsgType() == 29) {
                                    ActMessage actContent = chatMessage.getContent(ActMessage.class);
                                    MessageImageLoader.showImageUrl(actContent, (RecyclingImageView) container, mAvatarOptionsBuilder.build());
                                } else {
                                    PictureAttachmentData attachmentData = chatMessage.getContent(PictureAttachmentData.class);
                                    MessageImageLoader.showCachedOrRemote(attachmentData, (RecyclingImageView) container, mAvatarOptionsBuilder.build());
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public PreviewCallbacks.ClickProvider getClickProvider() {
                return new PreviewCallbacks.ClickHandler() {
                    @Override
                    public boolean onImageClick(String id) {
                        // Opens the full preview for a matching message only when it has a cached
                        // or local path, and returns true to consume the click. Type 29 uses mode
                        // 8 when its image type is 1 and 2 otherwise, and pictures use their own
                        // mode; when no path is found the loop continues and false is returned.
                        for (ChatMessage chatMessage : mAdapter.getItems()) {
                            String cid = String.valueOf(chatMessage.getMessageId());
                            if (cid.equals(id)) {
                                String uri = null;
                                int msgType = 0;
                                if (chatMessage.getMsgType() == 29) {
                                    ActMessage actContent = chatMessage.getContent(ActMessage.class);
                                    uri = MessageImageLoader.getCachePath(actContent);
                                    msgType = actContent.getImageType() == 1 ? 8 : 2;
                                } else {
                                    PictureAttachmentData attachmentData = chatMessage.getContent(PictureAttachmentData.class);
                                    uri = MessageImageLoader.getLocalPath(attachmentData);
                                    msgType = attachmentData.getMode();
                                }
                                if (!TextUtils.isEmpty(uri)) {
                                    ImagePreviewHelper.openPreview(uri, GroupChatFragment.this.getContext(), msgType);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Load-more, empty and loading views are disabled, so the list only has the
        // pull-to-refresh header.
        View view = inflater.inflate(R.layout.ui_group_chat_fragment, container, false);
        mListView = (PtrWithListView) view.findViewById(R.id.group_chat_listview);
        mListView.setLoadMoreEnabled(false);
        mListView.setEmptyViewEnabled(false);
        mListView.setLoadingViewEnabled(false);

        PtrSimpleProgressHeader header = new PtrSimpleProgressHeader(getActivity());
        mListView.setPtrHeaderView(header);
        mListView.setPtrUIHandler(header);

        mInputBox = (GroupInputBox) view.findViewById(R.id.message_input_box);
        mUnreadCountButton = (Button) view.findViewById(R.id.group_chat_unread_count);
        mAdapter = new GroupMessageAdapter(getActivity(), mGroupId, mGroupMode);
        mAdapter.setMentionListener(this);
        // the message menu's Forward; MessageForwardUI answers REQUEST_CODE_SHARE (110)
        mAdapter.setForwardListener((item, message) -> MessageForwardUI.launch(getActivity(), message));

        //重新进入群聊先加载到内存的数据
        mAdapter.getItems().addAll(GroupChatManager.getGroupMessages(mGroupId));
        mAdapter.setAutoScrollListener(this);

        mListView.getListView().setSelector(android.R.color.transparent);
        mListView.getListView().setAdapter(mAdapter);
        mListView.getListView().setOnTouchListener(this);

        // Whenever the list view changes size and has items, a posted scroll moves it to the
        // newest row after the layout pass.
        mListView.getListView().setOnSizeChangedListener((w, h, oldw, oldh) -> {
            if (!mAdapter.isEmpty()) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToBottom();
                    }
                });
            }
        });

        mAltLayout = view.findViewById(R.id.layout_alt);
        mAltImageView = (RecyclingImageView) view.findViewById(R.id.alt_avatar);
        mVoiceTipsBar = (VoiceTipsBar) view.findViewById(R.id.voice_tips_bar);

        setupListeners();
        return view;
    }

    private void scrollToBottom() {
        mListView.getListView().setSelection(mAdapter.getCount() - 1);
    }

    /**
     * `getOrCreateGroup` runs before the pull state, the unread count and the share send, all of
     * which read this group; the voice tips bar starts hidden.
     */
    private void setupListeners() {
        mListView.getListView().setOnScrollListener(new SimpleOnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Stores the index one past the last visible row; first row 10 with 6 visible
                // gives 16.
                mFirstVisibleItem = firstVisibleItem + visibleItemCount;
            }
        });

        mListView.setOnRefreshListener(this);
        mUnreadCountButton.setOnClickListener(this);

        registerMessages(mMsgTypes);
        GroupChatManager.getOrCreateGroup(mGroupId);
        updatePullToRefreshState();
        updateUnreadCount();

        setupInputBox();
        handleShareIntent();
        mVoiceTipsBar.setVisibility(View.GONE);
    }

    private void setupInputBox() {
        mInputBox.setFragment(this);
        mInputBox.setFunctionVisibility(KeywordsCache.getFunctionIds());
        // Limits one pick to 9 images; picked files reach `ImageSendListener` and recordings reach
        // `RecorderListener`.
        mInputBox.setMaxImageCount(9);
        mInputBox.setOnSpread(this);
        mInputBox.setOnSendListener(this);
        mInputBox.setRecorderListener(new RecorderListener(this));
        mInputBox.setPhoneCallListener(this);
        mInputBox.setOnSendImageListener(new ImageSendListener(this));
        mInputBox.setOnKeywordsImageSendListener(this);

        mInputBox.setExcuseMode(GroupInfoManager.getOrCreateGroupInfo(mGroupId).isExcuseMode() && mGroupId != MasterManager.getMasterId());
        // Input is capped at 500 characters, and text past the cap shows a toast naming the limit.
        LengthFilter filter = new LengthFilter(500, new LengthFilter.OnBeyondMaxLengthListener() {
            @Override
            public void onBeyond() {
                showToast(getString(R.string.common_max_input_tips, "500"));
            }
        });
        mInputBox.getEditText().setFilters(new InputFilter[]{filter});
        // When the watcher fires, the member list opens; `openMemberList` ignores the value it is
        // given.
        ReferTextHelper.addMentionWatcher(mInputBox.getEditText(), mMentions, value -> openMemberList(value));
    }

    private void openMemberList(Object value) {
        // Opens the member list with source 1.
        GroupMemberUI.startWithSource(getActivity(), mGroupId, 1);
    }

    public void onGroupModeChanged(int mode) {
        int lastMode = mGroupMode;
    }

    @Override
    public void onClick(View v) {
        // Only the unread button is handled; other views fall through unchanged.
        switch (v.getId()) {
            case R.id.group_chat_unread_count:
                loadUnreadMessages();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On touch down outside the input box's visible rect the box's state is reset; returning
        // false leaves the event to the list so scrolling still works.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect mInputBoxGlobalRect = new Rect();
            if (mInputBox.getGlobalVisibleRect(mInputBoxGlobalRect) && !mInputBoxGlobalRect.contains((int) event.getX(),
                    (int) event.getY())) {
                // 点击输入框以外区域时重置输入框状态
                mInputBox.resetInputState();
            }
        }
        return false;
    }

    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        // The input box gets the result first; only a result it declines can be the forward
        // result, and success shows a toast.
        if (mInputBox != null && mInputBox.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (requestCode == REQUEST_CODE_SHARE && resultCode == Activity.RESULT_OK) {
            showToast(R.string.message_forwarded_toast);
        }
    }

    /**
     * Static so the static send paths and `ImageSendListener` can use it; an illegal name shows a
     * toast and blocks the send.
     */
    public static boolean checkNameLegal() {
        if (!MasterManager.getMaster().isNameIsLegal()) {
            AppUtils.showToast(R.string.common_username_illegal);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while hidden, because `onHiddenChanged` handles the hidden transitions.
        if (!isHidden()) {
            resumeListening();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            pauseListening();
        }
    }

    /**
     * Together with `onResume` and `onPause`, keeps event 40150011 registered only while the
     * fragment is shown and resumed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            pauseListening();
        } else {
            resumeListening();
        }
    }

    /**
     * Leaving the screen also releases the proximity voice player.
     */
    private void pauseListening() {
        // 停止播放语音
        ProximityPlayer.getInstance().release();
        unregisterMessages(new int[]{40150011});
    }

    private void resumeListening() {
        registerMessages(new int[]{40150011});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops temporary messages and the in-memory data for this group;
        // `GroupChatManager.getGroupMessages` is what the adapter was filled from.
        GroupChatManager.removeTempMessage(mGroupId);
        GroupChatManager.releaseGroup(mGroupId); // 释放群内存数据
    }

    private void updatePullToRefreshState() {
        // Pull-to-refresh is on exactly when `GroupChatManager` reports the group as locked.
        mListView.setPullToRefreshEnabled(GroupChatManager.isGroupLocked(mGroupId));
    }

    private void reloadItems() {
        // A null list leaves the current rows in place; otherwise the adapter's own list is
        // cleared and refilled by copying, so it never holds the manager's list itself.
        List<GroupMessage> items = GroupChatManager.getGroupMessages(mGroupId);
        if (items != null) {
            mAdapter.getItems().clear();
            mAdapter.getItems().addAll(items);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void updateUnreadCount() {
        // The button is hidden and disabled at 0 unread; above 99 the format gets the string "99+"
        // (150 shows 99+), otherwise the number (42 shows 42).
        String format = getString(R.string.group_chat_unread_msg_format);
        int unread = GroupChatManager.getGroupUnreadCount(mGroupId);
        mUnreadCountButton.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        mUnreadCountButton.setText(String.format(Locale.getDefault(), format, unread > 99 ? "99+" : unread));
        mUnreadCountButton.setEnabled(unread > 0);
    }

    private void loadUnreadMessages() {
        // Offline taps do nothing; online, the button is disabled to block repeat taps until
        // `updateUnreadCount` re-enables it, and the group cache is cleared.
        if (NetworkHelper.isConnected(getActivity())) {
            mUnreadCountButton.setEnabled(false);
            GroupChatManager.clearGroupCache(mGroupId);
        }
    }

    /**
     * 处理启动页面时带入的分享内容
     */
    private void handleShareIntent() {
        // The extra is removed at once, so a later read of the same activity intent finds no share
        // and does not send it twice.
        String shareValue = getActivity().getIntent().getStringExtra("group_share_value");
        getActivity().getIntent().removeExtra("group_share_value");
        // Without the flag the value counts as a share; with the flag set to false it is treated
        // as an image file path.
        boolean isShare = getActivity().getIntent().getBooleanExtra("group_is_share", true);
        if (!TextUtils.isEmpty(shareValue)) {
            if (isShare) {
                try {
                    // Expects at least three '#' parts; "tag#Title#Some text http-part" gives
                    // title "Title", content "Some text " and url "http-part". A missing part, or
                    // a body without "http" (indexOf -1 makes substring throw), drops into the
                    // catch.
                    String title = shareValue.split("#")[1];
                    String body = shareValue.split("#")[2];
                    String content = body.substring(0, body.indexOf("http"));
                    String url = body.substring(body.indexOf("http"));
                    GroupMessage msg = new GroupMessage();
                    msg.setMsgType(25);
                    msg.setStatus(0);
                    ShareLinkData linkData = new ShareLinkData();
                    linkData.setTitle(title);
                    linkData.setContent(content);
                    linkData.setUrl(url);
                    msg.addData(linkData);
                    mLastSendTime = System.currentTimeMillis();
                    sendMessage(mGroupMode, msg);
                } catch (Exception e) {
                    // 解析失败时按普通文本发送
                    onTextSend(shareValue);
                }
            } else {
                sendImageFile(mGroupMode, mGroupId, shareValue);
            }
        }
    }

    /**
     * Sends a keyword image as type 29 with the md5 as text and an `ActMessage` holding the size;
     * the group id is left 0, so `sendMessage` takes it from `sUIRef`.
     */
    @Override
    public void onResult(String md5, int width, int height) {
        GroupMessage msg = new GroupMessage();
        msg.addData(new TextData(md5));
        msg.setMsgType(29);
        ActMessage imgContent = new ActMessage(md5, width, height);
        msg.addData(imgContent);
        sendMessage(mGroupMode, msg);
    }

    /**
     * Static so the image listener can send after the fragment is gone, using the group id passed
     * in. A GIF is copied uncompressed to a path named by the current milliseconds and sent as
     * type 27 with mode 8; a failed copy shows a toast. Any other file is compressed, and the send
     * happens later in `onSavedImage`.
     */
    private static void sendImageFile(int groupMode, final int mGroupId, String file) {
        if (ImageUtil.isGif(file)) {
            String now = String.valueOf(System.currentTimeMillis());
            String path = PathUtil.getImagePath(mGroupId, now);
            StorageUtil.copy(file, path);
            if (StorageUtil.isExists(path)) {
                GroupMessage msg = new GroupMessage();
                msg.setMsgType(27);
                msg.setGroupId(mGroupId);
                PictureAttachmentData content = new PictureAttachmentData(8);
                content.setScale(MessageUtils.getImageScalePercent(path));
                content.setFileName(now);
                content.setLocalPath(path);
                msg.addData(content);
                sendMessage(groupMode, msg);
            } else {
                AppUtils.showToast(R.string.message_decode_failed);
            }
        } else {
            MessageUtils.compressImage(file,
                    (key, path) -> onSavedImage(mGroupId, groupMode, key, path));
        }
    }

    private static void onSavedImage(final int mGroupId, final int groupMode, String key, String path) {
        // An empty compressed path means compression failed and only a toast is shown.
        if (!TextUtils.isEmpty(path)) {
            // The compressed file moves to the original-image path, and a thumbnail is written
            // from that copy; the message stores the thumbnail path and scale and uses the key as
            // file name.
            String temp = PathUtil.getOriginalImagePath(mGroupId, key);
            StorageUtil.copy(path, temp); // 原文件
            StorageUtil.deleteFile(path); // 删除压缩文件

            String thumbPath = PathUtil.getImagePath(mGroupId, key);
            int scalePercent = MessageUtils.saveThumbnail(temp, thumbPath);

            GroupMessage msg = new GroupMessage();
            msg.setMsgType(2);
            // The group id is set here, so `sendMessage` keeps it and does not substitute
            // `sUIRef`'s group.
            msg.setGroupId(mGroupId);
            PictureAttachmentData content = new PictureAttachmentData(2);
            content.setScale(scalePercent);
            content.setLocalPath(thumbPath); // 缩略图
            content.setFileName(key);
            msg.addData(content);
            AppLogger.fatal("save Group Message send fileName: " + key);
            sendMessage(groupMode, msg);
        } else {
            AppUtils.showToast(R.string.message_decode_failed);
        }
    }

    @Override
    public void onTextSend(final CharSequence input) {
        final String text;
        // The whole send is skipped when the master name is not legal.
        if (checkNameLegal()) {
            mLastSendTime = System.currentTimeMillis();

            final AtMessage atContent = new AtMessage();

            if (input instanceof Editable) {
                Editable editable = (Editable) input;
                // Each text span with a non-zero `getSpanWidth` becomes an @ target with that
                // value as user id, and `lastEnd` ends at the furthest span end.
                DaodaoTextSpan[] spans = MessageUtils.getMentionSpans(editable);
                int lastEnd = 0;

                if (spans != null) {
                    for (DaodaoTextSpan span : spans) {
                        if (span.getSpanWidth() != 0) {
                            AtMessage.AtTarget target = new AtMessage.AtTarget();
                            target.userId = span.getSpanWidth();
                            target.userName = span.getText();
                            atContent.addTarget(target);
                        }

                        int spanEnd = editable.getSpanEnd(span);
                        if (spanEnd > lastEnd) {
                            lastEnd = spanEnd;
                        }
                    }
                }

                // 正文取最后一个@之后的内容
                text = MessageUtils.removeLineBreaks(editable.subSequence(lastEnd, editable.length()).toString());
                if (TextUtils.isEmpty(text)) {
                    showToast(R.string.message_toast_content_empty);
                    return;
                }
                mInputBox.getEditText().setText("");

                // `MentionSpan` mentions add further targets, but only those with a non-zero user
                // id that report valid.
                MentionSpan[] bb = editable.getSpans(0, editable.length(), MentionSpan.class);
                if (bb != null) {
                    for (MentionSpan mention : bb) {
                        if (mention.getUserId() != 0 && mention.isValid()) {
                            AtMessage.AtTarget target = new AtMessage.AtTarget();
                            target.userId = mention.getUserId();
                            target.userName = mention.getName();
                            atContent.addTarget(target);
                        }
                    }
                }
            } else {
                String content = input.toString();
                text = content;
                if (TextUtils.isEmpty(text)) {
                    showToast(R.string.message_toast_content_empty);
                    return;
                }
                mInputBox.getEditText().setText("");
            }

            // Final so the save callback can fill it; long text is sent as type 3 only once it has
            // been saved to a file, with the file's md5, name and path, while short text goes out
            // at once as type 0.
            final GroupMessage msg = new GroupMessage();
            if (MessageUtils.isLongText(text)) {
                MessageUtils.saveTextToFile(text, PathUtil.getTextPath(mGroupId, String.valueOf(System.currentTimeMillis())),
                        new MessageUtils.TextSaveCallback() {
                            @Override
                            public void onSaved(String fileName, String localPath, String fileMd5) {
                                msg.setMsgType(3);
                                ImageContent content = new ImageContent();
                                content.setMd5(fileMd5);
                                content.setFileName(fileName);
                                content.setLocalPath(localPath);
                                msg.addData(content);
                                msg.addData(atContent);
                                sendMessage(mGroupMode, msg);
                            }
                        });
            } else {
                msg.setMsgType(0);
                msg.addData(new TextData(text));
                msg.addData(atContent);
                sendMessage(mGroupMode, msg);
            }
        }
    }

    @Override
    public void onEmojiSelected(EmojiItem item) {
        // Sent as type 4 with the emoji's id and name, and only for a legal name.
        if (checkNameLegal()) {
            mLastSendTime = System.currentTimeMillis();
            GroupMessage msg = new GroupMessage();
            msg.setMsgType(4);
            EmojiMessage content = new EmojiMessage();
            content.setId(item.getId());
            content.setName(item.getName());
            msg.addData(content);
            sendMessage(mGroupMode, msg);
        }
    }

    /**
     * A message without a group id takes it from the latest live fragment. Otherwise it keeps the
     * group id it already has. Mode 1 appends TagData(1) before sending.
     */
    public static void sendMessage(int mode, GroupMessage msg) {
        if (msg.getGroupId() == 0 && sUIRef != null && sUIRef.get() != null) {
            msg.setGroupId(sUIRef.get().mGroupId);
        }
        if (mode == 1) {
            msg.addData(new TagData(1));
        }
        GroupChatManager.sendGroupMessage(msg.getGroupId(), msg);
    }

    /**
     * 向输入框插入@
     */
    @Override
    public void insertFace(int uid) {
        // An id already present as a mention span makes the call return without change; otherwise
        // the new span goes after the end of the furthest existing mention, so spans ending at 5
        // and 11 put it at 11, and with no spans at 0.
        Editable editable = mInputBox.getEditText().getText();
        int start = 0;
        DaodaoTextSpan[] spans = MessageUtils.getMentionSpans(editable);

        // 遍历原有 @span, 避免重复@的人
        if (spans != null) {
            for (DaodaoTextSpan span : spans) {
                if (uid == span.getSpanWidth()) {
                    return;
                }

                int spanEnd = editable.getSpanEnd(span);
                if (spanEnd > start) {
                    start = spanEnd;
                }
            }
        }

        editable.insert(start, MessageUtils.buildMentionSpan(
                getActivity(), uid, UserCardLoader.getUserName(uid), 0xFF808080));//@的字体颜色
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // Only asks `GroupChatManager` to flush the group's data; the list is not touched here.
        GroupChatManager.flushGroupData(mGroupId);
    }

    /**
     * 填充并显示置顶宣言
     */
    private void addAlt(GroupMessage message) {
        // The click handler reads `mAltMessage` when clicked, not the parameter, jumps to its row
        // if it is still in the adapter, then hides the bar.
        mAltLayout.setVisibility(View.VISIBLE);
        mAltLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = findMessageIndex(mAltMessage, mAdapter.getItems());
                if (index > -1) {
                    mListView.getListView().setSelection(index);
                }
                hideAltMessage();
            }
        });
        OrnamentAvatarLoader.loadAvatarWithOptions(message.getSenderId(), mAltImageView, mAvatarOptions);
    }

    private void hideAltMessage() {
        // Clearing the message keeps the bar hidden in later `checkAltVisibility` calls.
        mAltLayout.setVisibility(View.GONE);
        mAltMessage = null;
    }

    /**
     * 查找置顶消息在消息列表中的位置，若不存在返回-1
     */
    private int findMessageIndex(GroupMessage message, List<? extends ChatMessage> messageList) {
        // Searches from the newest end using `GroupMessage.equals`, so the last equal entry wins,
        // and a null message gives -1.
        if (message != null) {
            for (int i = messageList.size() - 1; i >= 0; i--) {
                ChatMessage msg = messageList.get(i);
                if (message.equals(msg)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void checkAltVisibility() {
        // With no pinned message the bar stays hidden.
        if (mAltMessage == null) {
            hideAltMessage();
        } else {
            int unreadCount = getArguments().getInt("unread_count", 0);
            // The bar stays only while fewer messages are loaded than the unread count; unread 30
            // with 20 loaded shows it and sets the group status to 10, while 30 loaded hides it.
            if (mAdapter.getCount() >= unreadCount) {
                hideAltMessage();
            } else {
                addAlt(mAltMessage);
                GroupChatManager.setGroupStatus(mGroupId, (unreadCount - mAdapter.getCount()));
            }
        }
    }

    @Override
    public void onAutoScrollChanged(boolean autoScroll) {
        // `true` means the adapter paused auto-scroll, so the count is saved. On resume the list
        // jumps to the bottom only if fewer than 3 rows arrived meanwhile; saved 40 and now 42
        // jumps, now 45 stays.
        mAutoScrollEnabled = !autoScroll;
        if (autoScroll) {
            mSavedItemCount = mAdapter.getCount();
        } else {
            if (mAdapter.getCount() - mSavedItemCount < 3) {
                mListView.getListView().setSelection(mAdapter.getCount() - 1);
            }
        }
    }

    @Override
    public void onSendGift() {
        // Opens the spread gift setup with type 2 for this group.
        SpreadGiftSetUI.start(getActivity(), 2, mGroupId);
    }

    public GroupInputBox getInputBox() {
        return mInputBox;
    }

    /**
     * Load-more is turned off in `onCreateView`, and this callback does nothing.
     */
    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {

    }

    /**
     * Static listener for voice recordings that copies the group id and mode when it is created,
     * so a recording can still be sent after the fragment is gone.
     */
    static class RecorderListener implements MessageStore {

        private WeakReference<GroupChatFragment> mFragment;
        private int mGroupId;
        private int mGroupMode;

        public RecorderListener(GroupChatFragment fragment) {
            mFragment = new WeakReference<>(fragment);
            mGroupId = fragment.mGroupId;
            mGroupMode = fragment.mGroupMode;
        }

        @Override
        public void onRecordStopped(String key, String file, int duration) {
            // Voice clips go out as type 1 with a `FocusInfo` holding duration, key and local
            // file.
            GroupMessage msg = new GroupMessage();
            msg.setMsgType(1);
            FocusInfo content = new FocusInfo();
            content.setDuration(duration);
            content.setFileName(key);
            content.setLocalPath(file);
            msg.addData(content);

            // While the fragment lives, `sendMessage` applies the mode tag and takes the group id
            // from `sUIRef`, because this message has none; otherwise the message goes straight to
            // the saved group id without the mode tag.
            if (mFragment.get() != null) {
                GroupChatFragment fragment = mFragment.get();
                sendMessage(mGroupMode, msg);
            } else {
                GroupChatManager.sendGroupMessage(mGroupId, msg);
            }
        }

        @Override
        public void onRecordFinished(String key, String url) {
            AppLogger.d("dev", "GroupChat onRecordUploadCompleted", false);
            // After the upload finishes, the message stored under the key gets the uploaded URL.
            GroupChatManager.updateMessageByKey(key, url);
        }

        @Override
        public String getFilePath(String url) {
            // The local voice path is derived from the URL by `PathUtil`.
            return PathUtil.getVoicePath(url);
        }

        @Override
        public String getUploadUrl(String key) {
            return AttachmentApi.buildUploadUrl(key);
        }
    }

    /**
     * Image picker callback that sends each picked file through the static `sendImageFile` with
     * the group id and mode copied at construction; the picker's mode argument is not used.
     */
    static class ImageSendListener implements StringIntCallback {

        private WeakReference<GroupChatFragment> mFragment;
        private int mGroupId;
        private int mGroupMode;

        public ImageSendListener(GroupChatFragment fragment) {
            mFragment = new WeakReference<>(fragment);
            mGroupId = fragment.mGroupId;
            mGroupMode = fragment.mGroupMode;
        }

        @Override
        public void onResult(String file, int mode) {
            // Same name check as text and emoji, so nothing is sent for an illegal name.
            if (!checkNameLegal()) {
                return;
            }
            sendImageFile(mGroupMode, mGroupId, file);
        }
    }
}
