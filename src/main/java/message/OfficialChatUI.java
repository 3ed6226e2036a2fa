/*
 * Shows the chat with the official session (SessionManager.OFFICIAL_ID) as a pull-to-refresh list,
 * lets the user send text, long-text and picture messages into it, and opens tapped images in a
 * full-screen previewer. onCreate creates the session's message cache, onInitView wires the list,
 * input box and action buttons, then registers three message codes. handleMessage reacts to those
 * codes by rebuilding the adapter from SessionMessagesCache, sorted by creation time. Image
 * preview work runs on Dispatcher background threads and returns to the UI thread to show results.
 * The static active flag is true from onPreInitView until onDestroy, which also releases the
 * cache.
 */
package message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.database.FunctionDatabase;
import app.db.tables.MessageTable;

import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.photodraweeview.PhotoDraweeView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.DialogUtil;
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

import common.cache.PathUtil;
import common.config.model.ChatMenuItem;
import common.config.OfficialChatTable;
import common.ui.HeaderMode;

import group.image.MessageImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import message.adapter.OfficialChatAdapter;
import message.chat.MessageManager;
import message.chat.MessageUtils;
import message.chat.SessionMessagesCache;
import message.chat.UserInfoBuilder;
import message.content.ChatMessage;
import message.content.ImageContent;
import message.content.PictureAttachmentData;
import message.content.TextData;
import message.item.SessionManager;
import message.widget.ActionMenuPopup;
import message.widget.OfficialMsgInputBox;

import preview.ImagePreviewHelper;
import preview.PreviewCallbacks;
import preview.PreviewProvider;
import preview.PreviewerActivity;
import preview.ViewRectHelper;

public class OfficialChatUI extends PreviewerActivity implements View.OnClickListener, OfficialMsgInputBox.InputListener, ActionMenuPopup.ItemSelectListener {
    /**
     * Opens the chat with the input box already shown in place of the action bar.
     */
    public static void launch(Context context) {
        launch(context, true);
    }

    /**
     * openInputBox travels as an intent extra; onInitData reads it back, defaulting to false when
     * it is absent.
     */
    public static void launch(Context context, boolean openInputBox) {
        Intent intent = new Intent(context, OfficialChatUI.class);
        intent.putExtra(EXTRA_OPEN_INPUT_BOX, openInputBox);
        context.startActivity(intent);
    }

    /**
     * Static, so it is shared by every instance: set in onPreInitView and cleared in onDestroy.
     */
    public static boolean active = false;
    private static final String EXTRA_OPEN_INPUT_BOX = "extra_open_input_box";
    /**
     * Matched in onActivityResult to decide when the forwarded toast is shown.
     */
    private static final int REQ_CODE_FORWARD = 110;
    /**
     * One builder shared by the whole screen; loadPictureIntoView sets an onLoadEnd callback on
     * this same builder before building from it.
     */
    final ImageOptions.Builder imageOptions = new ImageOptions.Builder();
    private OfficialMsgInputBox inputBox;
    private LinearLayout actionLayout;
    private TextView activityButton;
    private TextView torvedorButton;
    private TextView feedbackButton;
    private PtrWithListView refreshView;
    private ListView listView;
    private OfficialChatAdapter adapter;
    private ActionMenuPopup popupMenu;
    private OfficialChatTable configTable;
    /**
     * Passed to registerMessages in onInitView; handleMessage switches on exactly these three
     * values.
     */
    private int[] registeredMessages = {
            40070001,
            40070021,
            40070016,
    };

    {
        // An instance initializer runs before the constructor body, so these options are set
        // before the first build() in loadPreviewImage or the preview provider.
        imageOptions.isRounded(false);
        imageOptions.isResetView(false);
        imageOptions.showImageOnLoading(R.drawable.moment_default_pic);
    }

