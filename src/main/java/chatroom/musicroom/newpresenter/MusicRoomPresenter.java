/*
 * Drives the music room's chat list and image preview, and shows feedback for the room notice,
 * blacklist and seat settings. Messages routed by buildRoutes are batched in pendingMessages and
 * flushed by refreshTask 300 ms after the last arrival. The flush either follows the bottom of the
 * list or counts unseen messages behind a reminder view. An image-load message carries a
 * RecyclingImageView tagged with its ChatMessage: the adapter items are copied, filtered on a
 * single worker thread into message-id keys, then the bitmap is fetched and shown on the UI thread
 * through the FrescoPreviewer. The PreviewProvider from createPreviewProvider answers that
 * previewer's rectangle, image-loading and click callbacks by matching those keys against adapter
 * items.
 */
package chatroom.musicroom.newpresenter;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Message;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import chatroom.adapter.MessageListAdapter;
import chatroom.view.ChatMessageView;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUiManager;
import chatroom.core.model.RoomInfo;
import chatroom.core.viewmodels.RoomTitleViewModel;
import chatroom.core.widget.SummonDialog;
import chatroom.daodao.image.DaodaoImageLoader;
import chatroom.daodao.manager.DaodaoManager;
import chatroom.invite.cache.InviteCache;
import chatroom.musicroom.MusicRoomNewUI;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.photodraweeview.PhotoDraweeView;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.facebook.datasource.DataSource;
import com.torvedor.music.R;

import common.settings.UserSettings;
import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.Presenter;
import common.widget.SpaceItemDecoration;
import common.widget.YWInterceptRecyclerView;

import group.image.MessageImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import message.content.ActMessage;
import message.content.ChatMessage;
import message.content.MessageInfo;
import message.content.PictureAttachmentData;

import preview.PreviewCallbacks;
import preview.PreviewProvider;
import preview.ImagePreviewHelper;
import preview.ViewRectHelper;
import preview.fresco.FrescoPreviewer;

/**
 *UI控制器
 */

public class MusicRoomPresenter extends Presenter<MusicRoomNewUI> implements ChatMessageView.OnDialogStateListener{
    private YWInterceptRecyclerView messageRecyclerView;
    private MessageListAdapter adapter;
    /**
     * Messages received since the last flush; filled by addPendingMessage and cleared only at the
     * end of refreshTask.
     */
    private List<MessageInfo> pendingMessages=new ArrayList<>();
    private TextView newMsgRemindView;
    /**
     * Unseen messages counted while the user is away from the bottom; above 10 the list jumps to
     * the bottom and this resets to 0.
     */
    private int  newMsgCount=0;
    /**
     * False while a message dialog is open and true otherwise; written only by
     * onDialogStateChanged.
     */
    private boolean autoScrollLocked=true;
    /**
     * Adapter item count recorded when a dialog opens, compared on close to decide whether to
     * scroll.
     */
    private int lastItemCount;
    //图片加载option
    final ImageOptions.Builder imageOptionsBuilder = new ImageOptions.Builder();

    /**
     * Created at the end of the constructor from createPreviewProvider and returned by
     * getPreviewer.
     */
    public FrescoPreviewer imagePreviewer;

    protected PreviewCallbacks getPreviewer(){
        return imagePreviewer;
    }

    /**
     * One shared instance, so addPendingMessage can remove and re-post the same runnable to
     * debounce bursts.
     */
    private Runnable refreshTask;

    // Copy of the adapter items taken on the UI thread; read only on the single worker thread.
    private List<MessageInfo> previewItems;

