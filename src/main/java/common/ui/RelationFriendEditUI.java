/*
 * Lets the user type a short remark for a relation with one chosen friend and submits it. The
 * static start method packs the friend and relation type into the Intent; onPreInitView reads them
 * back and builds round avatar options, onInitView wires the header, the text box and its counter,
 * and onInitData shows the friend and opens the keyboard. The header's right button or the
 * keyboard's Done action calls submitRelationRemark, which writes the remark onto the friend,
 * opens a transaction keyed by the friend's id, sends the update request, posts message 40060027
 * and closes the screen. When that transaction completes with a Friend whose relation type is
 * positive, a text chat message is sent to that friend.
 */
package common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;

import com.torvedor.music.R;

import api.cpp.request.FriendRequest;
import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;
import message.chat.MessageManager;
import message.content.ChatMessage;
import message.content.TextData;

/**@ Description:TA关系确认金句*/

public class RelationFriendEditUI extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "friend" extra and may be null; showFriendInfo sets its relation type and
     * submitRelationRemark sets its remark before the same object is sent to the server.
     */
    private Friend friend;
    private RecyclingImageView avatarView;
    private TextView nameView;
    private EditText editText;
    private TextView inputNumView;
    private ImageOptions avatarOptions;
    /**
     * From the "relation_type" extra, 0 when the extra is absent.
     */
    private int relationType;

    /**
     * The keys "friend" and "relation_type" must match those read in onPreInitView; the friend is
     * read back with getSerializableExtra.
     */
    public static void start(Activity context, int relationType, Friend friend) {
        Intent intent = new Intent(context, RelationFriendEditUI.class);
        intent.putExtra("friend",friend);
        intent.putExtra("relation_type",relationType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_relation_friend_edit);
    }

    @Override
    protected void onPreInitView() {
        friend = (Friend) getIntent().getSerializableExtra("friend");
        relationType = getIntent().getIntExtra("relation_type",0);
        ImageOptions.Builder options = new ImageOptions.Builder();
        // Loading and failure both show the same default drawable, and Full rounding gives a fully
        // rounded avatar.
        options.showImageOnLoading(R.drawable.default_avatar_failed).showImageOnFail(R.drawable.default_avatar_failed);
        options.isRounded(true);
        options.RoundedType(ImageOptions.RoundedType.Full);
        avatarOptions = options.build();
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleText().setText(getString(R.string.common_edit));
        getHeader().getRightTextButton().setText(R.string.moment_record_done);
        avatarView = (RecyclingImageView) findViewById(R.id.relation_friend_avatar);
        nameView = (TextView) findViewById(R.id.relation_friend_name);
        editText = (EditText) findViewById(R.id.relation_editText);
        inputNumView = (TextView) findViewById(R.id.input_text_num);
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String trim = editText.getText().toString().trim();
                // The counter counts the raw, untrimmed text, so spaces count: "ab  " shows 4/5.
                // At 5 or more characters the counter switches to the theme color; below 5 it uses
                // the secondary font color.
                int length = editText.getText().length();
                inputNumView.setText(length+"/5");
                int resColor = (length >= 5) ? R.color.v5_theme_color : R.color.v5_font_level_2_color;
                inputNumView.setTextColor(getContext().getResources().getColor(resColor));
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done submits, but returning true consumes every editor action, so other IME
                // actions do nothing here.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onHeaderRightButtonClick(getHeader().getRightTextButton());
                }
                return true;
            }
        });
    }

    @Override
    protected void onInitData() {
        showFriendInfo();
        // The keyboard opens only after the views exist and the friend is shown.
        ActivityHelper.showSoftInput(this,editText);
    }

    private void showFriendInfo() {
        // With no friend in the Intent, the avatar and name stay blank.
        if (friend == null) {
            return;
        }
        // Stamping the relation type here is what puts it into the Friend that
        // submitRelationRemark later sends.
        friend.setRelationType(relationType);
        int friendId = friend.getUserId();
        UserCard userCard = UserCardLoader.getUserCard(friendId, null);
        OrnamentAvatarLoader.loadAvatarWithOptions(friendId, avatarView,avatarOptions);
        ProfileUiHelper.setDisplayNameEllipsized(nameView,friendId,userCard,this,200);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // This screen handles no messages, so it reports every one as unhandled.
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        //是否输入金句判断，如果没有显示默认金句，有则显示输入金句
        submitRelationRemark();
    }

    private void submitRelationRemark() {
        // The text is trimmed first, so an empty or all-space entry falls back to the default
        // remark string.
        String friendName = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(friendName)) {
            friend.setRelationRemark(friendName);
        } else {
            friend.setRelationRemark(getString(R.string.profile_relation_friend_name));
        }
        // The key combines "onUpdFriend_" with the friend's id, so a second update for the same
        // friend while one is pending is marked repeated. The timeout is 5000, and the timeout and
        // created callbacks do nothing.
        ClientTransaction transaction = TransactionManager.newTransaction(
                "onUpdFriend_" + friend.getUserId(), null, 5000, new ClientTransaction.TransactionListener() {
            @Override
            public void onTransactionTimeout(Object transactionKey) {
            }

            @Override
            public void onTransactionCreated(Object transactionKey, boolean repeated) {

            }

            @Override
            public void onTransactionCompleted(Object transactionKey, Object response) {
                // instanceof is false for null, so only a Friend response gets past this check.
                if (response != null && response instanceof Friend) {
                    // This local shadows the field and holds the server's reply, not the object
                    // edited on screen.
                    Friend friend = (Friend) response;
                    // Only a positive relation type produces a chat message. A non-empty returned
                    // remark is formatted into the message text; otherwise the default text is
                    // sent.
                    if (friend.getRelationType() > 0) {
                        if (!TextUtils.isEmpty(friend.getRelationRemark())) {
                            ChatMessage message = new ChatMessage();
                            message.setState(0);
                            message.addData(new TextData(AppUtils.getContext().getString(R.string.profile_relation_apply_over_message,friend.getRelationRemark())));
                            MessageManager.sendMessageAsSelf(friend.getUserId(), message);
                        } else {
                            ChatMessage message = new ChatMessage();
                            message.setState(0);
                            message.addData(new TextData(getString(R.string.profile_relation_apply_over_message_default)));
                            MessageManager.sendMessageAsSelf(friend.getUserId(), message);
                        }
                    }
                }
            }
        });
        // A repeated transaction skips the request, but the message post and finish below still
        // run.
        if (!transaction.isRepeated()) {
            FriendRequest.updateFriendInfo(friend.getUserId(), friend);
        }
        // RelationFriendSelect registers for 40060027 and finishes when it arrives, so submitting
        // also closes the selection screen behind this one.
        MessageProxy.sendMessage(40060027, 0);
        // The screen closes right away, without waiting for the server; the completion listener
        // above runs later.
        finish();
    }

    @Override
    public void finish() {
        // Guards against a second finish, for example from both Done and the header button. The
        // keyboard is hidden before the activity closes.
        if (ActivityHelper.isActivityRunning(this)) {
            ActivityHelper.hideSoftInput(this,editText);
            super.finish();
        }
    }
}