    // 10004 is the session id of the official account
    @Override
    protected boolean handleMessage(Message msg) {
        // Every path returns false. The first two codes act only when arg1 is the official session
        // id and break out otherwise.
        switch (msg.what) {
            case 40070001:
                if (msg.arg1 != SessionManager.OFFICIAL_ID) {
                    break;
                }
                refreshMessages(false);
                break;
            case 40070021:
                // The Boolean is unboxed before the session check, so msg.obj must hold a non-null
                // Boolean for this code even when arg1 names another session.
                boolean sentDirect = (boolean) msg.obj;
                if (msg.arg1 != SessionManager.OFFICIAL_ID) {
                    break;
                }
                refreshMessages(sentDirect);
                // After an update not caused by a send, arg2 is used as a 1-based row offset by
                // the header views: arg2 = 5 with one header selects adapter row 4, which is list
                // position 5.
                if (!sentDirect && msg.arg2 > 0) {
                    listView.setSelection(msg.arg2 - 1 + listView.getHeaderViewsCount());
                }
                // Pull-to-refresh is left enabled only while SessionMessagesCache.isFinished
                // returns true for this session.
                refreshView.setPullToRefreshEnabled(SessionMessagesCache.isFinished(SessionManager.OFFICIAL_ID));
                break;
            case 40070016:
                // A null payload ends handling at once; otherwise the image view's tag must be its
                // ChatMessage, or the cast below throws.
                if (msg.obj == null) {
                    return false;
                }
                RecyclingImageView image = (RecyclingImageView) msg.obj;
                ChatMessage chatMessage = (ChatMessage) image.getTag();
                // Loading the session's messages and prefetching the image both happen on
                // Dispatcher's single background thread, off the UI thread.
                Dispatcher.runOnSingleThread(() -> loadPreviewImage(chatMessage, image));
                break;
        }
        return false;
    }

    /**
     * Builds the previewer's key list from every message id in the session, in the order
     * MessageManager.loadMessages returns them, and records the tapped message's index; if its id
     * is not found the index stays 0. With no messages it returns before any prefetch. A prefetch
     * result supplies the bitmap, a data source without a result shows the preview with no bitmap,
     * and a null data source shows nothing.
     */
    private void loadPreviewImage(ChatMessage message, RecyclingImageView view) {
        List<ChatMessage> chatMessages = MessageManager.loadMessages(SessionManager.OFFICIAL_ID);
        int position = 0;
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0, size = chatMessages.size(); i < size; i++) {
            ChatMessage chatMessage = chatMessages.get(i);
            list.add(String.valueOf(chatMessage.getMsgId()));
            if (chatMessage.getMsgId() == message.getMsgId()) {
                position = i;
            }
        }
        if (list.size() == 0) {
            return;
        }

