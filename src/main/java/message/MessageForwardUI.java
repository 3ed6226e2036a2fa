/*
 * Forwards one message to a single friend or group. The message arrives as a Parcelable extra. The
 * user picks a target through FriendSelectorUI (request 111) or GroupSelectorUI (request 112). The
 * first returned id receives a copy, and the screen closes with RESULT_OK. Messages whose source
 * type is 1 can go only to a friend, because the group option is hidden.
 */
package message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import friend.FriendSelectorUI;

import group.GroupSelectorUI;
import group.chat.GroupChatManager;

import java.util.ArrayList;

import message.chat.MessageManager;
import message.content.AtMessage;
import message.content.ChatMessage;
import message.content.GroupMessage;
import message.content.MessageInfo;

public class MessageForwardUI extends BaseActivity implements View.OnClickListener {

    private ChatMessage forwardData;

    /**
     * A null message launches nothing; callers get request code 110 back.
     */
    public static void launch(Activity activity, Parcelable message) {
        if (message != null) {
            Intent intent = new Intent(activity, MessageForwardUI.class);
            intent.putExtra("extra_message", message);
            activity.startActivityForResult(intent, 110);
        }
    }

    @Override
    protected void onPreInitView() {
        Parcelable data = getIntent().getParcelableExtra("extra_message");
        if (data == null) {
            finish();
        }
        // Each branch stores into the ChatMessage field, so MessageInfo and GroupMessage are
        // ChatMessage subtypes here; any other Parcelable calls finish.
        if (data instanceof MessageInfo) {
            forwardData = (MessageInfo) data;
        } else if (data instanceof GroupMessage) {
            forwardData = (GroupMessage) data;
        } else if (data instanceof ChatMessage) {
            forwardData = (ChatMessage) data;
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_forword_way_select);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.common_forward);
        findViewById(R.id.my_friend_layout).setOnClickListener(this);
        findViewById(R.id.my_group_layout).setOnClickListener(this);
        if (forwardData != null && forwardData.getSourceType() == 1) {
            findViewById(R.id.my_group_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_friend_layout:
                FriendSelectorUI.SelectorParams selectorParams = new FriendSelectorUI.SelectorParams();
                selectorParams.topTitle = getString(R.string.message_forward_title);
                selectorParams.buttonTitle = getString(R.string.common_ok);
                selectorParams.onlineOnly = false;
                // A count of 1 limits the choice to one friend, which is why only list[0] is used
                // later.
                selectorParams.count = 1;
                selectorParams.filterIds = new ArrayList<>();
                FriendSelectorUI.start(MessageForwardUI.this, selectorParams, 111);
                break;
            case R.id.my_group_layout:
                GroupSelectorUI.SelectorArgs selectorArgs = new GroupSelectorUI.SelectorArgs();
                selectorArgs.title = getString(R.string.group_member_title);
                selectorArgs.buttonTitle = getString(R.string.common_ok);
                selectorArgs.count = 1;
                selectorArgs.filterIds = new ArrayList<>();
                GroupSelectorUI.start(this, selectorArgs, 112);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with one of the two request codes sends anything; a cancelled selector
        // leaves this screen open.
        if (resultCode == RESULT_OK) {
            if (requestCode == 111) {
                int[] list = data.getIntArrayExtra("friend_selector_userid_list");
                if (list != null && list.length > 0) {
                    forwardToFriend(list[0]);
                }
            } else if (requestCode == 112) {
                // The group selector's result is read under the same friend_selector_userid_list
                // key.
                int[] list = data.getIntArrayExtra("friend_selector_userid_list");
                if (list != null && list.length > 0) {
                    forwardToGroup(list[0]);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void forwardToFriend(int friendId) {
        // AtMessage content is removed from forwardData in place before copying, so mentions
        // aren't sent to the friend.
        forwardData.removeContent(AtMessage.class);
        MessageManager.sendMessageWithFlag(friendId, new ChatMessage(forwardData, false));
        setResult(RESULT_OK);
        finish();
    }

    private void forwardToGroup(int groupId) {
        // A group id of 0 skips sending and leaves the result unset, but the screen still closes.
        if (groupId != 0) {
            GroupMessage message = new GroupMessage(forwardData, false);
            GroupChatManager.resendGroupMessage(groupId, message);
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