    public MusicRoomPresenter(MusicRoomNewUI container) {
        super(container);

        imageOptionsBuilder.isRounded(false);
        imageOptionsBuilder.isResetView(false);
        imageOptionsBuilder.setAutoPlayAnimations(true);
        imageOptionsBuilder.showImageOnLoading(R.drawable.moment_default_pic);

        // Built before any message can arrive, because addPendingMessage removes and re-posts this
        // exact instance.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                // The batch is appended before the checks below, so getItemCount already includes
                // the pending messages.
                adapter.addItems(pendingMessages);
                adapter.notifyDataSetChanged();

                // Ends true only when every non-null pending message has status 0; an empty batch
                // also leaves it true and forces a scroll.
                boolean sent = true;
                for (MessageInfo pending : pendingMessages) {
                    ChatMessage chatMessage = (ChatMessage) pending;
                    if (chatMessage != null) {
                        sent &= chatMessage.getStatus() == 0? true: false;
                    }
                }

                int position = ((LinearLayoutManager) messageRecyclerView.getLayoutManager()).findLastVisibleItemPosition();

                // Example: 20 rows with the last visible at 19, then a batch of 3 makes 23 items;
                // 19 + 3 == 22, so the user was at the bottom and the list follows.
                if (position + pendingMessages.size() == adapter.getItemCount() - 1 || sent) {
                    messageRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
                } else if (position + pendingMessages.size() != adapter.getItemCount() - 1) {
                    // Example: with 8 already unseen, a batch of 3 makes 11, which exceeds 10, so
                    // the reminder is hidden, the count reset and the list jumps to the bottom
                    // instead.
                    newMsgCount += pendingMessages.size();
                    if (newMsgCount > 10) {
                        newMsgRemindView.setVisibility(View.GONE);
                        newMsgCount = 0;
                        messageRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
                    } else {
                        newMsgRemindView.setVisibility(View.VISIBLE);
                    }
                }

                // A true result from trimItems scrolls again to the new last position.
                if (adapter.trimItems()) {
                    messageRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
                }

                // Cleared last because the size checks above still need the batch; the next
                // addPendingMessage starts a new one.
                pendingMessages.clear();
            }
        };

        // Runs before the views are looked up, since it uses only the container's dialog.
        showAnnouncement();
        messageRecyclerView = (YWInterceptRecyclerView) findView(R.id.msg_recycler_view);
        newMsgRemindView=(TextView)findView(R.id.new_msg_remind);
        adapter = new MessageListAdapter(container.getContext());
        adapter.setDialogStateListener(this);

        messageRecyclerView.addItemDecoration(new SpaceItemDecoration(ViewHelper.dp2px(getContext(), 4), 1));
        messageRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        messageRecyclerView.setAdapter(adapter);
        // Initial fill from the display queue, scrolled to the last item.
        refreshMessages(true);

        newMsgRemindView.setOnClickListener(view -> onRemindClick(view));

        messageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Whenever a scroll state change leaves the last item fully visible, this sends
                // the id that buildRoutes maps to onResetUnread, hiding the reminder.
                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                    MessageProxy.sendEmptyMessage(40120412);
                }
            }
        });

        // Created after the adapter and recycler view are assigned, because the provider's
        // callbacks read both.
        imagePreviewer = new FrescoPreviewer(createPreviewProvider());
        imagePreviewer.setOnShowListener(shown -> clearContainerFocus(shown));
    }

    /**
     * Does nothing on an empty list; otherwise hides the reminder, zeroes the counter and
     * smooth-scrolls to the last item.
     */
    private void onRemindClick(View view){
        if (adapter.getItemCount() > 0) {
            newMsgRemindView.setVisibility(View.GONE);
            newMsgCount = 0;
            messageRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private void clearContainerFocus(boolean flag){
        if (flag) {
            if (getContainer().getView() != null) {
                getContainer().getView().clearFocus();
            }
        }else {
            if (getContainer().getView() != null) {
                getContainer().getView().clearFocus();
            }
        }
    }

    @Override
    protected List<Pair<Integer, MessageListener>> buildRoutes(MessageRegistryBuilder builder) {
        return builder
                .add(40120063, this::onRoomUpdate)
                .add(40120281,this::onAnnouncement)
                .add(40120273, this::onClearNotice)
                .add(40120023, this::onBlacklistResult)
                .add(40120293, this::onShowRoomTip)
                .add(40120411, this::onNewMessage)
                .add(40120417, this::onScrollToBottom)
                .add(40120412, this::onResetUnread)
                .add(40070016, this::onLoadImage)
                .getPairs();
    }


    /**
     * arg1 is the result code and arg2 the lock setting that showSeatSettingResult stores on
     * success.
     */
    private void onRoomUpdate(Message msg) {
        showSeatSettingResult(ChatRoomManager.getRoomData(), msg.arg1, msg.arg2);
    }

    private void onAnnouncement(Message msg) {
        showAnnouncement();
    }

    private void onClearNotice(Message msg) {
        clearNoticeFlag();
    }

    private void onBlacklistResult(Message msg) {
        showBlacklistResult(msg.arg1, msg.arg2);
    }

    private void onShowRoomTip(Message msg) {
        SummonDialog.showIfNotRecent(getContext(), ChatRoomManager.getRoomData().getOwnerId());
    }

    /**
     * obj is expected to be a MessageInfo; a null obj is dropped by addPendingMessage.
     */
    private void onNewMessage(Message msg) {
        addPendingMessage((MessageInfo) msg.obj);
    }

    private void onScrollToBottom(Message msg) {
        refreshMessages(true);
    }

    private void onResetUnread(Message msg) {
        resetNewMsgCount();
    }

    private void onLoadImage(Message msg) {
        loadImageAsync(msg);
    }

    private void resetNewMsgCount(){
        newMsgCount=0;
        newMsgRemindView.setVisibility(View.GONE);
    }

    /**
     * Each call cancels and re-posts refreshTask, so a burst flushes once; example: three messages
     * 100 ms apart flush together 300 ms after the third.
     */
    void addPendingMessage(MessageInfo message) {
        if (message == null)
            return;
        pendingMessages.add(message);
        getHandler().removeCallbacks(refreshTask);
        getHandler().postDelayed(refreshTask, 300);
    }

    /**
     * Replaces the whole list with the display queue; a null queue leaves the list empty.
     */
    private void refreshMessages(boolean scroll) {
        Queue<MessageInfo> src = DaodaoManager.getDisplayQueue();

        adapter.clearItems();
        if(src==null){}
        else
        adapter.addItems(src);

        adapter.notifyDataSetChanged();
        if (scroll) {
            messageRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * obj must be a RecyclingImageView whose tag is its ChatMessage. The adapter items are copied
     * here, so the worker thread reads a fixed list rather than the live adapter.
     */
    private void loadImageAsync(Message msg){
        if (msg.obj == null) {
            return;
        }
        RecyclingImageView imageView = (RecyclingImageView) msg.obj;
        ChatMessage message = (ChatMessage) imageView.getTag();

        List<MessageInfo> snapshot = new ArrayList<>(adapter.getItems());
        Dispatcher.runOnSingleThread(() -> {
            // Assigned on the worker thread just before startPreview reads it there.
            previewItems = snapshot;
            startPreview(message,imageView);
        });
    }

    /**
     * Keeps items of type 2 or 27 and builds their message ids as keys in list order; idx is the
     * tapped message's position among them and stays 0 if it is absent. Example: items A(1), B(2),
     * C(5), D(27), E(2) with D tapped give keys B, D, E and idx 1. No matching items means no
     * preview.
     */
    private void startPreview(ChatMessage message,RecyclingImageView imageView){
        List<MessageInfo> previewDatas = new ArrayList<>();
        Iterator<MessageInfo> iterator = previewItems.iterator();
        while (iterator.hasNext()) {
            MessageInfo data = iterator.next();
            if (data.getType() == 2 ||
                    data.getType() == 27) {
                previewDatas.add(data);
            }
        }
        ArrayList<String> keys = new ArrayList<>();
        int idx = 0;
        for (int i = 0; i < previewDatas.size(); i++) {
            ChatMessage md = (ChatMessage) previewDatas.get(i);
            keys.add(String.valueOf(md.getMessageId()));

            if (md.getMessageId() == message.getMessageId()) {
                idx = i;
            }
        }
        if (keys.size() == 0) {
            return;
        }

        // Effectively-final copy so the lambda can capture it.
        int index=idx;

        Dispatcher.runOnUiThread(() ->fetchAndShowImage(message,imageView,index, keys));
    }

    /**
     * Runs on the UI thread and asks DaodaoImageLoader for the image. With no data source, or no
     * result yet from getResult, the preview opens with a null bitmap. The image reference is
     * closed once showPreview returns, and the data source in the outer finally.
     */
    private void fetchAndShowImage(ChatMessage message, RecyclingImageView imageView, int idx, ArrayList<String> keys){
        DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource = null;
        try {
            dataSource = DaodaoImageLoader.prefetchImage(message, imageOptionsBuilder.build());
            if (dataSource != null) {
                com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage> closeableReference = dataSource.getResult();
                if (closeableReference != null) {
                    try {
                        Bitmap source = ((com.facebook.imagepipeline.h.b_2) closeableReference.get()).getUnderlyingBitmap();
                        getPreviewer().showPreview(imageView, source,idx, keys);
                    } finally {
                        com.facebook.common.references.CloseableReference.closeSafely(closeableReference);
                    }
                } else {
                    getPreviewer().showPreview(imageView, null,idx, keys);
                }
            } else {
                getPreviewer().showPreview(imageView, null,idx, keys);
            }
        } finally {
            if (dataSource != null) {
                dataSource.close();
            }
        }
    }

    /**
     * The provider is tied to the container's activity; every callback identifies an image by the
     * message-id string key built in startPreview.
     */
    protected PreviewProvider createPreviewProvider() {
        return new PreviewProvider(getContainer().getActivity()) {
            @Override
            public PreviewCallbacks.RectProvider getRectProvider() {
                return new PreviewCallbacks.RectProvider() {


                    @Override
                    public Rect getViewRect(String key) {
                        for (MessageInfo info : adapter.getItems()) {
                            ChatMessage md = (ChatMessage) info;
                            String mdKey = String.valueOf(md.getMessageId());
                            if (mdKey.equals(key)) {
                                View childView = messageRecyclerView.findViewWithTag(md);
                                Rect rect = new Rect();
                                ViewRectHelper.getRectOnScreen(childView, rect,
                                        new Point(0, ViewHelper.dp2px(MusicRoomPresenter.this.getContainer().getContext(), -24)));
                                return rect;
                            }
                        }
                        return null;
                    }

                    @Override
                    public Rect getImageRect(String text) {
                        for (MessageInfo info : adapter.getItems()) {
                            ChatMessage md = (ChatMessage) info;
                            String mdKey = String.valueOf(md.getMessageId());
                            if (mdKey.equals(text)) {
                                DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource = DaodaoImageLoader.prefetchImage(md, imageOptionsBuilder.build());
                                if (dataSource != null) {
                                    com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage> closeableReference = null;
                                    try {
                                        closeableReference = dataSource.getResult();
                                        if (closeableReference != null) {
                                            Bitmap source = ((com.facebook.imagepipeline.h.b_2) closeableReference.get()).getUnderlyingBitmap();
                                            return new Rect(0, 0, source.getWidth(), source.getHeight());
                                        }
                                    } finally {
                                        if (closeableReference != null) {
                                            closeableReference.close();
                                        }
                                        if (dataSource != null) {
                                            dataSource.close();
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
            public void loadImage(String key, View view, Runnable imageReadyCall) {
                final long messageId = Long.valueOf(key);
                Dispatcher.runOnDBSingleThread(()->loadByKey(messageId,view,imageReadyCall));
            }

            // An id that no longer resolves ends here silently, and imageReadyCall is never run.
            private void loadByKey(long messageId,View view, Runnable imageReadyCall){
                ChatMessage msg = DaodaoManager.findMessageById(messageId);
                if (msg == null) {
                    return;
                }

                Dispatcher.runOnUiThread(()->bindImage(view,imageReadyCall,msg));
            }

            private void bindImage(View view, Runnable imageReadyCall, ChatMessage msg){
                // The load-end callback is set on the shared builder before build(), so the
                // options passed below report completion to this view.
                imageOptionsBuilder.onLoadEnd((status, width, height) ->onImageLoaded(view,imageReadyCall,status,width,height));

                // Type 29 messages carry an ActMessage attachment; all others are loaded as
                // PictureAttachmentData.
                if (msg.getType() == 29) {
                    MessageImageLoader.showImageUrl(msg.getAttachment(ActMessage.class), (RecyclingImageView) view,
                            imageOptionsBuilder.build());
                } else {
                    DaodaoImageLoader.loadImageWithFallback(msg.getAttachment(PictureAttachmentData.class),
                            (RecyclingImageView) view, imageOptionsBuilder.build());
                }
            }

            // Resizes the PhotoDraweeView to the loaded width and height, then signals the
            // previewer that the image is ready; status is not consulted.
            private void onImageLoaded(View view, Runnable imageReadyCall, int status, int width, int height){
                ((PhotoDraweeView) view).update(width, height);
                imageReadyCall.run();
            }

            @Override
            public PreviewCallbacks.ClickProvider getClickProvider() {
                return new PreviewCallbacks.ClickHandler() {

                    @Override
                    public boolean onImageClick(String key) {
                        for (MessageInfo info : adapter.getItems()) {
                            ChatMessage msg = (ChatMessage) info;
                            String mdKey = String.valueOf(msg.getMessageId());
                            if (mdKey.equals(key)) {
                                String path;
                                int previewType;
                                if (msg.getType() == 29) {
                                    ActMessage picContent = msg.getAttachment(ActMessage.class);
                                    path = MessageImageLoader.getCachePath(picContent);
                                    previewType = picContent.getMediaType() == 1 ? 8 : 2;
                                } else {
                                    PictureAttachmentData picContent = msg.getAttachment(PictureAttachmentData.class);
                                    path = DaodaoImageLoader.getCachePath(picContent);
                                    previewType = picContent.getPreviewType();
                                }
                                if (!TextUtils.isEmpty(path)) {
                                    ImagePreviewHelper.openPreview(path, MusicRoomPresenter.this.getContext(), previewType);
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
    public void onDialogStateChanged(boolean opening) {
        autoScrollLocked = !opening;
        if (opening) {
            lastItemCount = adapter.getItemCount();
        } else {
            if (adapter.getItemCount() - lastItemCount < 3)
                messageRecyclerView.scrollToPosition(adapter.getItemCount()-1);
        }
    }

    /**
     * The waiting dialog is always dismissed; the toast shows only while the container is visible.
     * Result 0 means success, and any other code is appended to the failure text.
     */
    private void showBlacklistResult(int result, int id) {
        getContainer().dismissWaitingDialog();
        if (result == 0) {
            if (getContainer().isVisible())
                AppUtils.showToast(R.string.chat_room_add_blacklist_success);
        } else {
            if (getContainer().isVisible())
                AppUtils.showToast(AppUtils.getContext().getString(R.string.chat_room_add_blacklist_failed) + "(" + result + ")");
        }
    }

    /**
     * An empty notice shows nothing. A shown notice is then cleared, so a later call displays
     * nothing until a new notice is set.
     */
    void showAnnouncement() {
        String content = RoomUiManager.getRoomNotice();
        if ("".equals(content))
            return;
        getContainer().showNegativeDialog(
                getContainer().getString(R.string.common_prompt),
                content,
                getContainer().getString(R.string.common_i_known));
        RoomUiManager.setRoomNotice("");
    }

    /**
     * On result 0, writes lockSeat to both the invite cache and the room object; 26 shows the coin
     * tip; other codes are appended to the failure text. The title view model reloads in every
     * case.
     */
    void showSeatSettingResult(RoomInfo roomInfo, int result, int lockSeat) {
        getContainer().dismissWaitingDialog();
        if (result == 0) {

            InviteCache.updateRoomSetting(roomInfo.getRoomId(), lockSeat);
			
            roomInfo.setRoomSetting(lockSeat);
            getContainer().showToast(R.string.profile_toast_chat_setting_success);
        } else if (result == 26) {
            getContainer().showToast(R.string.chat_room_lock_golden_coin_not_enough_tip);
        } else {
            getContainer().showToast(getContainer().getAppString(R.string.chat_room_forbid_failed) + "(" + result + ")");
        }
        RoomTitleViewModel titleViewModel = (RoomTitleViewModel) getContainer().getViewModel(RoomTitleViewModel.class);
        titleViewModel.loadRoomInfo(roomInfo);
    }

    /**
     * Clears the idle-timeout flag only when it is set and the user setting for opening the room
     * when people enter is on.
     */
    public void clearNoticeFlag() {
        if (RoomUiManager.isIdleTimeout()) {
            if (UserSettings.isOpenChatRoomOnPeopleEnter()) {
                RoomUiManager.setIdleTimeout(false);
            }
        }
    }

    @Override
    protected void onBind() {
        // The flag is rechecked on each bind after the base binding.
        super.onBind();
        clearNoticeFlag();
    }
    
}