        // Copied into an effectively final local so the lambdas below can capture it.
        int index = position;
        DataSource<CloseableReference<CloseableImage>> dataSource = null;
        try {
            dataSource = MessageImageLoader.prefetchImage(message, imageOptions.build());
            if (dataSource != null) {
                CloseableReference<CloseableImage> ref = dataSource.getResult();
                if (ref != null) {
                    try {
                        // The image is cast to b_2 to reach its bitmap; the inner finally closes
                        // the reference whether or not posting to the UI thread succeeds.
                        Bitmap bm = ((b_2) ref.get()).getUnderlyingBitmap();
                        Dispatcher.runOnUiThread(() -> showPreviewWithBitmap(view, bm, index, list));
                    } finally {
                        CloseableReference.closeSafely(ref);
                    }
                } else {
                    Dispatcher.runOnUiThread(() -> showPreviewWithoutBitmap(view, index, list));
                }
            }
        } finally {
            // The data source is handed to close() in finally, so this also happens when prefetching
            // or the bitmap step throws.
            if (dataSource != null) {
                dataSource.close();
            }
        }
    }

    /**
     * Both helpers give the previewer the same index and key list; they differ only in the bitmap
     * passed.
     */
    private void showPreviewWithBitmap(RecyclingImageView image, Bitmap bm, int index, ArrayList<String> keys) {
        getPreviewer().showPreview(image, bm, index, keys);
    }

    private void showPreviewWithoutBitmap(RecyclingImageView image, int index, ArrayList<String> keys) {
        // A null bitmap here reflects a prefetch that produced no result.
        getPreviewer().showPreview(image, null, index, keys);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        // Marks the screen active before its views are built.
        active = true;
    }

    @Override
    protected PreviewProvider createPreviewProvider() {
        // Gives the previewer screen rects, image sizes, on-demand image loading and long-click
        // handling. Each is keyed by the message id string built in loadPreviewImage.
        return new PreviewProvider(this) {

            // A single Rect reused by every getViewRect call, so each lookup overwrites the rect
            // returned by the one before.
            private Rect rect = new Rect();

            @Override
            public PreviewCallbacks.RectProvider getRectProvider() {
                return new PreviewCallbacks.RectProvider() {
                    @Override
                    public Rect getViewRect(String key) {
                        // Linear search of the adapter items for the message whose id string
                        // equals key. The row view is found by its tag, which must be the
                        // ChatMessage itself. Returns null when no item matches.
                        for (ChatMessage chatMessage : adapter.getItems()) {
                            if (String.valueOf(chatMessage.getMsgId()).equals(key)) {
                                View targetView = listView.findViewWithTag(chatMessage);
                                ViewRectHelper.getRectOnScreen(targetView, rect, null);
                                return rect;
                            }
                        }
                        return null;
                    }

                    @Override
                    public Rect getImageRect(String key) {
                        // Measures the prefetched bitmap and returns a rect at origin 0,0 of that
                        // width and height. Returns null when no item matches, the prefetch is
                        // null or it has no result yet.
                        for (ChatMessage chatMessage : adapter.getItems()) {
                            if (String.valueOf(chatMessage.getMsgId()).equals(key)) {
                                DataSource<CloseableReference<CloseableImage>> dataSource = MessageImageLoader.prefetchImage(chatMessage, imageOptions.build());
                                if (dataSource != null) {
                                    CloseableReference<CloseableImage> ref = null;
                                    try {
                                        ref = dataSource.getResult();
                                        if (ref != null) {
                                            Bitmap bitmap = ((b_2) ref.get()).getUnderlyingBitmap();
                                            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                                        }
                                    } finally {
                                        // The nested finally makes sure dataSource.close() still runs
                                        // if closing the reference throws.
                                        try {
                                            if (ref != null) {
                                                ref.close();
                                            }
                                        } finally {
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
            public void loadImage(String messageId, View view, Runnable callback) {
                // Long.valueOf throws NumberFormatException for a key that is not a decimal
                // number. The database lookup then moves to the DB thread.
                long id = Long.valueOf(messageId);
                Dispatcher.runOnDBSingleThread(() -> loadPreviewAsync(id, callback, view));
            }

            private void loadPreviewAsync(long messageId, Runnable callback, View view) {
                ChatMessage chatMessage = DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).loadMessageBySmsId(messageId);
                // When the message is missing from the table the callback still runs, here on the
                // DB thread.
                if (chatMessage == null) {
                    callback.run();
                    return;
                }
                // View work must return to the UI thread.
                Dispatcher.runOnUiThread(() -> loadPictureIntoView(chatMessage, view, callback));
            }

            private void loadPictureIntoView(ChatMessage item, View view, Runnable callback) {
                PictureAttachmentData attachmentData = item.getAttachment(PictureAttachmentData.class);
                // The listener is set on the shared builder before build(), so this build carries
                // this view and callback.
                imageOptions.onLoadEnd((width, height, length) -> onImageLoaded(view, callback, width, height, length));
                MessageImageLoader.showCachedOrRemote(attachmentData, (RecyclingImageView) view, imageOptions.build());
            }

            private void onImageLoaded(View view, Runnable callback, int width, int height, int invoked) {
                ((PhotoDraweeView) view).update(height, invoked);
                callback.run();
            }

            @Override
            public PreviewCallbacks.ClickProvider getClickProvider() {
                // Opens the image menu only for a matching message that has a picture attachment
                // with a non-empty local path. Otherwise it returns false and leaves the long
                // click unconsumed.
                return new PreviewCallbacks.ClickHandler() {
                    @Override
                    public boolean onImageLongClick(String messageId) {
                        for (ChatMessage chatMessage : adapter.getItems()) {
                            if (String.valueOf(chatMessage.getMsgId()).equals(messageId)) {
                                PictureAttachmentData item = chatMessage.getAttachment(PictureAttachmentData.class);
                                if (item != null) {
                                    String path = MessageImageLoader.getLocalPath(item);
                                    if (!TextUtils.isEmpty(path)) {
                                        ImagePreviewHelper.showImageMenu(path, OfficialChatUI.this.getContext(), item.getFilePath());
                                        return true;
                                    }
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_official_chat);
        // The session cache is created here, before any refreshMessages call reads from it.
        SessionMessagesCache.create(SessionManager.OFFICIAL_ID);
        MessageManager.clearMessagesForUser(SessionManager.OFFICIAL_ID);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        inputBox = (OfficialMsgInputBox) findViewById(R.id.message_input_box);
        inputBox.setListener(this);
        refreshView = (PtrWithListView) findViewById(R.id.list_message);
        // Only pull-to-refresh is used; the load-more, empty and loading views are all turned off.
        refreshView.setLoadMoreEnabled(false);
        refreshView.setEmptyViewEnabled(false);
        refreshView.setLoadingViewEnabled(false);
        // The same header object serves as both header view and UI handler, so it receives the
        // pull progress it draws.
        PtrSimpleProgressHeader ptrHeaderView = new PtrSimpleProgressHeader(this);
        refreshView.setPtrHeaderView(ptrHeaderView);
        refreshView.setPtrUIHandler(ptrHeaderView);
        // The header and action bar are set up before the adapter. registerMessages runs last,
        // once listView and adapter exist, because handleMessage uses both.
        initHeaderTitles();
        initActionBar();
        adapter = new OfficialChatAdapter(this, new ArrayList<>());
        refreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {
            }

            @Override
            public void onPullToRefresh(PtrFrameLayout layout) {
                // A pull asks the cache for older messages; the spinner ends when refreshMessages
                // calls onRefreshComplete.
                SessionMessagesCache.loadMore(SessionManager.OFFICIAL_ID);
            }
        });
        listView = refreshView.getListView();
        listView.setAdapter(adapter);
        registerMessages(registeredMessages);
    }

    @Override
    protected void onInitData() {
        if (getIntent().getBooleanExtra(EXTRA_OPEN_INPUT_BOX, false)) {
            // Posted to the handler, so it runs after the current main-thread work has finished.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    showInputBox();
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the input box is visible, a touch-down whose raw Y lies strictly inside the list
        // hides the keyboard. For example, a list at top 200 with height 800 reacts to 200 < y <
        // 1000. The event is dispatched normally either way.
        if (inputBox.getVisibility() == View.VISIBLE) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int[] location = new int[2];
                refreshView.getLocationOnScreen(location);
                if (event.getRawY() > location[1] && event.getRawY() < location[1] + refreshView.getHeight()) {
                    ActivityHelper.hideSoftInput(this);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void initActionBar() {

        actionLayout = (LinearLayout) findViewById(R.id.action_layout);
        actionLayout.setDividerDrawable(new ColorDrawable(0xAAAAAA));

        activityButton = (TextView) findViewById(R.id.activity);
        torvedorButton = (TextView) findViewById(R.id.torvedor);
        feedbackButton = (TextView) findViewById(R.id.feedback);

        feedbackButton.setOnClickListener(this);
        activityButton.setOnClickListener(this);
        torvedorButton.setOnClickListener(this);

        // Loaded once here; showPopupMenu reads the table on every button press.
        loadConfigTable();
    }

    private void initHeaderTitles() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleText().setText(R.string.friends_torvedor_official);
        getHeader().getRightText().setText(R.string.common_clear);
        // Clear starts disabled; refreshMessages enables it whenever the session has messages.
        getHeader().getRightText().setEnabled(false);
    }

    @Override
    public void onHeaderRightButtonClick(View view) {
        // Only the OK listener does anything: it removes the official session and reloads the list
        // from the cache.
        DialogUtil.showCustomTextDialog(this, getString(R.string.common_prompt), getString(R.string.message_clear_local_messages_tip), getString(R.string.common_ok), getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SessionManager.removeOfficialSession();
                refreshMessages(false);
            }
        }, null);
    }

    /**
     * Decides whether to scroll before the list changes: always when scrollDirect is true,
     * otherwise only if the last visible position is among the final two rows. With 10 rows,
     * positions 8 and 9 exceed 10 - 3 = 7 and trigger the scroll.
     */
    private void refreshMessages(boolean scrollDirect) {
        boolean scrollToBottom = false;
        if (scrollDirect) {
            scrollToBottom = true;
        } else {
            if (listView.getLastVisiblePosition() > listView.getCount() - 3) {
                scrollToBottom = true;
            }
        }
        List<ChatMessage> chatMessages = SessionMessagesCache.getMessages(SessionManager.OFFICIAL_ID);

        {
            if (chatMessages.isEmpty()) {
                getHeader().getRightText().setEnabled(false);
            } else {
                getHeader().getRightText().setEnabled(true);
            }
        }
        // Sorts the returned list itself by creation time, oldest first. Equal times compare as 0
        // and keep their relative order, because Collections.sort is stable.
        Collections.sort(chatMessages, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByTime((ChatMessage) lhs, (ChatMessage) rhs);
            }

            public int compareByTime(ChatMessage lhs, ChatMessage rhs) {
                if (lhs.getCreateTime() > rhs.getCreateTime()) {
                    return 1;
                }
                if (lhs.getCreateTime() < rhs.getCreateTime()) {
                    return -1;
                }
                return 0;
            }
        });

        // Items are replaced rather than merged, so the adapter matches the cache's current
        // contents.
        adapter.getItems().clear();
        adapter.getItems().addAll(chatMessages);
        adapter.notifyDataSetChanged();
        // Ends any running pull-to-refresh and reports whether the list is now empty.
        refreshView.onRefreshComplete(adapter.isEmpty());
        if (scrollToBottom) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    private void loadConfigTable() {
        configTable = ConfigTableManager.getConfigTable(OfficialChatTable.class);
    }

    /**
     * Blank or whitespace-only input only shows a toast. Trimmed text that MessageUtils.isLongText
     * accepts is saved to a file named by the current time. Once the save callback fires, it is
     * sent as type 3 with an ImageContent holding the file's url, path and thumbnail. Any other
     * text goes out at once as type 0 TextData.
     */
    @Override
    public void onSend(String message) {
        if (TextUtils.isEmpty(message.toString().trim())) {
            showToast(R.string.message_toast_content_empty);
        } else {
            String text = message.toString().trim();
            final ChatMessage chatMessage = new ChatMessage();
            if (MessageUtils.isLongText(text)) {
                MessageUtils.saveTextToFile(text, PathUtil.getLongTextPath(SessionManager.OFFICIAL_ID, String.valueOf(System.currentTimeMillis())), new MessageUtils.TextSaveCallback() {
                    @Override
                    public void onSaved(String filePath, String thumbPath, String fileUrl) {
                        chatMessage.setMessageType(3);
                        ImageContent textData = new ImageContent();
                        textData.setFileUrl(fileUrl);
                        textData.setFileName(filePath);
                        textData.setThumbPath(thumbPath);
                        chatMessage.setContent(textData);
                        sendMessage(chatMessage);
                    }
                });
            } else {
                chatMessage.setMessageType(0);
                chatMessage.setContent(new TextData(message.toString().trim()));
                sendMessage(chatMessage);
            }
        }
    }

    @Override
    public void onVideoSend(String selectedPicture, int duration) {
        // Compresses the selected picture. When a thumbnail path comes back, that file is copied
        // to the session's image path and the original is deleted. A thumbnail is then saved from
        // the copy, and a type 2 message carrying the returned mode, the thumbnail path and the
        // file name as key is sent. An empty path shows the decode-failed toast instead.
        MessageUtils.compressImage(selectedPicture, new MessageUtils.ImageCompleteCallback() {
            @Override
            public void onCompleted(String fileName, String thumbPath) {
                if (!TextUtils.isEmpty(thumbPath)) {
                    final String imgPath = PathUtil.getImagePath(SessionManager.OFFICIAL_ID, fileName);
                    StorageUtil.copy(thumbPath, imgPath);
                    StorageUtil.deleteFile(thumbPath);
                    String savePath = PathUtil.getThumbnailPath(SessionManager.OFFICIAL_ID, fileName);

                    int mode = MessageUtils.saveThumbnail(imgPath, savePath);
                    final ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setMessageType(2);

                    PictureAttachmentData pictureAttachmentData = new PictureAttachmentData();
                    pictureAttachmentData.setMode(mode);
                    pictureAttachmentData.setThumbPath(savePath);
                    pictureAttachmentData.setKey(fileName);
                    chatMessage.setContent(pictureAttachmentData);

                    sendMessage(chatMessage);
                } else {
                    showToast(R.string.message_decode_failed);
                }

            }
        });
    }

    /**
     * Stamps the current user as sender and passes the message to MessageManager first. Clearing
     * the input and the forced scroll are posted to the handler, so they run on its thread
     * whichever thread called this.
     */
    private void sendMessage(final ChatMessage message) {
        message.setSender(UserInfoBuilder.buildUserInfo());
        MessageManager.sendMessageAsSelf(SessionManager.OFFICIAL_ID, message);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                inputBox.inputEditText.setText("");
                refreshMessages(true);
            }
        });
    }

    @Override
    public void onBack() {
        // The reverse of showInputBox: hides the input box and brings back the action bar.
        inputBox.setVisibility(View.GONE);
        actionLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
        // Releases the cache created in onCreate and clears the session's unread count.
        SessionMessagesCache.release(SessionManager.OFFICIAL_ID, true);
        SessionManager.clearPrivateUnread(SessionManager.OFFICIAL_ID);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity:
                // Menu type 1 belongs to the activity button and type 2 to the torvedor button. They
                // are the keys looked up in getOfficialChats.
                showPopupMenu(v, 1);
                break;
            case R.id.torvedor:
                showPopupMenu(v, 2);
                break;
            case R.id.feedback:
                // The feedback button only reveals the input box.
                showInputBox();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The input box sees every result first. The forwarded toast shows only for
        // REQ_CODE_FORWARD with RESULT_OK; every other result also goes on to super.
        inputBox.handleActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_FORWARD && resultCode == RESULT_OK) {
            showToast(R.string.message_forwarded_toast);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only back, closes an open popup and is consumed by it.
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
            popupMenu = null;
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed whenever the previewer handles it.
            if (getPreviewer().onBackPressed()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showInputBox() {
        actionLayout.setVisibility(View.GONE);
        inputBox.setVisibility(View.VISIBLE);
    }

    private void showPopupMenu(View source, int menuType) {
        // Nothing happens when the config has no menu map. If a popup is already open, this press
        // only closes it. Items come from the map entry for menuType, and a missing or empty list
        // shows no popup.
        if (configTable.getOfficialChats() == null) {
            return;
        }
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
            popupMenu = null;
            return;
        }
        List<ChatMenuItem> menuItems = configTable.getOfficialChats().get(menuType);
        if (menuItems == null || menuItems.size() <= 0) {
            return;
        }
        popupMenu = new ActionMenuPopup(getContext(), menuItems, source.getWidth());
        // Both menu buttons are disabled while the popup shows (see below) and re-enabled 200 ms
        // after it is dismissed.
        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activityButton != null) {
                            activityButton.setEnabled(true);
                        }
                        if (torvedorButton != null) {
                            torvedorButton.setEnabled(true);
                        }
                    }
                }, 200);
            }
        });
        popupMenu.showAbove(source);
        popupMenu.setItemSelectListener(this);
        activityButton.setEnabled(false);
        torvedorButton.setEnabled(false);
    }

    @Override
    public void onItemSelected(final ChatMenuItem item) {
        // The chosen item is sent as a system message through the handler, 1000 ms after
        // selection.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageUtils.sendSystemMessage(item);
            }
        }, 1000);
    }
}
